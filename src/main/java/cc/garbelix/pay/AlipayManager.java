/*
 * Runs a payment, or an account check, through PayClient on a new background thread and hands the
 * outcome back by message to a Handler. The Handler shows toasts and, on success, sends a finish
 * broadcast and returns to the account screen. The Handler is built with no explicit Looper, so it
 * binds to the Looper of the thread that constructs the AlipayManager, and that thread must have
 * one.
 */
package cc.garbelix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cc.garbelix.activity.UserAccountActivity;
import cc.garbelix.response.ZFBPayResponse;
import cc.garbelix.util.ToastUtil;

import com.pay.sdk.client.PayClient;
import com.umeng.analytics.MobclickAgent;

public class AlipayManager {
	private Activity activity;
	private ZFBPayResponse response;
	private final String ACTION_FINISH="finish";

	public AlipayManager(Activity a,ZFBPayResponse response){
		activity = a;
		this.response = response;
	}
	
	public void pay(){
		// payInfo is read on the calling thread before the worker starts. The blocking pay call
		// runs off that thread, and the result string travels back in msg.obj.
		final String payInfo = response.getPayInfo();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayClient alipay = new PayClient(activity);
				// 调用pay方法，返回支付结果
				String result = alipay.pay(payInfo);
				Log.e("alipay", result);
				Message msg = new Message();
				msg.what = MSG_PAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public void checkPay(View v) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayClient alipay = new PayClient(activity);
				// 调用checkAccount来判断当前设备上的支付宝是否可用
				boolean isExist = alipay.checkAccount();
				Message msg = new Message();
				msg.what = MSG_CHECK_RESULT;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}
	
	private static final int MSG_PAY_RESULT = 1;
	private static final int MSG_CHECK_RESULT = 2;

	/**
	 * 处理支付结果和检查结果的handler
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT:
				// PayResult parses the raw result string, and only the status code it extracts
				// decides which branch runs below.
				PayResult payResult = new PayResult((String) msg.obj);

				// 获取交易状态码
				payResult.parse();
				String resultInfo = payResult.getResultStatus();

				if (TextUtils.equals(resultInfo, "9000")) {
					// 如果返回状态代码为“9000”则代表支付成功
					MobclickAgent.onEvent(activity, "coins_purchased");
					//充值成功通知
					Intent myIntent = new Intent(ACTION_FINISH);
					// Any receiver registered for the "finish" action gets this broadcast before
					// the account screen is started.
					myIntent.putExtra("yaner" , "\u53d1\u9001\u5e7f\u64ad\uff0c\u76f8\u5f53\u4e8e\u5728\u8fd9\u91cc\u4f20\u9001\u6570\u636e");
					activity.sendBroadcast(myIntent);
					
					ToastUtil.showToast(activity, "\u652f\u4ed8\u6210\u529f");
					
					Intent intent = new Intent(activity, UserAccountActivity.class);
					//清除其上的activity，返回到账户界面
					intent.setFlags(  Intent.FLAG_ACTIVITY_CLEAR_TOP );
					// With CLEAR_TOP, if UserAccountActivity is already in the task, the
					// activities above it are finished rather than a new copy being stacked on
					// top.
					activity.startActivity(intent);

				} else {
					// 其他状态值：先显示状态码，再显示对应提示
					ToastUtil.showToast(activity, resultInfo);
					if (TextUtils.equals(resultInfo, "8000")) {
						// “8000” 代表支付结果确认中
						ToastUtil.showToast(activity, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
					} else if (TextUtils.equals(resultInfo, "6001")) {
						ToastUtil.showToast(activity, "\u53d6\u6d88\u652f\u4ed8");
					}else if (TextUtils.equals(resultInfo, "4000")) {
						ToastUtil.showToast(activity, "\u8bf7\u68c0\u67e5\u66f4\u65b0\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef");
					} else {
						ToastUtil.showToast(activity, "\u652f\u4ed8\u5931\u8d25");
					}
				}
				break;
			case MSG_CHECK_RESULT:
				// Shows the boolean from checkAccount as text, appended to the toast message.
				Toast.makeText(activity, "\u68c0\u67e5\u7ed3\u679c\u4e3a\uff1a" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
