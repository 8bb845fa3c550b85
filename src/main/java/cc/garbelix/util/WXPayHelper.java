/*
 * Sends a payment request through the WX SDK. The constructor creates the IWXAPI for the given
 * context. pay copies the prepay id, package, nonce, timestamp and signature from the
 * WXPayResponse into a PayReq together with fixed app and partner ids, then registers the app id
 * before calling sendReq.
 */
package cc.garbelix.util;

import android.content.Context;

import cc.garbelix.response.WXPayResponse;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付辅助类
 *
 */
public class WXPayHelper {

	private IWXAPI api;
	
	private Context context;
	
	private WXPayResponse payResponse;
	
	public WXPayHelper(Context context,WXPayResponse response){
		this.context = context;
		initApi();
		payResponse = response;
	}
	
	private void initApi(){
		// Passing null supplies no app id at creation; the id is given later through registerApp
		// in pay.
		api = WXAPIFactory.createWXAPI(context, null);
	}
	
	public void pay(){
		PayReq req = new PayReq();
		req.appId =  "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = payResponse.getPrepayId();
		req.packageValue = payResponse.getPackageValue();
		req.nonceStr = payResponse.getNonceStr();
		req.timeStamp = payResponse.getTimestamp();
		req.sign = payResponse.getAppSign();
		
		api.registerApp("YOUR_WX_APP_ID");
		api.sendReq(req);
	}
}
