/*
 * Edits one text field of the user's profile and sends it to the server. The caller passes a
 * title, an updateType and the current value as intent extras; initViews shows a single-line input
 * for nickname and contacts and a multi-line input for the other types. The right button starts a
 * request through AppManager. onResult builds a UserProfile with only the field for updateType
 * set, then posts the response of ApiService.updateUserInfo to ImHandler. On success,
 * handleResponse finishes with RESULT_OK so the caller can react.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

public class UpdateTextActivity extends BaseActivity {

	/**
	 * Values for the updateType extra. onResult reads the first three from the multi-line input
	 * and the last two from the single-line input.
	 */
	public interface UpdateTypes {
		int TYPE_ONE = 1;
		int TYPE_TWO = 2;
		int TYPE_THREE = 3;
		int TYPE_NICKNAME = 4;
		int TYPE_CONTACTS = 5;
	}

	/**
	 * REQUEST_LOAD_LIST is both the request code of the update call and the what of its success
	 * message; the two error codes come only from onResult's catch blocks.
	 */
	private static final int REQUEST_LOAD_LIST = 1;
	private static final int MSG_LOAD_ERROR = 2;
	private static final int MSG_SUBMIT_ERROR = 3;

	private Button backButton;
	private Button rightButton;
	private EditText contentInput;
	/**
	 * Read once from the intent and 0 when the extra is missing. With 0, the multi-line input is
	 * shown, and onResult sends a profile with no field set because no case matches.
	 */
	private int updateType;
	private TextView titleView;
	private EditText singleLineInput;
	private String initialContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_text);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (Button) findViewById(R.id.btn_back);
		rightButton = (Button) findViewById(R.id.btn_right);
		contentInput = (EditText) findViewById(R.id.et_content);
		singleLineInput = (EditText) findViewById(R.id.et_single_line);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		updateType = getIntent().getIntExtra("updateType", 0);
		initialContent = getIntent().getStringExtra("content");
		titleView.setText(title);
		switch (updateType) {
		case UpdateTypes.TYPE_NICKNAME:
			singleLineInput.setVisibility(View.VISIBLE);
			contentInput.setVisibility(View.GONE);
			singleLineInput.setText(initialContent);
			// The guard skips setSelection when the extra is null or empty; otherwise the cursor
			// goes to the end, e.g. after position 5 for a 5-character value.
			if (!TextUtils.isEmpty(initialContent)) {
				singleLineInput.setSelection(initialContent.length());
			}
			singleLineInput.setHint(R.string.nickname);
			break;
		case UpdateTypes.TYPE_CONTACTS:
			singleLineInput.setVisibility(View.VISIBLE);
			contentInput.setVisibility(View.GONE);
			singleLineInput.setText(initialContent);
			if (!TextUtils.isEmpty(initialContent)) {
				singleLineInput.setSelection(initialContent.length());
			}
			singleLineInput.setHint(R.string.contacts_hint);
			break;
		default:
			contentInput.setVisibility(View.VISIBLE);
			singleLineInput.setVisibility(View.GONE);
			contentInput.setText(initialContent);
			if (!TextUtils.isEmpty(initialContent)) {
				contentInput.setSelection(initialContent.length());
			}
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			// Only the nickname type must be non-empty; contacts and the multi-line types can be
			// submitted blank.
			if (updateType == UpdateTypes.TYPE_NICKNAME
					&& TextUtils.isEmpty(singleLineInput.getText())) {
				ToastUtil.showToast(context, String.format(
						getString(R.string.not_null_tips),
						getString(R.string.nickname)));
				return;
			}
			AppManager.startRequest(this, this, REQUEST_LOAD_LIST, "", null);
			break;
		default:
			break;
		}
	}

	private ImHandler handler = new ImHandler(this);

	@Override
	public void onResult(int requestCode, Object obj) {
		switch (requestCode) {
		case REQUEST_LOAD_LIST:
			// A fresh profile carries just the one field chosen by updateType, taken from
			// whichever input initViews made visible.
			UserProfile profile = new UserProfile();
			String content = contentInput.getText().toString();
			switch (updateType) {
			case UpdateTypes.TYPE_ONE:
				profile.setUsername(content);
				break;
			case UpdateTypes.TYPE_TWO:
				profile.setPassword(content);
				break;
			case UpdateTypes.TYPE_THREE:
				profile.setMobile(content);
				break;
			case UpdateTypes.TYPE_NICKNAME:
				profile.setSessionKey(singleLineInput.getText().toString());
				break;
			case UpdateTypes.TYPE_CONTACTS:
				profile.setCreateTime(singleLineInput.getText().toString());
				break;
			}
			try {
				CommonResponse response = ApiService.updateUserInfo(profile);
				handler.sendMessage(Message.obtain(handler, REQUEST_LOAD_LIST,
						response));
			} catch (SocketTimeoutException ex) {
				handler.sendEmptyMessage(MSG_SUBMIT_ERROR);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_LOAD_ERROR);
			}
			break;
		default:
			break;
		}
	}

	private void handleResponse(Message msg) {
		switch (msg.what) {
		case REQUEST_LOAD_LIST:
			if (msg.obj != null) {
				CommonResponse response = (CommonResponse) msg.obj;
				// Result 1 shows a toast, returns RESULT_OK and closes the screen. Result 6 opens
				// LoginWayActivity as a new task with conflict set to true and logs out. Any other
				// code shows the message mapped to it in MESSAGES_BY_CODE and keeps the screen
				// open for another try.
				if (response.getResult() == 1) {
					ToastUtil.showToast(context,
							getString(R.string.user_info_updated));
					setResult(RESULT_OK);
					finish();
				} else if (response.getResult() == 6) {
					Intent i = new Intent(context, LoginWayActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("conflict", true);
					context.startActivity(i);
					AppContext.getInstance().logout();
				} else {
					ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE
							.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_SUBMIT_ERROR:
		case MSG_LOAD_ERROR:
			ToastUtil.showToast(context, StringRes.networkError);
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
		// Registers this screen with AppContext as the current activity whenever it comes to the
		// front.
		AppContext.getInstance().setCurrentActivity(this);
	}

	/**
	 * Keeps the activity in a weak reference so pending messages do not hold a finished activity;
	 * messages that arrive after it is collected are ignored.
	 */
	private static class ImHandler extends Handler {
		private final WeakReference<UpdateTextActivity> activityRef;

		public ImHandler(UpdateTextActivity activity) {
			this.activityRef = new WeakReference<UpdateTextActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResponse(msg);
			}
		}

	}

}
