// Stand-in for the Qupai SDK's multipart upload task (the SDK needs native code and its servers). An auth request
// reports onAuthError, as the Qupai auth server can't be had; any other request is dropped.
package com.duanqu.qupai.upload;

import android.content.Intent;

public class MultipartUploadTask extends HttpUploadTask {
    private final AuthService service;
    private final Intent intent;

    public MultipartUploadTask(AuthService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (intent.getIntExtra(AuthService.REQUEST_TYPE, -1) == AuthService.getRequestType()) {
            if (service != null) {
                service.onAuthError(-1, "Qupai auth server unavailable");
            }
        }
    }
}
