/*
 * Settings screen: do-not-disturb hours, links to blacklist, unsent list, feedback, about and help
 * pages, cache size and version display, and sign-out. Hours are picked on two wheels shown in a
 * TimeDialog; its confirm button asks AppManager to run MSG_SAVE_TIME, whose onResult branch reads
 * the wheels, sends the values through ApiService and posts the response to SettingsHandler.
 * handleResult then saves the hours into the local profile, the start in the phoneNum field and
 * the end in tto, and redraws the summary text. Sign-out removes the push alias on a background
 * task, clears stored tokens and user id, and restarts at the login screen.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.DisturbResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.ProfileDialog;
import cc.garbelix.widget.TimeDialog;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 设置Activity
 */

public class UserSetActivity extends BaseActivity implements OnWheelChangedListener {
    /**
     * Action codes for AppManager requests that also serve as Handler message what values, so all
     * three must be distinct.
     */
    private static final int MSG_LOAD_SETTINGS = 1;
    private static final int MSG_SAVE_TIME = 2;
    private static final int MSG_ERROR = 3;
    private TextView titleView;
    private LinearLayout freeTimeLayout;//免打扰
    private TextView blacklistText, penaltyList, feedback;//黑名单，未送出列表，意见反馈
    private LinearLayout checkUpdateLayout, cacheLayout, helpCenterLayout;//检查更新，缓存，帮助
    private Button exitButton;//退出按钮
    private TextView timeText;//时间
    private View maskView;
    private View timeWheelView;
    private WheelView startWheel;
    private WheelView endWheel;
    /**
     * Hour labels: index 0 is "--" for no time and index i is "i:00", so a wheel position equals
     * the hour, e.g. position 22 is "22:00".
     */
    private String[] startTimes;
    private String[] endTimes;

    /**
     * Set on each save request just before the API call.
     */
    private String selectedStart;
    private String selectedEnd;
    private Button backButton;

    /**
     * Static nested handler with a weak reference, so a message arriving after the activity is
     * gone is ignored.
     */
    private SettingsHandler handler = new SettingsHandler(this);
    private TimeDialog timeDialog;

    private TextView versionText;
    private TextView cacheSizeText;

    private UserContract userProfile;
    private UserInfoDao userDao;
    private ConfirmDialog confirmDialog = null;

    private ProfileDialog loadingDialog;
    /**
     * Static so that RemoveAliasTask, a static nested class, can reach it; assigned in the
     * sign-out listener right before the task is created.
     */
    private static PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        userDao = UserInfoDao.getInstance(this);
        userProfile = getDbHelper();
        // Must run before initViews, which builds the wheel adapters from these arrays and indexes
        // into them.
        initTimeOptions();
        initViews();
        // The summary is drawn from the stored profile, not from the server.
        updateTimeText(userProfile);
    }

    private void initTimeOptions() {
        // 25 entries: one placeholder plus hours 1 through 24; there is no 0:00 entry.
        startTimes = new String[25];
        endTimes = new String[25];
        startTimes[0] = "--";
        endTimes[0] = "--";
        for (int i = 1; i <= 24; i++) {
            startTimes[i] = i + ":00";
            endTimes[i] = i + ":00";
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.set_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        freeTimeLayout = (LinearLayout) findViewById(R.id.llaout_free_time);//免打扰
        freeTimeLayout.setOnClickListener(this);
        blacklistText = (TextView) findViewById(R.id.tv_blacklist);//黑名单
        blacklistText.setOnClickListener(this);
        penaltyList = (TextView) findViewById(R.id.tv_penalty_list);//未送出列表
        penaltyList.setOnClickListener(this);
        feedback = (TextView) findViewById(R.id.tv_feedback);//意见反馈
        feedback.setOnClickListener(this);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.llaout_check_update);//检查更新
        checkUpdateLayout.setOnClickListener(this);
        cacheLayout = (LinearLayout) findViewById(R.id.llaout_cache);//缓存
        cacheLayout.setOnClickListener(this);
        helpCenterLayout = (LinearLayout) findViewById(R.id.llaout_help_center);//帮助
        helpCenterLayout.setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.tv_time);//时间
        maskView = findViewById(R.id.view_bg);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once and handed to every TimeDialog, so the wheels keep their positions between
        // openings.
        timeWheelView = inflater.inflate(R.layout.layout_time_wheel, null, false);//时间
        startWheel = (WheelView) timeWheelView.findViewById(R.id.wheel_tfrom);//开始时间
        startWheel.addChangingListener(this);
        startWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, startTimes));
        // The start wheel is seeded from the profile's phoneNum field, which holds the saved start
        // time.
        if (TextUtils.isEmpty(userProfile.getPhoneNum())) {
            startWheel.setCurrentItem(0);
        } else {
            // A stored "22:00" splits into "22" and "00" and puts the wheel at position 22. A
            // stored "--" gives one part, so the index stays "0". A non-numeric hour part makes
            // Integer.valueOf throw NumberFormatException.
            String[] timeArray = new String(userProfile.getPhoneNum()).split(":");
            String index = "0";
            if (timeArray.length == 2) {
                index = timeArray[0];
            }
            startWheel.setCurrentItem(Integer.valueOf(index));
        }

        endWheel = (WheelView) timeWheelView.findViewById(R.id.wheel_tto);//结束时间
        endWheel.addChangingListener(this);
        endWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, endTimes));
        // Same parsing for the end wheel, seeded from the tto field.
        if (TextUtils.isEmpty(userProfile.getTto())) {
            endWheel.setCurrentItem(0);
        } else {
            String[] timeArray = new String(userProfile.getTto()).split(":");
            String index = "0";
            if (timeArray.length == 2) {
                index = timeArray[0];
            }
            endWheel.setCurrentItem(Integer.valueOf(index));
        }

        versionText = (TextView) findViewById(R.id.tv_version);//版本号
        versionText.setText(AppUtils.getInstance().getVersionName());
        // Shows the size of the image directory as formatted by FileUtil.
        cacheSizeText.setText(FileUtil.getFileSizeText(FileUtil.getImageDirPath()));
    }

    /**
     * Required by OnWheelChangedListener; moves are not acted on, because the selection is read
     * only when saving.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @SuppressWarnings("unused")
    private void showMask() {
        maskView.setVisibility(View.VISIBLE);
        maskView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    @SuppressWarnings("unused")
    private void hideMask() {
        maskView.setVisibility(View.GONE);
        maskView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.llaout_free_time://免打扰
                // A new dialog is built on each tap but shows the same timeWheelView; timeDialog
                // refers to the latest one, which handleResult dismisses on success.
                timeDialog = new TimeDialog(this);
                timeDialog.setContentView(timeWheelView);
                timeDialog.show();
                timeDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wheel positions are read in onResult when the request runs, not
                        // here.
                        AppManager.startRequest(UserSetActivity.this, UserSetActivity.this, MSG_SAVE_TIME, "", null);
                    }
                });
                break;
            case R.id.tv_blacklist://黑名单
                startActivity(new Intent(this, BlacklistActivity.class));
                break;
            case R.id.tv_penalty_list://未送出列表
                startActivity(new Intent(this, PenaltyListActivity.class));
                break;
            case R.id.tv_feedback://意见反馈
                startActivity(new Intent(this, SuggestionActivity.class));
                break;
            case R.id.llaout_check_update://检查更新
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.llaout_help_center:
                Intent intent = new Intent(this, HelpCenterActivity.class);
                // The help page address is built from the API base URL and passed with a title as
                // extras.
                String url = ApiService.BASE_URL + "/helpCenter";
                intent.putExtra("url", url);
                intent.putExtra("title", "帮助中心");
                startActivity(intent);
                break;
            case R.id.btn_exit://退出当前账号
                showConfirmDialog("确定退出当前账号？");
                break;
        }
    }

    /**
     * Runs the request for the given action code; both branches catch any exception, log it and
     * post MSG_ERROR instead of a response.
     */
    @Override
    public void onResult(int action, Object params) {
        super.onResult(action, params);
        switch (action) {
            case MSG_LOAD_SETTINGS:
                try {
                    DisturbResponse res = ApiService.getNotDisturbSetting();
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_SETTINGS, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
            case MSG_SAVE_TIME:
                try {
                    // Kept in fields so that handleResult stores exactly the values that were
                    // sent. Either end may be "--".
                    selectedStart = startTimes[startWheel.getCurrentItem()];
                    // Wheel positions match array indexes because the adapters were built from
                    // these same arrays.
                    selectedEnd = endTimes[endWheel.getCurrentItem()];
                    CommonResponse res = ApiService.setNotDisturb(selectedStart, selectedEnd);
                    handler.sendMessage(Message.obtain(handler, MSG_SAVE_TIME, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private static class SettingsHandler extends Handler {
        private final WeakReference<UserSetActivity> activityRef;

        public SettingsHandler(UserSetActivity activity) {
            this.activityRef = new WeakReference<UserSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }

    /**
     * A response with result 1 means success; any other code is shown as the text mapped in
     * AppConstants.MESSAGES_BY_CODE. A null response and MSG_ERROR both dismiss the progress
     * dialog and show a network-error toast.
     */
    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_SETTINGS:
                if (msg.obj != null) {
                    DisturbResponse res = (DisturbResponse) msg.obj;
                    // A successful load changes nothing on screen; only failure codes are shown.
                    if (res.getResult() != 1) {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_SAVE_TIME:
                if (msg.obj != null) {
                    CommonResponse res = (CommonResponse) msg.obj;
                    if (res.getResult() == 1) {
                        // On success the dialog closes and the sent hours are saved, then the
                        // summary is redrawn from a new database read instead of the copy in
                        // memory.
                        timeDialog.dismiss();
                        userProfile.setPhoneNum(selectedStart);
                        userProfile.setTto(selectedEnd);
                        userDao.update(userProfile, userProfile.getUserId());
                        updateTimeText(getDbHelper());
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }

    /**
     * Shows "start-end" only when both stored ends are set and neither is "--"; "22:00" and "7:00"
     * give "22:00-7:00", while "22:00" with "--" clears the text.
     */
    private void updateTimeText(UserContract user) {
        if (!TextUtils.isEmpty(user.getPhoneNum()) && !"--".equals(user.getPhoneNum())
                && !TextUtils.isEmpty(user.getTto()) && !"--".equals(user.getTto())) {
            timeText.setText(user.getPhoneNum() + "-" + user.getTto());
        } else {
            timeText.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page resume and pause to Umeng analytics so it can track time on this screen.
        MobclickAgent.onResume(UserSetActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(UserSetActivity.this);
    }

    /**
     * The dialog width is set to 80% of the display width, e.g. 864 px on a 1080 px display, and
     * the listener is attached after show.
     */
    private void showConfirmDialog(String text) {
        confirmDialog = new ConfirmDialog(this);
        WindowManager.LayoutParams params = confirmDialog.getWindow().getAttributes();
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.show();
        confirmDialog.setMessage(text);

        confirmDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alias removal runs on a background task; a failure there is only logged and
                // sign-out goes on either way.
                try {
                    pushAgent = PushAgent.getInstance(UserSetActivity.this);
                    // The alias removed is the user id, with the alias type held in aliasType.
                    new RemoveAliasTask(getDbHelper().getUserId(), aliasType).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobclickAgent.onProfileSignOff();
                AppContext.getInstance().logout(null);

                // Tokens and user id are cleared before the login screen starts, and hxLogin is
                // set to true.
                PrefsHelper.getInstance(UserSetActivity.this).putString("key_cy_token", null);//清除token
                PrefsHelper.getInstance(UserSetActivity.this).putString("key_tp_token", null);//清除token
                PrefsHelper.getInstance(UserSetActivity.this).putString("uid", null);//清除用户ID

                PrefsHelper.getInstance(UserSetActivity.this).putBoolean("hxLogin", true);

                Intent i = new Intent(UserSetActivity.this.context, LoginWayActivity.class);
                // The login screen starts in a new task, then finishAllActivities closes the open
                // activities and the dialog is dismissed.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserSetActivity.this.context.startActivity(i);
                AppContext.getInstance().finishAllActivities();
                confirmDialog.dismiss();
            }
        });
    }

    //消除别名task
    static class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * User id passed from the sign-out listener.
         */
        String alias;
        String aliasType;

        public RemoveAliasTask(String alias, String aliasType) {
            this.alias = alias;
            this.aliasType = aliasType;
        }

        /**
         * Uses the static pushAgent, so it must be assigned before execute; any exception,
         * including one from a null agent, yields false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSuccess = false;
            try {
                isSuccess = pushAgent.removeAlias(alias, aliasType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Runs after the background work and only logs the outcome.
            logResult(isSuccess);
        }

        protected void logResult(Boolean isSuccess) {
            Log.i("Remove Alias:====", isSuccess ? "Success" : "Fail");
        }
    }

    /**
     * Alias type used for each alias removal.
     */
    private static String aliasType = "cy";
}
