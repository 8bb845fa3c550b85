/*
 * Shows one declaration page of a paged voting flow: its summary, three vote counts, a 60-second
 * countdown, and a comment list and input row that are made visible once a vote's icon animation
 * ends. A vote tap updates the counts on screen, animates the chosen icon and calls
 * AppManager.startRequest with a request id. onResult then makes the matching ApiService call and
 * posts the reply to ResponseHandler, which calls handleResponse to update the views. Comments
 * arrive in pages of 20, keyed by the lastCommentId cursor, and hasMore with bottomReached decide
 * when reaching the bottom loads another page. Skipping, posting a comment and the countdown
 * ending each either show the next page through DeclareActivity.showPage or, on the last page, a
 * dialog that finishes the activity.
 */
package cc.garbelix.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseFragment;
import cc.garbelix.R;
import cc.garbelix.activity.DeclareActivity;
import cc.garbelix.adapter.CommentAdapter;
import cc.garbelix.response.CommentList;
import cc.garbelix.response.CommentListResponse;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Declare;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.CommentDialog;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.ObservableScrollView;
import cc.garbelix.widgets.WrapContentListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the ObservableScrollView listener through onScroll and onScrollChanged, and passes
 * itself twice to AppManager.startRequest, so that the same request id comes back to onResult.
 */
public class DeclareDetailFragment extends BaseFragment implements ObservableScrollView.OnScrollListener {
    /**
     * Position of this page in the activity's sequence. It is the last page when totalSize equals
     * sectionNumber + 1; for example, with totalSize 5 only sectionNumber 4 shows the finished
     * dialog, and any lower number moves to sectionNumber + 1.
     */
    private int sectionNumber;
    private int totalSize;
    /**
     * Zero allows commenting; any other value makes both submit paths show a "banned from
     * commenting" toast instead of sending anything.
     */
    private int commentLocked;

    private TextView argumentText;
    private TextView timeText;
    private TextView agreementText;
    private TextView neutralizationText;
    private TextView oppositionText;
    private TextView skipText;
    private ImageView agreementIcon;
    private ImageView neutralizationIcon;
    private ImageView oppositionIcon;
    private RelativeLayout agreementLayout;
    private RelativeLayout neutralizationLayout;
    private RelativeLayout oppositionLayout;
    /**
     * Starts as the sum of the three counts from declare and goes up by one on a vote tap; the
     * counts inside declare itself are never changed here.
     */
    private int participantCount;
    /**
     * Vote code that onResult sends with the attitude request; it holds whatever the last tap set.
     */
    private int selectedVote;
    private TextView participantsText;
    private TextView contentText;
    private TextView submitText;

    private TextView loadMoreText;// 展开加载更多
    private WrapContentListView commentListView;
    private List<CommentList> comments;
    private CommentAdapter commentAdapter = null;
    private RelativeLayout commentsLoadingLayout;
    private LinearLayout commentsLayout;
    private LinearLayout inputLayout;

    private RelativeLayout buyLayout;
    private RelativeLayout topBuyLayout;
    private TextView countdownText;
    private TextView nextText;
    private TextView commentAmountText;
    private SimpleDraweeView adImage;

    /**
     * Label passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so the two
     * calls must use the same string.
     */
    private String pageName = "表态详情页";
    private VoteCountdownTimer countdownTimer;

    private Declare declare;
    private DeclareActivity declareActivity;
    /**
     * This handler is created with the fragment's field initialisers, so its messages are handled
     * on the thread that built the fragment. Network replies from onResult are posted here, so
     * handleResponse updates views on that thread rather than on the request's thread.
     */
    private ResponseHandler responseHandler = new ResponseHandler(this);

    /**
     * Only the finished-page dialog is kept here, so its positive-button listener can dismiss it.
     */
    private MessageDialog messageDialog = null;// 弹框提示

    private CommentDialog inputDialog = null;
    /**
     * Set to comments.size() just before a "load more" request; after the reply arrives, an
     * unchanged size means the server returned nothing new.
     */
    private int loadedCount = 0;// 保存原来已经加载的评论数
    private Integer lastCommentId = null;// 评论的游标，为空时加载初始评论，否则加载其之前的评论
    private static final int ATTITUDE_REQUEST_ID = 1;// 表态请求唯一标识
    private static final int COMMENT_GET_REQUEST_ID = 2;// 评论列表请求唯一标识
    private static final int COMMENT_POST_REQUEST_ID = 3;// 发表评论请求唯一标识
    /**
     * Used only as a message code, never as a request id; for a failed comment fetch the message
     * carries COMMENT_GET_REQUEST_ID in arg1, so handleResponse knows to reset the loading row.
     */
    private static final int NETWORK_ERROR_REQUEST_ID = 4;// 网络异常
    /**
     * Also acts as an in-flight guard: onScrollChanged sets it to false when a page load starts,
     * and every comment reply or failure sets it back to true, so one bottom reach cannot start a
     * second overlapping load.
     */
    private boolean hasMore = true;// 是否存在更多评论

    private ObservableScrollView scrollView = null;
    private boolean bottomReached = false;//只有在滑动到底部之后，下一次滑到底部才加载更多
    /**
     * A new Handler is made each time the vote animation finishes, only to post scrollToHalfTask
     * after a short delay.
     */
    private Handler delayHandler = null;

    /**
     * Static, so every instance shares it and the value from the most recent onCreate wins;
     * scrollToHalfTask reads it.
     */
    private static float screenHeight;

    /**
     * Packs the page data into the arguments bundle. onCreateView reads it back with the same four
     * keys, so a renamed key must be changed in both places.
     */
    public static DeclareDetailFragment newInstance(int sectionNumber, Declare declare, int totalSize, int commentLocked) {
        DeclareDetailFragment fragment = new DeclareDetailFragment();
        Bundle args = new Bundle();
        args.putInt("sectionNumber", sectionNumber);
        args.putSerializable("declare", declare);
        args.putInt("totalSize", totalSize);
        args.putInt("commentLocked", commentLocked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the display metrics once, for the screen height used by the later half-screen
        // scroll.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The 60-second countdown starts as soon as the fragment is created, ticking once per
        // second, and is cancelled when the page is left by voting, skipping, posting or
        // destruction.
        countdownTimer = new VoteCountdownTimer(60000, 1000);
        countdownTimer.start();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_declare_details, container, false);

        // Arguments are read here rather than in onCreate, so they are restored each time the view
        // is rebuilt.
        Bundle args = getArguments();
        sectionNumber = args.getInt("sectionNumber");
        declare = (Declare) args.getSerializable("declare");
        totalSize = args.getInt("totalSize");
        commentLocked = args.getInt("commentLocked");

        // The host must be a DeclareActivity; any other activity makes this cast throw
        // ClassCastException.
        declareActivity = (DeclareActivity) getActivity();
        bindViews(rootView);
        populateViews();
        return rootView;
    }

    private void bindViews(View rootView) {
        argumentText = (TextView) rootView.findViewById(R.id.tv_argument);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        agreementText = (TextView) rootView.findViewById(R.id.tv_agreement);
        neutralizationText = (TextView) rootView.findViewById(R.id.tv_neutralization);
        oppositionText = (TextView) rootView.findViewById(R.id.tv_opposition);
        skipText = (TextView) rootView.findViewById(R.id.tv_skip);
        // Each click listener set here sends taps to onClick, which switches on the view id.
        skipText.setOnClickListener(this);
        adImage = (SimpleDraweeView) rootView.findViewById(R.id.im_adv);
        agreementIcon = (ImageView) rootView.findViewById(R.id.iv_agreement);
        neutralizationIcon = (ImageView) rootView.findViewById(R.id.iv_neutralization);
        oppositionIcon = (ImageView) rootView.findViewById(R.id.iv_opposition);
        agreementLayout = (RelativeLayout) rootView.findViewById(R.id.rl_agreement);
        neutralizationLayout = (RelativeLayout) rootView.findViewById(R.id.rl_neutralization);
        oppositionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_opposition);
        agreementLayout.setOnClickListener(this);
        neutralizationLayout.setOnClickListener(this);
        oppositionLayout.setOnClickListener(this);
        participantsText = (TextView) rootView.findViewById(R.id.tv_declare_sum);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        contentText.setOnClickListener(this);
        submitText = (TextView) rootView.findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);
        commentsLayout = (LinearLayout) rootView.findViewById(R.id.ll_comments);
        inputLayout = (LinearLayout) rootView.findViewById(R.id.ll_input);
        nextText = (TextView) rootView.findViewById(R.id.tv_skip2);
        nextText.setOnClickListener(this);
        commentAmountText = (TextView) rootView.findViewById(R.id.tv_comment_amount);
        countdownText = (TextView) rootView.findViewById(R.id.tv_countdown);
        // A fresh empty list is handed to the adapter. handleResponse appends each page to this
        // same field and then calls notifyDataSetChanged.
        comments = new ArrayList<>();
        commentListView = (WrapContentListView) rootView.findViewById(R.id.lv_list);
        commentAdapter = new CommentAdapter(getActivity(), comments);
        commentListView.setAdapter(commentAdapter);
        loadMoreText = (TextView) rootView.findViewById(R.id.tv_more);
        commentsLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_listview_loading);
        buyLayout = (RelativeLayout) rootView.findViewById(R.id.buy);
        topBuyLayout = (RelativeLayout) rootView.findViewById(R.id.top_buy_layout);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.sl_declare);// 父滑动控件
        // Scroll callbacks from this view reach onScrollChanged, which detects the bottom to load
        // more comments.
        scrollView.setOnScrollListener(this);//父控件的滑动事件
        View parent = rootView.findViewById(R.id.parent_layout);
        ViewTreeObserver vto = parent.getViewTreeObserver();
        // The listener runs after every layout pass of the parent and calls onScroll again, so the
        // pinned buy bar is placed again after layout has repositioned it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 在视图加载完毕的时候回调
            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());
                System.out.println(scrollView.getScrollY());
            }
        });
    }

    private void populateViews() {
        // Fills the page from declare and then starts the first comment fetch; it relies on
        // bindViews having run first.
        argumentText.setText(declare.getSummary());
        // Keeps the first ten characters of the publish time; a shorter string makes substring
        // throw StringIndexOutOfBoundsException.
        String time = declare.getPublishTime().substring(0, 10);
        timeText.setText(time);
        participantCount = declare.getAgreement() + declare.getNeutralization() + declare.getOpposition();
        participantsText.setText("看完了表个态呗(" + participantCount + "参与)");
        agreementText.setText("点赞(" + declare.getAgreement() + ")");
        neutralizationText.setText("中立(" + declare.getNeutralization() + ")");
        oppositionText.setText("踩(" + declare.getOpposition() + ")");
        String url = declare.getImageUrl();
        // An empty or null URL leaves the ad image unset instead of parsing it.
        if (!TextUtils.isEmpty(url))
            adImage.setImageURI(Uri.parse(url));
        // lastCommentId is still null here, so this request asks for the newest page of comments.
        AppManager.startRequest(this, this, COMMENT_GET_REQUEST_ID, null, null);// 获取初始评论
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_agreement:
                // votingEnabled starts true and is cleared on the first tap, so each page accepts
                // one of the three votes.
                if (votingEnabled) {
                    // 表个态>点赞
                    MobclickAgent.onEvent(getActivity(), "att_agree");

                    // Only the shown number gets the +1; for example, 12 agreements in declare
                    // displays "点赞(13)".
                    int agreement = declare.getAgreement() + 1;
                    participantCount++;
                    participantsText.setText("看完了表个态呗(" + participantCount + "参与)");
                    agreementText.setText("点赞(" + agreement + ")");
                    agreementIcon.setBackgroundResource(R.mipmap.iv_agreement_sel);
                    // The worker thread does nothing but post the animation back to the UI thread
                    // through runOnUiThread, where the view animation starts.
                    new Thread() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playVoteAnimation(agreementIcon);
                                }
                            });
                        }
                    }.start();
                    // Vote codes sent to makeAttitude are 1 agree, 2 neutral, 3 oppose and 4 skip.
                    // onResult reads selectedVote when the request runs, so it must be set before
                    // startRequest.
                    selectedVote = 1;
                    // Cleared before the request starts, so a second tap during the request or the
                    // animation is ignored.
                    votingEnabled = false;
                    AppManager.startRequest(this, this, ATTITUDE_REQUEST_ID, null, null);
                }
                break;
            case R.id.rl_neutralization:
                // Same steps as the agree branch, with vote code 2 and the neutral text and icon.
                if (votingEnabled) {
                    // 表个态>中立
                    MobclickAgent.onEvent(getActivity(), "att_neu");
                    int neutralization = declare.getNeutralization() + 1;
                    participantCount++;
                    participantsText.setText("看完了表个态呗(" + participantCount + "参与)");
                    neutralizationText.setText("中立(" + neutralization + ")");
                    neutralizationIcon.setBackgroundResource(R.mipmap.iv_neutralization_sel);
                    new Thread() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playVoteAnimation(neutralizationIcon);
                                }
                            });
                        }
                    }.start();
                    selectedVote = 2;
                    votingEnabled = false;
                    AppManager.startRequest(this, this, ATTITUDE_REQUEST_ID, null, null);
                }
                break;
            case R.id.rl_opposition:
                // Same steps as the agree branch, with vote code 3 and the oppose text and icon.
                if (votingEnabled) {
                    // 表个态>踩
                    MobclickAgent.onEvent(getActivity(), "att_opp");
                    int opposition = declare.getOpposition() + 1;
                    participantCount++;
                    participantsText.setText("看完了表个态呗(" + participantCount + "参与)");
                    oppositionIcon.setBackgroundResource(R.mipmap.iv_opposition_sel);
                    oppositionText.setText("踩(" + opposition + ")");
                    new Thread() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playVoteAnimation(oppositionIcon);
                                }
                            });
                        }
                    }.start();
                    selectedVote = 3;
                    votingEnabled = false;
                    AppManager.startRequest(this, this, ATTITUDE_REQUEST_ID, null, null);
                }
                break;
            case R.id.tv_content:
                showCommentDialog();// 点击输入框弹出评论框
                break;
            case R.id.tv_submit:
                // The send button uses whatever commentText holds, which the dialog's submit or
                // cancel listener has copied from the input box.
                if (commentLocked == 0) {
                    submitComment();// 发表评论
                } else {
                    ToastUtil.showToast(getActivity(), "您已经被禁止评论");
                }
                break;
            case R.id.tv_skip2:
                // A skip sends vote code 4 only while voting is still open. The page still moves
                // on either way, including after a vote has already been sent.
                if (votingEnabled) {
                    // 表个态>下一条
                    MobclickAgent.onEvent(getActivity(), "att_pass");
                    selectedVote = 4;
                    AppManager.startRequest(this, this, ATTITUDE_REQUEST_ID, null, null);
                }
                // On the last page the countdown is cancelled and the finished dialog is shown;
                // otherwise the activity shows the next section and the countdown text is hidden.
                if (totalSize == sectionNumber + 1) {
                    countdownTimer.cancel();
                    showFinishedDialog("今天的问题已经表态完，请明天再来吧！");
                } else {
                    declareActivity.showPage(sectionNumber + 1);
                    countdownTimer.cancel();
                    countdownText.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onResult(int requestCode, Object result) {
        super.onResult(requestCode, result);
        switch (requestCode) {
            case ATTITUDE_REQUEST_ID:
                try {
                    // declare and selectedVote are read at the moment the request runs, not at the
                    // moment of the tap.
                    CommonResponse response = ApiService.makeAttitude(declare.getAid(), selectedVote);
                    responseHandler.sendMessage(Message.obtain(responseHandler, ATTITUDE_REQUEST_ID, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    responseHandler.sendEmptyMessage(NETWORK_ERROR_REQUEST_ID);
                }
                break;
            case COMMENT_GET_REQUEST_ID:
                try {
                    // 获取表态评论
                    CommentListResponse response = ApiService.getAttComments(lastCommentId, declare.getAid(), 20);
                    responseHandler.sendMessage(Message.obtain(responseHandler, COMMENT_GET_REQUEST_ID, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    // Uses arg1 so the error branch in handleResponse can tell a failed comment
                    // fetch from other failures; the other two cases send an empty message, so
                    // their arg1 is 0.
                    responseHandler.sendMessage(Message.obtain(responseHandler, NETWORK_ERROR_REQUEST_ID, COMMENT_GET_REQUEST_ID, 0));
                }
                break;
            case COMMENT_POST_REQUEST_ID:
                try {
                    CommonResponse response = ApiService.addAttComment(commentText, declare.getAid());
                    responseHandler.sendMessage(Message.obtain(responseHandler, COMMENT_POST_REQUEST_ID, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    responseHandler.sendEmptyMessage(NETWORK_ERROR_REQUEST_ID);
                }
                break;
        }
    }

    /**
     * Runs on responseHandler's thread. msg.what picks the request kind, and msg.obj holds the
     * parsed response, or null when none was attached.
     */
    private void handleResponse(final Message msg) {
        switch (msg.what) {
            case ATTITUDE_REQUEST_ID:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    // A result of 1 means success; any other code is turned into toast text by
                    // looking it up in AppConstants.MESSAGES_BY_CODE.
                    if (response.getResult() == 1) {
                        DeclareActivity activity = (DeclareActivity) getActivity();
                        if (activity != null) {
                        }
                    } else {
                        ToastUtil.showToast(declareActivity, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    ToastUtil.showToast(declareActivity, "网络异常");
                }
                break;
            case COMMENT_GET_REQUEST_ID:
                if (msg.obj != null) {
                    CommentListResponse response = (CommentListResponse) msg.obj;
                    if (response.getResult() == 1) {
                        // Pages are appended in arrival order, so each older page follows the ones
                        // already shown.
                        comments.addAll(response.getComments());
                        commentAdapter.notifyDataSetChanged();
                        loadMoreText.setVisibility(View.VISIBLE);
                        commentsLoadingLayout.setVisibility(View.GONE);
                        // A page of fewer than 20 means nothing more exists. An empty list
                        // overrides this with the no-comments text.
                        if (response.getComments().size() < 20) {
                            loadMoreText.setText("没有更多评论了！");
                        }
                        if (comments.size() == 0) {
                            loadMoreText.setText("暂无评论");
                        }
                        // Catches a "load more" that added nothing: with 40 comments shown,
                        // loadedCount is set to 40, and an empty reply leaves the size at 40, so
                        // the text reads "no more comments".
                        if (loadedCount == comments.size() && comments.size() > 0 && isAdded()) {
                            loadMoreText.setText("没有更多评论了！");
                        }
                        // Re-arms scroll loading once the reply has been handled.
                        hasMore = true;// 下次可以加载更多
                        // A lastId of 0 leaves the cursor where it was, so the next fetch asks for
                        // the same range again.
                        if (response.getLastId() != 0) {
                            lastCommentId = response.getLastId();
                        }
                        // Shows the server's total count, which may be larger than the number of
                        // comments loaded so far.
                        commentAmountText.setText("吐槽(" + response.getTotalCount() + ")");
                    } else {
                        onCommentsFailed();
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    onCommentsFailed();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            case COMMENT_POST_REQUEST_ID:
                if (msg.obj != null) {
                    CommonResponse response = (CommonResponse) msg.obj;
                    if (response.getResult() == 1) {
                        ToastUtil.showToast(declareActivity, "评论发表成功");
                    } else {
                        ToastUtil.showToast(declareActivity, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    ToastUtil.showToast(declareActivity, "网络异常");
                }
                break;
            case NETWORK_ERROR_REQUEST_ID:
                // Only a failed comment fetch needs the loading row reset; every kind of failure
                // shows the same toast.
                if (msg.arg1 == COMMENT_GET_REQUEST_ID) {
                    onCommentsFailed();
                }
                ToastUtil.showToast(declareActivity, "网络异常");
                break;
        }
    }

    /**
     * Hides the loading spinner, shows the load-more text again and re-arms hasMore, so the next
     * bottom reach retries the fetch.
     */
    private void onCommentsFailed() {
        hasMore = true;
        commentsLoadingLayout.setVisibility(View.GONE);
        loadMoreText.setVisibility(View.VISIBLE);
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Modal dialog for the end of the sequence; confirming it returns RESULT_OK to the caller and
     * finishes the host activity.
     */
    private void showFinishedDialog(String text) {
        messageDialog = new MessageDialog(getActivity());
        WindowManager.LayoutParams params = messageDialog.getWindow().getAttributes();
        // Takes 80% of the display width; for example, a 1080-pixel-wide display gives a dialog
        // 864 pixels wide.
        params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        messageDialog.getWindow().setAttributes(params);
        messageDialog.show();
        // Not cancelable, so the back key and outside taps cannot dismiss it; only the positive
        // button closes it.
        messageDialog.setCancelable(false);
        messageDialog.setMessage(text);
        messageDialog.setPositiveListener(new View.OnClickListener() {// 确认
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Opens a full-width input dialog prefilled with the current draft. Submit copies the text
     * into commentText and posts it; cancel copies the draft back so it stays visible on the page.
     */
    private void showCommentDialog() {
        inputDialog = new CommentDialog(getActivity());
        WindowManager.LayoutParams params = inputDialog.getWindow().getAttributes();
        params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 1);
        inputDialog.getWindow().setAttributes(params);
        inputDialog.show();
        inputDialog.initView();
        // initView is called after show and before setContent, so the dialog's views exist when
        // the draft is filled in.
        inputDialog.setContent(commentText);
        inputDialog.setOnSubmitListener(new View.OnClickListener() {// 设置确认按钮的点击事件
            @Override
            public void onClick(View v) {
                commentText = inputDialog.getContent();
                // 发表评论
                if (commentLocked == 0) {
                    submitComment();
                } else {
                    ToastUtil.showToast(getActivity(), "您已经被禁止评论");
                }
            }
        });
        inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 点击空白处，弹框消失
            @Override
            public void onCancel(DialogInterface dialog) {
                commentText = inputDialog.getContent();
                // Shows the unsent draft in the page's input field, so reopening the dialog
                // continues from the same text.
                contentText.setText(commentText);
            }
        });
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, final int x, final int y, final int oldx, final int oldy) {
        this.scrollView.scrollTo(x, y);
        int scrollViewHeight = scrollView.getHeight();
        int scrollViewMeasuredHeight = this.scrollView.getChildAt(0).getMeasuredHeight();
        // oldx oldy指改变前的坐标，x，y指改变后的坐标
        if (scrollView.getScrollY() == 0) {
            Log.e("", "滑动到了顶端 view.getScrollY()=" + scrollView.getScrollY());
        }
        // scrollView.getScrollY()
        // 滚动距离
        // scrollViewHeight
        // scrollView所占高度
        // scrollViewMeasuredHeight
        // scrollView内容总高度
        if ((scrollView.getScrollY() + scrollViewHeight) == scrollViewMeasuredHeight) {
            Log.e("", "滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
            /*
             * 保证在输入框打开之前
             * 不会因为直接在首页下拉意外激活的加载更多
             */
            if (inputLayout.getVisibility() == View.VISIBLE) {
                // The first bottom reach after the input row appears only sets bottomReached; a
                // load starts from the next reach onward.
                if (bottomReached) {
                    // 文字和图片的变化
                    loadMoreText.setVisibility(View.GONE);
                    // 这个用来监听是否滑到底部控制“正在加载”的图片显示的
                    // 当滑动到底部的时候，显示
                    commentsLoadingLayout.setVisibility(View.VISIBLE);
                    // Both the loading row and the load request wait on hasMore, so a reach while
                    // a page is still in flight only changes the visible rows.
                    if (hasMore) {
                        hasMore = false;
                        loadMoreComments();// 加载更多评论
                    }
                }
                bottomReached = true;
            }
        }
    }

    /**
     * 加载更多，修改标记值，发送请求
     */
    public void loadMoreComments() {
        loadedCount = comments.size();
        AppManager.startRequest(this, this, COMMENT_GET_REQUEST_ID, null, null);
    }

    @Override
    public void onScroll(int scrollY) {
        int top = Math.max(scrollY, buyLayout.getTop());//应该显示的位置
        topBuyLayout.layout(0, top, topBuyLayout.getWidth(), top + topBuyLayout.getHeight());
    }

    /**
     * Starts true for each new fragment; the vote taps set it to false, and onClick checks it
     * before voting or sending a skip.
     */
    private boolean votingEnabled = true;

    /**
     * 表态后图标的动画：先放大变淡，再恢复原样
     */
    private void playVoteAnimation(final View view) {
        //放大
        AnimationSet animationSet = new AnimationSet(true);
        // Both pivots are RELATIVE_TO_SELF at 0.5, so the icon scales about its own centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.5f,
                1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1f, 0.4f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alpha);
        animationSet.setDuration(400);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(true);//动画停留在动画执行完毕时的状态
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //恢复原来的大小
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.5f, 1.0f,
                        1.5f, 1.0f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alpha = new AlphaAnimation(0.4f, 1f);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alpha);
                animationSet.setDuration(400);
                animationSet.setInterpolator(new DecelerateInterpolator());
                animationSet.setFillAfter(false);//动画结束后不保持最终状态
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Voting was closed at the tap. Once both halves have finished, the
                        // countdown stops, the button reads as "next", and the comments and input
                        // are revealed.
                        votingEnabled = false;
                        countdownTimer.cancel();
                        countdownText.setVisibility(View.GONE);
                        nextText.setText("下一条");
                        commentsLayout.setVisibility(View.VISIBLE);
                        inputLayout.setVisibility(View.VISIBLE);
                        // The 300 ms delay lets the newly visible comment and input rows be laid
                        // out before the scroll.
                        delayHandler = new Handler();
                        delayHandler.postDelayed(scrollToHalfTask, 300);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(animationSet);
            }
        });
        view.startAnimation(animationSet);
    }

    // 滑动控件将要停留的位置
    private Runnable scrollToHalfTask = new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, (int) (0.5 * screenHeight));
        }
    };

    /**
     * An inner class, not a static one, so its callbacks can reach the fragment's fields and
     * getActivity().
     */
    class VoteCountdownTimer extends CountDownTimer {
        public VoteCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            DeclareActivity activity = (DeclareActivity) getActivity();
            if (activity != null) {
                if (totalSize == sectionNumber + 1) {
                    showFinishedDialog("今天的问题已经表态完，请明天再来吧！");
                } else {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss();
                    }
                    activity.showPage(sectionNumber + 1);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left under a fixed "00:" minute part; for example, 45300 ms left
            // gives "00:45". Locale.US keeps the digits ASCII.
            countdownText.setText(String.format(Locale.US, "00:%02d", millisUntilFinished / 1000));
        }
    }

    /**
     * Draft comment text, copied from the input dialog on submit or cancel and read by onResult
     * when the post request runs.
     */
    private String commentText = "";

    /**
     * 提交评论
     */
    private void submitComment() {
        if (commentText == null || commentText.equals("")) {
            ToastUtil.showToast(getActivity(), "评论内容不能为空");
        } else {
            // The request is started before the page changes; onResult reads commentText when it
            // runs.
            AppManager.startRequest(DeclareDetailFragment.this, DeclareDetailFragment.this, COMMENT_POST_REQUEST_ID, null, null);
            if (inputDialog != null && inputDialog.isShowing()) {
                inputDialog.dismiss();
            }
            // 如果是最后一个才返回
            if (totalSize == sectionNumber + 1) {
                countdownTimer.cancel();
                showFinishedDialog("今天的问题已经表态完，请明天再来吧！");
            } else {
                declareActivity.showPage(sectionNumber + 1);
                countdownTimer.cancel();
                countdownText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static and holding the fragment only through a WeakReference, so queued replies do not keep
     * a destroyed fragment alive. Once the fragment has been collected, its messages are dropped.
     */
    private static class ResponseHandler extends Handler {
        private final WeakReference<DeclareDetailFragment> fragmentRef;

        public ResponseHandler(DeclareDetailFragment fragment) {
            fragmentRef = new WeakReference<DeclareDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null)
                fragmentRef.get().handleResponse(msg);
        }
    }
}
