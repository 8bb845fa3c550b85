// Stand-in for the Qupai SDK sample's result reader (the SDK needs native camera and ffmpeg code): reads the same
// result Intent as EditorResult.
package com.duanqu.qupaisample.result;

import android.content.Intent;

import com.duanqu.qupai.editor.EditorResult;

public class RecordResult {
    private final EditorResult result;

    public RecordResult(Intent intent) {
        result = new EditorResult(intent);
    }

    public String getPath() {
        return result.getPath();
    }

    public String[] getThumbnail() {
        return result.getThumbnail();
    }
}
