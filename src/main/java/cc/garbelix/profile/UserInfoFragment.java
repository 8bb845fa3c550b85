/*
 * Shows another user's profile inside a tab: public photo, private photo and video grids, a paged
 * gift strip, certification labels and a contact entry. onCreateView inflates the layout, and
 * bindViews looks up the views, creates empty backing lists with their grid adapters and wires the
 * click handlers. Nothing is filled until refreshProfile reads the profile from the host
 * activity's intent and copies at most nine items per grid, plus a trailing placeholder entry.
 * Clicks then branch on that placeholder, on the local VIP flag from getDbHelper and on profile
 * flags. They open viewer activities or the VIP dialog, or ask the hosting UserActivity to send an
 * invite.
 */
package cc.garbelix.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.TabFragment;
import cc.garbelix.activity.GiftListActivity;
import cc.garbelix.activity.MorePhotosActivity;
import cc.garbelix.activity.PhotoViewActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.activity.VideoDetailsActivity;
import cc.garbelix.adapter.PhotoGridAdapter;
import cc.garbelix.adapter.UserGiftGridAdapter;
import cc.garbelix.response.Gift;
import cc.garbelix.response.Pic;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.VideoList;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.VipDialog;
import cc.garbelix.widgets.CommonDialog;
import cc.garbelix.widgets.RealHeightGridView;
import cc.garbelix.widgets.slidingtab.NotifyingScrollView;

import com.easemob.applib.adapter.ExpressionPagerAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends TabFragment {

    /**
     * Backing lists for the three grids, created empty in bindViews; refreshProfile clears and
     * refills them in place and then notifies the adapters.
     */
    private List<Pic>            publicPics;
    private List<Pic>            privatePics;
    private List<Pic>            videos;
    /**
     * Replaced by the profile's own gift list in refreshProfile, and read by buildGiftPage, so it
     * must be assigned before any gift page is built.
     */
    private List<Gift>            gifts;
    private TextView             publicPicCount;
    private TextView             privatePicCount;
    private TextView             videoCount;
    private TextView             giftCount;
    private TextView             contactsText;
    private TextView             publicPicButton;
    private TextView             privatePicButton;
    private TextView             videoButton;

    private PhotoGridAdapter    publicPicAdapter;
    private PhotoGridAdapter    privatePicAdapter;
    private PhotoGridAdapter    videoAdapter;

    /**
     * Last profile read from the activity intent; the click handlers dereference it, so they
     * assume refreshProfile has already found a profile.
     */
    private ProfileResponse      profile;

    private RealHeightGridView   publicPicGrid;
    private RealHeightGridView   privatePicGrid;
    private RealHeightGridView   videoGrid;

    private ViewPager giftPager;
    private SimpleDraweeView     confirmedVideoView;
    private RelativeLayout       contactLayout;
    private LinearLayout         inviteVideoLayout;
    private LinearLayout         hintGiftLayout;
    private TextView             photoCertText;
    private TextView             idCertText;
    private TextView             occupationCertText;
    private TextView             autoCertText;
    private CommonDialog         alertDialog;
    /**
     * Analytics page name passed to both onPageStart and onPageEnd, so the two calls are paired
     * under the same key.
     */
    private String               pageName = "看别人公开资料";
    private String               vipPromptFormat;
    private NotifyingScrollView  scrollView;
    private ImageView            noGiftIcon;
    private ImageView            noPublicPicIcon;
    private ImageView            noPrivatePicIcon;
    private ImageView            noVideoIcon;
    private VipDialog            vipDialog      = null;
    private LinearLayout         myGiftLayout;
    private LinearLayout         occLayout;
    private LinearLayout         autoLayout;
    /**
     * Reused by several onClick branches; each branch builds a new Intent into it before starting
     * the activity.
     */
    private Intent               intent;
    /**
     * Passed with every scroll event so the tab holder can tell which tab produced it.
     */
    private int                  scrollPosition = DEFAULT_POSITION;

    private static final int     DEFAULT_POSITION = 0;
    
    /**
     * Resource URIs used as thumbnail paths of the placeholder entries appended to the grids;
     * click handlers compare thumbpaths to these to detect the placeholder cell.
     */
    private String  lockedPhotoThumb="res://cc.garbelix/2130903255";
    private String  lockedVideoThumb="res://cc.garbelix/2130903257";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void adjustScroll(int newScrollY, int heightOffset) {
        if (scrollView == null) {
            return;
        }
        int result = heightOffset - newScrollY;
        scrollView.scrollTo(0, result);
    }

    private void bindViews(View view) {
        scrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
        // Forwards every scroll change to the tab holder, tagged with this tab's position, so the
        // sliding header can follow.
        scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(ScrollView source, int l, int t, int oldl, int oldt) {
                if (scrollTabHolder != null) {
                    scrollTabHolder.onScroll(source, l, t, oldl, oldt, scrollPosition);
                }
            }
        });

        vipPromptFormat = getString(R.string.vip_prompt);
        publicPics = new ArrayList<Pic>();
        privatePics = new ArrayList<Pic>();
        videos = new ArrayList<Pic>();
        gifts = new ArrayList<Gift>();
        publicPicCount = (TextView) view.findViewById(R.id.tv_public_pic);
        privatePicCount = (TextView) view.findViewById(R.id.tv_private_pic);
        videoCount = (TextView) view.findViewById(R.id.tv_video);
        giftCount = (TextView) view.findViewById(R.id.tv_gift);
        photoCertText = (TextView) view.findViewById(R.id.tv_photo_certification);
        idCertText = (TextView) view.findViewById(R.id.tv_id_certification);
        occupationCertText = (TextView) view.findViewById(R.id.tv_occ_certification);
        autoCertText = (TextView) view.findViewById(R.id.tv_auto_certification);
        contactsText = (TextView) view.findViewById(R.id.tv_contacts);
        noGiftIcon = (ImageView) view.findViewById(R.id.iv_no_gift_received);
        confirmedVideoView = (SimpleDraweeView) view.findViewById(R.id.view_video);
        noPublicPicIcon = (ImageView) view.findViewById(R.id.iv_no_pub_pic);
        noPrivatePicIcon = (ImageView) view.findViewById(R.id.iv_no_pvt_pic);
        noVideoIcon = (ImageView) view.findViewById(R.id.iv_no_video);

        publicPicGrid = (RealHeightGridView) view.findViewById(R.id.gv_public_pic);
        privatePicGrid = (RealHeightGridView) view.findViewById(R.id.gv_private_pic);
        videoGrid = (RealHeightGridView) view.findViewById(R.id.gv_video);

        // A ColorDrawable of 0 is fully transparent, which removes the visible press highlight on
        // grid cells.
        publicPicGrid.setSelector(new ColorDrawable(0));
        privatePicGrid.setSelector(new ColorDrawable(0));
        videoGrid.setSelector(new ColorDrawable(0));

        publicPicAdapter = new PhotoGridAdapter(context2, publicPics);
        publicPicGrid.setAdapter(publicPicAdapter);
        // Placeholder cells ask the host activity for invite 2; any other cell opens the photo
        // viewer. The position indexes the full public photo list, which begins with the same
        // items as the truncated grid list.
        publicPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty thumbpath can't match the placeholder, so it falls through to the
                // viewer just like a normal photo.
                if(!TextUtils.isEmpty(publicPicAdapter.getPics().get(position).getThumbpath())){
                	
                	if(publicPicAdapter.getPics().get(position).getThumbpath().equals(lockedPhotoThumb)){
                		((UserActivity)getActivity()).inviteUser(2);
                	}else{
	                    Intent intent = new Intent(context2, PhotoViewActivity.class);
	                    intent.putExtra("currentPos", position);
	                    intent.putExtra("pics", (Serializable) profile.getPubPhotos());
	                    startActivity(intent);
	                }
                	
                }else{
	                Intent intent = new Intent(context2, PhotoViewActivity.class);
	                intent.putExtra("currentPos", position);
	                intent.putExtra("pics", (Serializable) profile.getPubPhotos());
	                startActivity(intent);
                }

            }
        });

        privatePicAdapter = new PhotoGridAdapter(context2, privatePics);
        // Private thumbnails are drawn blurred by the adapter, unlike the public grid.
        privatePicAdapter.setBlurEnabled(true);
        privatePicGrid.setAdapter(privatePicAdapter);
        privatePicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "essential_photo");
                if(!TextUtils.isEmpty(privatePicAdapter.getPics().get(position).getThumbpath())){
                	if(privatePicAdapter.getPics().get(position).getThumbpath().equals(lockedPhotoThumb)){
                		((UserActivity)getActivity()).inviteUser(2);
                	}else{
		                // Same VIP gate as the empty-thumbpath branch below; both must be changed
		                // together.
		                if (!getDbHelper().isVip()) {
		                    String hint = String.format(vipPromptFormat, getString(R.string.view_pvt_photos));
		                    showVipDialog();
		                } else {
		                    Intent intent = new Intent(context2, PhotoViewActivity.class);
		                    intent.putExtra("currentPos", position);
		                    intent.putExtra("pics", (Serializable) profile.getPvtPhotos());
		                    startActivity(intent);
		                }
                   }
                }else{
                	if (!getDbHelper().isVip()) {
	                    String hint = String.format(vipPromptFormat, getString(R.string.view_pvt_photos));
	                    showVipDialog();
	                } else {
	                    Intent intent = new Intent(context2, PhotoViewActivity.class);
	                    intent.putExtra("currentPos", position);
	                    intent.putExtra("pics", (Serializable) profile.getPvtPhotos());
	                    startActivity(intent);
	                }
                }
            }
        });

        videoAdapter = new PhotoGridAdapter(context2, videos);
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "view_video");

                if(!TextUtils.isEmpty(videoAdapter.getPics().get(position).getThumbpath())){
                	
					if(videoAdapter.getPics().get(position).getThumbpath().equals(lockedVideoThumb)){
						((UserActivity)getActivity()).inviteUser(3);
					}else{
		                // Reads from the fragment's own videos list, which is the list the adapter
		                // was built with.
		                Pic model = videos.get(position);
		                VideoList videoList = new VideoList();
		                videoList.setFid(model.getId());
		                videoList.setCover(model.getThumbpath());
		                videoList.setUnlocked((model.getUnlocked()));
		                videoList.setRatio((model.getRatio()));
		                Intent intent = new Intent(context2, VideoDetailsActivity.class);
		                intent.putExtra("videoList", videoList);
		                startActivity(intent);
	                }
                }else{
                	// Same construction as the branch above, for entries whose thumbpath is empty.
                	Pic model = videos.get(position);
	                VideoList videoList = new VideoList();
	                videoList.setFid(model.getId());
	                videoList.setCover(model.getThumbpath());
	                videoList.setUnlocked((model.getUnlocked()));
	                videoList.setRatio((model.getRatio()));
	                Intent intent = new Intent(context2, VideoDetailsActivity.class);
	                intent.putExtra("videoList", videoList);
	                startActivity(intent);
                }
            }
        });

        // These views all route to onClick below, which dispatches on the view id.
        contactLayout = (RelativeLayout) view.findViewById(R.id.layout_contact);
        contactLayout.setOnClickListener(this);

        inviteVideoLayout = (LinearLayout) view.findViewById(R.id.ll_invite_video);
        inviteVideoLayout.setOnClickListener(this);

        hintGiftLayout = (LinearLayout) view.findViewById(R.id.ll_hint_gift);
        hintGiftLayout.setOnClickListener(this);

        publicPicButton = (TextView) view.findViewById(R.id.tv_btn_public_pic);
        privatePicButton = (TextView) view.findViewById(R.id.tv_btn_private_pic);
        videoButton = (TextView) view.findViewById(R.id.tv_btn_video);
        publicPicButton.setOnClickListener(this);
        privatePicButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);

        occLayout = (LinearLayout) view.findViewById(R.id.layout_occ);
        autoLayout = (LinearLayout) view.findViewById(R.id.layout_auto);
        myGiftLayout = (LinearLayout) view.findViewById(R.id.llayout_my_gift);
        giftPager = (ViewPager) view.findViewById(R.id.giftPager);

    }

    /**
     * Must run after onCreateView, since it uses the views and adapters from bindViews. It does
     * nothing while the fragment is detached. When the intent has no profile extra, it redraws
     * from the profile it already holds.
     */
    public void refreshProfile() {

        if ((UserActivity) getActivity() != null) {
        	
            if (getActivity().getIntent().getExtras().get("profile") != null) {
                profile = (ProfileResponse) getActivity().getIntent().getExtras().get("profile");
            }

            if (profile != null) {

                // Clearing first keeps repeated refreshes from piling up entries, and the
                // placeholder goes after the real items. With 12 public photos, the grid gets
                // photos 0 to 8 and the placeholder at position 9.
                publicPics.clear();
                publicPics.addAll(limitList(profile.getPubPhotos(), 9));
                Pic lockedPhotoModel;
                lockedPhotoModel = new Pic();
                lockedPhotoModel.setThumbpath(lockedPhotoThumb);
                publicPics.add(lockedPhotoModel);

                privatePics.clear();
                privatePics.addAll(limitList(profile.getPvtPhotos(), 9));
                // The same placeholder object ends the private list; click handlers only compare
                // its thumbpath, so sharing it is harmless.
                privatePics.add(lockedPhotoModel);

                videos.clear();
                videos.addAll(limitList(profile.getVideos(), 9));
                Pic lockedVideoModel;
                lockedVideoModel = new Pic();
                lockedVideoModel.setThumbpath(lockedVideoThumb);
                videos.add(lockedVideoModel);

                gifts = profile.getGifts();
                // Pages hold four gifts each, so the page count is the ceiling of sum / 4; 10
                // gifts give 10 / 4 + 1 = 3 pages, and 8 gifts give exactly 2.
                int sum = gifts.size();
                if (gifts.size() > 0) {
                    List<View> list = new ArrayList<>();
                    int sumPage = sum % 4 > 0 ? sum / 4 + 1 : sum / 4; // 计算总页面
                    for(int i=1;i<=sumPage; i++){
                        list.add(buildGiftPage(i));
                    }
                    giftPager.setAdapter(new ExpressionPagerAdapter(list));
                }

                // With no gifts, the empty icon appears only for profiles whose gender is 0, and
                // the pager is hidden in every case.
                if (!gifts.isEmpty()) {
                	noGiftIcon.setVisibility(View.GONE);

                } else {
                	if (profile.getGender() == 0) {
                		noGiftIcon.setVisibility(View.VISIBLE);
                	} else {
                		noGiftIcon.setVisibility(View.GONE);
                	}
                	giftPager.setVisibility(View.GONE);
                }

                // The backing lists were changed in place above, so the grids must be told to
                // redraw.
                publicPicAdapter.notifyDataSetChanged();
                privatePicAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();

                String publicPicHint = getString(R.string.public_photo);
                String privatePicHint = getString(R.string.private_photo);
                String videoHint = getString(R.string.videos);
                String giftHint = getString(R.string.gifts);
                // Counts use the full profile lists, not the nine-item grid lists, so a label can
                // show 12 while the grid holds nine photos and the placeholder.
                publicPicCount.setText(String.format(publicPicHint, profile.getPubPhotos().size()));
                privatePicCount.setText(String.format(privatePicHint, profile.getPvtPhotos().size()));
                videoCount.setText(String.format(videoHint, profile.getVideos().size()));
                giftCount.setText(String.format(giftHint, profile.getGifts().size()));

                // Visibility set here is overwritten by the video-flag check below, which decides
                // the final state of this view.
                if (!TextUtils.isEmpty(profile.getConfirmedPic())) {
                    confirmedVideoView.setImageURI(Uri.parse(profile.getConfirmedPic()));
                    confirmedVideoView.setVisibility(View.VISIBLE);
                }

                // Each section shows its empty icon or its grid, never both.
                if (publicPics.isEmpty()) {
                    noPublicPicIcon.setVisibility(View.VISIBLE);
                    publicPicGrid.setVisibility(View.GONE);
                } else {
                    noPublicPicIcon.setVisibility(View.GONE);
                    publicPicGrid.setVisibility(View.VISIBLE);
                }
                if (privatePics.isEmpty()) {
                    noPrivatePicIcon.setVisibility(View.VISIBLE);
                    privatePicGrid.setVisibility(View.GONE);
                } else {
                    noPrivatePicIcon.setVisibility(View.GONE);
                    privatePicGrid.setVisibility(View.VISIBLE);
                }
                if (videos.isEmpty()) {
                    noVideoIcon.setVisibility(View.VISIBLE);
                    videoGrid.setVisibility(View.GONE);
                } else {
                    noVideoIcon.setVisibility(View.GONE);
                    videoGrid.setVisibility(View.VISIBLE);
                }

                // A zero video flag marks photo certification as missing and shows the
                // invite-video row in place of the confirmed video.
                if (profile.getVideo() == 0) {
                    photoCertText.setText(R.string.uncertified);
                    confirmedVideoView.setVisibility(View.GONE);
                    inviteVideoLayout.setVisibility(View.VISIBLE);
                } else {
                    photoCertText.setText(R.string.certified);
                    confirmedVideoView.setVisibility(View.VISIBLE);
                    inviteVideoLayout.setVisibility(View.GONE);
                }

                if (profile.getIdConfirm() == 0) {
                    idCertText.setText(R.string.uncertified);
                } else {
                    idCertText.setText(R.string.certified);
                }

                if (profile.getOccupationConfirm() == 0) {
                    occupationCertText.setText(R.string.uncertified);
                } else {
                    occupationCertText.setText(R.string.certified);
                }

                // The contact label depends only on the local user's VIP flag, matching the gate
                // in onClick.
                if (!getDbHelper().isVip()) {
                    contactsText.setText(R.string.vip_check);
                } else {
                    contactsText.setText(R.string.check);
                }

                // The gift hint row appears only when the viewed profile has gender 0 and the
                // local user has gender 1.
                if (profile.getGender() == 0 && getDbHelper().getGender() == 1) {
                	hintGiftLayout.setVisibility(View.VISIBLE);
                } else {
                	hintGiftLayout.setVisibility(View.GONE);
                }

                // Profiles with gender 0 show the occupation row; any other gender shows the auto
                // row and hides the gift section.
                if (profile.getGender() == 0) {
                	occLayout.setVisibility(View.VISIBLE);
                	autoLayout.setVisibility(View.GONE);
                } else {
                	autoLayout.setVisibility(View.VISIBLE);
                	occLayout.setVisibility(View.GONE);
                	myGiftLayout.setVisibility(View.GONE);
                }

                if (profile.getAuto() == 0) {
                    autoCertText.setText(R.string.uncertified);
                } else {
                    autoCertText.setText(R.string.certified);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_invite_video:
            ((UserActivity)getActivity()).inviteUser(1);
            break;
        case R.id.tv_btn_public_pic:
            // An empty list returns early with a toast, so the size check below is true whenever
            // it is reached.
            if (profile.getPubPhotos().isEmpty()) {
                ToastUtil.showToast(getActivity(), "没有更多公开照片");
                return;
            }
            if (profile.getPubPhotos().size() > 0) {
                // Type 1 with isMe false opens the full public photo list in read-only form.
                intent = new Intent(context2, MorePhotosActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("isMe", false);
                intent.putExtra("pics", (Serializable) profile.getPubPhotos());
                startActivity(intent);
            } else {
                ToastUtil.showToast(getActivity(), "没有更多公开照片");
            }
            break;
        case R.id.tv_btn_private_pic:
            // Logged before any check, so taps on an empty private list are counted too.
            MobclickAgent.onEvent(getActivity(), "essential_photo");
            if (profile.getPvtPhotos().isEmpty()) {
                ToastUtil.showToast(getActivity(), "没有更多私人照片");
                return;
            }
            if (profile.getPvtPhotos().size() > 0) {

                // Non-VIP users get the VIP dialog instead of the private photo list.
                if (!getDbHelper().isVip()) {
                    String hint = String.format(vipPromptFormat, getString(R.string.view_pvt_photos));
                    showVipDialog();
                } else {
                    intent = new Intent(context2, MorePhotosActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("isMe", false);
                    intent.putExtra("pics", (Serializable) profile.getPvtPhotos());
                    startActivity(intent);
                }
            } else {
                ToastUtil.showToast(getActivity(), "没有更多私人照片");
            }
            break;
        case R.id.tv_btn_video:
            MobclickAgent.onEvent(getActivity(), "view_video");
            if (profile.getVideos().isEmpty()) {
                ToastUtil.showToast(getActivity(), "没有更多视频");
                return;
            }
            if (profile.getVideos().size() > 0) {
                intent = new Intent(context2, MorePhotosActivity.class);
                // Type 2 tells the photo list screen that these entries are videos.
                intent.putExtra("type", 2);
                intent.putExtra("isMe", false);
                intent.putExtra("pics", (Serializable) profile.getVideos());
                startActivity(intent);
            } else {
                ToastUtil.showToast(getActivity(), "没有更多视频");
            }
            break;
        case R.id.ll_hint_gift:
            // Passes the viewed user's identity and gender to the gift list screen.
            intent = new Intent(getActivity(), GiftListActivity.class);
            intent.putExtra("avatar", profile.getAvatar());
            intent.putExtra("nickname", profile.getNickname());
            intent.putExtra("age", profile.getAge());
            intent.putExtra("gender", profile.getGender());
            intent.putExtra("uid", profile.getId());
            startActivity(intent);
            break;
        case R.id.layout_contact:

            // Only a contact marked as filled (value 1) reacts; VIP users see its content in an
            // alert, others the VIP dialog.
            if (profile.getContacts().getFilled() == 1) {

                if (!getDbHelper().isVip()) {
                    String hint = String.format(vipPromptFormat, getString(R.string.view_contacts));
                    showVipDialog();
                } else {
                    showAlert(getString(R.string.contacts), profile.getContacts().getContent());
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds a new VipDialog on each call and keeps it in the field the confirm listener
     * dismisses. Its width is 80 percent of the screen, so a 1080 pixel wide display gives 864.
     * Confirming opens the VIP spec screen and closes the dialog.
     */
    private void showVipDialog() {
        vipDialog = new VipDialog(getActivity());
        Window window = vipDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        params.width = width;
        // The width only takes effect once the changed params are written back to the window.
        vipDialog.getWindow().setAttributes(params);
        window.setWindowAnimations(R.style.AnimTop2);
        vipDialog.show();
        vipDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserVipSpecActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });
    }

    private void showAlert(String title, String content) {

        // The positive button has an empty handler, so the OK press only closes the dialog.
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setMessage(content);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Returns the list unchanged when it has at most size items; otherwise it returns a subList
     * view of the first size items, so 12 items with size 9 yield indices 0 to 8. The raw return
     * type lets the result go straight into addAll on typed lists.
     */
    private List limitList(List<?> photos, int size) {
        return photos.size() > size ? photos.subList(0, size) : photos;
    }

    @Override
    public void onResume() {
        // Page start and end are paired through onResume and onPause so the analytics session
        // matches the time the tab is visible.
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Builds gift page i, counted from 1, as a grid over a slice of the gifts field. With 10
     * gifts, page 3 starts at 8, and its end of 12 is clamped to 10, giving two gifts.
     */
    private View buildGiftPage(int i) {
        View view = View.inflate(getActivity(), R.layout.chat_gift_gridview, null);
        RealHeightGridView gridview = (RealHeightGridView) view.findViewById(R.id.gridview);

        int pageCount = 4; // 每页item数目
        List<Gift> giftList2 = new ArrayList<Gift>();
        int sum = gifts.size();
        int startIndex = pageCount * (i - 1);
        int endIndex = startIndex + pageCount;

        if (endIndex > sum) {
            endIndex = sum;
        }

        // The slice is a subList view of gifts, so it follows that list rather than a copy.
        giftList2 = gifts.subList(startIndex, endIndex); // 获取gridview对应的item需要展示的数据
        gridview.setAdapter(new UserGiftGridAdapter(getActivity(), giftList2));
        // 点击gridview中的item不做任何处理
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return view;
    }
}
