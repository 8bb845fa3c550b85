/*
 * Plays one video, described by the Pic extra, in a square TextureView with a cover image and a
 * countdown of the time left. When the texture becomes available, its SurfaceTexture is passed
 * through AppManager.startRequest to onResult. There the MediaPlayer is prepared on a Surface, and
 * MSG_DURATION is posted so handleResult shows the length. Play starts only after prepared is set;
 * progressRunnable then refreshes the time left every 100 ms until paused is set by a tap,
 * stopPlayback or completion. onDestroy removes pending handler work before releasing the player.
 */
package cc.garbelix.activity;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.Pic;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.Logger;

import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

	/**
	 * Message code used for showing the duration once the player has been prepared.
	 */
	private static final int MSG_DURATION = 1;
	private static final int MSG_PROGRESS = 2;

	private MediaPlayer mediaPlayer;
	private ImageView playButton;
	private TextureView textureView;
	private String videoPath;
	private Pic video;
	private TextView durationView, titleView;
	private int durationMs;
	private SimpleDraweeView coverView;
	private Button backButton;

	private PlayerHandler playerHandler = new PlayerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		video = (Pic) getIntent().getSerializableExtra("video");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		textureView = (TextureView) findViewById(R.id.preview_video);
		durationView = (TextView) findViewById(R.id.tv_duration);
		coverView = (SimpleDraweeView) findViewById(R.id.iv_cover);
		coverView.setImageURI(Uri.parse(video.getThumbpath()));
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.watch_video);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		RelativeLayout rl_iv_preview = (RelativeLayout) findViewById(R.id.preview_video_parent);
		ViewGroup.LayoutParams lp = rl_iv_preview.getLayoutParams();
		// Both sides are set to the screen width, so the video area is a square as wide as the
		// screen.
		lp.width = dm.widthPixels;
		lp.height = dm.widthPixels;
		rl_iv_preview.setLayoutParams(lp);
		textureView.setSurfaceTextureListener(this);
		textureView.setOnClickListener(this);
		videoPath = getIntent().getStringExtra("path");
		playButton = (ImageView) findViewById(R.id.iv_play);
		playButton.setOnClickListener(this);
		// A single player is created here and reused. prepareSurface resets it for each new
		// surface, and it is released only in onDestroy.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
	}

	@Override
	protected void onStop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			stopPlayback();
			playButton.setVisibility(View.GONE);
		}
		super.onStop();
	}

	/**
	 * reset() allows the same player to be prepared again after stop or an earlier prepare.
	 * prepare() blocks until the source is ready. Errors are logged and leave prepared false, so the
	 * duration is not read and play stays unavailable.
	 */
	private void prepareSurface(Surface surface) {
		// Cleared first, so that while preparing, or after a failure, the play button does
		// nothing.
		prepared = false;
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(this, Uri.parse(video.getRealpath()));
			mediaPlayer.setSurface(surface);
			mediaPlayer.setLooping(false);
			mediaPlayer.prepare();
			mediaPlayer.seekTo(0);
			prepared = true;
		} catch (Exception e) {
			Logger.wtf(String.valueOf(e));
		}
	}

	/**
	 * While true, progressRunnable stops reposting itself, which ends the countdown loop.
	 */
	private boolean paused = false;
	/**
	 * Volatile because prepareSurface sets it from onResult, while click and handler code read it.
	 */
	private volatile boolean prepared = false;
	private Surface playerSurface;

	@Override
	public void onResult(int commandId, Object object) {
		switch (commandId) {
			case 1:
				playerSurface = new Surface((SurfaceTexture) object);
				prepareSurface(playerSurface);
				// Sent even when preparing failed; handleResult then hides the play button instead
				// of reading the duration.
				playerHandler.sendEmptyMessage(MSG_DURATION);
				break;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// The SurfaceTexture travels as the request object to onResult, command 1.
		AppManager.startRequest(this, this, 1, "", surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the view release the SurfaceTexture here.
		if (playerSurface != null) {
			// The Surface given to the player is released here, and a new one is made when the
			// texture is available again.
			playerSurface.release();
			playerSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_play:
				// Starting needs a prepared player that is not already playing. The first
				// countdown update runs 100 ms later.
				if (prepared && !mediaPlayer.isPlaying()) {
					coverView.setVisibility(View.GONE);
					mediaPlayer.start();
					paused = false;
					playerHandler.postDelayed(progressRunnable, 100);
					playButton.setVisibility(View.GONE);
				}
				break;

			case R.id.preview_video:
				// Tapping the video pauses it but leaves the cover hidden. The play button resumes
				// from the same position.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					paused = true;
					playButton.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.btn_back:
				finish();
				break;
		}
	}

	/**
	 * Pausing keeps the MediaPlayer prepared so start can resume it; setting paused also ends the
	 * countdown loop.
	 */
	private void stopPlayback() {
		mediaPlayer.pause();
		paused = true;
		playerHandler.removeCallbacks(progressRunnable);
	}

	@Override
	protected void onPause() {
		if (mediaPlayer.isPlaying()) {
			stopPlayback();
			playButton.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		playerHandler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The cover and play button come back at the end. Setting paused ends the countdown even
		// if a tick is still pending.
		playButton.setVisibility(View.VISIBLE);
		coverView.setVisibility(View.VISIBLE);
		paused = true;
		playerHandler.removeCallbacks(progressRunnable);
	}

	private static class PlayerHandler extends Handler {
		private final WeakReference<VideoActivity> activityRef;

		public PlayerHandler(VideoActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}

	private void handleResult(Message msg) {
		switch (msg.what) {
			case MSG_DURATION:
				if (!prepared) {
					playButton.setVisibility(View.GONE);
					break;
				}
				// The duration is in milliseconds. For example, 65000 ms passes 65 seconds to
				// formatDuration.
				durationMs = mediaPlayer.getDuration();
				durationView.setText(AppUtils.formatDuration(durationMs / 1000));
				break;
		}
	}

	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (paused) return;
			Logger.wtf(mediaPlayer.getCurrentPosition() + "========");
			// Shows the time left in whole seconds. For example, with a duration of 65000 ms and a
			// position of 20500 ms, (65000 - 20500) / 1000 gives 44.
			durationView.setText(AppUtils.formatDuration((durationMs - mediaPlayer.getCurrentPosition()) / 1000));
			playerHandler.postDelayed(progressRunnable, 100);
		}
	};

}
