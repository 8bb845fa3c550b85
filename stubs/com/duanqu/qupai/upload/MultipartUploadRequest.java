// Stand-in for the Qupai SDK's multipart request (the SDK needs native code and its servers): an HttpUploadRequest
// that also carries form parameters.
package com.duanqu.qupai.upload;

import android.content.Intent;

import java.util.ArrayList;

public class MultipartUploadRequest extends HttpUploadRequest {
    private final ArrayList<NameValue> parameters = new ArrayList<>();

    public MultipartUploadRequest(String uploadId, String serverUrl) {
        super(uploadId, serverUrl);
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        parameters.add(new NameValue(name, value));
        return this;
    }

    @Override
    protected void initializeIntent(Intent intent) {
        super.initializeIntent(intent);
        intent.putParcelableArrayListExtra(AuthService.PARAM_REQUEST_PARAMETERS, parameters);
    }
}
