/*
 * Shows one user's profile screen, either the signed-in user's own profile or another user's, as a
 * collapsing header above a tabbed pager of profile fragments. onCreate reads the User from the
 * intent and starts a TASK_LOAD_PROFILE request. onResult runs each numbered task's blocking
 * ApiService call and posts the outcome to messageHandler; its handleResultMessage builds the
 * views on the first successful load, fills them through bindProfile, and reloads after every
 * successful change. The photo, avatar and video flows share the fields uploadMode, mediaType,
 * mediaFile, imagePath and captureFile: a dialog or recorder sets them, onActivityResult routes
 * the camera, crop and editor results, and an upload task reads them. profileChanged records edits
 * so that leaving the screen returns RESULT_OK.
 */
package cc.garbelix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.model.UserProfile;
import cc.garbelix.profile.MyProfileFragment;
import cc.garbelix.profile.PrivateInfoFragment;
import cc.garbelix.profile.ProfilePrivateFragment;
import cc.garbelix.profile.UserDeclareFragment;
import cc.garbelix.profile.UserInfoFragment;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.UserActionDialog;
import cc.garbelix.widgets.CommonDialog;
import cc.garbelix.widgets.slidingtab.ScrollTabHolder;
import cc.garbelix.widgets.slidingtab.SlidingTabLayout;

import com.duanqu.qupai.android.app.QupaiDraftManager;
import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.common.RequestCode;
import com.duanqu.qupaisample.utils.FileUtils;
import com.easemob.applib.activity.ChatActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人信息界面
 */
public class UserActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        MyProfileFragment.ProfileActionListener, ScrollTabHolder {

    /**
     * Task ids go to AppManager.startRequest, come back as taskId in onResult, and are then reused
     * as Message.what for messageHandler, so every id must stay distinct from the others and from
     * the two failure codes below.
     */
    private static final int TASK_LOAD_PROFILE = 1;
    /**
     * TASK_RESERVED_2 and TASK_RESERVED_3 are never started as tasks in this class. onResult sends
     * them as empty messages when a call throws: 3 mostly after a SocketTimeoutException and 2
     * after other exceptions. handleResultMessage answers both with the same network-error toast.
     */
    private static final int TASK_RESERVED_2 = 2;
    private static final int TASK_RESERVED_3 = 3;
    private static final int TASK_UPLOAD_VIDEO = 4;
    private static final int TASK_UPLOAD_AVATAR = 6;
    private static final int TASK_BLACKLIST_ADD = 9;
    private static final int TASK_BLACKLIST_REMOVE = 10;
    private static final int TASK_FOLLOW_TOGGLE = 11;
    private static final int TASK_SET_AVATAR = 12;
    private static final int TASK_INVITE = 13;
    /**
     * Bundle keys under which onSaveInstanceState stores the translations of the header image and
     * the content layout.
     */
    private static final String IMAGE_TRANSLATION_Y_KEY = "image_translation_y";
    private static final String HEADER_TRANSLATION_Y_KEY = "header_translation_y";
    /**
     * These request codes must not match Crop.REQUEST_PICK (9162), Crop.REQUEST_CROP (6709) or
     * RequestCode.RECORDE_SHOW, because onActivityResult tells them apart only by value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 52;
    /**
     * onActivityResult treats this result as a recording that carries videoPath and imagePath
     * extras, and uploads the pair as mediaType 1.
     */
    private static final int REQUEST_VIDEO_RECORD = 5;
    /**
     * Shared by every profile-editing screen started from here, including the VCamActivity step. A
     * RESULT_OK marks the profile as changed and reloads it.
     */
    private static final int REQUEST_EDIT_PROFILE = 7;
    /**
     * The result for this code is an editor output. It is copied to the Contant paths and then
     * passed on to VCamActivity instead of being uploaded directly.
     */
    private static final int REQUEST_VCAM = 8;

    /**
     * 用于关联背景图像的组件
     */
    private SimpleDraweeView avatarView;
    private Button backButton;
    private LinearLayout bottomLayout;
    private FrameLayout topImageLayout;
    private TextView nicknameText;
    private ImageView genderIcon;
    private TextView ageText;
    private TextView distanceText;
    private View bgView;
    private LinearLayout contentLayout;
    private RelativeLayout topLayout;
    /**
     * 更多事件激活按钮
     */
    private ImageButton menuButton;
    // 聊天/加好友
    private RelativeLayout chatLayout;
    private ImageView chatIcon;
    /**
     * 屏蔽用户按钮
     */
    private Button blacklistButton;
    /**
     * 举报按钮
     */
    private Button reportButton;
    private ImageView followIcon;
    private TextView followText;
    // 发送礼物
    private RelativeLayout giftLayout;
    private ImageView giftIcon;
    private LinearLayout followLayout;
    private LinearLayout sendGiftLayout;
    private LinearLayout chatButtonLayout;
    private RelativeLayout noAvatarLayout;
    private ViewPager viewPager;
    private UserActivity.TabPagerAdapter pagerAdapter;
    private SlidingTabLayout slidingTabs;
    private SwipeRefreshLayout refreshLayout;
    private List<Fragment> fragments;
    private List<String> titles;
    private int tabCount;
    private int currentPage;
    private RelativeLayout certificationLayout;
    private LinearLayout identifyingLayout;
    private RelativeLayout vipLayout;
    private ImageView authIcon;
    private TextView typeText;
    private RelativeLayout matchingLayout;
    private Button matchingButton;
    private UserInfoFragment otherBasicFragment;
    private PrivateInfoFragment otherPrivateFragment;
    private UserDeclareFragment otherRatingFragment;
    private MyProfileFragment basicFragment;
    private ProfilePrivateFragment privateFragment;
    /**
     * Height of the list header, added to the scroll offset by getListScrollOffset once the first
     * list row has scrolled off.
     */
    private int userHeaderHeight;
    /**
     * Lower bound for the header translation, computed in initData as tab height minus minimum
     * header height. updateHeaderOffset never moves the header higher than this.
     */
    private int maxScrollOffset;
    private int matchScore;
    private int minHeaderHeight;

    private User user;
    private ProfileResponse profile;

    /**
     * Reused for each navigation that onClick starts; only the latest intent is kept.
     */
    private Intent navIntent;

    private ScaleAnimation scaleAnimation;

    /**
     * Set by inviteUser just before TASK_INVITE starts, and read by that task in onResult.
     */
    private int inviteTargetId;
    /**
     * 用户更多选项弹窗
     */
    private PopupWindow menuPopup;
    private View menuView;

    /**
     * Decided once in initData. It selects the tab set, the bottom bar, and whether the avatar can
     * be tapped.
     */
    private boolean isSelf;
    /**
     * Stays true until the first profile response with result 1. While it is true, the views do
     * not exist yet, so handleResultMessage builds them and leaves refreshLayout alone.
     */
    private boolean firstLoad = true;
    private UserInfoDao contactDb;
    /**
     * Reused output buffer for getLocationOnScreen when the menu popup is placed.
     */
    private int[] location = new int[2];
    /**
     * Decides what handleCropResult uploads. 1 means avatar (set by showAvatarMenu) and 2 means a
     * profile photo (set by onAddPhotoClicked). Any other value, including the initial 0, uploads
     * nothing.
     */
    private int uploadMode;
    /**
     * Camera output target. It survives activity recreation through onSaveInstanceState, so the
     * REQUEST_IMAGE_CAPTURE result can still be cropped.
     */
    private File captureFile;
    /**
     * The file the next upload task sends. startCrop and handleCropResult replace it with the crop
     * output, and the video branches point it at the recorded video.
     */
    private File mediaFile;
    private String imagePath;
    /**
     * Media type sent with TASK_UPLOAD_VIDEO: 1 for recorded video, or whatever targetType
     * onAddPhotoClicked received for photos.
     */
    private int mediaType;
    /**
     * Both dialogs are built on first use and then reused, so their item lists are fixed after
     * creation.
     */
    private AlertDialog photoDialog;
    private AlertDialog avatarMenuDialog;
    /**
     * Set by edits, avatar actions and editor results. Back, either by button or by key, then
     * returns RESULT_OK so the caller knows something changed.
     */
    private boolean profileChanged;
    /**
     * Tab index from the "mPosition" extra, default 0. It sets both the pager's first page and the
     * highlighted tab.
     */
    private int initialPosition;
    /**
     * Set only after an editor video starts uploading, so the success toast appears for that path
     * and is then cleared.
     */
    private boolean videoUploading;
    private String outputVideoPath;
    /**
     * One instance is reused across recordings; onAddVideoClicked overwrites its session, output
     * paths and thumbnail size each time.
     */
    private final EditorCreateInfo editorInfo = new EditorCreateInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // showCompleteProfileTip sends 1 here, so the viewer's own profile opens on its second
        // tab.
        initialPosition = getIntent().getIntExtra("mPosition", 0);
        // Must run before anything reads user or isSelf, including the first load request just
        // below.
        initData();
        if (savedInstanceState != null && topImageLayout != null) {
            topImageLayout.setTranslationY(savedInstanceState.getFloat(IMAGE_TRANSLATION_Y_KEY));
            contentLayout.setTranslationY(savedInstanceState.getFloat(HEADER_TRANSLATION_Y_KEY));
        }
        // Restores the camera target saved in onSaveInstanceState. Without it, a capture result
        // arriving after recreation would crop from a null file.
        if (savedInstanceState != null && savedInstanceState.getString("captureFile") != null) {
            captureFile = new File(savedInstanceState.getString("captureFile"));
        }
        // First load of the profile. The views are created only when this load succeeds, in
        // handleResultMessage.
        AppManager.startRequest(this, this, TASK_LOAD_PROFILE, "", null);
        // 统计
        MobclickAgent.onEvent(this, "userInfo");

        // The back button is wired here, not in initViews, so it works even while the profile has
        // not loaded or the load failed.
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
    }

    private void initData() {
        // Example: if the tab height is 48 px and the minimum header height is 120 px,
        // maxScrollOffset is -72. The header can then move up by at most 72 px.
        int imageTranslation = getResources().getDimensionPixelSize(R.dimen.user_tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        userHeaderHeight = getResources().getDimensionPixelSize(R.dimen.user_header_height);
        maxScrollOffset = imageTranslation - minHeaderHeight;
        contactDb = UserInfoDao.getInstance(this);
        user = (User) getIntent().getSerializableExtra("user");
        // The launching intent must carry a User under "user". A match with the stored user id
        // means the viewer is looking at their own profile.
        isSelf = user.getUid().equals(getDbHelper().getUserId());
    }

    /**
     * Looks up and wires the header, bottom bar, menu popup and pager. handleResultMessage calls
     * it only on the first successful load, so all these fields are null before that.
     */
    private void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_user);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        topImageLayout = (FrameLayout) findViewById(R.id.layout_top_image);
        nicknameText = (TextView) findViewById(R.id.tv_title);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        ageText = (TextView) findViewById(R.id.tv_age);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        bgView = findViewById(R.id.view_bg);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        menuButton = (ImageButton) findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);

        chatLayout = (RelativeLayout) findViewById(R.id.fl_chat);
        chatIcon = (ImageView) findViewById(R.id.iv_chat);

        followIcon = (ImageView) findViewById(R.id.btn_follow);
        followText = (TextView) findViewById(R.id.tv_follow);

        giftLayout = (RelativeLayout) findViewById(R.id.fl_send_gift);
        giftIcon = (ImageView) findViewById(R.id.btn_send_gift);

        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followLayout.setOnClickListener(this);

        sendGiftLayout = (LinearLayout) findViewById(R.id.ll_send_gift);
        sendGiftLayout.setOnClickListener(this);

        chatButtonLayout = (LinearLayout) findViewById(R.id.ll_chat);
        chatButtonLayout.setOnClickListener(this);

        noAvatarLayout = (RelativeLayout) findViewById(R.id.rl_no_avatar);

        menuView = LayoutInflater.from(context).inflate(R.layout.layout_popup_user_menu, null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setOutsideTouchable(true);
        // A zero alpha makes the popup background fully transparent. Together with
        // outside-touchable, it lets a tap outside the menu close it.
        ColorDrawable cd = new ColorDrawable(0x000000);
        menuPopup.setBackgroundDrawable(cd);
        blacklistButton = (Button) menuView.findViewById(R.id.btn_blacklist);
        blacklistButton.setOnClickListener(this);
        reportButton = (Button) menuView.findViewById(R.id.btn_report);
        reportButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        fragments = new ArrayList<Fragment>();
        titles = new ArrayList<String>();
        // Own profile: two editable tabs. The fragment callbacks start the editor activities, and
        // their results come back through REQUEST_EDIT_PROFILE.
        if (isSelf) {
            tabCount = 2;

            titles.add("个人资料");
            titles.add("私密资料");

            // This launcher serves both the contact edit in basicFragment and the text edits in
            // privateFragment. The literal 7 equals REQUEST_EDIT_PROFILE, so its results take the
            // same reload branch.
            ProfilePrivateFragment.EditCallback editLauncher = new ProfilePrivateFragment.EditCallback() {
                @Override
                public void onResult(Intent intent) {
                    intent.setClass(UserActivity.this, UpdateTextActivity.class);
                    startActivityForResult(intent, 7);
                }
            };
            ProfilePrivateFragment.OccupationCallback occupationLauncher = new ProfilePrivateFragment.OccupationCallback() {
                @Override
                public void onResult(Intent intent) {
                    intent.setClass(UserActivity.this, OccPicker2Activity.class);
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                }
            };
            ProfilePrivateFragment.HobbyCallback hobbyLauncher = new ProfilePrivateFragment.HobbyCallback() {
                @Override
                public void onResult(Intent intent) {
                    intent.setClass(UserActivity.this, WantLearnActivity.class);
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                }
            };
            ProfilePrivateFragment.PartsCallback partsLauncher = new ProfilePrivateFragment.PartsCallback() {
                @Override
                public void onResult(Intent intent) {
                    intent.setClass(UserActivity.this, SetBestPartsActivity.class);
                    startActivityForResult(intent, REQUEST_EDIT_PROFILE);
                }
            };
            basicFragment = new MyProfileFragment();
            basicFragment.setContactListener(editLauncher);
            privateFragment = new ProfilePrivateFragment();
            privateFragment.setEditLauncher(editLauncher);
            privateFragment.setOccupationLauncher(occupationLauncher);
            privateFragment.setHobbyLauncher(hobbyLauncher);
            privateFragment.setPartsLauncher(partsLauncher);
            // The activity itself receives photo, video and delete actions from basicFragment
            // through ProfileActionListener.
            basicFragment.setActionListener(this);
            fragments.add(basicFragment);
            fragments.add(privateFragment);
        } else {
            // Another user's profile gets three read-only tabs, including the ratings tab.
            tabCount = 3;
            titles.add("个人资料");
            titles.add("私密资料");
            titles.add("TA的表态");

            otherBasicFragment = new UserInfoFragment();
            otherPrivateFragment = new PrivateInfoFragment();
            otherRatingFragment = new UserDeclareFragment();

            fragments.add(otherBasicFragment);
            fragments.add(otherPrivateFragment);
            fragments.add(otherRatingFragment);
        }
        // An offscreen limit equal to tabCount keeps every page alive. onPageSelected acts only
        // when the page cache holds all tabCount pages.
        pagerAdapter = new UserActivity.TabPagerAdapter(getSupportFragmentManager(), tabCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(tabCount);
        viewPager.setCurrentItem(initialPosition);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setOnPageChangeListener(createPageChangeListener());
        slidingTabs.setTextColors(initialPosition);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1,
                R.color.refresh_progress_2);

        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();

        authIcon = (ImageView) findViewById(R.id.iv_image_authentication);
        typeText = (TextView) findViewById(R.id.tv_type);
        vipLayout = (RelativeLayout) findViewById(R.id.rl_vip);
        identifyingLayout = (LinearLayout) findViewById(R.id.ll_identifying);
        // These badges start hidden; bindProfile decides their visibility from the response.
        identifyingLayout.setVisibility(View.GONE);
        matchingLayout = (RelativeLayout) findViewById(R.id.rl_matching);
        matchingLayout.setVisibility(View.GONE);
        certificationLayout = (RelativeLayout) findViewById(R.id.rl_certification);
        certificationLayout.setVisibility(View.GONE);
        matchingButton = (Button) findViewById(R.id.tv_matching);
    }

    @Override
    public void adjustScroll(int scrollY, int height) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
                               int pagePosition) {
    }

    @Override
    public void onScroll(ScrollView scrollView, int x, int y, int oldX, int oldY, int pagePosition) {
        // Only the visible tab's scroll moves the shared header, so scrolling of pages kept
        // offscreen is ignored.
        if (viewPager.getCurrentItem() == pagePosition) {
            updateHeaderOffset(scrollView.getScrollY());
        }
    }

    @Override
    public void onScroll(RecyclerView view, int dx, int dy) {
    }

    /**
     * Example with maxScrollOffset -72: scrolledY 30 gives max(-30, -72) = -30, and scrolledY 100
     * gives -72. Any negative offset turns pull-to-refresh off, so a refresh can only start with
     * the header fully down.
     */
    private void updateHeaderOffset(int scrolledY) {
        float translationY = Math.max(-scrolledY, maxScrollOffset);
        if (translationY < 0) {
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
        contentLayout.setTranslationY(translationY);
        // Parallax: the image moves a third as far in the opposite direction. A content offset of
        // -30 moves the image down by 10.
        topImageLayout.setTranslationY(-translationY / 3f);
    }

    /**
     * Converts list scroll into pixels. Example: first visible position 2, child top -20, row
     * height 100 and header height 300 give 300 + 20 + 2 * 100 = 520. The header height is added
     * once the first row has scrolled off.
     */
    private int getListScrollOffset(AbsListView absListView) {
        int scrolledY = 0;
        View child = absListView.getChildAt(0);
        if (child != null) {
            int firstVisiblePosition = absListView.getFirstVisiblePosition();
            int top = child.getTop();
            if (firstVisiblePosition >= 1) {
                scrolledY = userHeaderHeight;
            }
            scrolledY += -top + firstVisiblePosition * child.getHeight();
        }
        return scrolledY;
    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the left one of the two visible pages. If it is left
                // of the current item, the user is heading toward it; otherwise the page being
                // revealed is position + 1.
                int current = viewPager.getCurrentItem();
                if (positionOffsetPixels > 0) {
                    SparseArrayCompat<ScrollTabHolder> map = pagerAdapter.getPageCache();
                    ScrollTabHolder currentHolder;
                    if (position < current) {
                        currentHolder = map.get(position);
                    } else {
                        currentHolder = map.get(position + 1);
                    }
                    // Tells the incoming page how much header is showing: height plus translation.
                    // For example, a height of 600 at translation -200 gives 400, so its scroll
                    // can line up with the header.
                    currentHolder.adjustScroll((int) (contentLayout.getHeight() + contentLayout
                            .getTranslationY()), contentLayout.getHeight());
                }
            }

            @Override
            public void onPageSelected(int position) {
                SparseArrayCompat<ScrollTabHolder> map = pagerAdapter.getPageCache();
                // Acts only once every page has been instantiated into the cache, so the lookup
                // below finds the selected holder.
                if (map != null && map.size() == tabCount) {
                    ScrollTabHolder currentHolder = map.get(position);
                    currentHolder.adjustScroll((int) (contentLayout.getHeight() + contentLayout
                            .getTranslationY()), contentLayout.getHeight());
                    Logger.debug("position===" + position);
                    // Opening the second tab while the loaded profile reports getCompleted() == 0
                    // shows the prompt to complete one's own profile. This check is the same
                    // whether or not the profile is the viewer's own.
                    if (position == 1) {
                        Logger.debug("response.getCompleted()===" + profile.getCompleted());
                        if (profile.getCompleted() == 0) {
                            showCompleteProfileTip("为了公平起见，查看TA人资料您需要\n完善自己个人资料，提高交友真诚度！");
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stores the pager scroll state (idle, dragging or settling), not a page index.
                currentPage = state;
            }
        };
    }

    /**
     * Fills the header, badges and bottom bar from a loaded profile and then tells the tab
     * fragments to refresh. It is called on every successful load, so every branch sets visibility
     * both ways instead of relying on earlier state.
     */
    private void bindProfile(ProfileResponse response) {
        if (isSelf) {
            // A height of 1 px collapses the chat/follow/gift bar on the viewer's own profile. The
            // avatar becomes tappable for the avatar menu, and the more-menu is hidden.
            bottomLayout.getLayoutParams().height = 1;
            bottomLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            findViewById(R.id.rlayout_content).invalidate();
            avatarView.setOnClickListener(this);
            menuButton.setVisibility(View.GONE);
        } else {
            // A viewer without an avatar gets a non-cancelable prompt whose only button leads to
            // their own profile.
            if (!response.isHasAvatar()) {
                showUploadTip("你还没上传头像，不能访问其他用户\r\n请上传头像！");
            }
            // Chat status 0 or 5 collapses the bottom bar to 1 px. Status 3 or any other value
            // shows it with the chat entry visible.
            int chatStatus = response.getChatStatus();
            if (chatStatus == 0) {
                bottomLayout.getLayoutParams().height = 1;
                bottomLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.rlayout_content).invalidate();
            } else if (chatStatus == 5) {
                bottomLayout.getLayoutParams().height = 1;
                bottomLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.rlayout_content).invalidate();
            } else if (chatStatus == 3) {
                bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.rlayout_content).invalidate();
                chatLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                findViewById(R.id.rlayout_content).invalidate();
                chatLayout.setVisibility(View.VISIBLE);
            }
            // Chat status 4 switches the menu entry to removing from the blacklist. onClick uses
            // the same test to choose TASK_BLACKLIST_REMOVE or TASK_BLACKLIST_ADD.
            if (response.getChatStatus() == 4) {
                blacklistButton.setText(R.string.remove_from_blacklist);
            } else {
                blacklistButton.setText(R.string.add_to_blacklist);
            }
            // Follow type 1 or 3 shows the followed state. onClick then sends action 2; any other
            // type sends action 1.
            if (response.getFollowType() == 3 || response.getFollowType() == 1) {
                followIcon.setImageResource(R.mipmap.iv_follow_sel);
                followText.setText("已关注");
                if (response.getFollowType() == 3) {
                }
            } else {
                followIcon.setImageResource(R.drawable.follow_btn_selector);
                followText.setText("关注");
                if (response.getFollowType() == 2) {
                }
            }
            // The gift entry appears only when the viewed profile has gender 0, which shows the
            // female icon, and the viewer's stored gender is 1. showUserActionDialog uses the same
            // rule.
            if (response.getGender() == 0 && getDbHelper().getGender() == 1) {
                giftLayout.setVisibility(View.VISIBLE);
            } else {
                giftLayout.setVisibility(View.GONE);
            }

            // A new PulseThread is started on every load of another user's profile. It pulses the
            // match percentage three times.
            matchScore = response.getMatch();
            matchingLayout.setVisibility(View.VISIBLE);
            matchingButton.setText(response.getMatch() + "%");
            new UserActivity.PulseThread().start();
            noAvatarLayout.setVisibility(View.GONE);
        }
        // The distance passed in with the User is shown first; a non-zero distance from the
        // response then replaces it.
        distanceText.setText(distanceFormat.format(user.getDistance()) + "km");
        if (response.getDistance() != 0) {
            distanceText.setText(distanceFormat.format(response.getDistance()) + "km");
        }
        // Only the viewer's own profile shows the no-avatar placeholder when the avatar URL is
        // empty.
        if (!TextUtils.isEmpty(response.getAvatar())) {
            noAvatarLayout.setVisibility(View.GONE);
            avatarView.setImageURI(Uri.parse(response.getAvatar()));
        } else {
            if (isSelf) {
                noAvatarLayout.setVisibility(View.VISIBLE);
            } else {
                noAvatarLayout.setVisibility(View.GONE);
            }
        }
        nicknameText.setText(response.getNickname());
        genderIcon.setImageResource(response.getGender() == 0 ? R.mipmap.iv_female : R.mipmap.iv_male);
        ageText.setText(String.valueOf(response.getAge()));
        // The localised location fields are chosen by language; formatLocation then orders them.
        if (isChinese()) {
            formatLocation(response.getCountry(), response.getProvince(), response.getCity());
        } else {
            formatLocation(response.getCountryEn(), response.getProvinceEn(), response.getCityEn());
        }
        identifyingLayout.setVisibility(View.VISIBLE);
        if (response.getVideo() == 1) {
            certificationLayout.setVisibility(View.VISIBLE);
        } else {
            certificationLayout.setVisibility(View.GONE);
        }
        if (response.isVip()) {
            vipLayout.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
        }

        // Stores the response on the activity intent before the fragment refresh calls below run.
        getIntent().putExtra("profile", response);
        if (isSelf) {
            if (basicFragment != null) {
                basicFragment.bindProfile();
            }
        } else {
            if (otherBasicFragment != null) {
                otherBasicFragment.refreshProfile();
            }
        }
        // Only one of the two private fragments exists for a given screen, so each call is guarded
        // by its own null check.
        if (otherPrivateFragment != null) {
            otherPrivateFragment.loadProfile();
        }
        if (privateFragment != null) {
            privateFragment.fillProfile();
        }
    }

    @Override
    public void onRefresh() {
        // Used by pull-to-refresh and after each successful change. It re-runs the profile load,
        // whose handler also stops the spinner.
        AppManager.startRequest(this, this, UserActivity.TASK_LOAD_PROFILE, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the application's current activity each time it returns to the
        // foreground.
        AppContext.getInstance().setCurrentActivity(this);
        MobclickAgent.onEvent(this, "userInfo");
    }

    @Override
    public void onResult(int taskId, Object resultParam) {
        // Runs each task's blocking ApiService call and never touches views. Every outcome goes
        // through messageHandler as a Message with what set to the task id, or as an empty failure
        // message.
        switch (taskId) {
            case TASK_LOAD_PROFILE: // 加载用户信息
                try {
                    // Location is sent only when both stored coordinates are non-empty; otherwise
                    // both stay null. A value that fails parseDouble lands in the generic catch
                    // and is reported as TASK_RESERVED_2.
                    String latString = PrefsHelper.getInstance(context).getString("key_lat");
                    String lngString = PrefsHelper.getInstance(context).getString("key_lng");
                    Double lat = null;
                    Double lng = null;
                    if (!TextUtils.isEmpty(latString) && !TextUtils.isEmpty(lngString)) {
                        lat = Double.parseDouble(latString);
                        lng = Double.parseDouble(lngString);
                    }
                    ProfileResponse response = ApiService.getUserProfile(user.getUid(), lat, lng);
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_LOAD_PROFILE, response));
                } catch (SocketTimeoutException e1) {
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(TASK_RESERVED_2);
                }
                break;
            case TASK_UPLOAD_VIDEO: // 上传视频
                try {
                    // Reads imagePath, mediaFile and mediaType, so the caller must set all three
                    // before starting this task.
                    CommonResponse response = ApiService.uploadMedia(imagePath, mediaFile.getAbsolutePath(), mediaType);
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_UPLOAD_VIDEO, response));
                } catch (SocketTimeoutException e1) {
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(TASK_RESERVED_2);
                }
                break;
            case TASK_UPLOAD_AVATAR: // 上传头像
                try {
                    // The cropped file's absolute path is passed to updateUserInfo through
                    // setUserId.
                    UserProfile profile = new UserProfile();
                    profile.setUserId(mediaFile.getAbsolutePath());
                    CommonResponse response = ApiService.updateUserInfo(profile);
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_UPLOAD_AVATAR, response));
                } catch (SocketTimeoutException e1) {
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(TASK_RESERVED_2);
                }
                break;
            case TASK_BLACKLIST_ADD:
                try {
                    // Both blacklist tasks report any exception, timeout or not, as
                    // TASK_RESERVED_3.
                    CommonResponse response = ApiService.addBlackList(user.getUid());
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_BLACKLIST_ADD, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                }
                break;
            case TASK_BLACKLIST_REMOVE:
                try {
                    CommonResponse response = ApiService.delBlackList(user.getUid());
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_BLACKLIST_REMOVE, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                }
                break;
            case TASK_FOLLOW_TOGGLE:
                try {
                    // resultParam is the Integer action from onClick's follow branch: 2 when
                    // already following, 1 otherwise.
                    int action = (Integer) resultParam;
                    CommonResponse response = ApiService.follow(action, user.getUid());
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_FOLLOW_TOGGLE, response));
                } catch (SocketTimeoutException e) {
                    Logger.debug(e.getMessage());
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                    messageHandler.sendEmptyMessage(TASK_RESERVED_2);
                }
                break;
            case TASK_SET_AVATAR:
                try {
                    // resultParam is a file id: an id from onPhotoDelete or the avatar id from the
                    // avatar menu. It is converted to its string form.
                    CommonResponse response = ApiService.delUserFile(String.valueOf(resultParam));
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_SET_AVATAR, response));
                } catch (SocketTimeoutException e) {
                    Logger.debug(e.getMessage());
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                    messageHandler.sendEmptyMessage(TASK_RESERVED_2);
                }
                break;
            case TASK_INVITE:
                try {
                    // The viewed user's uid is parsed as an int and paired with inviteTargetId. A
                    // non-timeout exception is only logged, so no message and no toast follow.
                    CommonResponse response = ApiService.askFor(Integer.valueOf(user.getUid()), inviteTargetId);
                    messageHandler.sendMessage(Message.obtain(messageHandler, TASK_INVITE, response));
                } catch (SocketTimeoutException e) {
                    Logger.debug(e.getMessage());
                    messageHandler.sendEmptyMessage(TASK_RESERVED_3);
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Tells results apart only by request code; most branches also require RESULT_OK. The crop
        // result is handled whatever its code, so handleCropResult can show crop errors.
        Log.d("onActivityResult", "requestCode" + requestCode + "data" + result);
        // 9162: 从相册选图返回；6709: 剪切图片返回
        if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // A gallery pick goes straight to cropping; its URI comes from the result data.
            startCrop(result.getData());
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The camera returns no data of its own; the photo is in captureFile, which was chosen
            // before launch or restored after recreation.
            startCrop(Uri.fromFile(captureFile));
        } else if (requestCode == com.soundcloud.android.crop.Crop.REQUEST_CROP) {
            handleCropResult(resultCode, result);
            // 录制视频的回调处理
        } else if (requestCode == REQUEST_VIDEO_RECORD && resultCode == RESULT_OK) {
            Logger.wtf(result.getStringExtra("videoPath") + "============");
            Logger.wtf(result.getStringExtra("imagePath") + "============");
            // The recorder returns both paths as extras; the video becomes mediaFile and its
            // thumbnail becomes imagePath.
            imagePath = result.getStringExtra("imagePath");
            mediaFile = new File(result.getStringExtra("videoPath"));
            mediaType = 1;
            AppManager.startRequest(UserActivity.this, UserActivity.this, TASK_UPLOAD_VIDEO, "", null);
        } else if (requestCode == RequestCode.RECORDE_SHOW && resultCode == RESULT_OK) {
            // The editor output is copied to the fixed Contant video and thumbnail paths before
            // uploading, so the upload reads those copies. Only the first thumbnail is used.
            EditorResult editorResult = new EditorResult(result);
            String videoPath = editorResult.getPath();
            String[] imagePaths = editorResult.getThumbnail();
            try {
                FileUtil.copyFile(new File(videoPath), new File(Contant.VIDEOPATH), false);
                FileUtil.copyFile(new File(imagePaths[0]), new File(Contant.THUMBPATH), false);
                imagePath = Contant.THUMBPATH;
                mediaFile = new File(Contant.VIDEOPATH);
                mediaType = 1;

                AppManager.startRequest(UserActivity.this, UserActivity.this, TASK_UPLOAD_VIDEO, "", null);
                // Set after the request is started, so the success toast in handleResultMessage
                // announces this background upload.
                videoUploading = true;
                ToastUtil.showToast(this, "视频正在后台上传");
            } catch (IOException e) {
                Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // The editor draft is deleted whether or not the copy succeeded.
            new QupaiDraftManager().deleteDraft(result);
        } else if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
            // Any successful edit screen marks the profile as changed and reloads it, so the tabs
            // show the new values.
            profileChanged = true;
            onRefresh();
        } else if (requestCode == REQUEST_VCAM && resultCode == RESULT_OK) {
            EditorResult editorResult = new EditorResult(result);
            String videoPath = editorResult.getPath();
            String[] imagePaths = editorResult.getThumbnail();
            try {
                String targetVideoPath = Contant.VIDEOPATH;
                String targetThumbPath = Contant.THUMBPATH;
                FileUtil.copyFile(new File(videoPath), new File(targetVideoPath), false);
                FileUtil.copyFile(new File(imagePaths[0]), new File(targetThumbPath), false);
                // After copying, the video goes to VCamActivity with source 1, and its result
                // returns through REQUEST_EDIT_PROFILE.
                Intent intent = new Intent(UserActivity.this, VCamActivity.class);
                intent.putExtra("vFilePath", targetVideoPath);
                intent.putExtra("source", 1);
                startActivityForResult(intent, REQUEST_EDIT_PROFILE);
            } catch (IOException e) {
                Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            new QupaiDraftManager().deleteDraft(result);
        }
    }

    @Override
    public void onAddPhotoClicked(int targetType) {
        // Sets the upload as a profile photo of the given type. The crop result will start
        // TASK_UPLOAD_VIDEO with this mediaType.
        mediaType = targetType;
        uploadMode = 2;
        showPhotoDialog();
    }

    @Override
    public void onPhotoDelete(int imageId) {
        // Deletes the photo with this id through TASK_SET_AVATAR; a successful response reloads
        // the profile.
        AppManager.startRequest(this, this, TASK_SET_AVATAR, "", imageId);
    }

    @Override
    public void onAddVideoClicked() {
        // Builds the recorder's export settings from Contant defaults, then a session that caps
        // duration and sets a 480 by 480 video size.
        MovieExportOptions mMovieExportOptions = new  MovieExportOptions.Builder()
                .setVideoProfile("high")
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
                .setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
                .setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
                .setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
                .configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY,
                        Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
                .build();



        VideoSessionCreateInfo create = new VideoSessionCreateInfo.Builder()
                .setOutputDurationLimit(Contant.DEFAULT_DURATION_MAX_LIMIT)
                .setOutputDurationMin(Contant.DEFAULT_DURATION_LIMIT_MIN)
                .setMovieExportOptions(mMovieExportOptions)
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
        //set Shoot
        editorInfo.setSessionCreateInfo(create);
        editorInfo.setNextIntent(null);
        editorInfo.setOutputThumbnailSize(480, 480);
        //set output
        outputVideoPath = FileUtils.newOutgoingFilePath();
        editorInfo.setOutputVideoPath(outputVideoPath);
        editorInfo.setOutputThumbnailPath((outputVideoPath + ".png"));

        QupaiServiceImpl mQupaiService = new QupaiServiceImpl.Builder()
                .setEditorCreateInfo(editorInfo)
                .build();
        mQupaiService.showRecordPage(this, RequestCode.RECORDE_SHOW);
    }

    /**
     * 剪切图片
     */
    private void startCrop(Uri source) {
        // The crop output goes into the app cache directory with a timestamped name, and mediaFile
        // points at it before the crop starts.
        mediaFile = new File(getCacheDir(), "cropped" + newImageFileName(".jpg"));
        // The aspect ratio 800:960 is 5:6, and the output is capped at 800 by 960 pixels.
        com.soundcloud.android.crop.Crop.of(source, Uri.fromFile(mediaFile)).withAspect(800, 960)
                .withMaxSize(800, 960).start(this);
    }

    /**
     * 处理剪切图片的结果
     */
    private void handleCropResult(int resultCode, Intent result) {
        // On success, mediaFile is re-read from the crop output URI, and uploadMode picks the
        // task. Cancellation does nothing; only RESULT_ERROR shows the crop error message.
        if (resultCode == RESULT_OK) {
            Logger.wtf(AppUtils.getPathFromUri(this, com.soundcloud.android.crop.Crop.getOutput(result)));
            mediaFile = new File(AppUtils.getPathFromUri(this, com.soundcloud.android.crop.Crop.getOutput(result)));
            // uploadMode 1 uploads an avatar and 2 uploads a profile photo through
            // TASK_UPLOAD_VIDEO. Other values start nothing.
            switch (uploadMode) {
                case 1:
                    AppManager.startRequest(UserActivity.this, UserActivity.this, TASK_UPLOAD_AVATAR, "", null);
                    break;
                case 2:
                    AppManager.startRequest(UserActivity.this, UserActivity.this, TASK_UPLOAD_VIDEO, "", null);
                    break;
            }

        } else if (resultCode == com.soundcloud.android.crop.Crop.RESULT_ERROR) {
            Toast.makeText(this, com.soundcloud.android.crop.Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示选择图片窗口
     */
    public void showPhotoDialog() {
        // Built once on first use and then reused. Item 0 opens the camera and any other item
        // opens the gallery picker.
        if (photoDialog == null) {
            photoDialog = new AlertDialog.Builder(this).setItems(new String[]{StringRes.camera, StringRes.album},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes into a timestamped file at the root of
                                // external storage; onSaveInstanceState keeps this path.
                                captureFile = new File(Environment.getExternalStorageDirectory(),
                                        newImageFileName(".jpg"));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                            } else {
                                // The gallery result comes back under Crop.REQUEST_PICK and is
                                // then cropped.
                                com.soundcloud.android.crop.Crop.pickImage(UserActivity.this);
                            }
                        }
                    }).create();
        }
        // Skips show when the dialog is already on screen, so repeated taps do not stack it.
        if (!photoDialog.isShowing()) {
            photoDialog.show();
        }
    }

    private void showAvatarMenu() {
        // Built once. Its three items are camera, album and delete, and the first two set
        // uploadMode 1 so the crop result uploads an avatar.
        if (avatarMenuDialog == null) {
            avatarMenuDialog = new AlertDialog.Builder(this).setItems(new String[]{StringRes.camera, StringRes.album,
                            StringRes.delete}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Marks the profile as changed for any item, including a delete that
                            // is then skipped.
                            profileChanged = true;
                            switch (item) {
                                case 0:
                                    uploadMode = 1;
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    captureFile = new File(Environment.getExternalStorageDirectory(),
                                            newImageFileName(".jpg"));
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                                    startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                                    break;
                                case 1:
                                    uploadMode = 1;
                                    com.soundcloud.android.crop.Crop.pickImage(UserActivity.this);
                                    break;
                                case 2:
                                    // Delete only runs when the loaded profile has a positive
                                    // avatar id; otherwise the item does nothing.
                                    if (profile.getAvatarId() > 0) {
                                        AppManager.startRequest(UserActivity.this, UserActivity.this,
                                                TASK_SET_AVATAR,
                                                "", profile.getAvatarId());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).create();
        }
        if (!avatarMenuDialog.isShowing()) {
            avatarMenuDialog.show();
        }
    }

    /**
     * 生成图片名称
     *
     * @param endFix 文件后缀，如".jpg"
     */
    private String newImageFileName(String endFix) {
        // Names look like IMG_ plus the date as yyyyMMdd, an underscore, and the time as HHmmss,
        // followed by the suffix. Two calls in the same second therefore give the same name.
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return formatter.format(curDate) + endFix;
    }

    /**
     * Runs on the thread that created messageHandler and applies each task's outcome to the views.
     * For most tasks, result 1 means success, 6 sends the user to the login screen with the
     * conflict flag and logs out, and other codes show a toast.
     */
    private void handleResultMessage(Message msg) {
        // refreshLayout exists only after initViews, which runs on the first successful load, so
        // the spinner is only touched once firstLoad is false.
        if (!firstLoad) {
            refreshLayout.setRefreshing(false);
        }
        switch (msg.what) {
            case TASK_LOAD_PROFILE: // 载入个人信息
                if (msg.obj != null) {
                    profile = (ProfileResponse) msg.obj;
                    if (profile.getResult() == 1) {
                        // The views are built on the first success only; later loads just rebind.
                        // firstLoad is cleared only after bindProfile, so a failed first load
                        // retries the full setup next time.
                        if (firstLoad) {
                            initViews();
                        }
                        bindProfile(profile);
                        firstLoad = false;
                    } else if (profile.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, StringRes.networkError);
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_RESERVED_2:
            case TASK_RESERVED_3:
                ToastUtil.showToast(context, StringRes.networkError);
                break;
            case TASK_UPLOAD_AVATAR: // 上传头像
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        onRefresh();
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        // Upload and blacklist failures show the message mapped to the result code
                        // in AppConstants.MESSAGES_BY_CODE.
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_UPLOAD_VIDEO: // 上传视频
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        onRefresh();
                        // Only the editor upload path sets videoUploading, so only that path gets
                        // a success toast; the flag is then cleared.
                        if (videoUploading) {
                            ToastUtil.showToast(UserActivity.this, "视频上传成功");
                            videoUploading = false;
                        }
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_BLACKLIST_ADD:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        onRefresh();
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_BLACKLIST_REMOVE:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        onRefresh();
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_FOLLOW_TOGGLE:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        onRefresh();
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else {
                        // Follow failures other than 6 show the generic network error, not a
                        // code-specific message.
                        ToastUtil.showToast(context, StringRes.networkError);
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_SET_AVATAR:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response != null) {
                        if (response.getResult() == 1) {
                            onRefresh();
                        } else if (response.getResult() == 6) {
                            Intent loginIntent = new Intent(context, LoginWayActivity.class);
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            loginIntent.putExtra("conflict", true);
                            context.startActivity(loginIntent);
                            AppContext.getInstance().logout();
                        } else {
                            ToastUtil.showToast(context, StringRes.networkError);
                        }
                    } else {
                        ToastUtil.showToast(context, StringRes.networkError);
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            case TASK_INVITE:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(UserActivity.this, "邀请成功");
                    } else if (response.getResult() == 6) {
                        Intent loginIntent = new Intent(context, LoginWayActivity.class);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.putExtra("conflict", true);
                        context.startActivity(loginIntent);
                        AppContext.getInstance().logout();
                    } else if (response.getResult() == 21) {
                        ToastUtil.showToast(UserActivity.this, response.getMessage());
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    dismissProgressDialog();
                    ToastUtil.showToast(UserActivity.this, "网络异常");
                }
                break;
            default:
                break;
        }
    }

    // 定时器thread
    private class PulseThread extends Thread {

        /**
         * Counts the pulses; the thread ends after the third.
         */
        int count = 0;

        @Override
        public void run() {
            // Each pass sleeps one second and then posts one pulse to the UI thread. A pulse lasts
            // 800 ms, so pulses never overlap.
            while (count < 3) {
                count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {// 动画播放
                        // 匹配度属性动画播放
                        playMatchingAnimation();
                    }
                });

            }
        }
    }

    /**
     * A static class holding only a weak reference, so a queued result does not keep a finished
     * activity in memory. Once the activity has been collected, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<UserActivity> activityRef;

        public MessageHandler(UserActivity activity) {
            activityRef = new WeakReference<UserActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResultMessage(msg);
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the looper of the constructing
     * thread, and handleResultMessage runs there.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // RESULT_OK is set only when something changed, matching onBackPressed.
                if (profileChanged) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.btn_menu:
                // The popup is placed top-right, just below topLayout: its y is topLayout's screen
                // y plus its measured height.
                topLayout.getLocationOnScreen(location);
                menuPopup.showAtLocation((View) findViewById(R.id.layout_main), Gravity.TOP | Gravity.RIGHT, 0,
                        topLayout.getMeasuredHeight() + location[1]);
                break;
            case R.id.ll_send_gift:
                navIntent = new Intent(this, GiftListActivity.class);
                navIntent.putExtra("avatar", profile.getAvatar());
                navIntent.putExtra("nickname", profile.getNickname());
                navIntent.putExtra("age", profile.getAge());
                navIntent.putExtra("gender", profile.getGender());
                navIntent.putExtra("uid", user.getUid());
                startActivity(navIntent);
                break;
            case R.id.ll_follow:
                // Follow types 1 and 3 count as followed, so the tap sends 2; any other type sends
                // 1. The display updates after the reload.
                int action = profile.getFollowType();
                if (action == 3 || action == 1) {
                    action = 2;
                } else {
                    action = 1;
                }
                AppManager.startRequest(this, this, TASK_FOLLOW_TOGGLE, "", action);
                break;
            case R.id.ll_chat:
                MobclickAgent.onEvent(this, "chatBtn");
                // If the local account cannot chat, the action dialog is shown. Otherwise chat
                // opens directly only when chat status is 1.
                if (!getDbHelper().canChat()) {
                    showUserActionDialog();
                } else {
                    if (profile.getChatStatus() == 1) {
                        saveContact();
                        navIntent = new Intent(this, ChatActivity.class);
                        navIntent.putExtra("nickname", profile.getNickname());
                        navIntent.putExtra("userId", profile.getId());
                        navIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(navIntent);
                    } else {
                        showUserActionDialog();
                    }
                }
                break;
            case R.id.iv_user:
                showAvatarMenu();
                break;
            case R.id.btn_blacklist:
                // Chat status 4 is the same value bindProfile uses to label the entry as removing
                // from the blacklist.
                if (profile.getChatStatus() != 4) {
                    AppManager.startRequest(this, this, TASK_BLACKLIST_ADD, "", null);
                } else {
                    AppManager.startRequest(this, this, TASK_BLACKLIST_REMOVE, "", null);
                }
                break;
            case R.id.btn_report:
                navIntent = new Intent(this, InformActivity.class);
                // The report screen receives the profile id parsed as an Integer, and the menu
                // popup is closed.
                navIntent.putExtra("uid", Integer.valueOf(profile.getId()));
                startActivity(navIntent);
                menuPopup.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Copies the viewed profile's gender, nickname, avatar and points into the local contact
     * table. Both chat entry points call it before opening ChatActivity.
     */
    private void saveContact() {
        UserContract contact = contactDb.query(profile.getId());
        // query returns an object even when nothing is stored; a null user id means no row
        // exists, so the contact is inserted, otherwise the existing row is updated.
        if (contact.getUserId() == null) { // 查询没有
            contact.setGender(profile.getGender());
            contact.setUserId(profile.getId());
            contact.setPoints(profile.getPro());
            contact.setNickname(profile.getNickname());
            contact.setAvatar(profile.getAvatar());
            contactDb.insert(contact);
        } else {
            contact.setGender(profile.getGender());
            contact.setNickname(profile.getNickname());
            contact.setAvatar(profile.getAvatar());
            contact.setPoints(profile.getPro());
            contactDb.update(contact, profile.getId());
        }
    }

    /**
     * Returns the User from the launching intent, not the loaded profile.
     */
    public User getViewedUser() {
        return user;
    }

    /**
     * Shows the dimming view with a fade-in. hideBackgroundMask reverses this with a fade-out.
     */
    public void showBackgroundMask() {
        bgView.setVisibility(View.VISIBLE);
        bgView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    public void hideBackgroundMask() {
        bgView.setVisibility(View.GONE);
        bgView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
    }

    /**
     * Keeps two decimals and at least one integer digit, so 0.5 becomes 0.50 and 3.14159 becomes
     * 3.14.
     */
    DecimalFormat distanceFormat = new DecimalFormat("######0.00");

    /**
     * With a city, it gives province and city, or city and province outside Chinese, and the
     * country is omitted. Without a city, it gives country and province, reversed outside Chinese,
     * or the country alone. StringBuilder appends a null name as the text null.
     */
    private String formatLocation(String countryName, String provinceName, String cityName) {
        StringBuilder sb = new StringBuilder("");
        if (TextUtils.isEmpty(cityName)) {
            if (TextUtils.isEmpty(provinceName)) {
                sb.append(countryName);
            } else {
                if (isChinese()) {
                    sb.append(countryName).append(" ").append(provinceName);
                } else {
                    sb.append(provinceName).append(" ").append(countryName);
                }
            }
        } else {
            if (isChinese()) {
                sb.append(provinceName).append(" ").append(cityName);
            } else {
                sb.append(cityName).append(" ").append(provinceName);
            }
        }
        return sb.toString();
    }

    MessageDialog uploadTipDialog;

    /**
     * 上传照片提示对话框
     */
    private void showUploadTip(String message) {
        // Width is set to 80% of the display before showing; for example, 1080 px gives 864 px.
        // The dialog is non-cancelable, so its button is the only way out.
        uploadTipDialog = new MessageDialog(this);
        WindowManager.LayoutParams p = uploadTipDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8); // 宽度设置为屏幕的0.8
        uploadTipDialog.getWindow().setAttributes(p); // 设置生效
        uploadTipDialog.show();
        uploadTipDialog.setCancelable(false);
        uploadTipDialog.setMessage(message);
        uploadTipDialog.setPositiveText("上传");
        uploadTipDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadTipDialog.dismiss();
                // Opens the viewer's own profile with CLEAR_TOP, using a User that carries only
                // the stored uid.
                Intent intent = new Intent(UserActivity.this, UserActivity.class);
                User user = new User();
                user.setUid(getDbHelper().getUserId());
                intent.putExtra("user", user);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private CommonDialog tipView = null;

    /**
     * 聊天提醒dialog
     */
    private UserActionDialog userActionDialog = null;

    /**
     * A new dialog is created on every call. Its entries lead to gifts, VIP, ratings or chat, and
     * each entry dismisses the dialog after starting its screen.
     */
    private void showUserActionDialog() {
        // 创建dialog
        userActionDialog = new UserActionDialog(this);
        Window window = userActionDialog.getWindow();
        android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8); // 宽度设置为屏幕的0.8
        userActionDialog.getWindow().setAttributes(p); // 设置生效

        window.setWindowAnimations(R.style.AnimTop2);
        // The gift entry follows the same gender rule as the gift button in bindProfile.
        if (profile.getGender() == 0 && getDbHelper().getGender() == 1) {
            userActionDialog.setGiftVisibility(View.VISIBLE);
        } else {
            userActionDialog.setGiftVisibility(View.GONE);
        }
        userActionDialog.show();
        userActionDialog.setGiftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity.this, GiftListActivity.class);
                intent.putExtra("avatar", profile.getAvatar());
                intent.putExtra("nickname", profile.getNickname());
                intent.putExtra("age", profile.getAge());
                intent.putExtra("gender", profile.getGender());
                intent.putExtra("uid", user.getUid());
                startActivity(intent);
                userActionDialog.dismiss();
            }
        });
        userActionDialog.setVipListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity.this, UserVipSpecActivity.class);
                startActivity(intent);
                userActionDialog.dismiss();
            }
        });
        userActionDialog.setDeclareListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity.this, DeclareActivity.class);
                startActivity(intent);
                userActionDialog.dismiss();
            }
        });
        // This chat entry saves the contact and opens chat without the chat-status check that
        // onClick applies.
        userActionDialog.setChatListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
                Intent intent = new Intent(UserActivity.this, ChatActivity.class);
                intent.putExtra("nickname", profile.getNickname());
                intent.putExtra("userId", profile.getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                userActionDialog.dismiss();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 资料未加载完成前头部视图尚未初始化
        if (topImageLayout != null && contentLayout != null) {
            outState.putFloat(IMAGE_TRANSLATION_Y_KEY, topImageLayout.getTranslationY());
            outState.putFloat(HEADER_TRANSLATION_Y_KEY, contentLayout.getTranslationY());
        }
        // The camera target path is kept so onCreate can rebuild captureFile if the activity is
        // recreated while the camera is open.
        if (captureFile != null) {
            outState.putString("captureFile", captureFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK only when the profile changed, matching the back button.
        if (profileChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Public entry for starting an invite; the target id is stored for TASK_INVITE, and the viewed
     * user's uid is sent with it.
     */
    public void inviteUser(int userId) {
        inviteTargetId = userId;
        AppManager.startRequest(this, this, TASK_INVITE, "", null);
    }

    /**
     * One pulse on the match percentage: 200 ms accelerating to 1.5x scale and 0.4 alpha, held by
     * fillAfter. When that ends, 600 ms decelerating back to normal, without holding the end
     * state.
     */
    private void playMatchingAnimation() {
        // 进行缩放动画
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f));
        animationSet.addAnimation(new AlphaAnimation(1.0f, 0.4f));
        animationSet.setDuration(200);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);
        // 监听动画结束事件
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet finishSet = new AnimationSet(true);
                finishSet.addAnimation(new ScaleAnimation(
                        1.5f, 1.0f, 1.5f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f));
                finishSet.addAnimation(new AlphaAnimation(0.4f, 1));
                finishSet.setDuration(600);
                finishSet.setInterpolator(new DecelerateInterpolator());
                finishSet.setFillAfter(false);
                matchingButton.startAnimation(finishSet);
            }
        });
        matchingButton.startAnimation(animationSet);
    }

    ConfirmDialog completeProfileDialog;

    /**
     * 引导用户完善自己信息对话框
     */
    private void showCompleteProfileTip(String message) {
        // Shown when opening the second tab of a profile whose completion flag is 0. The positive
        // button opens the viewer's own profile on its second tab; no listener is set for the
        // negative button here.
        completeProfileDialog = new ConfirmDialog(this);
        WindowManager.LayoutParams p = completeProfileDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8); // 宽度设置为屏幕的0.8
        completeProfileDialog.getWindow().setAttributes(p); // 设置生效
        completeProfileDialog.show();
        completeProfileDialog.setMessage(message);
        completeProfileDialog.setPositiveText("马上完善");
        completeProfileDialog.setNegativeText("稍等");
        completeProfileDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity.this, UserActivity.class);
                User user = new User();
                user.setUid(getDbHelper().getUserId());
                intent.putExtra("user", user);
                // Read as initialPosition in onCreate, so the new screen starts on the second tab.
                intent.putExtra("mPosition", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                completeProfileDialog.dismiss();
            }
        });
    }

    /**
     * Serves the fragments list under titles and records each instantiated page as a
     * ScrollTabHolder for the page-change listener. Every fragment placed in the list must
     * therefore implement ScrollTabHolder.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;                                        // 页卡数
        /**
         * Keyed by page position and filled as pages are instantiated. onPageSelected acts only
         * once it holds tabCount entries.
         */
        private SparseArrayCompat<ScrollTabHolder> pageCache = new SparseArrayCompat<ScrollTabHolder>();        // 页卡缓存

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem also returns fragments that the FragmentManager has kept, so
            // the cache is refreshed for those too. The cast fails for a fragment that does not
            // implement ScrollTabHolder.
            Object fragment = super.instantiateItem(container, position);
            pageCache.put(position, (ScrollTabHolder) fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public SparseArrayCompat<ScrollTabHolder> getPageCache() {
            return pageCache;
        }

    }

}
