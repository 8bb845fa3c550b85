/*
 * Offers the entry choices: account login, registration, or third-party login through Sina, QQ or
 * WeChat via the sharing library. A third-party click sets loginType and starts OAuth.
 * authListener stores the platform's user id and then asks for profile data, after which
 * userInfoListener stores the nickname and starts an AppManager request. onResult logs in with
 * that id, and LoginWayHandler passes the response to handleResult. handleResult logs the user in,
 * opens the registration form on result 0, or shows an error. When the activity is opened with the
 * conflict extra, it first clears the stored tokens and shows a notice.
 */
package cc.garbelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widgets.CommonDialog;

import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 
 * 登陆方式选择页面
 * 
 */
public class LoginWayActivity extends BaseActivity {
	private RelativeLayout weiboLayout;
	
	private RelativeLayout wechatLayout;
	
	private RelativeLayout qqLoginButton;
	
	private Button registerButton;
	
	private Button loginButton;
	
	private MessageDialog loadingDialog;
	
	private CommonDialog pendingDialog = null;
	
	private ImageView backgroundImage;
	
	private UserInfoDao database;
	
	private UMShareAPI shareApi;
	
	/**
	 * Id returned by the chosen platform's authorization; authListener fills it in, and it is sent
	 * both to the server and to the registration form.
	 */
	private String thirdPartyId;
	
	/**
	 * 1 for Sina, 2 for QQ and 3 for WeChat, set in onClick before authorization starts; both
	 * listeners read it to pick the right keys.
	 */
	private int loginType;
	
	private static final int TASK_LOGIN = 1;
	
	private static final int MSG_ERROR = 2;
	
	private LoginWayHandler handler = new LoginWayHandler(this);
	
	/**
	 * Profile name taken from userInfoListener and handed to the registration form when the server
	 * returns 0.
	 */
	private String nickname;
	
	private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null map ends the flow silently: no profile data is fetched and no progress dialog
            // is shown.
            if (data != null ) {
            	// Sina and QQ report the id under uid and WeChat under openid; with any other
            	// loginType the previous id is kept.
            	switch (loginType) {
            	case 1:
            		thirdPartyId = data.get("uid");
            		break;
            	case 2:
            		thirdPartyId = data.get("uid");
            		break;
            	case 3:
            		thirdPartyId = data.get("openid");
            		break;
            	}
            	
            	Logger.debug("授权成功获取用户信息===" + data.keySet());
            	// Profile data is requested only after authorization, so userInfoListener runs
            	// with thirdPartyId already set.
            	shareApi.getPlatformInfo(LoginWayActivity.this, platform, userInfoListener); 
            }
        }

        // Authorization errors and cancellation are ignored, leaving the screen as it was.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    private UMAuthListener userInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data!=null){
            	Logger.wtf("data=================" + data.keySet());
            	// Sina and QQ give the name as screen_name, WeChat as nickname.
            	switch (loginType) {
            	case 1:
            		nickname = data.get("screen_name");
            		break;
            	case 2:
            		nickname = data.get("screen_name");
            		break;
            	case 3:
            		nickname = data.get("nickname");
            		break;
            	}
            	// The login request starts before the progress dialog is shown; handleResult hides
            	// the dialog in every case except success.
            	AppManager.startRequest(LoginWayActivity.this, LoginWayActivity.this, TASK_LOGIN, null, null);
            	showProgressDialog("");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT ).show();
        }
    };
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareApi = UMShareAPI.get(this);
		setContentView(R.layout.activity_login_way_acitivity);
		database = UserInfoDao.getInstance(context);
		// Conflict mode shows the notice, clears both stored tokens and the uid, and sets hxLogin
		// to true, all before the views are built.
		if(getIntent() != null && getIntent().getBooleanExtra("conflict", false)) {
			showConflictDialog(getString(R.string.conflict));
			PrefsHelper.getInstance(this).putString("key_cy_token", null);
			PrefsHelper.getInstance(this).putString("key_tp_token", null);
			PrefsHelper.getInstance(this).putString("uid", null);
			PrefsHelper.getInstance(this).putBoolean("hxLogin", true);
		}
		initViews();
		playEntranceAnimation();
	}
	
	private void playEntranceAnimation() {
		// Posting the animation makes it start on a later pass of the message loop, after onCreate
		// has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Animation translateAnim = AnimationUtils.loadAnimation(
						LoginWayActivity.this, R.anim.translate_anim);
				backgroundImage.startAnimation(translateAnim);
			}
		});
		
	}
	
	private void initViews() {
		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton = (Button) findViewById(R.id.btn_register);
		weiboLayout = (RelativeLayout) findViewById(R.id.btn_wb_login);
		wechatLayout = (RelativeLayout) findViewById(R.id.btn_wx_login);
		qqLoginButton = (RelativeLayout) findViewById(R.id.btn_qq_login);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		backgroundImage = (ImageView) findViewById(R.id.de_img_backgroud);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.btn_qq_login:
			// loginType must be set before startOauth because the authorization callbacks read it.
			loginType = 2;
			startOauth(SHARE_MEDIA.QQ);
			break;
		case R.id.btn_wx_login:
			loginType = 3;
			startOauth(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.btn_wb_login:
			loginType = 1;
			startOauth(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
	
	/**
	 * Prepares a progress dialog that can be cancelled but not closed by a touch outside it, hands
	 * it to the library's Config, and starts authorization with authListener as the callback.
	 */
	private void startOauth(SHARE_MEDIA platform) {
		ProgressDialog progress = new ProgressDialog(this, 5);
		progress.setMessage("正在进入授权，请稍候...");
		progress.setCanceledOnTouchOutside(false);
		progress.setCancelable(true);
		Config.dialog = progress;
		shareApi.doOauthVerify(this, platform, authListener);
	}
	
	@Override
	public void onResult(int ID, Object objectString) {
		super.onResult(ID, objectString);
		switch (ID) {
		case TASK_LOGIN:
			try {
				// Mode 3 with only thirdPartyId; the account and password are null.
				RegResponse rr = ApiService.login(null, null, 3, null, null, thirdPartyId);
				handler.sendMessage(Message.obtain(handler, TASK_LOGIN, rr));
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
			if(msg.obj != null) {
				RegResponse rr = (RegResponse) msg.obj;
				// Result 1 logs the user in. Result 0 opens the registration form with the
				// nickname and the id. Any other code is mapped to a message.
				if (rr.getResult() == 1) {
					AppUtils.performLogin(this, rr, null, null, 0L);
				}
				else if (rr.getResult() == 0) {
					Intent intent = new Intent(this, RegisterFormFillingActivity.class);
					intent.putExtra("nickname", nickname);
					intent.putExtra("tid", thirdPartyId);
					startActivity(intent);
					dismissProgressDialog();
				}
				else {
					dismissProgressDialog();
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(rr.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, StringRes.networkError);
			}
			break;
		case MSG_ERROR:
			dismissProgressDialog();
			ToastUtil.showToast(this, StringRes.networkError);
			break;
		}
	}
	
	/**
	 * Widens the dialog to 80% of the display width (for example, 864 pixels on a 1080-pixel
	 * display), shows it and then sets the text; the positive button only dismisses it.
	 */
	private void showConflictDialog(String msg) {
		loadingDialog = new MessageDialog(this);
		
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		params.width = (int)(getWindowManager().getDefaultDisplay().getWidth()*0.8);
		loadingDialog.getWindow().setAttributes(params);
		loadingDialog.show();
		loadingDialog.setMessage(msg);
		loadingDialog.setPositiveListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().setCurrentActivity(this);
	}

	/**
	 * Holds the activity weakly so that pending results do not keep it alive; the posted entrance
	 * animation runnable also runs on this handler's looper.
	 */
	private static class LoginWayHandler extends Handler {
		private final WeakReference<LoginWayActivity> activityRef;

		public LoginWayHandler(LoginWayActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so the sharing library can finish an authorization returned
		// from the platform app and call authListener.
		shareApi.onActivityResult( requestCode, resultCode, data);
	}
}
