// Stand-in for the Qupai SDK's authentication callback (the SDK's auth server can't be had).
package com.duanqu.qupai.upload;

public interface QupaiAuthListener {
    void onAuthComplte(int httpCode, String accessToken);

    void onAuthError(int code, String message);
}
