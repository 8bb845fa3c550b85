/*
 * Lets the user exchange coins for keys. onCreate asks for goods list 3, and its first item
 * becomes vipSpec, which supplies the per-key price and the id used when buying. The coin and key
 * balances come from the local user record. The count can be changed with the minus and plus
 * buttons or typed in, and a text watcher keeps the total price in step. Buying checks the count
 * and the coin balance locally, offers a recharge dialog when coins fall short, and otherwise
 * sends an exchange request. Results pass through onResult and handler5 to handleResult.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.ExchangeResponse;
import cc.garbelix.response.UserVipSpec;
import cc.garbelix.response.UserVipSpecResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.ConfirmDialog;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 购买钥匙界面
 */
public class BuyKeyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Each id picks the API call in onResult and the branch in handleResult.
	 */
	private static final int MSG_LOAD_VIP = 1;
	private static final int MSG_BUY = 2;
	private static final int MSG_NETWORK_ERROR = 3;

	private TextView titleView;
	private Button backButton;
	private Button vipButton;
	private SwipeRefreshLayout refreshLayout;

	private TextView goldView;
	private TextView keyNumView;
	private TextView eachGoldView;
	private ImageView reduceButton;
	private ImageView addButton;
	private EditText keyCountInput;
	private TextView totalGoldView;
	private Button buyButton;

	/**
	 * vipSpec stays null until the goods list loads, and the buy, plus and minus actions ignore
	 * clicks until then.
	 */
	private UserVipSpec vipSpec;
	private int keyCount;

	/**
	 * Holds the activity weakly and sends results on to handleResult.
	 */
	private BuyKeyHandler handler5 = new BuyKeyHandler(this);
	private ConfirmDialog promptDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_key);

		AppManager.startRequest(this, this, MSG_LOAD_VIP, "", null);

		initViews();

		refreshBalances();

		MobclickAgent.onEvent(this, "buy_keys");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.buy_key_title));

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		vipButton = (Button) findViewById(R.id.btn_vip);
		vipButton.setOnClickListener(this);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
		refreshLayout.setOnRefreshListener(this);

		goldView = (TextView) findViewById(R.id.tv_gold);
		keyNumView = (TextView) findViewById(R.id.tv_key_num);
		eachGoldView = (TextView) findViewById(R.id.tv_each_gold);
		reduceButton = (ImageView) findViewById(R.id.iv_reduce);
		addButton = (ImageView) findViewById(R.id.iv_add);
		keyCountInput = (EditText) findViewById(R.id.et_key_sum);
		totalGoldView = (TextView) findViewById(R.id.tv_all_gold);
		buyButton = (Button) findViewById(R.id.btn_buy);

		reduceButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}

	private void refreshBalances() {
		// Both balances are read from the local user record, not from the server.
		goldView.setText(String.valueOf(getDbHelper().getCoins()));
		keyNumView.setText(String.valueOf(getDbHelper().getKeys()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_reduce:
			decreaseKeyCount();
			break;
		case R.id.iv_add:
			increaseKeyCount();
			break;
		case R.id.btn_buy:
			// A click before the price has loaded does nothing.
			if (vipSpec == null)
				break;
			if (!TextUtils.isEmpty(keyCountInput.getText().toString())) {
				int index = Integer.valueOf(keyCountInput.getText().toString());

				if (index > 0) {
					// 金币不足时提示去充值
					if (getDbHelper().getCoins() < index * vipSpec.getCoins()) {
						showInsufficientGoldDialog("金币不足，去充值？");
						return;
					}

					AppManager.startRequest(this, this, MSG_BUY, "", null);
				} else
					ToastUtil.showToast(BuyKeyActivity.this, "钥匙数量不能为0");
			} else
				ToastUtil.showToast(BuyKeyActivity.this, "钥匙数量不能为空");
			break;
		case R.id.btn_vip:
			startActivity(new Intent(this, UserVipSpecActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Pull-to-refresh is registered but does nothing here.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onResult(int msgId, Object obj) {
		super.onResult(msgId, obj);

		switch (msgId) {
		case MSG_LOAD_VIP:
			try {
				// 3 is passed unchanged as the goods list to fetch.
				UserVipSpecResponse response = ApiService.getGoodsList(3);
				handler5.sendMessage(Message.obtain(handler5, MSG_LOAD_VIP,
						response));
			} catch (Exception ex) {
				Logger.debug(ex.getMessage(), ex);
				handler5.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
			break;
		case MSG_BUY:
			try {
				// The key count is read from the field again at send time, and vipSpec's id and 4
				// are passed unchanged.
				ExchangeResponse response = ApiService.exchange(vipSpec.getId(), 4, 
						Integer.valueOf(keyCountInput.getText().toString()), null, null);
				handler5.sendMessage(Message.obtain(handler5, MSG_BUY, response));
			} catch (Exception ex) {
				Logger.debug(ex.getMessage(), ex);
				handler5.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
			break;
		default:
			break;
		}
	}

	private void handleResult(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_VIP:
			if (msg.obj != null) {
				UserVipSpecResponse response = (UserVipSpecResponse) msg.obj;
				// An empty goods list gets the same toast as a network failure, and vipSpec stays
				// null.
				if (response.getGoods() == null || response.getGoods().isEmpty()) {
					dismissProgressDialog();
					ToastUtil.showToast(this, "网络异常");
					break;
				}
				// Only the first item in the goods list is used as the key offer.
				vipSpec = response.getGoods().get(0);
				updatePrice();
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_BUY:
			if (msg.obj != null) {
				ExchangeResponse response = (ExchangeResponse) msg.obj;
				if (response.getResult() == 1) {
					ToastUtil.showToast(BuyKeyActivity.this, "购买成功");

					Intent intent = new Intent(BuyKeyActivity.this, UserAccountActivity.class);
					// CLEAR_TOP brings back an existing UserAccountActivity and removes the
					// activities above it, and then this screen also finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					finish();
				} else {
					ToastUtil.showToast(BuyKeyActivity.this,
							AppConstants.MESSAGES_BY_CODE.get(response
									.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_NETWORK_ERROR:
			ToastUtil.showToast(this, "网络异常");
			break;
		}
	}

	/**
	 * 更新显示钥匙价格
	 */
	public void updatePrice() {
		// Shows the unit price and a total for the count already in the field. The watcher is
		// attached only now because onTextChanged uses vipSpec.
		eachGoldView.setText(String.valueOf(vipSpec.getCoins()));

		keyCount = Integer.valueOf(keyCountInput.getText().toString());
		totalGoldView.setText("" + vipSpec.getCoins() * keyCount);
		keyCountInput.addTextChangedListener(keyCountWatcher);
	}

	/**
	 * 钥匙数量减一
	 */
	public void decreaseKeyCount() {
		if (vipSpec != null && !TextUtils.isEmpty(keyCountInput.getText().toString())) {
			keyCount = Integer.valueOf(keyCountInput.getText().toString());

			// The count never drops below 1: for example, 2 becomes 1, while 1 stays 1 with a
			// toast.
			if (keyCount >= 2) {
				keyCount--;
			} else {
				ToastUtil.showToast(this, "已经是最小数量");
			}

			// Setting the text also fires keyCountWatcher, which recomputes the total from the
			// same count.
			keyCountInput.setText(String.valueOf(keyCount));
			totalGoldView.setText("" + vipSpec.getCoins() * keyCount);
		}
	}

	/**
	 * 钥匙数量加一
	 */
	public void increaseKeyCount() {
		if (vipSpec == null)
			return;
		// An empty field counts as 0, so plus gives 1; otherwise the typed value goes up by one,
		// for example 4 to 5.
		if (TextUtils.isEmpty(keyCountInput.getText().toString()))
			keyCount = 1;
		else {
			keyCount = Integer.valueOf(keyCountInput.getText().toString());
			keyCount++;
		}

		keyCountInput.setText(String.valueOf(keyCount));
		totalGoldView.setText("" + vipSpec.getCoins() * keyCount);
	}

	TextWatcher keyCountWatcher = new TextWatcher() {

		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty text is parsed as the count and multiplied by the price; an empty field
			// shows a total of 0.
			if (s.length() > 0) {
				keyCount = Integer.valueOf(keyCountInput.getText().toString());

				totalGoldView
						.setText("" + vipSpec.getCoins() * keyCount);
			}
			else{
				totalGoldView.setText("0");
			}
		}

		public void afterTextChanged(Editable s) {
			// 不允许以0开头
			if (s.length() > 0 && s.length() < 2) {
				int index = s.length() - 1;
				if (s.charAt(index) == '0') {
					s.delete(index, index + 1);
				}
			}
		}
	};

	/**
	 * 金币不足弹框
	 * 
	 * @param message
	 */
	private void showInsufficientGoldDialog(String message) {
		promptDialog = new ConfirmDialog(BuyKeyActivity.this);
		WindowManager.LayoutParams params = promptDialog.getWindow()
				.getAttributes();
		// The dialog is 80% of the display width; for example, a 1080 px wide display gives 864
		// px.
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		promptDialog.getWindow().setAttributes(params);
		promptDialog.show();
		promptDialog.setMessage(message);
		// Confirming opens RechargeActivity and closes the dialog, leaving this screen in the back
		// stack.
		promptDialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BuyKeyActivity.this,
						RechargeActivity.class);
				BuyKeyActivity.this.startActivity(intent);
				promptDialog.dismiss();
			}
		});
	}

	/**
	 * Holds the activity only weakly, so a queued result for a finished activity is dropped and
	 * does not keep it in memory.
	 */
	private static class BuyKeyHandler extends Handler {

		private final WeakReference<BuyKeyActivity> activityRef;

		public BuyKeyHandler(BuyKeyActivity activity) {
			activityRef = new WeakReference<BuyKeyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BuyKeyActivity activity = activityRef.get();

			if (activity != null) {
				activity.handleResult(msg);
			}
		}
	}
}
