// Stand-in for the Qupai recorder SDK's Dagger module of the session client (the SDK needs native camera and
// ffmpeg code).
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.os.Bundle;

public class SessionClientActivityModule {
    public VideoSessionClient provideSessionClient(Activity activity, Bundle savedInstanceState) {
        return new VideoSessionClient();
    }
}
