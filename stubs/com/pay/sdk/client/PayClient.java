// Stand-in for the Alipay client SDK (named PayClient in the app; it needs the Alipay app and server): every
// payment comes back cancelled by the user, so nothing is ever paid, and no Alipay account is present.
package com.pay.sdk.client;

import android.app.Activity;

public class PayClient {
    public PayClient(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public boolean checkAccount() {
        return false;
    }
}
