// Stand-in for the Qupai SDK's upload service (the SDK needs native code and its servers): runs each upload
// request, on the same action as AuthService, as a MultipartUploadTask on its own thread.
package com.duanqu.qupai.upload;

import android.content.Intent;

public class UploadService {
    private static final UploadService INSTANCE = new UploadService();

    public static UploadService getInstance() {
        return INSTANCE;
    }

    static String getActionUpload() {
        return AuthService.getActionUpload();
    }

    /** Differs from AuthService's request type, 0, which marks an auth request. */
    static int getRequestType() {
        return 1;
    }

    public void startUp(final Intent intent) {
        if (intent != null && getActionUpload().equals(intent.getAction())) {
            new Thread(new MultipartUploadTask(null, intent), "qupai-upload").start();
        }
    }
}
