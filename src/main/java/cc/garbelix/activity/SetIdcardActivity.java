/*
 * Collects two photos, one per slot on screen, from the camera or gallery, compresses each, and
 * uploads both paths with ApiService.confirmIdCard, then reacts to the server's result code.
 * Tapping a slot records it in photoSlot before opening the chooser, and onActivityResult uses
 * that value to decide which file and preview receive the image. Submission waits until both files
 * exist; the upload runs through AppManager.startRequest into onResult, and its response reaches
 * handleResult through IdcardHandler. captureFile and photoSlot are saved across recreation so
 * that a camera result still reaches the right slot.
 */
package cc.garbelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.ImageCompressor;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SetIdcardActivity extends BaseActivity {
	private Button btnBack;
	private Button btnSubmit;

	private SimpleDraweeView ivPhotoFront;
	private SimpleDraweeView ivPhotoBack;

	public static final int REQUEST_PICK_IMAGE = 0x13;
	private static final int REQUEST_CAPTURE = 0x34;

	private static final int MSG_UPLOAD = 1;
	private static final int MSG_FAILURE = 2;
	private static final int MSG_NETWORK_ERROR = 3;

	private TextView titleText;
	private AlertDialog pickerDialog;
	// 当前选择的位置
	private int photoSlot;

	private File captureFile;

	private File frontFile;
	private File backFile;
	/**
	 * Holds the activity weakly, so a message that arrives after the activity has been collected
	 * is dropped.
	 */
	private IdcardHandler handler = new IdcardHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_idcard);
		initViews();
		// Restored after initViews. The capture path is kept as a string and rebuilt into a File,
		// and photoSlot keeps its current value when the key is absent.
		if (savedInstanceState != null) {
			String capturePath = savedInstanceState.getString("captureFile");
			if (capturePath != null)
				captureFile = new File(capturePath);
			photoSlot = savedInstanceState.getInt("photoSlot", photoSlot);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is stored only once a capture has started; before that the key is simply
		// missing.
		if (captureFile != null)
			outState.putString("captureFile", captureFile.getAbsolutePath());
		outState.putInt("photoSlot", photoSlot);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.id_certification);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		ivPhotoFront = (SimpleDraweeView) findViewById(R.id.iv_add_photo_1);
		ivPhotoFront.setOnClickListener(this);
		ivPhotoBack = (SimpleDraweeView) findViewById(R.id.iv_add_photo_2);
		ivPhotoBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_sub);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onResult(int what, Object result) {
		switch (what) {
		case MSG_UPLOAD:
			try {
				// Both files are non-null here because the submit button starts the request only
				// when both exist.
				CommonResponse resp = ApiService.confirmIdCard(frontFile.getAbsolutePath(), backFile.getAbsolutePath());
				handler.sendMessage(Message.obtain(handler, MSG_UPLOAD, resp));
			} catch (SocketTimeoutException ex) {
				handler.sendEmptyMessage(MSG_NETWORK_ERROR);
			} catch (Exception ex) {
				Logger.debug(ex.getMessage(), ex);
				handler.sendEmptyMessage(MSG_FAILURE);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_add_photo_1:
			// The slot must be set before the chooser opens, since the picked image is routed by
			// photoSlot when the result comes back.
			photoSlot = 1;
			showPhotoChooser();
			break;
		case R.id.iv_add_photo_2:
			photoSlot = 2;
			showPhotoChooser();
			break;
		case R.id.btn_sub:
			// Both photos are required; the analytics event is recorded before the upload starts.
			if (frontFile != null && backFile != null){
				MobclickAgent.onEvent(this, "id_verify_submit");
				AppManager.startRequest(this, this, MSG_UPLOAD, "", null);
			}else
				ToastUtil.showToast(SetIdcardActivity.this, "身份证自拍照不能为空");
			break;
		}
	}

	/**
	 * 显示选图窗口
	 */
	private void showPhotoChooser() {
		// The dialog is built once and shared by both slots; only photoSlot tells them apart.
		if (pickerDialog == null) {
			pickerDialog = new AlertDialog.Builder(this).setItems(new String[] { StringRes.camera, StringRes.album },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								captureFile = new File(Environment.getExternalStorageDirectory(),
										createImageName(".jpg"));
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
								startActivityForResult(intentCamera, REQUEST_CAPTURE);
							} else {
								openGallery();
							}
						}
					}).create();
		}
		if (!pickerDialog.isShowing())
			pickerDialog.show();
	}

	@SuppressLint("SimpleDateFormat")
	private String createImageName(String extension) {
		// Produces names of the form IMG_, eight date digits, an underscore, six time digits, then
		// the extension.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		Date currentTime = new Date(System.currentTimeMillis());
		return format.format(currentTime) + extension;
	}

	/**
	 * 打开图片库
	 */
	public void openGallery() {
		Intent photoPickIntent;
		if (Build.VERSION.SDK_INT < 19) {
			photoPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickIntent.setType("image/*");
		} else {
			photoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(photoPickIntent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick leaves both slots unchanged.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (intent != null) {
				String path = AppUtils.getPathFromUri(this, intent.getData());
				String compressedPath = FileUtil.saveBitmap(ImageCompressor.compress(path));// 先压缩一下
				File imageFile = new File(compressedPath);
				Logger.wtf(path);

				// Slot 1 fills the front file and preview; any other value, including 2, fills the
				// back.
				if (photoSlot == 1) {
					frontFile = imageFile;
					ivPhotoFront.setImageURI(Uri.fromFile(imageFile));
				} else {
					backFile = imageFile;
					ivPhotoBack.setImageURI(Uri.fromFile(imageFile));
				}
			}
		} else if (requestCode == REQUEST_CAPTURE) {
			// Reads the shot from captureFile, which may have been restored from the saved state.
			String compressedPath = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
			File imageFile = new File(compressedPath);
			if (photoSlot == 1) {
				frontFile = imageFile;
				ivPhotoFront.setImageURI(Uri.fromFile(imageFile));
			} else {
				backFile = imageFile;
				ivPhotoBack.setImageURI(Uri.fromFile(imageFile));
			}
		}
	}

	private void handleResult(Message msg) {
		switch (msg.what) {
		case MSG_UPLOAD:
			// A null response falls to the else branch, which closes the progress dialog and shows
			// a network-error toast.
			if (msg.obj != null) {
				CommonResponse obj = (CommonResponse) msg.obj;
				// Success sets RESULT_OK so the caller can tell the upload went through, then
				// closes the screen.
				if (obj.getResult() == 1) {
					ToastUtil.showToast(context, getString(R.string.file_upload_successful));
					setResult(RESULT_OK);
					finish();

				} else if (obj.getResult() == 6) {
					Intent intent = new Intent(context, LoginWayActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("conflict", true);
					context.startActivity(intent);
					AppContext.getInstance().logout();
				} else {
					ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(obj.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_NETWORK_ERROR:
		case MSG_FAILURE:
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
		// Registers this screen as the app's current activity each time it comes to the front.
		AppContext.getInstance().setCurrentActivity(this);
	}

	private static class IdcardHandler extends Handler {
		private final WeakReference<SetIdcardActivity> activityRef;

		public IdcardHandler(SetIdcardActivity activity) {
			super();
			activityRef = new WeakReference<SetIdcardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}
}
