/*
 * Handles video certification. The user either records a short video or skips. Recording goes
 * through the Qupai recorder opened in startRecording; onActivityResult copies the returned video
 * and first thumbnail to fixed paths and passes the video path to VCamActivity. Skipping, or the
 * back button, starts a REGISTER_ACTION request. Its onResult logs in with the saved uid and token
 * and posts the response to messageHandler. handleResponse stores the user locally, saves the new
 * ids and tokens, signs in to Easemob chat and opens MainActivity, while failed logins lead back
 * to LoginWayActivity.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.response.RegResponse;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.common.RequestCode;
import com.duanqu.qupaisample.utils.FileUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 视频认证
 */
public class VCActivity extends BaseActivity {
	/**
	 * Message codes for the skip login. REGISTER_ACTION carries the login response, and
	 * REGISTER_FAILED reports an exception thrown while logging in.
	 */
	private static final int REGISTER_ACTION = 1;
    private static final int REGISTER_FAILED = 2;
	/**
	 * Recorder settings object reused across recordings. startRecording overwrites its session,
	 * thumbnail size and output paths on every call.
	 */
	private final EditorCreateInfo editorInfo = new EditorCreateInfo();
	/**
	 * Output path chosen for the latest recording. onActivityResult reads the path from the editor
	 * result instead of this field.
	 */
	private String outputVideoPath;
    /**
     * Set in onCreate. handleResponse uses it to look up, insert or update the user row.
     */
    private UserInfoDao userDb;
    private TextView titleText;
    private Button skipButton;
    private Button actionButton;
    private Button certifyButton;
    private TextView tipsText;
    /**
     * Bound at construction to the main thread's looper, so handleResponse runs on the main
     * thread.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    
    /**
     * The weak reference keeps queued login messages from holding a closed activity. Messages that
     * arrive after the activity is collected are ignored.
     */
    private static class MessageHandler extends Handler {        
        private final WeakReference<VCActivity> activityRef;
    
        public MessageHandler(VCActivity activity) {
            this.activityRef = new WeakReference<VCActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vc);
        // Fetched in onCreate, before any click can start the login request that handleResponse
        // later answers.
        userDb = UserInfoDao.getInstance(context);
		initViews();
	}

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.video_certification);
        
        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);
        certifyButton = (Button) findViewById(R.id.btn_certify);
        certifyButton.setOnClickListener(this);
        
        tipsText = (TextView) findViewById(R.id.tv_tips);
        // The tips string resource is parsed as HTML, so markup in it shows as styled text.
        tipsText.setText(Html.fromHtml(
                getResources().getString(R.string.video_certification_tips)));
    }
    
	@Override
	public void onResult(int status, Object result) {
		// Only REGISTER_ACTION has work here. Other status values are ignored.
		switch (status) {
            case REGISTER_ACTION:
                try {
                    // Logs in with the uid and key_cy_token saved in preferences. On result code
                    // 1, handleResponse replaces both with the values from the response.
                    String uid = PrefsHelper.getInstance(this).getString("uid");
                    RegResponse rsp = ApiService.login(null, null, 2,
                            PrefsHelper.getInstance(this).getString(
                                    "key_cy_token"), uid, null);
                    // The response, or null, goes to handleResponse in msg.obj. An exception
                    // instead becomes REGISTER_FAILED, which returns to the login screen.
                    messageHandler.sendMessage(Message.obtain(messageHandler,
                            REGISTER_ACTION, rsp));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(REGISTER_FAILED);
                }
                break;
                
        }
	}
    
    /**
     * The local user row is written from the response only when the result code is 1.
     */
    private void handleResponse(Message msg) {
        switch (msg.what) {
            case REGISTER_ACTION:
                if (msg.obj != null) {
                    RegResponse request = (RegResponse) msg.obj;
                    boolean update = false;
                    // A row counts as existing when query returns a user whose userId is set.
                    // Otherwise a new UserContract is inserted.
                    UserContract user = userDb.query(request.getUid());
                    if (user.getUserId() != null) {
                        update = true;
                    } else {
                        user = new UserContract();
                    }
                    user.setNickname(request.getNickname());
                    user.setUserId(request.getUid());
                    user.setLevel(request.getLevel());
                    user.setLevelTitle(request.getLevelTitle());
                    user.setAvatar(request.getAvatar());
                    user.setCoins(request.getCoins());
                    user.setKeys(request.getKeys());
                    user.setGender(request.getGender());
                    user.setVip(request.isVip());
                    if (request.getResult() == 1 && update) {
                        userDb.update(user, request.getUid());
                    } else if (request.getResult() == 1) {
                        userDb.insert(user);

                    }
                    // uid and tokens are saved before chat login starts, so a later skip reads the
                    // new values in onResult.
                    if (request.getResult() == 1) {
                        PrefsHelper.getInstance(this).putString("uid", 
                                request.getUid());
                        PrefsHelper.getInstance(this).putString(
                                "key_cy_token", request.getCyToken());
                        PrefsHelper.getInstance(this).putString(
                                "key_tp_token", request.getTpToken());

                        // The chat login uses the uid as user name and the tp token as password.
                        // Its callback decides whether MainActivity opens.
                        EMChatManager.getInstance().login(request.getUid(),
                                request.getTpToken(), new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                
                                try {
                                    // 加载所有本地群和回话
                                    EMGroupManager.getInstance().loadAllGroups();
                                    EMChatManager.getInstance().loadAllConversations();
                                    saveDefaultContacts();
                                    
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // 取好友或者群聊失败，不让进入主页面
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            AppContext.getInstance().logout(null);
                                            ToastUtil.showToast(context,
                                                    getString(R.string.login_failure_failed));
                                        }
                                    });
                                    
                                    return;
                                } finally {
                                    // finally also runs on the early return above, so the progress
                                    // dialog closes whether or not the main screen opens.
                                    dismissProgressDialog();
                                }
                                
                                // Reached only when loading groups, conversations and default
                                // contacts finished without an exception.
                                Intent intent = new Intent(VCActivity.this,
                                        MainActivity.class);
                                startActivity(intent);
                                VCActivity.this.finish();
                            }
        
                            @Override
                            public void onProgress(int progress, String status) {
                            }
        
                            @Override
                            public void onError(int code, String message) {
                                // A chat login failure closes the progress dialog and shows a
                                // toast, but this activity stays open, so the user can skip or
                                // record again.
                                dismissProgressDialog();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.showToast(context,
                                                getString(R.string.login_failure_failed));
                                    }
                                });
                            }
                        });
                        
                    } else {
                        // A result code other than 1 returns to LoginWayActivity and closes this
                        // screen.
                        startActivity(new Intent(this, LoginWayActivity.class));
                        finish();
                    }
                } else {
                    ToastUtil.showToast(this, StringRes.networkError);
                }
                
                // Runs for every REGISTER_ACTION message, including right after the chat login
                // call returns, independently of the dismiss calls inside the chat callback.
                dismissProgressDialog();
                
                break;
            case REGISTER_FAILED:
                dismissProgressDialog();
                ToastUtil.showToast(this, StringRes.networkError);
                startActivity(new Intent(this, LoginWayActivity.class));
                finish();
                break;
        }
    }
    
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Back and skip share one path, and both start the login request rather than closing the
		// screen.
		case R.id.btn_back:
		case R.id.btn_skip:
			AppManager.startRequest(this, this, REGISTER_ACTION, "", null);
			break;
		case R.id.btn_certify:
			startRecording();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the recorder opened with RECORDE_SHOW is handled. Any
		// other result leaves the screen as it is.
		if (requestCode == RequestCode.RECORDE_SHOW && resultCode == RESULT_OK) {
			EditorResult result = new EditorResult(data);
			String path = result.getPath();
			// Only the first thumbnail is used below.
			String[] thumbs = result.getThumbnail();
			try {
				String outVideoPath = Contant.VIDEOPATH;
				String outThumbPath = Contant.THUMBPATH;
				// Copies the recorded video and thumbnail to the fixed Contant paths, so
				// VCamActivity always receives the same video path.
				FileUtil.copyFile(new File(path), new File(outVideoPath), false);
				FileUtil.copyFile(new File(thumbs[0]), new File(outThumbPath),
						false);
				Intent intent = new Intent(this, VCamActivity.class);
				intent.putExtra("vFilePath",outVideoPath);

				startActivity(intent);
				// finish() only schedules closing, so execution continues to the draft cleanup
				// below.
				finish();
			} catch (IOException e) {
				Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
				// On a copy failure the method returns before deleteDraft is reached, so the draft
				// is not deleted.
				return;
			}
			// 记得删除草稿
			QupaiDraftManager draftManager = new QupaiDraftManager();
			// Runs only after the copy succeeded.
			draftManager.deleteDraft(data);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Configures and opens the Qupai recorder. Export quality and the duration limits come from
	 * Contant. The session records at 480 × 480 with the front camera, beauty setting 40, skin
	 * smoothing, flash, the timeline indicator and a watermark.
	 */
	private void startRecording() {
		// 导出设置
		MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()
				.setVideoProfile("high")
				.setVideoBitrate(Contant.DEFAULT_BITRATE)
				.setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
				.setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
				.setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
				.setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
				.configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY,
						Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE).build();

		// 录制画面设置
		VideoSessionCreateInfo mVideoCreateInfo = new VideoSessionCreateInfo.Builder()
				.setOutputDurationLimit(Contant.DEFAULT_DURATION_MAX_LIMIT)
				.setOutputDurationMin(Contant.DEFAULT_DURATION_LIMIT_MIN)
				.setMovieExportOptions(movieExportOptions)
				.setWaterMarkPath(Contant.WATER_MARK_PATH)
				.setWaterMarkPosition(1)
				.setBeautyProgress(40).setBeautySkinOn(true)
				.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
				.setVideoSize(480, 480)
				.setCaptureHeight(
						this.getResources()
								.getDimension(
										R.dimen.qupai_recorder_capture_height_size))
				.setBeautySkinViewOn(true).setFlashLightOn(true)
				.setTimelineTimeIndicator(true).build();

		editorInfo.setSessionCreateInfo(mVideoCreateInfo);
		editorInfo.setNextIntent(null);
		editorInfo.setOutputThumbnailSize(480, 480);
		outputVideoPath = FileUtils.newOutgoingFilePath();
		editorInfo.setOutputVideoPath(outputVideoPath);
		// The thumbnail path is the video path with .png appended, so clip.mp4 becomes
		// clip.mp4.png.
		editorInfo.setOutputThumbnailPath(outputVideoPath + ".png");
		// RECORDE_SHOW ties the recorder's result to the check at the top of onActivityResult.
		new QupaiServiceImpl.Builder()
				.setEditorCreateInfo(editorInfo).build()
				.showRecordPage(this, RequestCode.RECORDE_SHOW);

	}
}
