/*
 * Shows the archived video-certification image and, when the status allows it, records a new
 * video. The caller passes the image url, a video status, a limit flag and the limit date; the
 * update button either shows a tip dialog or opens the Qupai recorder. onActivityResult copies the
 * recorded video and its first thumbnail to the fixed Contant paths and hands the video path to
 * VCamActivity. Only when that screen returns RESULT_OK does this one finish with RESULT_OK.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.util.FileUtil;
import cc.garbelix.widget.MessageDialog;

import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.common.RequestCode;
import com.duanqu.qupaisample.result.RecordResult;
import com.duanqu.qupaisample.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;

public class UpdateVCActivity extends BaseActivity {

	/**
	 * Request code for VCamActivity; the recorder returns under RequestCode.RECORDE_SHOW, and
	 * onActivityResult tells the two results apart by these codes.
	 */
	private static final int REQUEST_VCAM = 7;
	private final EditorCreateInfo editorInfo = new EditorCreateInfo();
	private Button btnUpdate, btnBack;
	private TextView titleView;
	private String videoUrl;
	private SimpleDraweeView archivePhoto;
	/**
	 * Status from the caller. 1 allows a new recording unless pvLimit is 1, 2 only shows the
	 * in-examine tip, and any other value makes the update button do nothing.
	 */
	private int videoStatus;
	private String pvLimitDate;
	private int pvLimit;
	private MessageDialog loadingDialog;
	private String outputPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_vc);
		videoUrl = getIntent().getStringExtra("url");
		videoStatus = getIntent().getIntExtra("video", 0);
		pvLimitDate = getIntent().getStringExtra("pvlimitDate");
		pvLimit = getIntent().getIntExtra("pvLimit", 0);
		initViews();
	}

	private void initViews() {
		archivePhoto = (SimpleDraweeView) findViewById(R.id.iv_archive_photo);
		Uri uri = Uri.parse(videoUrl);
		archivePhoto.setImageURI(uri);
		archivePhoto.setRotation(-10);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.video_certification_archive);

		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_update:
			if (videoStatus == 1) {
				// A pvLimit of 1 blocks recording and shows the limit message filled with
				// pvLimitDate.
				if (pvLimit == 1) {
					showDialog(
							getString(R.string.tips),
							String.format(
									getString(R.string.video_certification_times_limit),
									pvLimitDate));
					return;
				}
				MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()
						.setVideoProfile("high")
						.setVideoBitrate(Contant.DEFAULT_BITRATE)
						.setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
						.setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
						.setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
						.setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
						.configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY,
								Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE).build();
				// The recorder is set to a 480 by 480 output, camera facing 1, beauty level 40
				// with its view and skin option on, flash and timeline indicator on, watermark
				// position 1, and minimum and maximum duration from Contant.
				VideoSessionCreateInfo create = new VideoSessionCreateInfo.Builder()
						.setOutputDurationLimit(
								Contant.DEFAULT_DURATION_MAX_LIMIT)
						.setOutputDurationMin(
								Contant.DEFAULT_DURATION_LIMIT_MIN)
						.setMovieExportOptions(movieExportOptions)
						.setWaterMarkPath(Contant.WATER_MARK_PATH)
						.setWaterMarkPosition(1)
						.setBeautyProgress(40)
						.setBeautySkinOn(true)
						.setCameraFacing(1)
						.setVideoSize(480, 480)
						.setCaptureHeight(getResources().getDimension(R.dimen.qupai_recorder_capture_height_size))
						.setBeautySkinViewOn(true)
						.setFlashLightOn(true)
						.setTimelineTimeIndicator(true)
						.build();

				editorInfo.setSessionCreateInfo(create);
				Intent intent = null;
				editorInfo.setNextIntent(intent);
				editorInfo.setOutputThumbnailSize(480, 480);
				// Each tap takes a new output path, and the thumbnail path is that path with .png
				// appended, so a path P gives P.png.
				outputPath = FileUtils.newOutgoingFilePath();
				editorInfo.setOutputVideoPath(outputPath);
				editorInfo.setOutputThumbnailPath(outputPath + ".png");

				new QupaiServiceImpl.Builder().setEditorCreateInfo(editorInfo)
						.build().showRecordPage(this, RequestCode.RECORDE_SHOW);
			} else if (videoStatus == 2) {
				showDialog(getString(R.string.tips),
						getString(R.string.video_certification_in_examine));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a recording that ends with RESULT_OK continues; any other result leaves this screen
		// unchanged.
		if (requestCode == RequestCode.RECORDE_SHOW
				&& resultCode == RESULT_OK) {
			RecordResult result = new RecordResult(data);
			String preview = result.getPath();
			String[] thumbnails = result.getThumbnail();
			try {
				String vFilePath = Contant.VIDEOPATH;
				String vThumbPath = Contant.THUMBPATH;
				// The copies go to the fixed Contant paths, and VCamActivity receives the video
				// path with source 1. thumbnails[0] requires the recorder to return at least one
				// thumbnail.
				FileUtil.copyFile(new File(preview), new File(vFilePath), false);
				FileUtil.copyFile(new File(thumbnails[0]),
						new File(vThumbPath), false);
				Intent intent = new Intent(this, VCamActivity.class);
				intent.putExtra("vFilePath", vFilePath);
				intent.putExtra("source", 1);
				startActivityForResult(intent, REQUEST_VCAM);
			} catch (IOException e) {
				Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_VCAM && resultCode == RESULT_OK) {
			// Passes VCamActivity's success back so the caller of this screen also receives
			// RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	private void showDialog(String title, String msg) {
		// Each call builds a new dialog and replaces the field, which the positive button's
		// listener reads to dismiss it.
		loadingDialog = new MessageDialog(this);
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
		// The dialog is 80% of the display width, e.g. 864 px on a 1080 px wide display; the int
		// cast drops any fraction.
		params.width = (int) (this.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.8);
		loadingDialog.getWindow().setAttributes(params);
		loadingDialog.show();
		// Set not cancelable, so the positive button is the only way to close the dialog.
		loadingDialog.setCancelable(false);
		loadingDialog.setMessage(msg);
		loadingDialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with AppContext as the current activity each time it resumes.
		AppContext.getInstance().setCurrentActivity(this);
	}
}
