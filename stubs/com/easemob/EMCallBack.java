// Stand-in for the Easemob chat SDK 2.x (its server can't be had): the callback of login, logout and sendMessage.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
