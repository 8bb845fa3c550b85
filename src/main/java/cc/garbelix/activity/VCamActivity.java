/*
 * Runs a camera screen that takes one photo, shows it upright and uploads it together with the
 * video path given in the intent. The preview surface callback opens the camera when the surface
 * appears and releases it when the surface goes. The shutter stores the photo string returned by
 * FileUtil.saveBitmap in photoBase64, and the OK button needs that string before it starts the
 * upload request. AppManager.startRequest leads to onResult with a command id; the network call is
 * made there and its outcome is posted to ResultHandler, which runs handleResult. After a
 * successful upload the screen either finishes with RESULT_OK (source 1) or logs in again, stores
 * the profile and tokens, logs into the chat service and opens MainActivity.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.CameraHelper;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.refresh.util.DensityUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

/**
 * 视频认证拍照
 */
public class VCamActivity extends BaseActivity {

	/**
	 * These ids do two jobs: they are command ids passed through startRequest to onResult, and
	 * they are message codes handled by handleResult. MSG_UPLOAD and MSG_LOGIN are used in both
	 * roles.
	 */
	private static final int MSG_UPLOAD = 1;
	private static final int MSG_NETWORK_ERROR = 2;
	private static final int MSG_TIMEOUT = 3;
	private static final int MSG_LOGIN = 4;
	private static final int MSG_LOGIN_FAILED = 5;

	private TextView titleView;
	private Button switchCameraButton, backButton, okButton;
	private ImageButton shutterButton;
	private SurfaceHolder surfaceHolder;
	private ImageView previewImage;

	private Camera camera;
	private Camera.Parameters cameraParams;

	/**
	 * previewing guards the shutter and the stopPreview calls. hasPhoto is true while a captured
	 * photo is shown, so back returns to the preview instead of finishing.
	 */
	private boolean previewing = false, hasPhoto;

	/**
	 * Stays -1 until startCamera finds a camera with the wanted facing, and -1 makes it use
	 * Camera.open() with no id. A later search that finds no match keeps the previous id.
	 */
	private int cameraId = -1;
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * The screen ratio from DensityUtil, used by CameraHelper to choose both the picture size and
	 * the preview size.
	 */
	private float aspectRatio = -1;

	/**
	 * filePath comes from the "vFilePath" extra and is sent with the photo. photoBase64 holds the
	 * saved photo string and is cleared whenever a retake starts.
	 */
	private String filePath, photoBase64;

	private UserInfoDao userDao;

	/**
	 * A value of 1 ends the screen with RESULT_OK after the upload; any other value, 0 by default,
	 * goes through the re-login path instead.
	 */
	private int source;

	private ResultHandler resultHandler = new ResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcam);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initViews();
		userDao = UserInfoDao.getInstance(context);
		filePath = getIntent().getStringExtra("vFilePath");
		// This replaces the field's back-facing default, so the first camera opened is the front
		// one.
		facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		source = getIntent().getIntExtra("source", 0);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.take_a_photo);
		shutterButton = (ImageButton) findViewById(R.id.btn_shutter);
		shutterButton.setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.iv_preview);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		switchCameraButton = (Button) findViewById(R.id.btn_switch_camera);
		switchCameraButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(200, 200);
		surfaceView.getHolder().addCallback(new PreviewSurfaceCallback());
		// This must be set before the surface callback calls startCamera, because the size choice
		// uses it.
		aspectRatio = DensityUtil.getScreenRatio(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startCamera() {
		// The camera enumeration calls need API 9 or later. On older versions cameraId stays -1
		// and the default camera opens.
		if (Build.VERSION.SDK_INT > 8) {
			int numCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == facing) {
					cameraId = i;
					break;
				}
			}
		}
		// A camera that is already open is stopped and released before the next open. Switching
		// cameras depends on this, because a camera that is still held cannot be opened again.
		if (previewing && camera != null) {
			previewing = false;
			camera.stopPreview();
		}
		if (camera != null) {
			camera.release();
		}
		camera = (cameraId >= 0) ? Camera.open(cameraId) : Camera.open();
		cameraParams = camera.getParameters();
		cameraParams.setPictureFormat(ImageFormat.JPEG);
		CameraHelper.getInstance().initParameters(cameraParams);
		CameraHelper.getInstance().configureParameters(cameraParams);
		Camera.Size photoSize = CameraHelper.getInstance().getPictureSize(cameraParams.getSupportedPictureSizes(), aspectRatio, 200);
		cameraParams.setPictureSize(photoSize.width, photoSize.height);
		Camera.Size previewSize = CameraHelper.getInstance().getPreviewSize(cameraParams.getSupportedPreviewSizes(), aspectRatio, 200);
		cameraParams.setPreviewSize(previewSize.width, previewSize.height);
		// Turns the preview 90 degrees for a portrait screen. The captured JPEG is not affected,
		// so pictureCallback rotates it separately.
		camera.setDisplayOrientation(90);
		CameraHelper.getInstance().completeParameters(cameraParams);
		// Continuous video focus is set only when the device lists it; otherwise the focus mode
		// chosen by CameraHelper stays.
		if (cameraParams.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		camera.setParameters(cameraParams);
		camera.startPreview();
		previewing = true;
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_shutter:
				// The shutter is ignored while a captured photo is shown, because previewing is
				// false then.
				if (previewing && camera != null) {
					camera.takePicture(
							new Camera.ShutterCallback() {
								@Override
								public void onShutter() {

								}
							},
							null,
							pictureCallback
					);
				}
				break;

			case R.id.btn_back:
				// With a photo shown, back discards it and restarts the preview on the same open
				// camera. Only with no photo does it leave the screen.
				if (hasPhoto) {
					photoBase64 = null;
					previewImage.setVisibility(View.GONE);
					camera.startPreview();
					previewing = true;
					hasPhoto = false;
				} else {
					finish();
				}
				break;

			case R.id.btn_switch_camera:
				// Flips the facing and reopens the camera through startCamera, which also releases
				// the current one.
				facing = (facing == Camera.CameraInfo.CAMERA_FACING_BACK) ?
						Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				startCamera();
				break;

			case R.id.btn_ok:
				// An empty or null photo string blocks the upload and shows a prompt.
				if (!TextUtils.isEmpty(photoBase64)) {
					MobclickAgent.onEvent(this, "video_verify_submit");
					AppManager.startRequest(this, this, MSG_UPLOAD, null, null);
					showProgressDialog("");
					// Prevents duplicate uploads; it is re-enabled when the server returns a code
					// other than 1 or 6, or when no response arrives.
					okButton.setEnabled(false);
				} else {
					ToastUtil.showToast(this, "还有照片没拍噢！");
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button. The key event is consumed only when a photo is being discarded;
		// otherwise the activity finishes and the event still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasPhoto) {
				photoBase64 = null;
				previewImage.setVisibility(View.GONE);
				camera.startPreview();
				previewing = true;
				hasPhoto = false;
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResult(int commandId, Object object) {
		switch (commandId) {
			// The response is sent as the message object. A timeout maps to MSG_TIMEOUT and any
			// other exception to MSG_NETWORK_ERROR, which handleResult treats the same way.
			case MSG_UPLOAD:
				try {
					CommonResponse response = ApiService.confirmVideo(photoBase64, filePath);
					resultHandler.sendMessage(Message.obtain(resultHandler, MSG_UPLOAD, response));
				} catch (SocketTimeoutException e) {
					resultHandler.sendEmptyMessage(MSG_TIMEOUT);
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					resultHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
				break;
			// Logs in again with the uid and token stored in preferences. A failure here, other
			// than a timeout, sends the user to the login screen.
			case MSG_LOGIN:
				try {
					String uid = PrefsHelper.getInstance(this).getString("uid");
					String token = PrefsHelper.getInstance(this).getString("key_cy_token");
					RegResponse response = ApiService.login(null, null, 2, token, uid, null);
					resultHandler.sendMessage(Message.obtain(resultHandler, MSG_LOGIN, response));
				} catch (SocketTimeoutException e) {
					resultHandler.sendEmptyMessage(MSG_TIMEOUT);
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					resultHandler.sendEmptyMessage(MSG_LOGIN_FAILED);
				}
				break;
		}
	}

	private void handleResult(Message message) {
		switch (message.what) {
			case MSG_UPLOAD:
				if (message.obj != null) {
					CommonResponse response = (CommonResponse) message.obj;
					// Result 1 means success. Result 6 sends the user to LoginWayActivity with the
					// conflict flag and logs out. Any other code shows its text from
					// MESSAGES_BY_CODE and re-enables OK.
					if (response.getResult() == 1) {
						if (source == 1) {
							ToastUtil.showToast(context, "认证已提交");
							setResult(RESULT_OK);
							finish();
						} else {
							// The progress dialog stays up across this second request and is
							// dismissed in the MSG_LOGIN handling.
							AppManager.startRequest(this, this, MSG_LOGIN, null, null);
						}
					} else if(response.getResult() == 6){
						Intent intent = new Intent(context, LoginWayActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("conflict", true);
						context.startActivity(intent);
						AppContext.getInstance().logout();
						dismissProgressDialog();
					} else {
						ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
						okButton.setEnabled(true);
						dismissProgressDialog();
					}
				} else {
					dismissProgressDialog();
					okButton.setEnabled(true);
					ToastUtil.showToast(this, "网络异常");
				}
				break;
			case MSG_NETWORK_ERROR:
			case MSG_TIMEOUT:
				dismissProgressDialog();
				okButton.setEnabled(true);
				ToastUtil.showToast(context, StringRes.networkError);
				break;
			case MSG_LOGIN:
				if (message.obj != null) {
					RegResponse response = (RegResponse) message.obj;
					// query is expected to return an object; a null userId marks a user not yet
					// stored, so the row is inserted instead of updated.
					UserContract user = userDao.query(response.getUid());
					boolean hasUpdate = false;
					if (user.getUserId() != null) {
						hasUpdate = true;
					} else {
						user = new UserContract();
					}
					// The profile is filled in here and stored below only when the login
					// succeeds.
					user.setNickname(response.getNickname());
					user.setUserId(response.getUid());
					user.setLevel(response.getLevel());
					user.setLevelTitle(response.getLevelTitle());
					user.setAvatar(response.getAvatar());
					user.setCoins(response.getCoins());
					user.setKeys(response.getKeys());
					user.setGender(response.getGender());
					user.setVip(response.isVip());
					// The profile is written only when result is 1: it is updated for a known uid
					// and inserted for a new one. After any other result it goes unused.
					if (hasUpdate && response.getResult() == 1) {
						userDao.update(user, response.getUid());
					} else if (response.getResult() == 1) {
						userDao.insert(user);
					}
					// The uid and the two tokens stored here are the values that the MSG_LOGIN
					// request reads the next time it runs.
					if (response.getResult() == 1) {
						PrefsHelper.getInstance(this).putString("uid", response.getUid());
						PrefsHelper.getInstance(this).putString("key_cy_token", response.getCyToken());
						PrefsHelper.getInstance(this).putString("key_tp_token", response.getTpToken());
						// The chat login answers through this callback. Both success and error end
						// in MainActivity; only an exception while loading groups, conversations
						// or contacts logs out and keeps the user on this screen.
						EMChatManager.getInstance().login(response.getUid(), response.getTpToken(),
								new EMCallBack() {
									@Override
									public void onSuccess() {
										try {
											EMGroupManager.getInstance().loadAllGroups();
											EMChatManager.getInstance().loadAllConversations();
											saveDefaultContacts();
										} catch (Exception e) {
											e.printStackTrace();
											// Logout and the toast are posted to the UI thread.
											// The finally block still dismisses the dialog before
											// the early return.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													AppContext.getInstance().logout(null);
													ToastUtil.showToast(context, getString(R
															.string.login_failure_failed));
												}
											});
											return;
										} finally {
											dismissProgressDialog();
										}
										Intent intent = new Intent(VCamActivity.this, MainActivity.class);
										startActivity(intent);
										finish();
									}

									@Override
									public void onProgress(int i, String s) {

									}

									@Override
									public void onError(int i, String s) {
										dismissProgressDialog();
										Intent intent = new Intent(VCamActivity.this, MainActivity.class);
										startActivity(intent);
										finish();
									}
								});
					} else {
						startActivity(new Intent(this, LoginWayActivity.class));
						finish();
						dismissProgressDialog();
					}
				} else {
					dismissProgressDialog();
					ToastUtil.showToast(this, StringRes.networkError);
				}
				break;
			// A failed login request, other than a timeout, sends the user to the login screen.
			case MSG_LOGIN_FAILED:
				ToastUtil.showToast(this, StringRes.networkError);
				startActivity(new Intent(this, LoginWayActivity.class));
				finish();
				break;
		}
	}

	/**
	 * Decodes the JPEG, stops the preview and shows the rotated photo. If decoding fails, the
	 * preview is started again.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bmp = null;
			if (data != null) {
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				VCamActivity.this.camera.stopPreview();
				previewing = false;
			}
			if (bmp != null) {
				Matrix matrix = new Matrix();
				// Turns the JPEG upright for the portrait screen: 90 degrees for the back camera
				// and 270 for the front. For example, a 640x480 bitmap becomes 480x640.
				if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					matrix.setRotate(90);
				} else {
					matrix.setRotate(270);
				}
				Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				photoBase64 = FileUtil.saveBitmap(rotatedBitmap);
				previewImage.setImageBitmap(rotatedBitmap);
				previewImage.setVisibility(View.VISIBLE);
				hasPhoto = true;
			} else {
				VCamActivity.this.camera.startPreview();
				previewing = true;
			}
		}
	};

	/**
	 * Keeps only a weak reference, so the handler does not keep a finished activity alive. A
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class ResultHandler extends Handler {
		private final WeakReference<VCamActivity> activityRef;

		public ResultHandler(VCamActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}

	private final class PreviewSurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
			if (previewing) {
				camera.stopPreview();
			} else {
				startCamera();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				if (previewing) {
					camera.stopPreview();
					previewing = false;
				}
				camera.setPreviewCallback(null);
				camera.release();
			}
		}
	}

}
