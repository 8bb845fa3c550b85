/*
 * Shows one VIP plan, passed in as the userVipSpec extra, and lets the user pay for it by Alipay,
 * WeChat or coins. A click starts a request with the matching action code, and onResult creates
 * the order or exchange through ApiService and posts the response to handler. handleResult then
 * hands a successful order to WXPayHelper or AlipayManager, reports the exchange outcome, or shows
 * an error toast. A broadcast with the finish action closes the screen; its receiver is registered
 * in onCreate and must stay paired with the unregister in onDestroy.
 */
package cc.garbelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.pay.AlipayManager;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.util.WXPayHelper;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.response.ExchangeResponse;
import cc.garbelix.response.UserVipSpec;
import cc.garbelix.response.WXPayResponse;
import cc.garbelix.response.ZFBPayResponse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 购买VIP支付方式
 *
 */
public class PaymentMethodActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * 微信支付
	 */
	private final static int WX_PAY = 1;
	/**
	 * 支付宝支付
	 */
	private final static int ZFB_PAY = 2;
	/**
	 * 网络异常
	 */
	private final static int MSG_ERROR = 4;
	/**
	 * 金币兑换
	 */
	private final static int EXCHANGE = 3;
	
	private TextView titleView;
	private Button backButton;
	private SimpleDraweeView gradeIcon;
	private TextView gradeText;
	private TextView goldText;
	private TextView moneyText;
	private LinearLayout zfbLayout;
	private LinearLayout wxLayout;
	private LinearLayout jbLayout;
	
	private LinearLayout goldLayout;
	private TextView goldBalanceText;
	private LinearLayout vipGoldLayout;
	
	/**
	 * 微信支付API
	 */
	private IWXAPI wxApi;
	
	/**
	 * Read once in onCreate and used by fillData and by every order request; if the extra is
	 * missing, fillData throws NullPointerException on its first access.
	 */
	private UserVipSpec vipSpec;
	
	private boolean fromExchange;
	
	private PaymentMethodHandler handler = new PaymentMethodHandler(this);
	/**
	 * 确认兑换框
	 */
	private ConfirmDialog confirmDialog = null;
	
	/**
	 * Delivers results from onResult to handleResult through a weak reference, so a pending
	 * message is dropped instead of reaching a collected activity.
	 */
	private static class PaymentMethodHandler extends Handler {
		private final WeakReference<PaymentMethodActivity> activityRef;
		
		public PaymentMethodHandler(PaymentMethodActivity activity) {
			activityRef = new WeakReference<PaymentMethodActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_method);
		// Used only by checkWxInstalled to test for the WeChat client before an order is
		// requested.
		wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		
		vipSpec = (UserVipSpec) getIntent().getSerializableExtra("userVipSpec");
		fromExchange = getIntent().getBooleanExtra("mark", false);
		
		initViews();
		// fillData reads both vipSpec and the views, so it must run after initViews.
		fillData();
		
		registerFinishReceiver();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.payment_method_title);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		gradeIcon = (SimpleDraweeView) findViewById(R.id.iv_grade);
		gradeText = (TextView) findViewById(R.id.tv_vip_grade);
		goldText = (TextView) findViewById(R.id.tv_vip_gold);
		moneyText = (TextView) findViewById(R.id.tv_vip_money);
		
		zfbLayout = (LinearLayout) findViewById(R.id.ll_zfb_pay);
		wxLayout = (LinearLayout) findViewById(R.id.ll_wx_pay);
		jbLayout = (LinearLayout) findViewById(R.id.ll_jb_pay);
		goldLayout = (LinearLayout) findViewById(R.id.ll_gold);
		zfbLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
		jbLayout.setOnClickListener(this);
		goldBalanceText = (TextView) findViewById(R.id.tv_gold);
		vipGoldLayout = (LinearLayout) findViewById(R.id.ll_vip_gold);
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		gradeText.setText(vipSpec.getDescription());
		
		String iconSrc = vipSpec.getIcon();
		if (!TextUtils.isEmpty(iconSrc)) {
			gradeIcon.setImageURI(Uri.parse(iconSrc));
		}
		
		// The price is shown with the yuan suffix; for example, a price of 30 becomes 30元.
		moneyText.setText(String.format("%1$s元", vipSpec.getPrice()));
		
		// The coin price row and the coin payment row both start hidden here.
		vipGoldLayout.setVisibility(View.GONE);
		jbLayout.setVisibility(View.GONE);
		goldText.setText(vipSpec.getCoins() + "");
		// goldLayout, the balance notice, appears only when the locally stored coin balance is
		// below the plan's coin price. For example, a balance of 50 against a price of 80 shows it
		// with 50 as the current balance.
		if (getDbHelper().getCoins() >= vipSpec.getCoins()) {
			// 隐藏金币
			goldLayout.setVisibility(View.GONE);
		} else {
			goldLayout.setVisibility(View.VISIBLE);
			goldBalanceText.setText("(当前的金币为" + getDbHelper().getCoins());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.ll_zfb_pay:
			AppManager.startRequest(this, this, ZFB_PAY, "", null);
			break;
			
		case R.id.ll_wx_pay:
			// The WeChat order is requested only when the client passes checkWxInstalled;
			// otherwise that method has already shown a toast.
			if (checkWxInstalled(this, wxApi)) {
				AppManager.startRequest(this, this, WX_PAY, "", null);
			}
			break;
			
		case R.id.ll_jb_pay:
			// The balance is checked again at click time. The exchange request itself starts only
			// from the confirm dialog's positive button.
			if (getDbHelper().getCoins() >= vipSpec.getCoins()) {
				showConfirmDialog("确定花费" + vipSpec.getCoins() + "金币购买" + vipSpec.getDescription() + "吗？");
			} else {
				ToastUtil.showToast(this, "金币不够请使用其他方式支付");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy to match its registration in
		// onCreate; leaving it registered makes Android report a leaked receiver.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	public void onResult(int action, Object data) {
		super.onResult(action, data);
		
		switch (action) {
		case WX_PAY:
			try {
				// The second argument is 1, 2 or 3 for WeChat, Alipay and coin exchange, the same
				// numbers as the action codes. Every failure, including a timeout, becomes
				// MSG_ERROR.
				WXPayResponse response = ApiService.createWxOrder(vipSpec.getId(), 1, 1);
				handler.sendMessage(Message.obtain(handler, WX_PAY, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
			
		case ZFB_PAY:
			try {
				ZFBPayResponse response = ApiService.createZfbOrder(vipSpec.getId(), 2, 1);
				handler.sendMessage(Message.obtain(handler, ZFB_PAY, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;
			
		case EXCHANGE:
			try {
				ExchangeResponse response = ApiService.exchange(vipSpec.getId(), 3, 1, null, null);
				handler.sendMessage(Message.obtain(handler, EXCHANGE, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;

		default:
			break;
		}
	}

	private void handleResult(Message msg) {
		switch (msg.what) {
		case WX_PAY:
			if (msg.obj != null) {
				WXPayResponse response = (WXPayResponse)msg.obj;
				// On result 1 the order response is passed to WXPayHelper.pay(); other codes are
				// mapped to text through AppConstants.MESSAGES_BY_CODE.
				if (response.getResult() == 1) {
					// 微信支付
					WXPayHelper payHelper = new WXPayHelper(this, response);
					payHelper.pay();
				} else {
					ToastUtil.showToast(context, 
							AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
			
		case ZFB_PAY:
			if (msg.obj != null) {
				ZFBPayResponse response = (ZFBPayResponse)msg.obj;
				if (response.getResult() == 1) {
					// 支付宝支付
					AlipayManager alipayManager = new AlipayManager(this, response);
					alipayManager.pay();
				} else {
					ToastUtil.showToast(context, 
							AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
			
		case EXCHANGE:
			// 兑换商品
			if (msg.obj != null) {
				ExchangeResponse response = (ExchangeResponse) msg.obj;
				// confirmDialog is non-null here because EXCHANGE is only requested from its
				// positive button. It is closed whatever the result code, but stays open when the
				// response object is null.
				confirmDialog.dismiss();
				if (response.getResult() == 1) {
					ToastUtil.showToast(this, "购买成功");
					Intent i = new Intent(this, UserAccountActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an existing
					// UserAccountActivity, this one included, instead of piling another copy on
					// top.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					ToastUtil.showToast(this,
							AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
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

		default:
			break;
		}
	}
	
	/**
	 * 显示确认兑换框
	 * @param content
	 */
	private void showConfirmDialog(String content) {
		// 设置提示框整体布局
		confirmDialog = new ConfirmDialog(this);
		// The dialog width is set to 80% of the display width before showing; for example, 1080
		// pixels gives 864, and the cast drops any fraction.
		WindowManager.LayoutParams layoutParams = confirmDialog.getWindow().getAttributes();
		layoutParams.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		confirmDialog.getWindow().setAttributes(layoutParams);
		confirmDialog.show();
		// 布局塞入文字及按钮
		confirmDialog.setMessage(content);
		// The listeners are set after show(). The dialog stays open while the exchange request
		// runs and is closed in handleResult.
		confirmDialog.setPositiveListener(new View.OnClickListener() {
			/**
			 * 确定兑换
			 */
			@Override
			public void onClick(View v) {
				AppManager.startRequest(PaymentMethodActivity.this, PaymentMethodActivity.this, EXCHANGE, "", null);
			}
		});
		confirmDialog.setNegativeListener(new View.OnClickListener() {
			/**
			 * 取消兑换
			 */
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}
	
	/**
	 * 检查微信是否存在
	 */
	private static boolean checkWxInstalled(Context context, IWXAPI api) {
		// Both the installed check and the API support check must pass.
		boolean valid = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (!valid) {
			ToastUtil.showToast(context, "微信客户端未安装");
		}
		
		return valid;
	}
	
	/**
	 * Any broadcast with this action string closes the screen; the filter in
	 * registerFinishReceiver accepts only this action.
	 */
	private final String ACTION_FINISH = "finish";
	
	public void registerFinishReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FINISH);
		// 注册广播
		registerReceiver(finishReceiver, myIntentFilter);
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_FINISH)) {
				finish();
			}
		}
	};
}
