/*
 * Lets the user write a report, optionally attach one photo from the camera or the gallery, and
 * submit it. The send button starts a request through AppManager. Its onResult callback calls
 * ApiService.addComplain with the text, the uid from the launching intent and the path of the
 * compressed photo. The response, or an error code, then goes through InformHandler to
 * handleResult, which shows a toast, closes the screen or redirects to login. The camera target
 * file survives recreation through the saved instance state.
 */
package cc.garbelix.activity;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 举报页面
 * 
 */
public class InformActivity extends BaseActivity {

	/**
	 * Request codes for onActivityResult; they must differ so a camera result and a gallery result
	 * can be told apart.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 52;

	public static final int REQUEST_PICK_IMAGE = 19;

	/**
	 * File the camera app writes to; it is kept in the saved state so it is still known if this
	 * activity is recreated while the camera is open.
	 */
	private File captureFile;

	private EditText contentInput;

	/**
	 * Compressed copy of the chosen picture; null until a photo is picked and replaced by each
	 * later pick, so only the last one is sent.
	 */
	private File photoFile;
	private Button sendButton;

	private AlertDialog photoDialog;

	private LinearLayout photoLayout;

	private SimpleDraweeView photoView;
	
	/**
	 * Used both as the request ID passed to AppManager and as the Message.what of the response, so
	 * it must stay distinct from MSG_FAILURE and MSG_TIMEOUT.
	 */
	private static final int TASK_SUBMIT = 1;
	
	private static final int MSG_FAILURE = 2;
	
	private static final int MSG_TIMEOUT = 3;
	
	/**
	 * Sender id read from the uid extra; it is 0 when the extra is absent.
	 */
	private int userId;

	private TextView titleView;
	
	private Button backButton;
	
	/**
	 * Created together with the activity, so it is bound to the looper of the thread that
	 * constructs it; results from onResult pass through it before any view is touched.
	 */
	private InformHandler handler = new InformHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the camera target; otherwise a result arriving after recreation would find
		// captureFile null.
		if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null)
			captureFile = new File(savedInstanceState.getString("captureFile"));
		setContentView(R.layout.activity_suggestion);
		userId = getIntent().getIntExtra("uid", 0);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (captureFile != null)
			outState.putString("captureFile", captureFile.getAbsolutePath());
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.report);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.btn_sure);
		sendButton.setOnClickListener(this);
		contentInput = (EditText) findViewById(R.id.et_content);
		photoLayout = (LinearLayout) findViewById(R.id.llayout_add_photo);
		photoLayout.setOnClickListener(this);
		photoView = (SimpleDraweeView) findViewById(R.id.iv_add_photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.llayout_add_photo:
			showPhotoDialog();
			break;
		case R.id.btn_sure:
			// Only the text is required and the photo is optional; whitespace-only text is not
			// empty and passes this check.
			if (!TextUtils.isEmpty(contentInput.getText().toString()))
				AppManager.startRequest(this, this, TASK_SUBMIT, "", null);
			else
				ToastUtil.showToast(this, "举报内容不能为空");
			break;
		}
	}

	private void showPhotoDialog() {
		// The dialog is built once and reused; later calls only show it again when it is not
		// already visible.
		if (photoDialog == null) {
			photoDialog = new AlertDialog.Builder(this)
					.setItems(new String[] { StringRes.camera,
							StringRes.album }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera; any other index opens the album.
							if (which == 0) {

								Intent captureIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The name comes from the current time and the file sits in the
								// root of external storage, so two captures within the same second
								// get the same name.
								captureFile = new File(
										Environment.getExternalStorageDirectory(),
										createImageFileName(".jpg"));
								captureIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(captureFile));
								startActivityForResult(captureIntent,
										REQUEST_CAPTURE_IMAGE);
							} else {
								pickImageFromGallery();
							}
						}
					}).create();
		}
		if (!photoDialog.isShowing()) {
			photoDialog.show();
		}
	}

	/**
	 * Builds a name from the literal IMG, an underscore, the date as yyyyMMdd, another underscore,
	 * the time as HHmmss and then ext, using the default locale and time zone.
	 */
	private String createImageFileName(String ext) {
		Date currentDate = new Date(System.currentTimeMillis());

		SimpleDateFormat formater = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		String timeStamp = formater.format(currentDate);

		return timeStamp + ext;
	}

	public void pickImageFromGallery() {
		Intent photoPickerIntent = null;
		// Below API level 19 a generic content picker filtered to images is used; from 19 on, the
		// media store's image picker is used.
		if (Build.VERSION.SDK_INT < 19) {
			photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("image/*");

		} else {
			photoPickerIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored, which leaves any earlier photo in place.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_IMAGE) {
				if (data != null) {
					// The returned URI is turned into a file path, compressed and saved again;
					// photoFile points at that saved copy, not at the original picture.
					String path = AppUtils.getPathFromUri(this, data.getData());
					
					String img = FileUtil.saveBitmap(ImageCompressor.compress(path));
					photoFile = new File(img);
					Logger.wtf(path);
					photoView.setImageURI(Uri.fromFile(photoFile));
				}
			} else if (requestCode == REQUEST_CAPTURE_IMAGE) {
				
				// The picture is read back from captureFile, which was set just before the camera
				// was launched.
				String img = FileUtil.saveBitmap(ImageCompressor.compress(captureFile.getAbsolutePath()));
				photoFile = new File(img);
				photoView.setImageURI(Uri.fromFile(photoFile));
			}
		}
	}
	
	@Override
	public void onResult(int ID, Object objectString) {
		super.onResult(ID, objectString);
		String photoPath = null;
		switch(ID) {
		case TASK_SUBMIT:
			try {
				// Without a photo the path stays null and the report is sent as text only.
				if(photoFile != null)
					photoPath = photoFile.getAbsolutePath();
				CommonResponse resp = ApiService.addComplain(contentInput.getText().toString(), userId, photoPath);
				handler.sendMessage(Message.obtain(handler, TASK_SUBMIT, resp));
			} catch (SocketTimeoutException e) {
				handler.sendEmptyMessage(MSG_TIMEOUT);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_FAILURE);
			}
			break;
		}
	}
	
	private void handleResult(Message msg) {
		switch(msg.what) {
		case TASK_SUBMIT:
			// A null response object is also treated as a network failure.
			if(msg.obj != null) {
				CommonResponse res = (CommonResponse) msg.obj;
				// Result 1 closes the screen after a success toast. Result 6 opens
				// LoginWayActivity with conflict set, which clears the stored tokens there, and
				// then finishes all activities. Any other code is looked up in MESSAGES_BY_CODE.
				if (res.getResult() == 1) {
					ToastUtil.showToast(context, getString(R.string.file_upload_successful));
					finish();
				}
				else if (res.getResult() == 6) {
					Intent intent = new Intent(context, LoginWayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.putExtra("conflict", true);
					context.startActivity(intent);
					
					AppContext.getInstance().finishAllActivities();
				} 
				else {
					ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;
		case MSG_FAILURE:
		case MSG_TIMEOUT:
			ToastUtil.showToast(context, StringRes.networkError);
			break;
		}
	}
	
	/**
	 * Holds the activity only weakly so that a queued message does not keep a finished activity
	 * alive; once the activity has been collected, the message is dropped.
	 */
	private static class InformHandler extends Handler {
		private final WeakReference<InformActivity> activityRef;

		public InformHandler(InformActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}
}
