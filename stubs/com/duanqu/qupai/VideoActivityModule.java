// Stand-in for the Qupai recorder SDK's Dagger module of the editor settings (the SDK needs native camera and
// ffmpeg code).
package com.duanqu.qupai;

import com.duanqu.qupai.recorder.EditorCreateInfo;

public class VideoActivityModule {
    public EditorCreateInfo provideEditorInfo() {
        return new EditorCreateInfo();
    }
}
