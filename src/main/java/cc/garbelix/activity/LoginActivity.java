/*
 * Collects an account and a password, checks them locally and logs in. The login button starts an
 * AppManager request whose onResult hashes the password with md5 and calls ApiService.login with
 * mode 1. The response or an error goes through LoginHandler to handleResult. On result 1 that
 * method calls AppUtils.performLogin and records the sign-in for analytics; otherwise it hides the
 * progress dialog and shows a message. Two links open the password recovery and registration
 * screens.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 
 * 登陆页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request ID and Message.what of the login response; MSG_ERROR must differ from it.
	 */
	private static final int TASK_LOGIN = 1;
	
	private static final int MSG_ERROR = 2;
	
	private UserInfoDao database;
	
	private Button backButton;
	
	private TextView titleView;
	
	private ClearEditText accountInput;
	
	private Button loginButton;
	
	private ClearEditText passwordInput;
	
	private TextView registerView;

	private TextView forgetPwdView;
	
	private LoginHandler handler = new LoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = UserInfoDao.getInstance(context);
		setContentView(R.layout.activity_login);
		initViews();
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.login);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		registerView = (TextView) findViewById(R.id.tv_register);
		registerView.setOnClickListener(this);
		accountInput = (ClearEditText) findViewById(R.id.et_account);
		passwordInput = (ClearEditText) findViewById(R.id.et_pwd);
		forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetPwdView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_login:
			// The account only has to be non-empty, while the password must pass isValidPassword
			// before any request starts.
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				ToastUtil.showToast(this, "请输入帐号");
			} else if (!AppUtils.getInstance().isValidPassword(
					passwordInput.getText().toString())) {
				ToastUtil.showToast(this, "密码格式错误");
			} else {
				// The progress dialog stays up until handleResult hides it on a failure.
				showProgressDialog("");
				AppManager.startRequest(this, this, TASK_LOGIN, null, null);
			}
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
	
	@Override
	public void onResult(int ID, Object objectString) {
		super.onResult(ID, objectString);
		switch (ID) {
		case TASK_LOGIN:
			String account = accountInput.getText().toString();
			// The plain password is not sent; only its md5 hash goes into the login call.
			String password = AppUtils.getInstance().md5(passwordInput.getText().toString());
			try {
				// Mode 1 with the account and the hashed password; the remaining three arguments
				// are null.
				RegResponse resp = ApiService.login(account, password, 1, null, null, null);
				handler.sendMessage(Message.obtain(handler, TASK_LOGIN, resp));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
		}
	}
	
	private void handleResult(Message msg) {
		switch(msg.what) {
		case TASK_LOGIN:
			// A null response is handled like a thrown exception: the dialog is hidden and a
			// network error toast is shown.
			if(msg.obj != null) {
				RegResponse rr = (RegResponse) msg.obj;
				// Result 1 is success; every other code is mapped to a message through
				// MESSAGES_BY_CODE.
				if (rr.getResult() == 1) {
					AppUtils.performLogin(this, rr, null, null, 0L);
					MobclickAgent.onProfileSignIn(rr.getUid());
				} 
				else {
					dismissProgressDialog();
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(rr.getResult()));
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

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as the current activity each time it comes to the front.
		AppContext.getInstance().setCurrentActivity(this);
	}
	
	/**
	 * A weak reference keeps a pending login result from holding the activity after it finishes;
	 * the message is dropped once the activity is gone.
	 */
	private static class LoginHandler extends Handler {
		private final WeakReference<LoginActivity> activityRef;

		public LoginHandler(LoginActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}
}
