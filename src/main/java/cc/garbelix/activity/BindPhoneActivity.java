/*
 * Lets the user request a verification code for a phone number and then bind that number to the
 * locally stored user. Each click validates the inputs and passes a message id to
 * AppManager.startRequest. onResult makes the matching ApiService call for that id and posts the
 * response, or MSG_NETWORK_ERROR if the call throws, through handler to handleResult. A successful
 * code request starts a countdown that keeps the code button unclickable until it ends. A
 * successful bind writes the number into the user record through UserInfoDao and closes the
 * screen.
 */
package cc.garbelix.activity;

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
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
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

/**
 * 绑定手机页面
 */
public class BindPhoneActivity extends BaseActivity {
    /**
     * Each id does two jobs: it picks the API call in onResult and the branch in handleResult.
     */
    private static final int MSG_VCODE = 1;
    private static final int MSG_BIND = 2;
    private static final int MSG_NETWORK_ERROR = 3;

    private TextView titleView;
    private Button vcodeButton;
    private Button okButton;
    private Button backButton;
    private ClearEditText phoneInput;
    private EditText codeInput;

    /**
     * After a successful bind, currentUser is changed in memory and written back through userDao.
     */
    private UserInfoDao userDao;
    private UserContract currentUser;

    /**
     * Only one countdown is kept at a time: startCountDown cancels it before replacing it, and
     * onDestroy cancels it.
     */
    private VcodeCountDownTimer countDownTimer;

    /**
     * handler is created with the activity, so it dispatches on the main looper. Results from
     * onResult therefore reach handleResult on the UI thread.
     */
    private BindPhoneHandler handler = new BindPhoneHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        userDao = UserInfoDao.getInstance(this);
        currentUser = getDbHelper();

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.bind_phone_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        vcodeButton = (Button) findViewById(R.id.btn_vcode);
        vcodeButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        phoneInput = (ClearEditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including Back, although only the two request cases
        // use them.
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        switch (v.getId()) {
        case R.id.btn_vcode:
            // The same phone check runs before a code request and before a bind, so neither
            // request is sent with an empty or badly formed number.
            if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone)) {
                ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.invalid_mobile_number));
                return;
            }

            // The id given here comes back as msgId in onResult, which decides which API call to
            // make.
            AppManager.startRequest(this, this, MSG_VCODE, "", null);
            break;
        case R.id.btn_ok:
            if (TextUtils.isEmpty(phone) || !AppUtils.getInstance().isMobilePhone(phone)) {
                ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.invalid_mobile_number));
                return;
            }

            // The code is only checked for being non-empty; the server's result decides whether it
            // is right.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(BindPhoneActivity.this, "验证码不能为空");
                return;
            }

            AppManager.startRequest(this, this, MSG_BIND, "", null);
            break;
        case R.id.btn_back:
            finish();
            break;
        }
    }

    @Override
    public void onResult(int msgId, Object obj) {
        super.onResult(msgId, obj);

        switch (msgId) {
        case MSG_VCODE:
            try {
                // The phone number is read from the field again at send time rather than taken
                // from onClick, and 4 is passed to the API unchanged.
                VcodeResponse response = ApiService.fetchVcode(phoneInput.getText().toString(), 4);
                // Message.obtain stores the id in what and the response in obj, which is where
                // handleResult looks for them.
                handler.sendMessage(Message.obtain(handler, MSG_VCODE, response));
            } catch (Exception ex) {
                // Any exception from the call becomes MSG_NETWORK_ERROR, a message with no obj, so
                // handleResult shows the generic network toast.
                Logger.debug(ex.getMessage(), ex);
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
            break;
        case MSG_BIND:
            try {
                CommonResponse response = ApiService.updateMobile(phoneInput.getText()
                        .toString(), codeInput.getText().toString());
                handler.sendMessage(Message.obtain(handler, MSG_BIND, response));
            } catch (Exception ex) {
                Logger.debug(ex.getMessage(), ex);
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
            break;
        default:
            break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
        case MSG_VCODE:
            if (msg.obj != null) {
                VcodeResponse response = (VcodeResponse) msg.obj;

                // On result 1 the response message is parsed as a number of seconds; for example
                // "60" gives a 60 second lockout of the code button.
                if (response.getResult() == 1) {
                    ToastUtil.showToast(BindPhoneActivity.this, "验证码获取成功");
                    startCountDown(Integer.parseInt(response.getMessage()));
                    vcodeButton.setClickable(false);
                } else if (response.getResult() == 5) {
                    ToastUtil.showToast(BindPhoneActivity.this,
                            AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    startCountDown(Integer.parseInt(response.getMessage()));
                    vcodeButton.setClickable(false);
                } else {
                    // Any other result re-enables the button at once so the user can try again.
                    vcodeButton.setClickable(true);
                    ToastUtil.showToast(BindPhoneActivity.this,
                            AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                }

            } else {
                // A null response is handled the same way as a network error.
                dismissProgressDialog();

                ToastUtil.showToast(BindPhoneActivity.this, "网络异常");
            }

            break;
        case MSG_BIND:
            if (msg.obj != null) {
                CommonResponse response = (CommonResponse) msg.obj;

                if (response.getResult() == 1) {
                    ToastUtil.showToast(BindPhoneActivity.this, "操作成功");

                    // The bound phone number is stored in the record's pro field, and the record
                    // is updated by its user id before the screen closes.
                    currentUser.setPro(phoneInput.getText().toString());
                    userDao.update(currentUser, currentUser.getUserId());

                    finish();
                } else {
                    ToastUtil.showToast(BindPhoneActivity.this,
                            AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                }

            } else {
                dismissProgressDialog();

                ToastUtil.showToast(BindPhoneActivity.this, "网络异常");
            }

            break;
        case MSG_NETWORK_ERROR:
            dismissProgressDialog();

            ToastUtil.showToast(BindPhoneActivity.this, "网络异常");

            break;
        default:
            break;
        }
    }

    /**
     * Holds the activity only weakly, so messages still queued do not keep a finished activity
     * alive; if it has already been collected, the message is dropped.
     */
    private static class BindPhoneHandler extends Handler {

        private final WeakReference<BindPhoneActivity> activityRef;

        public BindPhoneHandler(BindPhoneActivity activity) {
            activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = activityRef.get();

            if (activity != null) {
                activity.handleResult(msg);
            }
        }
    }

    /**
     * The timeout is in seconds and becomes milliseconds with one tick per second; for example, 60
     * gives a 60000 ms timer ticking every 1000 ms.
     */
    private void startCountDown(int timeout) {
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new VcodeCountDownTimer(timeout * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * A non-static inner class so that its callbacks can reach vcodeButton directly.
     */
    class VcodeCountDownTimer extends CountDownTimer {

        public VcodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            vcodeButton.setText("重新获取");
            vcodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button is made unclickable again on every tick, so it stays locked for the whole
            // countdown.
            vcodeButton.setClickable(false);
            // Integer division drops the rest; for example, 59500 ms left shows as "59秒后重新获取".
            vcodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

    }
}
