/*
 * Shows one video's detail screen: a MediaPlayer plays the video onto a TextureView, and the
 * screen fills the uploader and counter views, lists the gifts received in pages of four, and
 * handles liking, unlocking with keys and sharing. The views are first filled from the VideoList
 * passed in the intent. Once the texture's surface is available, a MSG_LOAD_INFO request fetches
 * the full VideoInfo, which handleResult shows and then plays. A locked video opens the unlock
 * dialog when the local user has at least one key, and the VipDialog2 otherwise. A successful
 * unlock stores the keys left and plays the returned URL. Local share records allow one share per
 * platform per day, and each completed share asks the server for a key.
 */
package cc.garbelix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.UserGiftGridAdapter;
import cc.garbelix.db.ShareRecordDao;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.SocialAccount;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Gift;
import cc.garbelix.response.UnlockFileResponse;
import cc.garbelix.response.User;
import cc.garbelix.response.VideoInfo;
import cc.garbelix.response.VideoInfoResponse;
import cc.garbelix.response.VideoList;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.RealHeightGridView;
import cc.garbelix.widget.ShareDialog;
import cc.garbelix.widget.UnlockDialog;
import cc.garbelix.widget.VipDialog2;

import com.easemob.applib.adapter.ExpressionPagerAdapter;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Plays one video on a TextureView with a MediaPlayer and shows its uploader, counters, gifts,
 * lock state and sharing. Each MSG_* value is used twice: as the request code given to
 * AppManager.startRequest, which ends up in onResult, and as the Message.what that onResult
 * posts to handler41 so handleResult can update the views.
 */
public class VideoDetailsActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {
	/** 设置播放画面 */
	private static final int MSG_SET_SURFACE = 1;

	/** 加载数据 */
	private static final int MSG_LOAD_INFO = 2;

	/** 错误 */
	private static final int MSG_ERROR = 3;

	/** 点赞 */
	private static final int MSG_LIKE = 4;

	/** 解锁 */
	private static final int MSG_UNLOCK = 5;

	/**
	 * Request code and message code for the key reward after a successful share; onResult sends
	 * the fid and shareTarget to ApiService.sharedCallback, and handleResult stores the returned
	 * key total.
	 */
	private static final int MSG_UNLOCK_KEYS = 6;
	/**
	 * Only ever posted from the image pipeline callbacks in share. It is never a request code.
	 */
	private static final int MSG_SHARE_FAILED = 7;

	private TextureView textureView;
	private MediaPlayer player;
	private ImageView playButton;
	private SimpleDraweeView coverView;
	private TextView titleView;
	private Button backButton;
	private SimpleDraweeView avatarView;
	private ImageView identifiedIcon;
	private TextView nicknameView;
	private TextView playTimesView;
	private TextView uploadDateView;
	private TextView likeCountView;
	private TextView giftCountView;
	private TextView shareCountView;
	private ImageView likeIcon;
	private ImageView giftIcon;
	private ImageView shareIcon;
	private LinearLayout likeLayout;
	private LinearLayout giftLayout;
	private LinearLayout shareLayout;
	private ProgressBar progressBar;
	private ImageView lockIcon;
	private RelativeLayout headLayout;
	private LinearLayout myGiftLayout;// 视频下面的礼物布局
	private VideoList videoList;
	private VideoInfo videoInfo;

	/**
	 * Value sent to ApiService.voteThumbs by the MSG_LIKE request; the like click sets it to 2
	 * just before starting that request.
	 */
	private int pendingThumb;

	/**
	 * Latest texture from onSurfaceTextureAvailable, wrapped in a new Surface on each play. The
	 * info response and the unlock path both depend on it, and it is set first because the info
	 * request is only started from that callback.
	 */
	private SurfaceTexture surfaceTexture;
	private DisplayMetrics displayMetrics;

	private UnlockDialog unlockDialog = null;

	private RelativeLayout previewParent;

	/**
	 * Carries request results from onResult to handleResult; see VideoHandler.
	 */
	private VideoDetailsActivity.VideoHandler handler41 = new VideoDetailsActivity.VideoHandler(this);
	private ShareDialog shareDialog;
	private List<Gift> gifts;
	private ViewPager giftPager;
	private TextView giftTitle;
	private TextView hintView;
	private VipDialog2 vipDialog = null;
	/**
	 * Local user store; the key counts from the unlock and share-reward responses are written back
	 * through it.
	 */
	private UserInfoDao database;

	private boolean stopped = false;
	/**
	 * True until the first surface callback; that first call loads the details, and later calls
	 * only replay.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by the first rendered frame in onInfo; onBufferingUpdate hides the progress bar at 100%
	 * only once this is true.
	 */
	private boolean bufferComplete = false;
	/**
	 * Target code sent to sharedCallback: 1 QQ, 2 Qzone, 3 Weibo, 4 WeChat, 5 WeChat Moments.
	 * Moments (5) also gets a different share title in share.
	 */
	private int shareTarget;
	private int bufferProgress;

	private ShareRecordDao shareRecordDao;
	/**
	 * Today's date as yyyy-MM-dd, taken once in onCreate; it is both written into share records
	 * and compared against them to allow one share per platform per day.
	 */
	String shareDate;
	/**
	 * All share records, reloaded each time the share dialog opens and read by the five platform
	 * buttons and by shareListener.
	 */
	List<SocialAccount> shareRecords;

	/**
	 * The uploader uid is appended to it, then "&fid=" with the fid and "&cc=" with a target word.
	 * For example, uid 7, fid 42 and a QQ share give the prefix followed by "7&fid=42&cc=qq".
	 */
	private String shareUrlPrefix = "http://video.example/api/videoView?uid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_details);

		// The extra must be present: the cover, ratio, counters and names are read from it right
		// away.
		videoList = (VideoList) getIntent().getSerializableExtra("videoList");
		database = UserInfoDao.getInstance(this);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		shareDate = df.format(new Date());
		shareRecordDao = ShareRecordDao.getInstance(VideoDetailsActivity.this);

		displayMetrics = new DisplayMetrics();
		// The screen width in pixels is used by bindVideoList and showVideoInfo to size the
		// preview.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		textureView = (TextureView) findViewById(R.id.preview_video);
		coverView = (SimpleDraweeView) findViewById(R.id.iv_cover);
		coverView.setImageURI(Uri.parse(videoList.getCover()));
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("视频详情");

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		avatarView = (SimpleDraweeView) findViewById(R.id.iv_user);
		identifiedIcon = (ImageView) findViewById(R.id.view_identified);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		playTimesView = (TextView) findViewById(R.id.tv_play_times);
		uploadDateView = (TextView) findViewById(R.id.tv_upload_date);
		likeCountView = (TextView) findViewById(R.id.tv_agreement);
		giftCountView = (TextView) findViewById(R.id.tv_give_gift);
		shareCountView = (TextView) findViewById(R.id.tv_share);
		likeIcon = (ImageView) findViewById(R.id.iv_agreement);
		giftIcon = (ImageView) findViewById(R.id.iv_give_gift);
		shareIcon = (ImageView) findViewById(R.id.iv_share);
		likeLayout = (LinearLayout) findViewById(R.id.layout_agreement);
		giftLayout = (LinearLayout) findViewById(R.id.layout_give_gift);
		shareLayout = (LinearLayout) findViewById(R.id.layout_share);
		likeLayout.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		headLayout = (RelativeLayout) findViewById(R.id.rl_head);
		headLayout.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);

		lockIcon = (ImageView) findViewById(R.id.iv_video_lock);
		previewParent = (RelativeLayout) findViewById(R.id.preview_video_parent);
		myGiftLayout = (LinearLayout) findViewById(R.id.llayout_my_gift);

		// The texture callback, not onCreate, starts the first data load, so the details are only
		// fetched once a surface exists to play on.
		textureView.setSurfaceTextureListener(this);

		textureView.setOnClickListener(this);
		playButton = (ImageView) findViewById(R.id.iv_play);
		playButton.setOnClickListener(this);

		// One player serves the activity's whole lifetime; playVideo resets it for each source,
		// and onDestroy releases it.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);

		// The play button stays hidden until showVideoInfo finds the video locked or playback
		// completes.
		playButton.setVisibility(View.GONE);

		gifts = new ArrayList<Gift>();
		giftPager = (ViewPager) findViewById(R.id.giftPager);
		giftTitle = (TextView) findViewById(R.id.tv_gift);
		hintView = (TextView) findViewById(R.id.tv_hint);

		// Fills the screen from the list data at once; showVideoInfo later overwrites the same
		// views with the server's details.
		bindVideoList();

		MobclickAgent.onEvent(context, "video_view");
	}

	/**
	 * Sizes the preview and sets the avatar, badge, nickname, counters, like icon and gift entry
	 * from the list item. It applies the same gift-visibility rules as showVideoInfo.
	 */
	private void bindVideoList() {
		if (!TextUtils.isEmpty(videoList.getRatio())) {
			// The ratio has the form WIDTHxHEIGHT, and the preview fills the screen width while
			// keeping that aspect. For example, "720x1280" on a 1080-pixel-wide screen gives rate
			// 1.5 and height 1920. A ratio that does not split into exactly two parts leaves the
			// layout as it is.
			String[] wh = videoList.getRatio().split("x");
			if (wh.length == 2) {
				int w = Integer.valueOf(wh[0]);
				int h = Integer.valueOf(wh[1]);

				float rate = (float) displayMetrics.widthPixels / (float) w;
				ViewGroup.LayoutParams layoutParams = previewParent.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels;
				layoutParams.height = (int) (rate * h);
				previewParent.setLayoutParams(layoutParams);
			}
		} else {
			// Without a ratio, the preview is a square as wide as the screen.
			ViewGroup.LayoutParams layoutParams = previewParent.getLayoutParams();
			layoutParams.width = displayMetrics.widthPixels;
			layoutParams.height = displayMetrics.widthPixels;
			previewParent.setLayoutParams(layoutParams);
		}
		if (!TextUtils.isEmpty(videoList.getAvatar())) {
			avatarView.setImageURI(Uri.parse(videoList.getAvatar()));
		}
		if (videoList.getIdentified() == 1) {
			identifiedIcon.setVisibility(View.VISIBLE);
		} else {
			identifiedIcon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(videoList.getNickname())) {
			nicknameView.setText(videoList.getNickname());
		}
		if (!TextUtils.isEmpty(String.valueOf(videoList.getPlayTimes()))) {
			playTimesView.setText(formatCount(videoList.getPlayTimes()) + "次播放");
		}
		if (!TextUtils.isEmpty(String.valueOf(videoList.getThumbsCount()))) {
			likeCountView.setText(formatCount(videoList.getThumbsCount()) + "人点赞");
		}
		if (!TextUtils.isEmpty(String.valueOf(videoList.getGiversCount()))) {
			giftCountView.setText(formatCount(videoList.getGiversCount()) + "人送礼");
		}
		if (videoList.getMyThumb() == 0) {// 未点赞
			likeIcon.setBackgroundResource(R.mipmap.iv_video_agreement_nor);
		} else {// 已点赞
			likeIcon.setBackgroundResource(R.mipmap.iv_video_agreement_sle);
		}
		if (!TextUtils.isEmpty(String.valueOf(videoList.getGiversCount()))) {
			String giftTemplate = getString(R.string.gifts);
			giftTitle.setText(String.format(giftTemplate, videoList.getGiversCount()));

			// An uploader whose gender is 1 gets no gift button.
			if (videoList.getGender() == 1) {
				giftLayout.setVisibility(View.GONE);
			} else {
				giftLayout.setVisibility(View.VISIBLE);
			}
		}
		// Checked last, so a local user whose gender is 0 never sees the gift button, whatever the
		// uploader's gender.
		if (getDbHelper().getGender() == 0) {
			giftLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		// Only a player that is playing is stopped here; a paused or completed one is left as it
		// is.
		if (player.isPlaying()) {
			player.pause();
			stopPlayback();
			playButton.setVisibility(View.GONE);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Frees the native player; no player call may follow this.
		player.release();
		super.onDestroy();
	}

	/**
	 * reset() first so the player can be reconfigured whatever state it is in. An empty URL (for
	 * example, a locked video) does nothing. Any exception, including a null videoInfo, is
	 * logged and posted as MSG_ERROR. Playback then starts from onPrepared.
	 */
	private void playVideo(Surface surface) {
		try {
			if (!TextUtils.isEmpty(videoInfo.getUrl())) {
				player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Uri url = Uri.parse(videoInfo.getUrl());
				player.setDataSource(this, url);
				player.setSurface(surface);
				player.setLooping(false);
				player.prepareAsync();

				player.setOnBufferingUpdateListener(this);
				player.setOnPreparedListener(this);
				player.setOnInfoListener(this);
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage(), e);
			handler41.sendEmptyMessage(MSG_ERROR);
		}
	}

	@Override
	public void onResult(int requestCode, Object result) {
		// Performs the blocking API calls. A thrown exception posts MSG_ERROR, which handleResult
		// shows to the user as a network error.
		switch (requestCode) {
		case MSG_SET_SURFACE:
			// The SurfaceTexture given as the last argument of startRequest arrives here as
			// result, and a new Surface wraps it for this play.
			playVideo(new Surface((SurfaceTexture) result));
			break;

		case MSG_LOAD_INFO:
			try {
				// Fetches the details by the list item's fid; handleResult treats a null response
				// as a network failure.
				VideoInfoResponse response = ApiService.getVideoInfo(videoList.getFid());
				handler41.sendMessage(Message.obtain(handler41, MSG_LOAD_INFO, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler41.sendEmptyMessage(MSG_ERROR);
			}
			break;

		case MSG_LIKE:
			try {
				CommonResponse response = ApiService.voteThumbs(videoList.getFid(), pendingThumb);
				handler41.sendMessage(Message.obtain(handler41, MSG_LIKE, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler41.sendEmptyMessage(MSG_ERROR);
			}
			break;

		case MSG_UNLOCK:
			try {
				// The response carries the playable URL and the keys left; handleResult stores
				// both.
				UnlockFileResponse response = ApiService.unlockFile(videoList.getFid());
				handler41.sendMessage(Message.obtain(handler41, MSG_UNLOCK, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler41.sendEmptyMessage(MSG_ERROR);
			}
			break;

		case MSG_UNLOCK_KEYS:
			try {
				// shareTarget is read when this request runs, so it holds the platform of the last
				// share button that started a share.
				UnlockFileResponse response = ApiService.sharedCallback(videoList.getFid(), shareTarget);
				handler41.sendMessage(Message.obtain(handler41, MSG_UNLOCK_KEYS, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler41.sendEmptyMessage(MSG_ERROR);
			}
			break;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Kept so that later plays, such as the one after an unlock, can wrap it again.
		surfaceTexture = surface;
		// The first call loads the details, which then play; later calls replay the videoInfo
		// already loaded on the new texture.
		if (firstLoad) {
			AppManager.startRequest(this, this, MSG_LOAD_INFO, "", null);
			firstLoad = false;
		} else {
			AppManager.startRequest(this, this, MSG_SET_SURFACE, null, surfaceTexture);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells the TextureView not to release the SurfaceTexture itself, so the
		// reference kept in surfaceTexture stays with this activity.
		return false;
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
		case R.id.btn_back:
			finish();
			break;

		case R.id.preview_video:
			if (player.isPlaying()) {
			}
			break;

		case R.id.iv_play:
			MobclickAgent.onEvent(this, "view_video");
			// Locked: with one key or more, the unlock dialog offers to spend one; with none, the
			// VipDialog2 opens.
			if (videoInfo.getUnlocked() == 0) {
				if (getDbHelper().getKeys() >= 1) {
					showUnlockDialog(String.valueOf(getDbHelper().getKeys()));
				} else {
					showVipDialog();
				}
			} else {
				// Restarts from the beginning; the cover is hidden first so the video frames show
				// through.
				if (!player.isPlaying()) {
					coverView.setVisibility(View.GONE);
					player.seekTo(0);
					player.start();
					stopped = false;
				}
				playButton.setVisibility(View.GONE);
			}
			break;

		case R.id.rl_head:
			// Ignores taps made before the details have loaded.
			if (videoInfo != null) {
				User user = new User();
				user.setUid(String.valueOf(videoInfo.getUid()));

				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
			break;

		case R.id.layout_agreement:
			if (videoInfo != null) {
				// Liking is one-way: an already liked video (myThumb 1) ignores the tap.
				if (videoInfo.getMyThumb() != 1) {// 未点赞可以点赞
					pendingThumb = 2;
					// The count and icon change locally before the server answers; handleResult
					// only shows a toast if the server returns a result other than 1.
					videoInfo.setThumbsCount(videoInfo.getThumbsCount() + 1);
					videoInfo.setMyThumb(1);

					showVideoInfo(videoInfo);

					AppManager.startRequest(this, this, MSG_LIKE, null, null);
				}
			}

			break;

		case R.id.layout_give_gift:
			if (videoInfo != null) {
				Intent intent = new Intent(this, GiftListActivity.class);
				intent.putExtra("avatar", videoInfo.getAvatar());
				intent.putExtra("nickname", videoInfo.getNickname());
				intent.putExtra("age", videoInfo.getAge());
				intent.putExtra("gender", videoInfo.getGender());
				intent.putExtra("uid", videoInfo.getUid());
				startActivity(intent);
			}
			break;

		case R.id.layout_share:
			// Sharing needs the loaded videoInfo for the cover, uid and fid.
			if (videoInfo != null) {
				showShareDialog();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * stop() leaves the MediaPlayer in the stopped state, from which it must be prepared again
	 * before start. The reset and prepareAsync in playVideo do that.
	 */
	private void stopPlayback() {
		player.stop();
		stopped = true;
	}

	@Override
	protected void onPause() {
		// Puts the cover back over the last frame when the screen is left mid-play.
		if (player.isPlaying()) {
			coverView.setVisibility(View.VISIBLE);
			stopPlayback();
		}
		super.onPause();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// At the end, the play button and cover show again and the player rewinds, so the next tap
		// starts from 0.
		playButton.setVisibility(View.VISIBLE);
		coverView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		player.seekTo(0);
		stopped = true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean bResult = true;
		Logger.debug("onInfo, what = " + what);

		switch (what) {
		// Only the first rendered frame is handled: it hides the cover and play button and lets
		// onBufferingUpdate hide the progress bar. Every other code returns false.
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			coverView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			bufferComplete = true;
			break;
		default:
			bResult = false;

			break;
		}
		return bResult;
	}

	// handle all request result
	private void handleResult(Message msg) {
		// Runs on the thread whose looper handler41 was created with, which is the one that built
		// the activity, so it can touch views.
		switch (msg.what) {
		case MSG_LOAD_INFO:
			if (msg.obj != null) {
				VideoInfoResponse response = (VideoInfoResponse) msg.obj;
				// Result 1 means success; any other code becomes toast text through
				// AppConstants.MESSAGES_BY_CODE, as in the other cases below.
				if (response.getResult() == 1) {
					videoInfo = response.getVideoInfo();
					showVideoInfo(videoInfo);
					// Needs surfaceTexture, which was stored before this request was started.
					playVideo(new Surface(surfaceTexture));
				} else {
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;

		case MSG_LIKE:
			if (msg.obj != null) {
				CommonResponse response = (CommonResponse) msg.obj;
				if (response.getResult() != 1) {
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;

		case MSG_UNLOCK:
			if (msg.obj != null) {
				UnlockFileResponse response = (UnlockFileResponse) msg.obj;
				if (response.getResult() == 1) {
					// The local user record takes the server's keys-left count, so the next lock
					// check in onClick or showVideoInfo reads the new value.
					UserContract user = getDbHelper();
					user.setKeys(response.getKeysLeft());
					database.update(user, user.getUserId());
					// The unlocked URL replaces the empty one, the lock icon goes away, and
					// MSG_SET_SURFACE plays the URL on the stored texture.
					videoInfo.setUrl(response.getUrl());
					videoInfo.setUnlocked(1);
					showVideoInfo(videoInfo);

					AppManager.startRequest(this, this, MSG_SET_SURFACE, null, surfaceTexture);
				} else {
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;

		case MSG_UNLOCK_KEYS:
			if (msg.obj != null) {
				UnlockFileResponse response = (UnlockFileResponse) msg.obj;
				if (response.getResult() == 1) {
					UserContract user = getDbHelper();
					// The new key total after the share reward comes from getKeys, while the
					// unlock path reads getKeysLeft.
					user.setKeys(response.getKeys());
					database.update(user, user.getUserId());
				} else {
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, "网络异常");
			}
			break;

		case MSG_ERROR:
			dismissProgressDialog();
			ToastUtil.showToast(this, "网络异常");
			break;

		case MSG_SHARE_FAILED:
			ToastUtil.showToast(context, "分享失败，请稍候重试");
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes every detail view from the given VideoInfo. The like click and the unlock path
	 * call it again after changing videoInfo locally, so it must give the same result each time it
	 * runs.
	 */
	private void showVideoInfo(VideoInfo videoInfo) {
		if (!TextUtils.isEmpty(videoInfo.getAvatar())) {
			avatarView.setImageURI(Uri.parse(videoInfo.getAvatar()));
		}
		if (!TextUtils.isEmpty(videoInfo.getNickname())) {
			nicknameView.setText(videoInfo.getNickname());
		}
		if (videoInfo.getIdentified() == 1) {
			identifiedIcon.setVisibility(View.VISIBLE);
		} else {
			identifiedIcon.setVisibility(View.GONE);
		}

		// Unlike bindVideoList, the counters are set without checks, and the share count is added.
		playTimesView.setText(formatCount(videoInfo.getPlayTimes()) + "次播放");
		giftCountView.setText(formatCount(videoInfo.getGiversCount()) + "人送礼");
		shareCountView.setText(formatCount(videoInfo.getSharedCount()) + "次分享");
		likeCountView.setText(formatCount(videoInfo.getThumbsCount()) + "人点赞");
		uploadDateView.setText(videoInfo.getPubTime());
		if (videoInfo.getMyThumb() == 0) {// 未点赞
			likeIcon.setBackgroundResource(R.mipmap.iv_video_agreement_nor);
		} else {// 已点赞
			likeIcon.setBackgroundResource(R.mipmap.iv_video_agreement_sle);
		}

		// Same sizing as bindVideoList; without a ratio, the size set earlier stays.
		if (!TextUtils.isEmpty(videoInfo.getRatio())) {
			String[] wh = videoInfo.getRatio().split("x");
			if (wh.length == 2) {
				int w = Integer.valueOf(wh[0]);
				int h = Integer.valueOf(wh[1]);

				float rate = (float) displayMetrics.widthPixels / (float) w;

				ViewGroup.LayoutParams layoutParams = previewParent.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels;
				layoutParams.height = (int) (rate * h);
				previewParent.setLayoutParams(layoutParams);
			}
		}

		String giftTemplate = getString(R.string.gifts);
		// The title counts the gift entries in the list, while bindVideoList used the givers
		// count.
		giftTitle.setText(String.format(giftTemplate, videoInfo.getGifts().size()));
		gifts = videoInfo.getGifts();

		int giftCount = gifts.size();
		if (gifts.size() > 0) {
			List<View> views = new ArrayList<View>();
			// Pages hold four gifts, rounded up: 9 gifts give 9 / 4 = 2, plus 1 for the remainder
			// of 1, so 3 pages.
			int pages = giftCount % 4 > 0 ? giftCount / 4 + 1 : giftCount / 4;
			for (int i = 1; i <= pages; i++) {
				views.add(createGiftPage(i));
			}
			ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(views);
			giftPager.setAdapter(adapter);
		} else {
			// 当视频没有礼物时，提示
			hintView.setVisibility(View.VISIBLE);
		}

		if (videoInfo.getUnlocked() == 0) {// 未解锁
			lockIcon.setVisibility(View.VISIBLE);
		} else {
			lockIcon.setVisibility(View.GONE);
		}

		// For an uploader whose gender is 1, the gift button, hint, title and gift section under
		// the video are all hidden.
		if (videoInfo.getGender() == 1) {
			giftLayout.setVisibility(View.GONE);
			hintView.setVisibility(View.GONE);
			giftTitle.setVisibility(View.INVISIBLE);
			myGiftLayout.setVisibility(View.GONE);
		} else {
			giftLayout.setVisibility(View.VISIBLE);
		}

		if (getDbHelper().getGender() == 0) {
			giftLayout.setVisibility(View.GONE);
		}

		// The unlock prompt opens every time this runs on a locked video, including the first
		// load.
		if (videoInfo.getUnlocked() == 0) {// 未解锁
			playButton.setVisibility(View.VISIBLE);
			if (getDbHelper().getKeys() >= 1) {
				showUnlockDialog(String.valueOf(getDbHelper().getKeys()));
			} else {
				showVipDialog();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		progressBar.setProgress(percent);

		// At 100%, the bar hides only if the first frame was already drawn. If buffering finishes
		// first, the bar stays until onCompletion hides it.
		if (percent == 100) {
			if (bufferComplete) {
				progressBar.setVisibility(View.GONE);
			}

			stopped = false;
		}

		if (player.isPlaying()) {
			playButton.setVisibility(View.GONE);
		}

		bufferProgress = percent;

		Logger.debug("进度==" + percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.debug("加载完成==");
		// prepareAsync leads here, so playback starts by itself once the source is ready.
		player.seekTo(0);
		player.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the results to UMShareAPI, which handles the return from the platform apps that
		// ShareAction opens.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void showShareDialog() {
		// Records are reloaded each time, so a share made earlier on this screen already counts.
		shareRecords = shareRecordDao.queryAll();
		shareDialog = new ShareDialog(VideoDetailsActivity.this);
		WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The dialog spans the full screen width.
		lp.width = width * 1;
		shareDialog.getWindow().setAttributes(lp);
		shareDialog.show();

		// 朋友圈
		shareDialog.setPyqListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Finds the current user's record by getAccessToken. If its getExpiresAt equals
				// today, the tap is refused with a toast; with another date or no record, it
				// shares with target 5. The other four buttons follow the same steps with their
				// own field and code.
				if (shareRecords.size() != 0) {
					boolean isShare = false;
					for (int i = 0; i < shareRecords.size(); i++) {
						if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
							if (shareDate.equals(shareRecords.get(i).getExpiresAt())) {
								ToastUtil.showToast(VideoDetailsActivity.this, "你今天已经分享过了");
							} else {
								shareTarget = 5;
								share("wx_circle", SHARE_MEDIA.WEIXIN_CIRCLE);
							}
							isShare = true;
							break;
						}

					}
					if (!isShare) {
						shareTarget = 5;
						share("wx_circle", SHARE_MEDIA.WEIXIN_CIRCLE);
					}
				} else {
					shareTarget = 5;
					share("wx_circle", SHARE_MEDIA.WEIXIN_CIRCLE);
				}

			}
		});

		// 微信
		shareDialog.setWxListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// WeChat: the same check against getAvatar, with target 4.
				if (shareRecords.size() != 0) {
					boolean isShare = false;
					for (int i = 0; i < shareRecords.size(); i++) {
						if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
							if (shareDate.equals(shareRecords.get(i).getAvatar())) {
								ToastUtil.showToast(VideoDetailsActivity.this, "你今天已经分享过了");
							} else {
								shareTarget = 4;
								share("wx", SHARE_MEDIA.WEIXIN);
							}
							isShare = true;
							break;
						}

					}
					if (!isShare) {
						shareTarget = 4;
						share("wx", SHARE_MEDIA.WEIXIN);
					}
				} else {
					shareTarget = 4;
					share("wx", SHARE_MEDIA.WEIXIN);
				}
			}
		});

		// Qzone
		shareDialog.setQzoneListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Qzone: the same check against getUnionId, with target 2.
				if (shareRecords.size() != 0) {
					boolean isShare = false;
					for (int i = 0; i < shareRecords.size(); i++) {
						if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
							if (shareDate.equals(shareRecords.get(i).getUnionId())) {
								ToastUtil.showToast(VideoDetailsActivity.this, "你今天已经分享过了");
							} else {
								shareTarget = 2;
								share("qzone", SHARE_MEDIA.QZONE);
							}
							isShare = true;
							break;
						}

					}
					if (!isShare) {
						shareTarget = 2;
						share("qzone", SHARE_MEDIA.QZONE);
					}
				} else {
					shareTarget = 2;
					share("qzone", SHARE_MEDIA.QZONE);
				}
			}
		});

		// QQ
		shareDialog.setQqListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// QQ: the same check against getOpenId, with target 1.
				if (shareRecords.size() != 0) {
					boolean isShare = false;
					for (int i = 0; i < shareRecords.size(); i++) {
						if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
							if (shareDate.equals(shareRecords.get(i).getOpenId())) {
								ToastUtil.showToast(VideoDetailsActivity.this, "你今天已经分享过了");
							} else {
								shareTarget = 1;
								share("qq", SHARE_MEDIA.QQ);
							}
							isShare = true;
							break;
						}

					}
					if (!isShare) {
						shareTarget = 1;
						share("qq", SHARE_MEDIA.QQ);
					}
				} else {
					shareTarget = 1;
					share("qq", SHARE_MEDIA.QQ);
				}
			}
		});

		// 微博
		shareDialog.setWbListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Weibo: the same check against getName, with target 3.
				if (shareRecords.size() != 0) {
					boolean isShare = false;
					for (int i = 0; i < shareRecords.size(); i++) {
						if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
							if (shareDate.equals(shareRecords.get(i).getName())) {
								ToastUtil.showToast(VideoDetailsActivity.this, "你今天已经分享过了");
							} else {
								shareTarget = 3;
								share("weibo", SHARE_MEDIA.SINA);
							}
							isShare = true;
							break;
						}

					}
					if (!isShare) {
						shareTarget = 3;
						share("weibo", SHARE_MEDIA.SINA);
					}
				} else {
					shareTarget = 3;
					share("weibo", SHARE_MEDIA.SINA);
				}
			}
		});

		// 复制链接
		shareDialog.setCopyLinkListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same link as the shares, with cc=cp_link; copying writes no record and grants no
				// key.
				String shareUrl = shareUrlPrefix + videoInfo.getUid() + "&fid=" + videoInfo.getFid() + "&cc=cp_link";
				android.text.ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(shareUrl);
				shareDialog.dismiss();
				ToastUtil.showToast(VideoDetailsActivity.this, "链接复制成功");
			}
		});

	}

	/**
	 * target becomes the cc parameter of the shared link, and media picks the platform. The cover
	 * is fetched through Fresco. UiThreadImmediateExecutorService runs the callbacks on the UI
	 * thread, and failures go through handler41 to show the toast.
	 */
	private void share(final String target, final SHARE_MEDIA media) {
		// The cover must be fetched and decoded before the share can be built, so the share itself
		// is made inside the subscriber.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(videoInfo.getCover()))
				.setProgressiveRenderingEnabled(true).build();
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				try {
					bitmap = FileUtil.compressScaled(bitmap, 320.0F, 240.0F, 30);
					UMImage image = new UMImage(VideoDetailsActivity.this, bitmap);

					final ProgressDialog progressDialog = new ProgressDialog(VideoDetailsActivity.this,
							ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					progressDialog.setMessage("正在创建分享，请稍等...");
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(true);
					// The progress dialog is only stored in the Umeng Config here; this code does
					// not show it.
					Config.dialog = progressDialog;

					String shareUrl = shareUrlPrefix + videoInfo.getUid() + "&fid=" + videoInfo.getFid() + "&cc=" + target;
					String content = "[" + videoInfo.getNickname() + "]" + "精彩生活短视频分享，喜欢就点个赞，爱TA就约TA吧！";
					if (shareTarget == 5) {// 分享到朋友圈
						new ShareAction(VideoDetailsActivity.this).setPlatform(media).setCallback(shareListener).withText(content)
								.withTitle(content).withMedia(image).withTargetUrl(shareUrl).share();
					} else {
						new ShareAction(VideoDetailsActivity.this).setPlatform(media).setCallback(shareListener).withText(content)
								.withTitle("畅约分享").withMedia(image).withTargetUrl(shareUrl).share();
					}

					// The share dialog closes only after the share was started; on an exception it
					// stays open and a toast shows.
					shareDialog.dismiss();
				} catch (Exception e) {
					Logger.debug(e.getMessage());
					handler41.sendEmptyMessage(MSG_SHARE_FAILED);
				}
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				// A failed cover fetch ends in the same toast, and no share starts.
				handler41.sendEmptyMessage(MSG_SHARE_FAILED);
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}

	/**
	 * pageNo counts from 1. For example, 9 gifts and pageNo 3 give start 8 and end 12, clamped to
	 * 9, so the page holds one gift.
	 */
	private View createGiftPage(int pageNo) {
		View view = View.inflate(this, R.layout.chat_gift_gridview, null);
		final RealHeightGridView gridView = (RealHeightGridView) view.findViewById(R.id.gridview);
		int total = gifts.size();

		List<Gift> subList = new ArrayList<Gift>();

		int start = (pageNo - 1) * 4;
		int end = start + 4;
		if (end > total) {
			end = total;
		}
		// subList returns a view backed by gifts, not a copy.
		subList = gifts.subList(start, end);

		gridView.setAdapter(new UserGiftGridAdapter(this, subList));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		return view;
	}

	private void showUnlockDialog(String keys) {
		unlockDialog = new UnlockDialog(this);
		WindowManager.LayoutParams lp = unlockDialog.getWindow().getAttributes();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// 80% of the screen width; for example, 1080 pixels gives 864.
		double ratio = 0.8;
		lp.width = (int) (width * ratio);
		unlockDialog.getWindow().setAttributes(lp);
		unlockDialog.show();
		// The dialog always states a cost of one key; the server's reply sets the real key count.
		unlockDialog.setCostText("1");
		unlockDialog.setKeysText(keys);
		unlockDialog.setUnlockListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context, "unlock_like");
				// The result comes back through handleResult under MSG_UNLOCK and then plays the
				// video.
				AppManager.startRequest(VideoDetailsActivity.this, VideoDetailsActivity.this, MSG_UNLOCK, "", null);
				unlockDialog.dismiss();
			}
		});
	}

	/**
	 * 没有钥匙时弹出开通会员或购买钥匙的对话框
	 */
	private void showVipDialog() {
		vipDialog = new VipDialog2(this);
		Window window = vipDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 80% of the screen width, like the unlock dialog.
		layoutParams.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		vipDialog.getWindow().setAttributes(layoutParams);
		window.setWindowAnimations(R.style.AnimTop2);
		vipDialog.setBanner(R.mipmap.iv_dialog_key_video_banner);
		vipDialog.show();
		vipDialog.setVipListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoDetailsActivity.this, UserVipSpecActivity.class);
				startActivity(intent);
				vipDialog.dismiss();
			}
		});

		vipDialog.setBuyKeyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoDetailsActivity.this, BuyKeyActivity.class);
				startActivity(intent);
				vipDialog.dismiss();
			}
		});
	}

	private UMShareListener shareListener = new UMShareListener() {// 分享后回调
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Runs once the platform reports success. It marks today for that platform in the
			// user's share record, updating the row or inserting one, then shows a toast and asks
			// the server for the key.
			boolean isShare = false;
			if (shareRecords.size() != 0) {
				for (int i = 0; i < shareRecords.size(); i++) {
					if (shareRecords.get(i).getAccessToken().equals(getDbHelper().getUserId())) {
						// The user's row gets today's date in the field of the platform used.
						SocialAccount socialAccount = shareRecords.get(i);
						updateShareRecord(socialAccount, platform);

						isShare = true;
						break;
					}
				}
				// No row for this user yet, so a new one is inserted.
				if (!isShare) {
					recordShare(platform);
				}
			} else {
				recordShare(platform);
			}

			// The toast appears before the server grants the key; the MSG_UNLOCK_KEYS response
			// decides the stored count.
			ToastUtil.showToast(VideoDetailsActivity.this, "分享成功获得1把钥匙");

			// 分享成功，直接获得钥匙
			AppManager.startRequest(VideoDetailsActivity.this, VideoDetailsActivity.this, MSG_UNLOCK_KEYS, null, null);
		}

		// Errors and cancels record nothing and grant nothing.
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	/**
	 * Below 100000, returns the int as it is; from 100000 up, divides by 10000 and appends 万. For
	 * example, 123456 gives "12.3456万" and 150000 gives "15.0万". The return type is Object so
	 * callers can concatenate either form.
	 */
	public static Object formatCount(int count) {
		if (count < 100000) {
			return count;
		} else {
			return count / 10000.0d + "万";
		}
	}

	/**
	 * Inserts a new row for the current user with today in the platform's field, using the same
	 * mapping as the buttons: Moments setExpiresAt, WeChat setAvatar, Qzone setUnionId, QQ
	 * setOpenId, Weibo setName. Any other platform stores only the user id.
	 */
	private void recordShare(SHARE_MEDIA platform) {
		SocialAccount socialAccount = new SocialAccount();
		socialAccount.setAccessToken(getDbHelper().getUserId());
		if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			socialAccount.setExpiresAt(shareDate);
		} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			socialAccount.setAvatar(shareDate);
		} else if (platform.equals(SHARE_MEDIA.QZONE)) {
			socialAccount.setUnionId(shareDate);
		} else if (platform.equals(SHARE_MEDIA.QQ)) {
			socialAccount.setOpenId(shareDate);
		} else if (platform.equals(SHARE_MEDIA.SINA)) {
			socialAccount.setName(shareDate);
		}
		shareRecordDao.insert(socialAccount);
	}

	/**
	 * Same field mapping on an existing row; the other platforms' fields keep their earlier dates.
	 */
	private void updateShareRecord(SocialAccount socialAccount, SHARE_MEDIA platform) {
		if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			socialAccount.setExpiresAt(shareDate);
		} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
			socialAccount.setAvatar(shareDate);
		} else if (platform.equals(SHARE_MEDIA.QZONE)) {
			socialAccount.setUnionId(shareDate);
		} else if (platform.equals(SHARE_MEDIA.QQ)) {
			socialAccount.setOpenId(shareDate);
		} else if (platform.equals(SHARE_MEDIA.SINA)) {
			socialAccount.setName(shareDate);
		}
		shareRecordDao.update(socialAccount);
	}

	/**
	 * Being static and holding only a WeakReference, the handler does not keep the activity
	 * reachable; messages that arrive after the activity is collected are dropped.
	 */
	private static class VideoHandler extends Handler {
		private final WeakReference<VideoDetailsActivity> activityRef;

		public VideoHandler(VideoDetailsActivity activity) {
			activityRef = new WeakReference<VideoDetailsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}
}
