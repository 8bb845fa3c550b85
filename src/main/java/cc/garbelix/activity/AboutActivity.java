/*
 * Shows the about screen with a title, a back button and a button labelled with the current
 * version that starts an update check. Pressing check shows a progress dialog, configures the
 * update agent, and registers result and download listeners before starting the check. The result
 * listener closes the progress dialog. It then opens either an update dialog or a message saying
 * the app is current. The flag updateReady is set only when an update is reported, and it gates
 * the update dialog's confirm button, which installs an already downloaded package or starts a
 * download.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.MessageDialog;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 关于页面.
 */
public class AboutActivity extends BaseActivity {

	/** 页面标题. */
	private TextView titleView;

	/** 返回键. */
	private Button backButton;

	/** 版本检查按钮. */
	private Button checkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Views are looked up only after setContentView, since findViewById searches the inflated
		// layout.
		initViews();
	}

	/**
	 * 初始化.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.set_about_app);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		checkButton = (Button) findViewById(R.id.btn_check);
		checkButton.setOnClickListener(this);

		// The string resource acts as a format pattern, filled with the version name from the
		// AppUtils singleton.
		checkButton.setText(String.format(getString(R.string.app_version_check), AppUtils.getInstance().getVersionName()));
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Both buttons register this activity as listener in initViews; a click from any other id
		// falls through with no action.
		switch (v.getId()) {
			case R.id.btn_check:
				checkForUpdate();
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	/**
	 * 检查版本更新信息.
	 */
	private void checkForUpdate() {
		// The progress dialog stays up until the result listener dismisses it, whatever status
		// comes back.
		showProgressDialog("");

		UpdateConfig.setDebug(false);
		// With auto popup off, the result listener alone decides which dialog, if any, is shown.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Listeners are set before update(this) so they are in place when the result arrives.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int statusCode, UpdateResponse updateInfo) {
				dismissProgressDialog();

				switch (statusCode) {
					case 0: // has update
						// A dialog shown on a finishing activity can fail, so nothing is shown
						// once the activity is closing.
						if (!isFinishing()) {
							updateReady = true;
							showUpdateDialog(updateInfo);
						}
						break;
					case 1: // has no update
						Logger.wtf("没有更新");
						if (!isFinishing()) {
							showMessageDialog(getString(R.string.latest_version));
						}
						break;
					// No dialog is shown for this status or the timeout, only a log line; the
					// progress dialog was already dismissed above.
					case 2: // none wifi
						Logger.wtf("没有wifi连接， 只在wifi下更新");
						break;
					case 3: // time out
						Logger.wtf("超时");
						break;
					default:
						break;
				}
			}
		});

		// Download events are only logged here; installing a finished download is not started from
		// this listener.
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadStart() {
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				Logger.wtf("download progress : " + progress + "%");
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				Logger.wtf("download file path : " + file);
				switch (result) {
					case 0:
						Logger.wtf("下载失败");
						break;
					case 1:
						Logger.wtf("下载成功");
						break;
					default:
						break;
				}
			}
		});

		UmengUpdateAgent.update(this);
	}

	/** 版本更新对话框. */
	private ConfirmDialog updateDialog;

	/** 提示信息对话框. */
	private MessageDialog messageDialog;

	/** 更新包是否已就绪. */
	private boolean updateReady;

	/**
	 * 显示版本更新信息.
	 * 
	 * @param updateResponse
	 *            更新包信息
	 */
	private void showUpdateDialog(final UpdateResponse updateResponse) {
		updateDialog = new ConfirmDialog(this);
		WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
		@SuppressWarnings("deprecation")
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The dialog takes 80% of the screen width, truncated to an int, e.g. a 1080 px screen
		// gives 864 px.
		params.width = (int) (screenWidth * 0.8);
		updateDialog.getWindow().setAttributes(params);
		updateDialog.show();

		updateDialog.setMessage(updateResponse.updateLog);
		updateDialog.setPositiveListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// updateReady is set only in the status-0 branch just before this dialog is built,
				// so the button does nothing if that branch was never reached.
				if (updateReady && updateResponse != null) {
					File file = UmengUpdateAgent.downloadedFile(context, updateResponse);
					if (file != null) {
						// 如果已经存在下载好的app, 直接安装
						UmengUpdateAgent.startInstall(context, file);
					} else {
						// 下载安装包
						UmengUpdateAgent.startDownload(context, updateResponse);
					}
				}
			}
		});
	}

	/**
	 * 显示提示信息.
	 * 
	 * @param message
	 *            提示信息
	 */
	private void showMessageDialog(final String message) {
		messageDialog = new MessageDialog(this);
		WindowManager.LayoutParams params = messageDialog.getWindow().getAttributes();
		@SuppressWarnings("deprecation")
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Same 80% width rule as the update dialog, e.g. 720 px gives 576 px.
		params.width = (int) (screenWidth * 0.8);
		messageDialog.getWindow().setAttributes(params);
		messageDialog.show();

		// Back presses and outside touches cannot close it; only the positive button below
		// dismisses it.
		messageDialog.setCancelable(false);
		messageDialog.setMessage(message);
		messageDialog.setPositiveListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}
}
