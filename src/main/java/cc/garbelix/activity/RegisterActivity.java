/*
 * Drives the first registration step: phone number entry, SMS code request and code check before
 * moving on to the form screen. Clicks on the code and next buttons validate input, then pass a
 * message id and payload to AppManager.startRequest. The base class hands that id back to
 * onResult, which makes the ApiService call and posts the outcome to RegisterHandler, so
 * processMessage updates views on the UI thread that created the handler. A countdown task stored
 * under TAG in CountdownManager keeps the resend button disabled between requests;
 * restoreCountdown reattaches to it when the screen is recreated, and onDestroy detaches it.
 */
package cc.garbelix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.CountdownManager;
import cc.garbelix.util.CountdownTask;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.VcodeResponse;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widgets.CommonDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
	
	/**
	 * Key under which the countdown task is stored in CountdownManager, so a recreated screen can
	 * find the task that is still running.
	 */
	private static final String TAG = RegisterActivity.class.getName();
	
	/**
	 * These ids serve both as request ids for AppManager.startRequest and as the Handler's what
	 * codes; the two ERROR ids are posted only when onResult throws while handling a response.
	 */
	private static final int MSG_VCODE = 1;
	
	private static final int MSG_REGISTER = 2;
	
	private static final int MSG_VCODE_ERROR = 3;
	
	private static final int MSG_REGISTER_ERROR = 4;
	
	private CommonDialog countryDialog = null;
	
	/**
	 * Static, so it is shared by all instances; initViews reloads it from resources each time the
	 * screen is created.
	 */
	private static String[] zipCodes;
	
	private TextView titleView;

	private Button backButton;
	
	private Button nextButton;
	
	private Button vcodeButton;
	
	private ClearEditText phoneEdit;
	
	private EditText codeEdit;
	
	private ClearEditText pwdEdit;
	
	private TextView agreementView;
	
	private TextView zipCodeView;
	
	private ListView listView;
	
	private CountdownTask countdown;
	
	private RegisterHandler handler = new RegisterHandler(this);
	
	/**
	 * Pads the remaining seconds to two digits: 7 becomes "07" and 42 stays "42".
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initViews();
	}


	private void initViews() {
		zipCodes = getResources().getStringArray(R.array.zipcodes);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.register));
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		vcodeButton = (Button) findViewById(R.id.btn_vcode);
		vcodeButton.setOnClickListener(this);
		phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		pwdEdit = (ClearEditText) findViewById(R.id.et_pwd);
		agreementView = (TextView) findViewById(R.id.tv_agreement);
		agreementView.setOnClickListener(this);
		zipCodeView = (TextView) findViewById(R.id.tv_zipcode);
		
		// Must run after vcodeButton is looked up, because restoring disables that button and
		// binds the countdown listener to it.
		restoreCountdown();
	}

	@Override
	public void onClick(View v) {
		String mobilePhone, vcode, pwd;
		
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.tv_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.btn_vcode:
			mobilePhone = phoneEdit.getText().toString();
			
			if (TextUtils.isEmpty(mobilePhone) || !AppUtils.getInstance().isMobilePhone(mobilePhone)) {
				ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
				return;
			}
			
			// Disabled before the request so repeated taps send no duplicate requests. It is
			// enabled again on a network error, on a non-success result, or when the countdown
			// finishes.
			vcodeButton.setEnabled(false);
			AppManager.startRequest(this, this, MSG_VCODE, "", mobilePhone);
			break;
		case R.id.btn_next:
			vcode = codeEdit.getText().toString();
			mobilePhone = phoneEdit.getText().toString();
			pwd = pwdEdit.getText().toString();
			
			if (TextUtils.isEmpty(mobilePhone) || !AppUtils.getInstance().isMobilePhone(mobilePhone)) {
				ToastUtil.showToast(this, getString(R.string.invalid_mobile_number));
				return;
			}
			
			if (TextUtils.isEmpty(vcode)) {
				ToastUtil.showToast(this, getString(R.string.tips_fill_in_code));
				return;
			}
			
			if(!AppUtils.getInstance().isValidPassword(pwd)) {
				ToastUtil.showToast(this, getString(R.string.tips_pwd_format));
				return;
			}
			
			// Only phone and code travel with the request. onResult casts the object it receives
			// for this id back to a map and reads both keys from it.
			Map<String, String> data = new HashMap<>();
			data.put("phone", mobilePhone);
			data.put("code", vcode);
			AppManager.startRequest(this, this, MSG_REGISTER, "", data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int msgId, Object response) {
		super.onResult(msgId, response);
		
		switch (msgId) {
		case MSG_VCODE:
			try {
				// Any exception thrown while parsing is logged and turned into MSG_VCODE_ERROR, so
				// the UI thread re-enables the button and shows a network error.
				VcodeResponse data = ApiService.fetchVcode(response.toString(), 1);
				
				handler.sendMessage(Message.obtain(handler, MSG_VCODE, data));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_VCODE_ERROR);
			}
			break;
		case MSG_REGISTER:
			try {
				// Unchecked cast. If it fails, the catch below reports the failure as a register
				// error.
				Map<String, String> data = (Map<String, String>)response;
				String phone = data.get("phone");
				String code = data.get("code");
				
				CommonResponse register = ApiService.checkCode(phone, code);

				handler.sendMessage(Message.obtain(handler, MSG_REGISTER, register));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_REGISTER_ERROR);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Each zipCodes entry is split on spaces and its second token is shown. An entry therefore
		// needs at least two space-separated parts, and newValue must be a valid index into the
		// array.
		String[] item = zipCodes[newValue].split(" ");
		zipCodeView.setText(item[1]);
	}
	
	/**
	 * The dialog is built once and reused, so the message only takes effect on the first call.
	 */
	private void showCountryDialog(String message) {
		if (countryDialog == null) {
			CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(this);
			dialogBuilder.setMessage(message);
			dialogBuilder.setTitle(getString(R.string.country_region));
			dialogBuilder.setPositiveButton(getString(
					R.string.finish), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			countryDialog = dialogBuilder.create();
		}
		
		countryDialog.show();
	}
	
	private void processMessage(Message msg) {
		switch (msg.what) {
		case MSG_VCODE:
			if (msg.obj == null) {
				ToastUtil.showToast(RegisterActivity.this, 
						getString(R.string.network_error));
				vcodeButton.setEnabled(true);
			} else {
				VcodeResponse result = (VcodeResponse)msg.obj;

				// On result 1 the response message carries the countdown length in seconds. A
				// message of "60", for example, starts a 60-second countdown.
				if (result.getResult() == 1) {
					startCountdown(Integer.parseInt(result.getMessage()));
				} else if (result.getResult() == 5) {
					if (CountdownManager.getInstance().getTimerTask(TAG) == null) {
						ToastUtil.showToast(RegisterActivity.this, 
								AppConstants.MESSAGES_BY_CODE.get(result.getResult()));
						startCountdown(Integer.parseInt(result.getMessage()));
					}
				} else {
					vcodeButton.setEnabled(true);
					ToastUtil.showToast(RegisterActivity.this, 
							AppConstants.MESSAGES_BY_CODE.get(result.getResult()));
				}
			}
			break;
		case MSG_REGISTER:
			if (msg.obj == null) {
				ToastUtil.showToast(RegisterActivity.this, getString(R.string.network_error));
			} else {
				CommonResponse result = (CommonResponse)msg.obj;

				if (result.getResult() == 1) {
					// Go to next page
					Intent intent = new Intent(this, RegisterFormFillingActivity.class);
					// Phone and code are read again from the fields when the reply arrives. The
					// password is passed on only as its MD5 hash.
					intent.putExtra("phone", phoneEdit.getText().toString());
					intent.putExtra("code", codeEdit.getText().toString());
					intent.putExtra("pwd", AppUtils.getInstance().md5(pwdEdit.getText().toString()));
					this.startActivity(intent);
				} else {
					Toast.makeText(RegisterActivity.this, 
							AppConstants.MESSAGES_BY_CODE.get(result.getResult()), 
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case MSG_VCODE_ERROR:
			ToastUtil.showToast(RegisterActivity.this, 
					getString(R.string.network_error));
			vcodeButton.setEnabled(true);
			break;
		case MSG_REGISTER_ERROR:
			ToastUtil.showToast(RegisterActivity.this, 
					getString(R.string.network_error));
			break;
		default:
			break;
		}
	}
	
	/**
	 * A delay of 0 and a period of 1000 ms make the first tick fire at once and later ticks fire
	 * every second. The listener is bound before scheduling so that no tick is missed.
	 */
	private void startCountdown(int time) {
		countdown = new CountdownTask(time, TAG);
		bindCountdown(countdown);
		CountdownManager.getInstance().scheduleCountdown(countdown, 0L, 1000L);
	}
	
	/**
	 * Colours only the digits. In English the text reads as the reacquire label, then " after ",
	 * then the digits and "s"; otherwise the digits are followed by a fixed suffix.
	 */
	private void showCountdown(String time, TextView view) {
		SpannableStringBuilder smsSb = new SpannableStringBuilder();
		
		SpannableString s = new SpannableString(time);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#b51d23")), 
				0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if (AppUtils.getInstance().isEnglish()) {
			smsSb.append(getString(R.string.reacquire_code) + " after ");
			smsSb.append(s);
			smsSb.append("s");
		} else {
			smsSb.append(s);
			smsSb.append("秒后重新获取");
		}
		
		view.setText(smsSb);
	}
	
	/**
	 * The task lives in CountdownManager beyond this activity, so a new instance takes it over and
	 * points its callbacks at its own button.
	 */
	private void restoreCountdown() {
		if (CountdownManager.getInstance().getTimerTask(TAG) != null) {
			vcodeButton.setEnabled(false);
			countdown = (CountdownTask)CountdownManager.getInstance().getTimerTask(TAG);
			bindCountdown(countdown);
		}
	}
	
	private void bindCountdown(CountdownTask task) {
		task.setListener(new CountdownTask.CountdownListener() {

			@Override
			public void onFinish() {
				vcodeButton.setTextColor(Color.parseColor("#0099cc"));
				vcodeButton.setText(getString(R.string.reacquire_code));
				vcodeButton.setEnabled(true);
			}

			@Override
			public void onTick(long remaining) {
				vcodeButton.setTextColor(getResources().getColor(R.color.common_minor_title_gray));
				if (AppUtils.getInstance().isEnglish()) {
					vcodeButton.setText(timeFormat.format(remaining));
				} else {
					vcodeButton.setText(getString(R.string.reacquire_code) + 
							" after " + timeFormat.format(remaining) + "s");
				}
				// Runs last in onTick, so the spannable it builds replaces the text set just above
				// and is what the button shows after each tick.
				showCountdown(timeFormat.format(remaining), vcodeButton);
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the listener keeps the still-running task from updating this destroyed
		// screen's views. A later instance binds a new listener through restoreCountdown.
		if (countdown != null) {
			countdown.setListener(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Records this screen as the current activity each time it returns to the foreground.
		AppContext.getInstance().setCurrentActivity(this);
	}
	
	/**
	 * Static, with only a weak reference to the activity, so pending messages do not keep a
	 * destroyed activity alive. Messages that arrive after the activity has been collected are
	 * dropped.
	 */
	private static class RegisterHandler extends Handler {
		
		private final WeakReference<RegisterActivity> activityRef;
		
		public RegisterHandler(RegisterActivity activity) {
			activityRef = new WeakReference<RegisterActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().processMessage(msg);
			}
		}
	}
}
