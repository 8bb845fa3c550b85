/*
 * Lets the user change their password: the back button closes the screen, and the right button
 * checks the three inputs locally before starting a request with MSG_SUBMIT. onResult handles that
 * code by sending MD5 hashes of the old, new and confirmation fields to ApiService.modifyPwd. It
 * then passes the response, or MSG_ERROR on an exception, to the handler, which forwards it to
 * handleResult. handleResult shows a toast for the outcome and closes the screen on success. The
 * inputs are read again inside onResult, so their contents at that moment are what gets submitted.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 更改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {

    private static final int MSG_SUBMIT = 1;
    private static final int MSG_LOAD = 2;
    private static final int MSG_ERROR = 3;
    private TextView titleView;
    private Button backButton;
    private Button rightButton;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    /**
     * Created with the activity and holding only a weak reference to it, so a response that
     * arrives after the activity is no longer reachable is not delivered.
     */
    private ModifyPwdHandler handler = new ModifyPwdHandler(this);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_modify_pwd);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.modify_pwd_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_sure_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                // Validation stops at the first failure, each with its own toast, in this order:
                // empty old password, empty new password, new password rejected by
                // isValidPassword, then confirmation not equal to the new password. A badly formed
                // pair that matches therefore reports the format error, not a mismatch.
                if (TextUtils.isEmpty(oldPwdInput.getText().toString())) {
                    ToastUtil.showToast(this, "请输入旧密码");
                    return;
                }
                String newPwd = newPwdInput.getText().toString();
                String confirmPwd = confirmPwdInput.getText().toString();
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.showToast(this, "请输入新密码");
                    return;
                }
                if (!AppUtils.getInstance().isValidPassword(newPwd)) {
                    ToastUtil.showToast(this, "密码格式错误");
                    return;
                }
                if (!confirmPwd.equals(newPwd)) {
                    ToastUtil.showToast(this, "两次密码输入不一致");
                    return;
                }

                // Reached only when every check passed; the request code is the same MSG_SUBMIT
                // that onResult switches on.
                AppManager.startRequest(ModifyPwdActivity.this, this, MSG_SUBMIT, "", null);
                break;
        }
    }

    @Override
    public void onResult(int what,Object result) {
        super.onResult(what, result);
        switch (what) {
            case MSG_SUBMIT:
                try {

                    // Each of the three fields is hashed with md5 before sending, so none is sent
                    // as typed; an exception from hashing or from the call ends in MSG_ERROR.
                    CommonResponse commonResponse = ApiService.modifyPwd(AppUtils.getInstance().md5(oldPwdInput.getText().toString()),
                            AppUtils.getInstance().md5(newPwdInput.getText().toString()), AppUtils.getInstance().md5(confirmPwdInput.getText().toString()));
                    // The handler is set as the message target and the response rides in obj, so a
                    // null response reaches the network-error branch of handleResult.
                    Message msg = Message.obtain(handler, MSG_SUBMIT, commonResponse);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_SUBMIT:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    // 1 means success; -1 is shown as a wrong old password; any other code is
                    // shown with the text AppConstants.MESSAGES_BY_CODE maps it to.
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(this,"修改成功");
                        finish();
                    } else if (response.getResult() == -1) {
                        ToastUtil.showToast(this, "旧密码不正确");
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    // A null response is treated like a thrown exception: the progress dialog is
                    // closed and a network error is reported.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
            default:
                break;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it forwards every message to
     * handleResult only while the weak reference still resolves.
     */
    private static class ModifyPwdHandler extends Handler {
        private final WeakReference<ModifyPwdActivity> activityRef;

        public ModifyPwdHandler(ModifyPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }
}
