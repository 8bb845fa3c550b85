/*
 * Resets the login password for the phone number passed in the starting Intent, using an SMS
 * verification code. Both server calls go through AppManager.startRequest, which calls back into
 * onResult with the action code. onResult makes the ApiService call and posts the response to
 * ResetPwdHandler, so handleResponse updates the views on the thread that created the handler. A
 * code request is sent as soon as the screen opens if the phone number is valid. Each successful
 * code request starts a countdown that keeps the code button unclickable until it ends, and a
 * successful reset returns to LoginActivity.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.VcodeResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widgets.ClearEditText;

import java.lang.ref.WeakReference;

public class ResetPwdActivity extends BaseActivity {

    /**
     * 获取验证码
     **/
    private static final int MSG_VCODE = 1;

    /**
     * 重置密码
     **/
    private static final int MSG_RESET = 2;

    /**
     * Posted when a server call throws. It shares the message-code space with MSG_VCODE and
     * MSG_RESET, so the three values must stay distinct.
     */
    private static final int MSG_ERROR = 3;
    private Button backButton;
    private TextView titleText;
    private ClearEditText pwdEdit;
    private ClearEditText pwdConfirmEdit;
    private Button vcodeButton;
    private EditText codeEdit;

    private Button okButton;
    private CodeCountDownTimer countDownTimer;
    private String phone;
    private TextView phoneText;
    private int countdownSeconds;

    /**
     * Created with the activity, so it binds to the Looper of the thread that constructs the
     * activity, which is the main thread.
     */
    private ResetPwdHandler handler = new ResetPwdHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        // May be null; every path that contacts the server checks it first.
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("重置登录密码");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        vcodeButton = (Button) findViewById(R.id.btn_vcode);
        vcodeButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        pwdEdit = (ClearEditText) findViewById(R.id.et_pwd);
        codeEdit = (EditText) findViewById(R.id.et_code);
        pwdConfirmEdit = (ClearEditText) findViewById(R.id.et_pwdconfirmed);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        // An empty or malformed number leaves the views wired but sends no code request. The user
        // sees a toast, and the same check runs again on each button press.
        if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone)) {
            ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
            return;
        }
        AppManager.startRequest(this, this, MSG_VCODE, "", null);
    }

    @Override
    public void onClick(View v) {
        // The fields are read on every click, even the back button, but only the btn_ok branch
        // uses them.
        String code = codeEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        String pwdConfirmed = pwdConfirmEdit.getText().toString();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_vcode:
                if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone)) {
                    ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
                    return;
                }
                AppManager.startRequest(this, this, MSG_VCODE, "", null);
                break;
            // The checks run in the order phone, code, password, confirmation. The first failure
            // shows its toast and stops, so only complete, matching input reaches the reset
            // request.
            case R.id.btn_ok: {
                if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone)) {
                    ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(this, "验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(this, "密码不能为空");
                    return;
                }
                if (!pwd.equals(pwdConfirmed)) {
                    ToastUtil.showToast(this, "两次密码输入不一致");
                    return;
                }
                AppManager.startRequest(this, this, MSG_RESET, "", null);
            }
            break;
        }
    }

    @Override
    public void onResult(int action, Object obj) {
        super.onResult(action, obj);
        switch (action) {
            case MSG_VCODE:
                try {
                    // Sends the phone number and the fixed value 2. The response becomes msg.obj,
                    // and handleResponse treats a null obj as a network failure.
                    VcodeResponse response = ApiService.fetchVcode(phone, 2);
                    handler
                            .sendMessage(Message.obtain(handler, MSG_VCODE, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
            case MSG_RESET:
                try {
                    // Both passwords are MD5-hashed by AppUtils before sending, so the typed text
                    // is not sent. They are read again from the fields here, not taken from
                    // onClick.
                    String pwd = AppUtils.getInstance().md5(pwdEdit.getText().toString());
                    String confirmPwd = AppUtils.getInstance().md5(pwdConfirmEdit.getText().toString());
                    CommonResponse response = ApiService.changePwd(codeEdit.getText().toString(), phone, pwd,
                            confirmPwd);
                    handler.sendMessage(Message.obtain(handler, MSG_RESET, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_VCODE:
                if (msg.obj != null) {
                    VcodeResponse response = ((VcodeResponse) msg.obj);
                    // Result 1 is success. The response message is parsed as the countdown length
                    // in seconds, so "60" gives a 60000 ms timer.
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(this, "获取成功");
                        phoneText.setText("已经发送验证码  " + phone);
                        startCountDown(Integer.parseInt(response.getMessage()));
                        vcodeButton.setClickable(false);
                    } else {
                        // For result 5 the mapped message is shown, but the countdown is still
                        // restarted from the seconds in the response message. Any running timer is
                        // cancelled first, so two timers do not write to the button.
                        if (response.getResult() == 5) {
                            ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            startCountDown(Integer.parseInt(response.getMessage()));
                            vcodeButton.setClickable(false);
                        } else {
                            // Any other result makes the button clickable again, so the user can
                            // ask for another code.
                            vcodeButton.setClickable(true);
                            ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                        }
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_RESET: {
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(this, "操作成功");
                        Intent intent = new Intent(this, LoginActivity.class);
                        // CLEAR_TOP removes the activities above an existing LoginActivity in the
                        // task, and finish() also drops this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
            }
            break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }


    /**
     * Static, so it holds no implicit reference to the activity. The WeakReference lets a finished
     * activity be collected, and messages that arrive after that are dropped.
     */
    private static class ResetPwdHandler extends Handler {
        private final WeakReference<ResetPwdActivity> activityRef;

        public ResetPwdHandler(ResetPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

    private void startCountDown(int value) {
        // Converts seconds to milliseconds with a one-second tick, so 60 becomes
        // CodeCountDownTimer(60000, 1000).
        countDownTimer = new CodeCountDownTimer(value * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise update
        // vcodeButton after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class rather than a static one, so its callbacks can reach vcodeButton directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * 初始化倒计时的时长，间隔，这里面毫秒做单位
         */

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 结束的时候调用该方法
        @Override
        public void onFinish() {

            // Once the countdown ends, the code button becomes clickable again and shows the retry
            // label.
            vcodeButton.setClickable(true);
            vcodeButton.setText("重新获取");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so with 59400 ms left the button shows 59
            // seconds.
            vcodeButton.setText((millisUntilFinished / 1000) + "秒后重新获取");
        }

    }
}
