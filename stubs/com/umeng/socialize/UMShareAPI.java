// Stand-in for the Umeng social SDK's sign-in (a third-party service, not rebuilt). The answer is a run setting:
// system property garbelix.social.uid unset reports a cancel, "error" an error, any other value a signed-in
// user with that id (uid and openid) and the name in garbelix.social.name (default "user"). Callbacks are posted
// to the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final String uid = System.getProperty("garbelix.social.uid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (uid == null) {
                listener.onCancel(platform, action);
            } else if ("error".equals(uid)) {
                listener.onError(platform, action, new Exception("sign-in failed"));
            } else {
                String name = System.getProperty("garbelix.social.name", "user");
                Map<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("openid", uid);
                data.put("screen_name", name);
                data.put("nickname", name);
                listener.onComplete(platform, action, data);
            }
        });
    }
}
