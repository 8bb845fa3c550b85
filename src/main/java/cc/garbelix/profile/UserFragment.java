/*
 * Shows the signed-in user's profile tab and sends taps on each row to the matching screen. It
 * draws the name, age, avatar, video and verification statuses, and three badge dots. Loading
 * starts in onCreateView and on each pull-to-refresh through AppManager.startRequest with
 * MSG_LOAD_SUCCESS. onResult fetches the page with ApiService.getMyPage and posts the outcome to
 * MessageHandler. Its handleLoadResult caches part of the response in the local user table and
 * redraws the views. The response stays in userInfo, which the click handlers read, and the video
 * row opens a recorder configured through the shared editorInfo and outputPath fields.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.BrowerActivity;
import cc.garbelix.activity.EncounterActivity;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.activity.LoveActivity;
import cc.garbelix.activity.SendGiftActivity;
import cc.garbelix.activity.SetAutoActivity;
import cc.garbelix.activity.SetIdcardActivity;
import cc.garbelix.activity.SetOccActivity;
import cc.garbelix.activity.UpdateVCActivity;
import cc.garbelix.activity.UserAccountActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserSafeActivity;
import cc.garbelix.activity.UserSetActivity;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.User;
import cc.garbelix.response.UserInfoResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;

import com.duanqu.qupai.android.app.QupaiServiceImpl;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.recorder.EditorCreateInfo;
import com.duanqu.qupaisample.common.Contant;
import com.duanqu.qupaisample.utils.FileUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 我
 */
public class UserFragment extends SupportBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used both as the request id given to AppManager.startRequest and matched in onResult, and as
     * the Message.what that carries a response to handleLoadResult.
     */
    private static final int MSG_LOAD_SUCCESS = 1;
    /**
     * Message.what posted when getMyPage throws; handleLoadResult answers it with a network error
     * toast.
     */
    private static final int MSG_LOAD_FAILED = 3;
    /**
     * Request code for every editing screen started for a result; the calls go through
     * getActivity(), so results arrive at the host activity rather than this fragment.
     */
    private static final int REQUEST_CODE_ACTIVITY = 7;
    /**
     * Request code passed to the recorder's showRecordPage together with the host activity, so the
     * recording result also reaches the activity.
     */
    private static final int REQUEST_CODE_RECORD = 8;
    private TextView tvIdentity;
    private LinearLayout layoutCar;
    private ImageView ivCar;
    private TextView tvCar;
    private RelativeLayout layoutEncounter;
    private RelativeLayout layoutMyBrowse;
    private RelativeLayout layoutMyLove;
    private RelativeLayout layoutMyGift;
    private LinearLayout layoutAccount;
    private LinearLayout layoutFreeKey;
    private LinearLayout layoutAccountSafe;
    private LinearLayout layoutSet;
    private LinearLayout layoutAge;
    private ImageView ivSignBrowse;
    private ImageView ivSignLove;
    private ImageView ivSignGift;
    /**
     * Shared by the click cases that start screens for a result; it only ever holds the last
     * intent built.
     */
    private Intent intent;
    private String pageName = "tab我";

    /**
     * Last response from getMyPage, stored whenever a non-null one arrives, even if its result
     * code is not 1. It is null until the first response, which is why the click cases check it
     * before reading.
     */
    private UserInfoResponse userInfo;
    /**
     * Local user row read in initViews; saveUserInfo changes it and writes it back under its own
     * user id.
     */
    private UserContract userData;
    private UserInfoDao dbHelper;
    // 录制视频存放路径
    private String outputPath;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout layoutUser;
    private SimpleDraweeView ivHead;
    private SimpleDraweeView ivGrade;
    private TextView tvName;
    private ImageView ivGender;
    private TextView tvAge;
    private TextView tvOccupation;
    private LinearLayout layoutPhoto;
    private ImageView ivPhoto;
    private TextView tvPhoto;
    private LinearLayout layoutIdentity;
    private ImageView ivIdentity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initViews(view);

        // Starts the first load as soon as the views are bound, since handleLoadResult writes
        // straight into them.
        AppManager.startRequest(this, this, MSG_LOAD_SUCCESS, null, null);
        return view;
    }

    /**
     * Binds the views, registers this fragment as click listener on each tappable row, and reads
     * the local user row. The age layout and the three sign icons get no listener because only
     * code changes them.
     */
    private void initViews(View v) {
        dbHelper = UserInfoDao.getInstance(getActivity());
        userData = getDbHelper();
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_content);
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_2);
        swipeRefresh.setOnRefreshListener(this);
        layoutUser = (LinearLayout) v.findViewById(R.id.llayout_user);
        layoutUser.setOnClickListener(this);
        ivHead = (SimpleDraweeView) v.findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        ivGrade = (SimpleDraweeView) v.findViewById(R.id.iv_grade);
        tvName = (TextView) v.findViewById(R.id.tv_name);
        ivGender = (ImageView) v.findViewById(R.id.iv_gender);
        tvAge = (TextView) v.findViewById(R.id.tv_age);
        tvOccupation = (TextView) v.findViewById(R.id.tv_occupation);
        layoutPhoto = (LinearLayout) v.findViewById(R.id.llayout_photo);
        layoutPhoto.setOnClickListener(this);
        ivPhoto = (ImageView) v.findViewById(R.id.iv_photo);
        tvPhoto = (TextView) v.findViewById(R.id.tv_photo);
        layoutIdentity = (LinearLayout) v.findViewById(R.id.llaout_identity);
        layoutIdentity.setOnClickListener(this);
        ivIdentity = (ImageView) v.findViewById(R.id.iv_identity);
        tvIdentity = (TextView) v.findViewById(R.id.tv_identity);
        layoutCar = (LinearLayout) v.findViewById(R.id.llaout_car);
        layoutCar.setOnClickListener(this);
        ivCar = (ImageView) v.findViewById(R.id.iv_car);
        tvCar = (TextView) v.findViewById(R.id.tv_car);
        layoutEncounter = (RelativeLayout) v.findViewById(R.id.llaout_encounter);
        layoutEncounter.setOnClickListener(this);
        layoutMyBrowse = (RelativeLayout) v.findViewById(R.id.llaout_my_browse);
        layoutMyBrowse.setOnClickListener(this);
        layoutMyLove = (RelativeLayout) v.findViewById(R.id.llaout_my_love);
        layoutMyLove.setOnClickListener(this);
        layoutMyGift = (RelativeLayout) v.findViewById(R.id.llaout_my_gift);
        layoutMyGift.setOnClickListener(this);
        layoutAccount = (LinearLayout) v.findViewById(R.id.llaout_accout);
        layoutAccount.setOnClickListener(this);
        layoutFreeKey = (LinearLayout) v.findViewById(R.id.llaout_free_key);
        layoutFreeKey.setOnClickListener(this);
        layoutAccountSafe = (LinearLayout) v.findViewById(R.id.llaout_accout_safe);
        layoutAccountSafe.setOnClickListener(this);
        layoutSet = (LinearLayout) v.findViewById(R.id.llaout_set);
        layoutSet.setOnClickListener(this);

        layoutAge = (LinearLayout) v.findViewById(R.id.layout_age);
        ivSignBrowse = (ImageView) v.findViewById(R.id.iv_sign_browse);
        ivSignLove = (ImageView) v.findViewById(R.id.iv_sign_love);
        ivSignGift = (ImageView) v.findViewById(R.id.iv_sign_gift);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llayout_user://资料编辑
                intent = new Intent(context, UserActivity.class);
                // Only the uid from the local table is sent, not the loaded profile, so this row
                // works even before any load has finished.
                User u = new User();

                u.setUid(getDbHelper().getUserId());
                intent.putExtra("user", u);
                getActivity().startActivityForResult(intent, REQUEST_CODE_ACTIVITY);

                break;
            case R.id.llayout_photo://个性视频
                // Video, identity and car rows depend on the loaded profile, so a tap before the
                // first response arrives is ignored.
                if (userInfo == null) break;

                // Status 1 (approved) or 2 (under review) opens the existing video with its limit
                // data; any other value, for example 0, starts a new recording instead.
                if (userInfo.getPhotoVerified() == 2 || userInfo.getPhotoVerified() == 1) {
                    intent = new Intent(getActivity(), UpdateVCActivity.class);
                    intent.putExtra("url", userInfo.getPhotoPath());
                    intent.putExtra("video", userInfo.getPhotoVerified());
                    intent.putExtra("pvlimitDate", userInfo.getPvlimitDate());
                    intent.putExtra("pvLimit", userInfo.getPvLimit());
                    getActivity().startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
                } else {
                    startRecord();
                }

                break;
            case R.id.llaout_identity://身份
                if (userInfo == null) break;

                // Status 2 only shows the under-review toast and status 1 does nothing, so only
                // the remaining values open the ID card form.
                if (userInfo.getIdentityVerified() == 2) {
                    ToastUtil.showToast(getActivity(), "身份审核中");
                } else if (userInfo.getIdentityVerified() == 1) {

                } else {
                    intent = new Intent(getActivity(), SetIdcardActivity.class);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
                }

                break;
            case R.id.llaout_car://车辆/男/职业/女
                if (userInfo == null) break;

                // Gender 0, drawn as female in showUserInfo, verifies occupation here; every other
                // value verifies a car. Both branches follow the same pattern: 2 shows a toast, 1
                // does nothing, anything else opens the form.
                if (userInfo.getGender() == 0) {
                    if (userInfo.getOccupationVerified() == 2) {
                        ToastUtil.showToast(getActivity(), "职业审核中");
                    } else if (userInfo.getOccupationVerified() == 1) {

                    } else {
                        intent = new Intent(getActivity(), SetOccActivity.class);
                        getActivity().startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
                    }

                } else {
                    if (userInfo.getAutoVerified() == 2) {
                        ToastUtil.showToast(getActivity(), "车辆审核中");
                    } else if (userInfo.getAutoVerified() == 1) {

                    } else {
                        intent = new Intent(getActivity(), SetAutoActivity.class);
                        getActivity().startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
                    }

                }

                break;
            case R.id.llaout_encounter://邂逅
                startActivity(new Intent(getActivity(), EncounterActivity.class));
                break;
            case R.id.llaout_my_browse://我的浏览
                startActivity(new Intent(getActivity(), BrowerActivity.class));
                // The browse count is zeroed locally as the screen opens, without a new request;
                // the next load replaces it with the fetched value.
                if (userInfo != null) {
                    userInfo.setvBadge(0);
                    updateBadges();
                }
                break;
            case R.id.llaout_my_love://我的喜欢
                startActivity(new Intent(getActivity(), LoveActivity.class));
                if (userInfo != null) {
                    userInfo.setfBadge(0);
                    updateBadges();
                }
                break;
            case R.id.llaout_accout://我的帐户
                startActivity(new Intent(getActivity(), UserAccountActivity.class));
                break;
            case R.id.llaout_my_gift://我的礼物
                // This choice reads gender from the local table, not userInfo, so it works before
                // any load; gender 0 opens GetGiftActivity, any other value SendGiftActivity.
                if (getDbHelper().getGender() == 0) {

                    startActivity(new Intent(getActivity(), GetGiftActivity.class));
                } else {

                    startActivity(new Intent(getActivity(), SendGiftActivity.class));
                }
                // Zeroing the count and calling updateBadges hides this row's dot, and also turns
                // off the tab sign when the other two counts are already 0.
                if (userInfo != null) {
                    userInfo.setgBadge(0);
                    updateBadges();
                }
                break;
            case R.id.llaout_accout_safe://帐户安全
                startActivity(new Intent(getActivity(), UserSafeActivity.class));
                break;
            case R.id.llaout_set://设置
                startActivity(new Intent(getActivity(), UserSetActivity.class));
                break;
        }
    }

    /**
     * Builds the export options, wraps them in the session info, and stores both plus a fresh
     * output path in the shared editorInfo. It then opens the recorder page on the host activity
     * with REQUEST_CODE_RECORD.
     */
    private void startRecord() {

        //录制选项
        final MovieExportOptions option = new MovieExportOptions.Builder()
                .setVideoProfile("high")
                .setVideoBitrate(Contant.DEFAULT_BITRATE)
                .setVideoPreset(Contant.DEFAULT_VIDEO_Preset)
                .setVideoRateCRF(Contant.DEFAULT_VIDEO_RATE_CRF)
                .setOutputVideoLevel(Contant.DEFAULT_VIDEO_LEVEL)
                .setOutputVideoTune(Contant.DEFAULT_VIDEO_TUNE)
                .configureMuxer(Contant.DEFAULT_VIDEO_MOV_FLAGS_KEY, Contant.DEFAULT_VIDEO_MOV_FLAGS_VALUE)
                .build();

        //录制信息设置
        final VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                .setOutputDurationLimit(Contant.DEFAULT_DURATION_MAX_LIMIT)
                .setOutputDurationMin(Contant.DEFAULT_DURATION_LIMIT_MIN)
                .setMovieExportOptions(option)
                .setWaterMarkPath(Contant.WATER_MARK_PATH)
                .setWaterMarkPosition(1)
                .setBeautyProgress(40)
                .setBeautySkinOn(true)
                .setCameraFacing(1)
                .setVideoSize(480, 480)
                .setCaptureHeight(getResources().getDimension(cc.garbelix.R.dimen.qupai_recorder_capture_height_size))
                .setBeautySkinViewOn(true)
                .setFlashLightOn(true)
                .setTimelineTimeIndicator(true)
                .build();
        // 视频编辑信息
        editorInfo.setSessionCreateInfo(info);
        editorInfo.setNextIntent(null);
        //导出缩略图尺寸
        editorInfo.setOutputThumbnailSize(480, 480);
        //导出视频存放路径
        outputPath = FileUtils.newOutgoingFilePath();
        // A new path is generated for each recording; outputPath keeps only the latest one.
        editorInfo.setOutputVideoPath(outputPath);
        // The thumbnail sits beside the video with .png appended, so a video path p gives a
        // thumbnail at p.png.
        editorInfo.setOutputThumbnailPath(outputPath + ".png");
        // The builder receives editorInfo as it stands now, so every setter above has to run
        // before this call.
        new QupaiServiceImpl.Builder()
                .setEditorCreateInfo(editorInfo)
                .build()
                .showRecordPage(getActivity(), REQUEST_CODE_RECORD);
    }

    /**
     * Repeats the initial request; handleLoadResult stops the spinner whether the load succeeds,
     * fails or returns an error code.
     */
    @Override
    public void onRefresh() {
        AppManager.startRequest(this, this, MSG_LOAD_SUCCESS, null, null);
    }

    /**
     * Created once per fragment. startRecord calls the same setters each time, so each recording
     * replaces the previous values instead of adding to them.
     */
    private final EditorCreateInfo editorInfo = new EditorCreateInfo();

    /**
     * Calls ApiService.getMyPage directly and returns its value, but never touches views here. The
     * outcome is posted to handler, so view updates happen in handleLoadResult on the handler's
     * looper.
     */
    @Override
    public void onResult(int msgId, Object obj) {
        super.onResult(msgId, obj);
        switch (msgId) {
            case MSG_LOAD_SUCCESS:
                try {
                    UserInfoResponse resp = ApiService.getMyPage();

                    // A null response is still posted as MSG_LOAD_SUCCESS; handleLoadResult treats
                    // a null obj as a network error.
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_SUCCESS, resp));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // Any exception from the call is logged and then reported only as
                    // MSG_LOAD_FAILED, without its details.
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;
        }
    }

    /**
     * Declared static so it holds no implicit reference to the fragment; the weak reference lets
     * the fragment be collected while messages are still queued.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<UserFragment> activityRef;

        public MessageHandler(UserFragment activity) {
            activityRef = new WeakReference<UserFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the fragment has been collected are dropped.
            if (activityRef.get() != null) {
                activityRef.get().handleLoadResult(msg);
            }
        }
    }

    /**
     * Created along with the fragment, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private MessageHandler handler = new MessageHandler(this);

    @SuppressWarnings("incomplete-switch")
    private void handleLoadResult(Message msg) {
        // The spinner is stopped first, for every message type, so no failure path leaves it
        // running.
        swipeRefresh.setRefreshing(false);
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                if (msg.obj != null) {
                    userInfo = (UserInfoResponse) msg.obj;
                    // Result 1 means success. Other codes are looked up in
                    // AppConstants.MESSAGES_BY_CODE for the toast text, and the views keep their
                    // old content even though userInfo already holds the new response.
                    if (userInfo.getResult() == 1) {
                        // 缓存登录用户信息
                        saveUserInfo(userInfo);
                        showUserInfo(userInfo);
                    } else {
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(userInfo.getResult()));
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            case MSG_LOAD_FAILED:
                ToastUtil.showToast(getActivity(), "网络异常");
                break;
        }
    }

    /**
     * Copies the response's phone number into the row's pro field and refreshes keys, phone number
     * and tto from the row getDbHelper returns. It then updates the stored row by userData's user
     * id.
     */
    private void saveUserInfo(UserInfoResponse userInfo2) {
        userData.setPro(userInfo2.getPhoneNum());
        userData.setKeys(getDbHelper().getKeys());
        userData.setPhoneNum(getDbHelper().getPhoneNum());
        userData.setTto(getDbHelper().getTto());
        dbHelper.update(userData, userData.getUserId());
    }

    /**
     * Fills the header and status views from the response. Photo, identity, occupation and car
     * statuses follow one rule: 1 is shown as approved, 2 as under review, and anything else as
     * not verified.
     */
    private void showUserInfo(UserInfoResponse userInfo) {

        String head = userInfo.getAvatar();
        if (!TextUtils.isEmpty(head)) {
            ivHead.setImageURI(Uri.parse(head));

        } else {
            // With no avatar, a fixed built-in URI is shown, so an earlier avatar does not stay on
            // screen.
            ivHead.setImageURI(Uri.parse("res://cc.garbelix/2130903045"));
        }
        // Grade, occupation and video image are set only when present, so an empty value leaves
        // whatever the view showed before.
        if (!TextUtils.isEmpty(userInfo.getIconvip())) {
            ivGrade.setImageURI(Uri.parse(userInfo.getIconvip()));
        }
        tvName.setText(userInfo.getNickname());
        // Age is shown as a plain number, for example 25 becomes "25".
        tvAge.setText(String.valueOf(userInfo.getAge()));
        if (!TextUtils.isEmpty(userInfo.getOccupation())) {
            tvOccupation.setText(userInfo.getOccupation());
        }
        if (!TextUtils.isEmpty(userInfo.getPhotoPath())) {
            ivPhoto.setImageURI(Uri.parse(userInfo.getPhotoPath()));
        }
        if (userInfo.getPhotoVerified() == 1) {
            tvPhoto.setText("视频已通过");
        } else if (userInfo.getPhotoVerified() == 2) {
            tvPhoto.setText("视频审核中");
        } else {
            tvPhoto.setText("视频未认证");
        }

        // Gender 0 gets the pink age badge and the occupation status; any other value gets the
        // blue badge and the car status in the same views.
        if (userInfo.getGender() == 0) {//女
            layoutAge.setBackgroundResource(R.drawable.shape_rounded_corners_pink_bg);
            ivGender.setBackgroundResource(R.mipmap.iv_female_white);
            if (userInfo.getIdentityVerified() == 1) {
                ivIdentity.setImageResource(R.mipmap.iv_identity_lady_certified);
                tvIdentity.setText("身份已认证");
            } else if (userInfo.getIdentityVerified() == 2) {
                ivIdentity.setImageResource(R.mipmap.iv_id_default);
                tvIdentity.setText("身份审核中");
            } else {
                ivIdentity.setImageResource(R.mipmap.iv_id_default);
                tvIdentity.setText("身份未认证");
            }

            if (userInfo.getOccupationVerified() == 1) {
                ivCar.setImageResource(R.mipmap.iv_profession_certified);
                tvCar.setText("职业已认证");
            } else if (userInfo.getOccupationVerified() == 2) {
                ivCar.setImageResource(R.mipmap.iv_profession_default);
                tvCar.setText("职业审核中");
            } else {
                ivCar.setImageResource(R.mipmap.iv_profession_default);
                tvCar.setText("职业未认证");
            }

        } else {//男
            ivGender.setBackgroundResource(R.mipmap.iv_male_white);
            layoutAge.setBackgroundResource(R.drawable.shape_rounded_corners_blue_bg);
            // Identity uses the same images and texts for both genders.
            if (userInfo.getIdentityVerified() == 1) {
                ivIdentity.setImageResource(R.mipmap.iv_identity_lady_certified);
                tvIdentity.setText("身份已认证");
            } else if (userInfo.getIdentityVerified() == 2) {
                ivIdentity.setImageResource(R.mipmap.iv_id_default);
                tvIdentity.setText("身份审核中");
            } else {
                ivIdentity.setImageResource(R.mipmap.iv_id_default);
                tvIdentity.setText("身份未认证");
            }

            if (userInfo.getAutoVerified() == 1) {
                ivCar.setImageResource(R.mipmap.iv_car_certified);
                tvCar.setText("车辆已认证");
            } else if (userInfo.getAutoVerified() == 2) {
                ivCar.setImageResource(R.mipmap.iv_car_default);
                tvCar.setText("车辆审核中");
            } else {
                ivCar.setImageResource(R.mipmap.iv_car_default);
                tvCar.setText("车辆未认证");
            }
        }

        // Badges are redrawn last, from the userInfo field that handleLoadResult set just before
        // calling this.
        updateBadges();
    }

    /**
     * Page start here and page end in onPause are both reported under pageName, so each visit is
     * counted as one page view.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Each dot is shown when its count is non-zero and hidden at 0. The method reads the userInfo
     * field directly, so it should only run after a response has been stored.
     */
    private void updateBadges() {
        if (userInfo.getvBadge() == 0) {
            ivSignBrowse.setVisibility(View.GONE);
        } else {
            ivSignBrowse.setVisibility(View.VISIBLE);
        }
        if (userInfo.getfBadge() == 0) {
            ivSignLove.setVisibility(View.GONE);
        } else {
            ivSignLove.setVisibility(View.VISIBLE);
        }
        if (userInfo.getgBadge() == 0) {
            ivSignGift.setVisibility(View.GONE);
        } else {
            ivSignGift.setVisibility(View.VISIBLE);
        }
        // The cast requires the fragment to be hosted by MainActivity.
        MainActivity fg = (MainActivity) getActivity();
        // Any non-zero value lights the tab sign, as it does for the rows above.
        if (userInfo.getvBadge() != 0 || userInfo.getfBadge() != 0 || userInfo.getgBadge() != 0) {
            // For example, counts 0, 2, 0 show the love dot and the tab sign, while 0, 0, 0 hide
            // all three dots and the tab sign.
            fg.setSignVisible(true);
        } else {
            fg.setSignVisible(false);
        }
    }
}
