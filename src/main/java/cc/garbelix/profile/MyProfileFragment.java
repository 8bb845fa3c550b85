/*
 * Shows the user's own profile tab: public photo, private photo and video grids, a gift preview,
 * and rows for the certification and contact states, all filled from the ProfileResponse carried
 * in the host UserActivity's launch intent. onCreateView runs bindViews, which creates the empty
 * backing lists, adapters and click handlers. bindProfile, which must run after the view exists
 * and before the user taps anything, reads the profile and refills those lists in place. Clicks
 * then open edit screens for result through the host activity, start video recording, or pass work
 * to the actionListener and contactListener set by the owner. Grid taps store selectedPhotoId and
 * previewIntent, which the single reused action dialog reads when an option is picked.
 */
package cc.garbelix.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.TabFragment;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.activity.MorePhotosActivity;
import cc.garbelix.activity.PhotoViewActivity;
import cc.garbelix.activity.SendGiftActivity;
import cc.garbelix.activity.SetAutoActivity;
import cc.garbelix.activity.SetIdcardActivity;
import cc.garbelix.activity.SetOccActivity;
import cc.garbelix.activity.UpdateVCActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.VideoDetailsActivity;
import cc.garbelix.adapter.PhotoGridAdapter;
import cc.garbelix.adapter.UserGiftGridAdapter;
import cc.garbelix.response.Gift;
import cc.garbelix.response.Pic;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.VideoList;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.CommonDialog;
import cc.garbelix.widgets.RealHeightGridView;
import cc.garbelix.widgets.slidingtab.NotifyingScrollView;

import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyProfileFragment extends TabFragment {

	private NotifyingScrollView scrollView;

	/**
	 * Backing lists for the four adapters; bindViews creates them once and bindProfile only clears
	 * and refills them, so each adapter keeps the same list reference and needs just
	 * notifyDataSetChanged.
	 */
	private List<Pic> publicPhotos;
	private List<Pic> privatePhotos;
	private List<Pic> videos;
	private List<Gift> gifts;
	/**
	 * Null until bindProfile runs; onClick and the grid item handlers dereference it without a
	 * check.
	 */
	private ProfileResponse profile;

	private PhotoGridAdapter publicPhotoAdapter;
	private PhotoGridAdapter privatePhotoAdapter;
	private PhotoGridAdapter videoAdapter;
	private UserGiftGridAdapter giftAdapter;

	private CommonDialog confirmDialog;
	/**
	 * Built once on first use and reused, so its item handler reads selectedPhotoId and
	 * previewIntent as they stand when the user picks an option.
	 */
	private AlertDialog actionDialog;
	/**
	 * Screen for the last tapped grid item, started when "view" is chosen in the action dialog.
	 */
	private Intent previewIntent;

	private RealHeightGridView publicPhotoGrid;
	private RealHeightGridView privatePhotoGrid;
	private RealHeightGridView videoGrid;
	private RealHeightGridView giftGrid;
	private SimpleDraweeView confirmedVideoView;
	
	private RelativeLayout layoutContact, layoutVideoConfirmed, layoutIdConfirmed, layoutOccupationConfirmed, layoutAutoConfirmed;
	private LinearLayout layoutOccupation, layoutAuto, layoutMyGift;
	private TextView publicPhotoCount, privatePhotoCount, videoCount, giftCount, photoCertificationText, idCertificationText, occupationCertificationText, autoCertificationText, contactsText;
	private TextView publicPhotoButton, privatePhotoButton, videoButton;
	private ImageView noGiftImage;
	
	private String pageName = "看自己公开资料";
	private String vipPrompt;

	/**
	 * Id of the last non-placeholder item tapped in any of the three grids; the dialog's delete
	 * option hands it to actionListener.
	 */
	private int selectedPhotoId;
	// thumbnail path marking the trailing "add" cell of each grid
	private String placeholderUri = "res://cc.garbelix/2130903187";
	/**
	 * Path of the most recent recording output, replaced on each startVideoRecord call.
	 */
	private String outputPath;
	/**
	 * Passed unchanged to the scroll holder with every scroll event; no shown code changes it from
	 * 0.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Shared request code for every edit screen; they are started through the host activity, so
	 * their results arrive there rather than in this fragment.
	 */
	private static final int REQUEST_CODE_EDIT = 7;
	private static final int TYPE_NONE = 0;
	/**
	 * The gift preview shows at most 8 gifts, while each photo and video grid takes up to 9 items
	 * plus the add cell.
	 */
	private static final int GIFT_PREVIEW_LIMIT = 8;
	private CommonDialog pendingDialog = null;
	
	/**
	 * Kept for the fragment's lifetime; each recording call overwrites its session settings and
	 * output paths.
	 */
	private final EditorCreateInfo editorInfo = new EditorCreateInfo();
	private ProfilePrivateFragment.EditCallback contactListener;
	private ProfileActionListener actionListener;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_user_info_me, container,
				false);
		bindViews(view);
		return view;
	}

	@Override
	public void adjustScroll(int init, int offset) {
		if (scrollView != null) {
			scrollView.scrollTo(0, offset - init);
		}
	}

	private void bindViews(View view) {
		scrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		scrollView
				.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {

					@Override
					public void onScrollChanged(final ScrollView who,
							final int l, final int t, final int oldl,
							final int oldt) {
						// Scroll events are forwarded only when a holder has been set, together
						// with this fragment's scrollOffset.
						if(MyProfileFragment.this.scrollTabHolder != null ){
							MyProfileFragment.this.scrollTabHolder.onScroll(who, l, t, oldl, oldt,MyProfileFragment.this.scrollOffset);
						}
					}
				});
		
		vipPrompt = getString(R.string.vip_prompt);

		// The lists must exist before the adapters below are built on them.
		publicPhotos = new ArrayList<Pic>();
		privatePhotos = new ArrayList<Pic>();
		videos = new ArrayList<Pic>();
		gifts = new ArrayList<Gift>();

		publicPhotoCount = (TextView) view.findViewById(R.id.tv_public_pic);
		privatePhotoCount = (TextView) view.findViewById(R.id.tv_private_pic);
		videoCount = (TextView) view.findViewById(R.id.tv_video);
		giftCount = (TextView) view.findViewById(R.id.tv_gift);
		photoCertificationText = (TextView) view
				.findViewById(R.id.tv_photo_certification);
		idCertificationText = (TextView) view
				.findViewById(R.id.tv_id_certification);
		occupationCertificationText = (TextView) view
				.findViewById(R.id.tv_occ_certification);
		contactsText = (TextView) view.findViewById(R.id.tv_contacts);
		autoCertificationText = (TextView) view
				.findViewById(R.id.tv_auto_certification);
		noGiftImage = (ImageView) view.findViewById(R.id.iv_no_gift_received);
		confirmedVideoView = (SimpleDraweeView) view
				.findViewById(R.id.view_video);

		publicPhotoGrid = (RealHeightGridView) view
				.findViewById(R.id.gv_public_pic);
		privatePhotoGrid = (RealHeightGridView) view
				.findViewById(R.id.gv_private_pic);
		videoGrid = (RealHeightGridView) view.findViewById(R.id.gv_video);
		giftGrid = (RealHeightGridView) view.findViewById(R.id.gv_gift);

		// A transparent selector suppresses the grids' default press highlight.
		publicPhotoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		privatePhotoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		videoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		giftGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

		publicPhotoAdapter = new PhotoGridAdapter(context2, publicPhotos);
		publicPhotoGrid.setAdapter(publicPhotoAdapter);
		publicPhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				// The trailing add cell is recognised only by its thumbnail path matching
				// placeholderUri; any other cell is a real photo.
				if (publicPhotoAdapter.getPics().get(position).getThumbpath()
						.equals(placeholderUri)) {
					if (null != actionListener) {
						// 2 identifies the public grid to the listener; the private grid sends 4.
						actionListener.onAddPhotoClicked(2);
					}
				} else {

					// The grid position can index the profile's full list because the grid holds
					// that list's first nine items in the same order, with the add cell last; with
					// 12 photos, positions 0 to 8 are photos and 9 is the add cell.
					selectedPhotoId = profile.getPubPhotos().get(position)
							.getId();
					previewIntent = new Intent(context2,
							PhotoViewActivity.class);
					previewIntent.putExtra("currentPos", position);
					// The full list, not the trimmed grid list, is passed so the viewer can page
					// past the ninth photo.
					previewIntent.putExtra("pics",
							(Serializable) profile.getPubPhotos());

					showPhotoActionDialog();
				}
			}
		});
		privatePhotoAdapter = new PhotoGridAdapter(context2, privatePhotos);
		privatePhotoGrid.setAdapter(privatePhotoAdapter);
		privatePhotoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				if (privatePhotoAdapter.getPics().get(position).getThumbpath()
						.equals(placeholderUri)) {
					if (null != actionListener) {
						actionListener.onAddPhotoClicked(4);
					}
				} else {
					selectedPhotoId = profile.getPvtPhotos().get(position)
							.getId();
					previewIntent = new Intent(context2,
							PhotoViewActivity.class);
					previewIntent.putExtra("currentPos", position);
					previewIntent.putExtra("pics",
							(Serializable) profile.getPvtPhotos());

					showPhotoActionDialog();
				}
			}
		});
		videoAdapter = new PhotoGridAdapter(context2, videos);
		videoGrid.setAdapter(videoAdapter);
		videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {

				if (videoAdapter.getPics().get(position).getThumbpath()
						.equals(placeholderUri)) {
					if (null != actionListener) {
						actionListener.onAddVideoClicked();
					}
				} else {
					selectedPhotoId = profile.getVideos().get(position)
							.getId();
					// Showing the dialog before previewIntent is built works because the dialog
					// reads the field only when the user picks an option.
					showPhotoActionDialog();

					Pic pic = profile.getVideos().get(position);

					// Copies the tapped Pic's id, cover, unlock flag and ratio into the VideoList
					// extra that VideoDetailsActivity receives.
					VideoList video = new VideoList();
					video.setFid(pic.getId());
					video.setCover(pic.getThumbpath());
					video.setUnlocked(pic.getUnlocked());
					video.setRatio(pic.getRatio());
					previewIntent = new Intent(context2,
							VideoDetailsActivity.class);
					previewIntent.putExtra("videoList", video);
				}
			}
		});
		

		// The gift grid has no item listener; taps on the gift section go through the view_gift
		// click case instead.
		giftAdapter = new UserGiftGridAdapter(context2, gifts);
		giftGrid.setAdapter(giftAdapter);

		layoutContact = (RelativeLayout) view.findViewById(R.id.layout_contact);
		layoutContact.setOnClickListener(this);
		layoutVideoConfirmed = (RelativeLayout) view
				.findViewById(R.id.layout_video_confirmed);
		layoutVideoConfirmed.setOnClickListener(this);
		layoutIdConfirmed = (RelativeLayout) view
				.findViewById(R.id.layout_id_confirmed);
		layoutIdConfirmed.setOnClickListener(this);
		layoutOccupation = (LinearLayout) view.findViewById(R.id.layout_occ);
		layoutOccupationConfirmed = (RelativeLayout) view
				.findViewById(R.id.layout_occupation_confirmed);
		layoutOccupationConfirmed.setOnClickListener(this);
		layoutAuto = (LinearLayout) view.findViewById(R.id.layout_auto);
		layoutAutoConfirmed = (RelativeLayout) view
				.findViewById(R.id.layout_auto_confirmed);
		layoutAutoConfirmed.setOnClickListener(this);
		layoutMyGift = (LinearLayout) view.findViewById(R.id.llayout_my_gift);
		layoutMyGift.setOnClickListener(this);

		// The gift area view is looked up only to attach the click handler and is not kept in a
		// field.
		view.findViewById(R.id.view_gift).setOnClickListener(this);

		publicPhotoButton = (TextView) view.findViewById(R.id.tv_btn_public_pic);
		privatePhotoButton = (TextView) view.findViewById(R.id.tv_btn_private_pic);
		videoButton = (TextView) view.findViewById(R.id.tv_btn_video);
		publicPhotoButton.setOnClickListener(this);
		privatePhotoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);
	}

	public void bindProfile() {
		// The profile comes from the hosting UserActivity, so this fragment works only inside that
		// activity.
		UserActivity activity = (UserActivity) this.getActivity();

		// When the fragment is detached, getActivity returns null and nothing is refreshed.
		if (activity != null) {
			// Reread from the launch intent on every call, so a newer profile shows only if the
			// activity has put it back into its intent extras.
			this.profile = (ProfileResponse) activity.getIntent().getExtras()
					.get("profile");

			publicPhotos.clear();
			// limitList trims to the first nine; e.g. 12 public photos give 9 photos plus the add
			// cell, 10 cells in all.
			publicPhotos.addAll(limitList(profile.getPubPhotos(), 9));
			// One placeholder object is appended to all three lists; only its thumbnail path is
			// set, which the click handlers test.
			Pic placeholderPic = new Pic();
			placeholderPic.setThumbpath(placeholderUri);
			publicPhotos.add(placeholderPic);

			privatePhotos.clear();
			privatePhotos.addAll(limitList(profile.getPvtPhotos(), 9));
			privatePhotos.add(placeholderPic);
			
			videos.clear();
			videos.addAll(limitList(profile.getVideos(), 9));
			videos.add(placeholderPic);
			
			gifts.clear();
			// The gift list gets no add cell; at most the first 8 gifts are shown.
			gifts.addAll(limitList(profile.getGifts(), GIFT_PREVIEW_LIMIT));

			// With gifts, the no-gift image is hidden; without, the grid is hidden and the image
			// shows only when the profile's gender is 0.
			if (!gifts.isEmpty()) {
				noGiftImage.setVisibility(View.GONE);
			} else {
				giftGrid.setVisibility(View.GONE);
				// 显示无礼物图片
				if (profile.getGender() == 0) {
					noGiftImage.setVisibility(View.VISIBLE);
				} else {
					noGiftImage.setVisibility(View.GONE);
				}
			}
			// Each adapter was built on its list in bindViews, so notifying is enough to redraw
			// the refilled cells.
			publicPhotoAdapter.notifyDataSetChanged();
			privatePhotoAdapter.notifyDataSetChanged();
			videoAdapter.notifyDataSetChanged();
			giftAdapter.notifyDataSetChanged();

			final String publicPh = getString(R.string.public_photo);
			final String privatePh = getString(R.string.private_photo);
			final String vid = getString(R.string.videos);
			final String gt = getString(R.string.gifts);
			
			// Counts use the full list sizes, not the trimmed grids: 12 public photos show a count
			// of 12 while the grid holds 9.
			publicPhotoCount.setText(String.format(publicPh,
					profile.getPubPhotos().size()));
			privatePhotoCount.setText(String.format(privatePh,
					profile.getPvtPhotos().size()));
			videoCount.setText(String.format(vid, profile.getVideos().size()));
			giftCount.setText(String.format(gt, profile.getGifts().size()));

			// display confirmed video detail image
			if (!TextUtils.isEmpty(profile.getConfirmedPic())) {
				// The confirmation picture is loaded only when its URI is non-empty; the
				// verification state just below can hide the view again.
				confirmedVideoView.setImageURI(Uri.parse(profile
						.getConfirmedPic()));
				confirmedVideoView.setVisibility(View.VISIBLE);
			}
			// show photo certification
			if (profile.getVideo() == 0) {
				// Each certification value maps the same way: 0 is uncertified, 1 is certified and
				// any other value shows as verifying.
				photoCertificationText.setText(R.string.uncertified);
				confirmedVideoView.setVisibility(View.GONE);
			} else if (profile.getVideo() == 1) {
				photoCertificationText.setText(R.string.certified);
				confirmedVideoView.setVisibility(View.VISIBLE);
			}else {
				photoCertificationText.setText(R.string.verifying);
				confirmedVideoView.setVisibility(View.VISIBLE);
			}
			// show ID certification
			if (profile.getIdConfirm() == 0) {
				idCertificationText.setText(R.string.uncertified);
			} else if (profile.getIdConfirm() == 1) {
				idCertificationText.setText(R.string.certified);
			} else {
				idCertificationText.setText(R.string.verifying);
			}
			// decide whether to show occupation and auto
			if (getDbHelper().getGender() == 0) {
				// The gender here comes from the local database helper, not the profile; this only
				// makes one layout visible and never hides a layout that was made visible before.
				layoutOccupation.setVisibility(View.VISIBLE);
			} else {
				layoutAuto.setVisibility(View.VISIBLE);
				layoutMyGift.setVisibility(View.GONE);
			}
			// show auto certification
			if (profile.getAuto() == 0) {
				autoCertificationText.setText(R.string.uncertified);
			} else if (profile.getAuto() == 1) {
				autoCertificationText.setText(R.string.certified);
			} else {
				autoCertificationText.setText(R.string.verifying);
			}
			// show occupation certification
			if (profile.getOccupationConfirm() == 0) {
				occupationCertificationText.setText(R.string.uncertified);
			} else if (profile.getOccupationConfirm() == 1) {
				occupationCertificationText.setText(R.string.certified);
			} else {
				occupationCertificationText.setText(R.string.verifying);
			}
			// show contacts state
			if (profile.getContacts().getFilled() == 1) {
				// Only a filled flag of exactly 1 counts as completed; any other value shows the
				// blank text.
				contactsText.setText(R.string.completed);
			} else {
				contactsText.setText(R.string.blank);
			}

		}
	}

	/**
	 * Returns the input itself when it fits, otherwise a subList view of its first limit items,
	 * e.g. 12 items and limit 9 give indices 0 to 8; callers copy the result with addAll.
	 */
	private List limitList(final List<?> list, final int limit) {
		if (list.size() > limit) {
			return list.subList(0, limit);
		} else {
			return list;
		}
	}

	@Override
	public void onClick(final View v) {
		// Every case reads profile, so these clicks depend on bindProfile having run.
		switch (v.getId()) {
		case R.id.layout_video_confirmed:
			// With no photo certification (0), recording starts; otherwise the update screen opens
			// with the current picture, state and limit values.
			if (profile.getVideo() == 0) {
				startVideoRecord();
			} else {
				Intent intent = new Intent(getActivity(),
						UpdateVCActivity.class);
				intent.putExtra("url", profile.getConfirmedPic());
				intent.putExtra("video", profile.getVideo());
				intent.putExtra("pvlimitDate", profile.getPvlimitDate());
				intent.putExtra("pvLimit", profile.getPvLimit());
				getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
			}
			break;
		case R.id.tv_btn_public_pic:
			// Both photo buttons open the full list with type 1 and the video button uses type 2;
			// an empty list shows a toast instead.
			if (profile.getPubPhotos().size() > 0) {
				Intent intent = new Intent(context2, MorePhotosActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("isMe", true);
				intent.putExtra("pics", (Serializable) profile.getPubPhotos());
				getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
			}else{
				ToastUtil.showToast(getActivity(), "没有更多公开照片");
			}
			break;
		case R.id.tv_btn_private_pic:
			if (profile.getPvtPhotos().size() > 0) {
				Intent intent = new Intent(context2, MorePhotosActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("isMe", true);
				intent.putExtra("pics", (Serializable) profile.getPvtPhotos());
				getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
			}else{
				ToastUtil.showToast(getActivity(), "没有更多私人照片");
			}
			break;
		case R.id.tv_btn_video:
			if (profile.getVideos().size() > 0) {
				Intent intent = new Intent(context2, MorePhotosActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("isMe", true);
				intent.putExtra("pics", (Serializable) profile.getVideos());
				getActivity().startActivityForResult(intent, REQUEST_CODE_EDIT);
			}else{
				ToastUtil.showToast(getActivity(), "没有更多视频");
			}
			break;
		case R.id.layout_contact:
			// This Intent is never started; it only carries the title, update type 5 and current
			// contact text to contactListener.
			Intent intent = new Intent();
			intent.putExtra("title", getString(R.string.contacts));
			intent.putExtra("updateType", 5);
			intent.putExtra("content", profile.getContacts().getContent());
			contactListener.onResult(intent);
			break;
		case R.id.layout_id_confirmed:
			// The ID, occupation and auto rows act only when their state is 0; certified or
			// verifying rows ignore taps.
			if (profile.getIdConfirm() == 0) {
				Intent intent2 = new Intent(getActivity(),
						SetIdcardActivity.class);
				getActivity().startActivityForResult(intent2, REQUEST_CODE_EDIT);
			}
			break;
		case R.id.layout_occupation_confirmed:
			if (profile.getOccupationConfirm() == 0) {
				Intent intent2 = new Intent(getActivity(), SetOccActivity.class);
				getActivity().startActivityForResult(intent2, REQUEST_CODE_EDIT);
			}
			break;
		case R.id.layout_auto_confirmed:
			if (profile.getAuto() == 0) {
				Intent intent2 = new Intent(getActivity(), SetAutoActivity.class);
				getActivity().startActivityForResult(intent2, REQUEST_CODE_EDIT);
			}
			break;
		case R.id.view_gift:
			// Does nothing without gifts; otherwise the local gender picks the received or sent
			// gift screen, started without a result.
			if(!gifts.isEmpty()){
				if(getDbHelper().getGender() == 0){
					startActivity(new Intent(getActivity(), GetGiftActivity.class));
				}else{
					startActivity(new Intent(getActivity(), SendGiftActivity.class));
				}
			}
			break;
		default:
			break;
		}

	}

	private void startVideoRecord() {
		// Export settings come from the recorder library's default constants, with the video
		// profile fixed to "high".
		final MovieExportOptions movieOptions = new MovieExportOptions.Builder()
				.setVideoProfile("high")
				.setVideoBitrate(Contant.DEFAULT_BITRATE)
				.setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
				.setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
				.setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
				.setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
				.configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY,Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
				.build();

		// The recording session caps and floors duration by the library constants and records a
		// 480 by 480 video with the export options above.
		final VideoSessionCreateInfo sessionInfo = new VideoSessionCreateInfo.Builder()
				.setOutputDurationLimit(Contant.DEFAULT_DURATION_MAX_LIMIT)
				.setOutputDurationMin(Contant.DEFAULT_DURATION_LIMIT_MIN)
				.setMovieExportOptions(movieOptions)
				.setWaterMarkPath(Contant.WATER_MARK_PATH)
				.setWaterMarkPosition(1)
				// 美颜程度
				.setBeautyProgress(40)
				.setBeautySkinOn(true)
				// 摄像头方向
				.setCameraFacing(1)
				.setVideoSize(480, 480)
				// 录制高度
				.setCaptureHeight(
						getResources()
								.getDimension(
										R.dimen.qupai_recorder_capture_height_size))
				// 美颜入口
				.setBeautySkinViewOn(true)
				// 闪关灯入口
				.setFlashLightOn(true)
				// 时间轴
				.setTimelineTimeIndicator(true).build();
		// 保存数据
		editorInfo.setSessionCreateInfo(sessionInfo);
		// A null next intent is set explicitly on the shared editorInfo for each recording.
		editorInfo.setNextIntent(null);
		// 缩略图
		editorInfo.setOutputThumbnailSize(480, 480);
		// Each recording gets a fresh output path; the thumbnail is written to the same path with
		// ".png" appended.
		outputPath = FileUtils.newOutgoingFilePath();
		editorInfo.setOutputVideoPath(outputPath);
		editorInfo.setOutputThumbnailPath(outputPath + ".png");

		// The recorder is opened on the host activity with request code 8, distinct from
		// REQUEST_CODE_EDIT, so the activity can tell recording results apart.
		new QupaiServiceImpl.Builder()
		.setEditorCreateInfo(editorInfo).build().showRecordPage(getActivity(), 8); 
	}

	private void showPhotoActionDialog() {
		// The dialog is built only once; option 0 is "view" and option 1 is delete.
		if (actionDialog == null) {
			actionDialog = new AlertDialog.Builder(getActivity())
					.setItems(
							new String[] { getString(R.string.view),
									StringRes.delete },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									switch (which) {
									case 0:
										// previewIntent stays null until a grid item has been
										// tapped, so "view" does nothing before that.
										if (previewIntent != null) {
											startActivity(previewIntent);
										}
										break;
									case 1:
										// Deleting is left to the listener; this fragment does not
										// remove the item from its own lists.
										if (null != actionListener) {
											actionListener
													.onPhotoDelete(selectedPhotoId);
										}
									default:
										break;
									}
								}
							}).create();
		}

		// An already visible dialog is not shown a second time.
		if (actionDialog.isShowing()) {
		} else {
			actionDialog.show();
		}
	}

	/**
	 * A new dialog replaces confirmDialog on every call; its OK listener has an empty body.
	 */
	private void showMessageDialog(final String title, final String content) {
		final CommonDialog.Builder builder = new CommonDialog.Builder(
				getActivity());
		builder.setMessage(content);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
					}
				});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	public void setActionListener(final ProfileActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Implemented by the owner to add photos or videos and to delete an item by its id; the type
	 * argument is 2 for public photos and 4 for private ones.
	 */
	public interface ProfileActionListener {
		void onAddPhotoClicked(int type);

		void onPhotoDelete(int photoId);

		void onAddVideoClicked();
	}

	/**
	 * Receives the contact edit request built in onClick; it must be set before the contact row is
	 * tapped.
	 */
	public void setContactListener(final ProfilePrivateFragment.EditCallback l) {
		contactListener = l;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Page-time tracking starts here and ends in onPause under the same page name, so each
		// visible period is reported as one page view.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

}
