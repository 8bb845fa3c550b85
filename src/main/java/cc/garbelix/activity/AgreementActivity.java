/*
 * Shows the user agreement. It sets a fixed title, wires the back button to close the screen, and
 * loads a local HTML page from the app's assets into a WebView with JavaScript enabled.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;

/**
 * 用户协议.
 */
public class AgreementActivity extends BaseActivity {

	/** 页面标题. */
	private TextView titleView;

	/** 返回键. */
	private Button backButton;

	/** 协议内容. */
	private WebView agreementView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		initViews();
	}

	/**
	 * 初始化.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("畅约用户协议");

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		agreementView = (WebView) findViewById(R.id.wv_agreement);

		agreementView.getSettings().setJavaScriptEnabled(true);
		agreementView.loadUrl("file:///android_asset/rp.html");
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the back button has this activity as its listener, so only its id is handled.
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}
}
