/*
 * Splash screen that fades in the welcome layout and decides where the user goes next. While it
 * fades, an advertisement URL is fetched and stored in preferences; loadAdImage shows only the URL
 * already stored, so a new one appears on a later launch. When the 500 ms fade ends, first use
 * leads to FirstComePageActivity and missing saved credentials lead to LoginWayActivity, each
 * after a 2 s delay. Otherwise an automatic login runs and its result is routed through
 * WelcHandler to handleResponse: success goes to AppUtils.performLogin, anything else back to
 * LoginWayActivity.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.response.AdvertisementResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class WelcActivity extends BaseActivity {
    private String userId;
    private String accessToken;
    private WelcHandler handler = new WelcHandler(this);
    private UserInfoDao database;
    private boolean firstUse = false;
    private Integer intentId = null;
    private boolean stateFlag = false;
    private String intentName = null;

    private SimpleDraweeView adImage;
    /**
     * Holds the start time until the ad response arrives, then the elapsed milliseconds; for
     * example, a start of 1000 and a response at 1350 leave 350.
     */
    long s;
    /**
     * Set just before the automatic login request and passed to AppUtils.performLogin.
     */
    long startLoginTime;
    private View v = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before a layout containing a SimpleDraweeView is inflated, so
        // this precedes View.inflate.
        Fresco.initialize(getApplicationContext());
        v = View.inflate(this, R.layout.activity_welc, null);
        // Defaults to true when the key has never been written, so a fresh install counts as first
        // use.
        firstUse = PrefsHelper.getInstance(this).getBoolean("firstUse", true);
        stateFlag = getIntent().getBooleanExtra("state", false);
        intentName = getIntent().getStringExtra("name");
        // Falls back to 0 when the extra is absent; it and intentName are forwarded to
        // performLogin on success.
        intentId = getIntent().getIntExtra("id", 0);

        database = UserInfoDao.getInstance(context);
        setContentView(v);

        adImage = (SimpleDraweeView) findViewById(R.id.im_ad);

        // network delay
        s = System.currentTimeMillis();

        // The ad request runs at once, in parallel with the fade, and does not hold up navigation.
        AppManager.startRequest(this, this, MSG_AD_LOGIN, null, null);

        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(500);
        v.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                userId = PrefsHelper.getInstance(WelcActivity.this).getString("uid");
                accessToken = PrefsHelper.getInstance(WelcActivity.this).getString("key_cy_token");
                if (firstUse) {
                    // The flag is cleared before navigating, so later launches take the credential
                    // check instead.
                    PrefsHelper.getInstance(WelcActivity.this).putBoolean("firstUse", false);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(WelcActivity.this, FirstComePageActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }, 2000);
                } else {
                    // Both the saved uid and token are needed for the automatic login; if either
                    // is empty the login screen follows.
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(WelcActivity.this, LoginWayActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }, 2000);
                    } else {
                        startLoginTime = System.currentTimeMillis();
                        AppManager.startRequest(WelcActivity.this, WelcActivity.this, MSG_LOGIN, null, null);
                    }
                }

            }
        });
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        loadAdImage();
    }

    @Override
    public void onResult(int taskId, Object params) {
        super.onResult(taskId, params);

        switch (taskId) {
            case MSG_LOGIN:
                try {
                    // Sends the saved token and uid read when the animation ended.
                    RegResponse regResponse = ApiService.login(null,
                            null, 2, accessToken, userId, null);
                    handler.sendMessage(Message.obtain(handler, MSG_LOGIN, regResponse));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // Any exception is reported as MSG_TIMEOUT, which waits 2 s before showing the
                    // error and the login screen.
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                }
                break;
            case MSG_AD_LOGIN:
                try {
                    AdvertisementResponse adResponse = ApiService.getAd();
                    handler.sendMessage(Message.obtain(handler, MSG_AD_LOGIN, adResponse));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // MSG_AD has no case in handleResponse, so an ad failure lands in default and
                    // the splash flow goes on unchanged.
                    handler.sendEmptyMessage(MSG_AD);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOGIN:
                if (msg.obj != null) {
                    RegResponse model = (RegResponse) msg.obj;
                    if (model.getResult() == 1) {
                        // Only result 1 counts as a successful login; other codes show their
                        // mapped message and return to the login screen.
                        AppUtils.performLogin(WelcActivity.this, model, intentId, intentName, startLoginTime);
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE
                                .get(model.getResult()));
                        startActivity(new Intent(WelcActivity.this, LoginWayActivity.class));
                        finish();
                    }
                } else {
                    ToastUtil.showToast(this, StringRes.networkError);
                    startActivity(new Intent(WelcActivity.this, LoginWayActivity.class));
                    finish();
                }
                break;
            case MSG_AD_LOGIN:
                if (msg.obj != null) {
                    AdvertisementResponse ad = (AdvertisementResponse) msg.obj;
                    if (ad.getResult() == 1) {
                        s = System.currentTimeMillis() - s;
                        Logger.debug("s===" + s);
                        String adUrl = ad.getUrl();
                        // An empty URL is not stored, so the previously cached image URL stays in
                        // use.
                        if (!TextUtils.isEmpty(adUrl)) {
                            PrefsHelper.getInstance(WelcActivity.this).putString("adurl", adUrl);
                        }
                    }
                }
                break;
            case MSG_TIMEOUT:
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(WelcActivity.this, StringRes.networkError);
                        Intent intent = new Intent(WelcActivity.this,
                                LoginWayActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }, 2000);
                break;
            default:
                break;
        }
    }

    private final static int MSG_LOGIN = 1;

    private final static int MSG_AD_LOGIN = 2;

    private final static int MSG_TIMEOUT = 3;

    private final static int MSG_AD = 4;

    private static class WelcHandler extends Handler {

        private final WeakReference<WelcActivity> activityRef;

        public WelcHandler(WelcActivity activity) {
            this.activityRef = new WeakReference<WelcActivity>(activity);
        }

        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

    /**
     * Reads only the cached URL; nothing is shown when none has been stored yet.
     */
    private void loadAdImage() {
        String adUrl = PrefsHelper.getInstance(this).getString("adurl");
        if (!TextUtils.isEmpty(adUrl)) {
            Uri imageUri = Uri.parse(adUrl);
            adImage.setImageURI(imageUri);
        }
    }
}
