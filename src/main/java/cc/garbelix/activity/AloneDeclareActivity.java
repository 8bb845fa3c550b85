/*
 * Displays one declare, chosen by the "id" extra, lets the user cast one of three votes, and pages
 * through its comments with a form for posting new ones. Every network action takes the same
 * route: a TYPE_* code goes to AppManager.startRequest, onResult turns that code into one
 * ApiService call, and the reply travels as a Message with the same code as what to
 * handleResponse, which updates the views. Shared fields (canVote, voteOption, commentText,
 * lastId, previousCount, hasMore and refreshing) are written before a request starts and read when
 * it runs or when its reply arrives. The declare and the first comment page are requested together
 * at startup, and the comment input depends on the declare reply having arrived first.
 */
package cc.garbelix.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.CommentAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.AloneDeclareResponse;
import cc.garbelix.response.CommentList;
import cc.garbelix.response.CommentListResponse;
import cc.garbelix.response.CommonResponse;
import cc.garbelix.response.Declare;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.CommentDialog;
import cc.garbelix.widget.ObservableScrollView;
import cc.garbelix.widgets.WrapContentListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one declare with vote buttons and a paged comment list. Network calls run through
 * AppManager into onResult, and their results come back through messageHandler.
 */
public class AloneDeclareActivity extends BaseActivity implements ObservableScrollView.OnScrollListener{
	/**
	 * Each TYPE_* code serves both as the request id given to AppManager.startRequest and as
	 * Message.what, so onResult and handleResponse switch on the same values; TYPE_ERROR is used
	 * only as a message code.
	 */
	private final static int TYPE_LOAD_DECLARE = 1; //宣言的网络请求
	private final static int TYPE_VOTE = 2; //投票的网络请求
	private final static int TYPE_LOAD_COMMENTS= 3; //评论的网络请求
	private final static int TYPE_POST_COMMENT = 4; //提交评论的网络请求
	private final static int TYPE_ERROR = 5; //错误处理
	private TextView titleText; //标题
	private Button backButton; //返回键
	private TextView argumentText; //宣言摘要
	private TextView timeText; //时间
	private TextView agreementText; //同意文字
	private TextView neutralizationText; //中立文字
	private TextView oppositionText; //反对文字
	private SimpleDraweeView adImage; //图片广告
	private ImageView agreementIcon; //同意图像
	private ImageView neutralizationIcon; //中立图像
	private ImageView oppositionIcon; //反对图像
	private RelativeLayout agreementLayout; //同意布局
	private RelativeLayout neutralizationLayout; //中立布局
	private RelativeLayout oppositionLayout; //反对布局
	private TextView declareSumText; //之前投票总数
	/**
	 * Starts as the sum of the three counts in bindDeclare and goes up by one on a local vote; for
	 * example, 3+1+2 gives 6, and a tap makes it 7.
	 */
	private int totalCount; //总投票数
	
	private TextView contentText; //评论输入框
	private TextView submitText; //提交按钮
	private LinearLayout commentsLayout; //所有评论的布局
	private LinearLayout inputLayout; //用户输入的布局
	private TextView commentAmountText; //吐槽数
	private List<CommentList> comments; //评论列表
	private WrapContentListView listView; //显示评论的listview
	private CommentAdapter adapter = null; //评论的适配器
	private RelativeLayout loadingLayout;
	private boolean hasMore = true; //是否可以继续加载评论
	/**
	 * The first bottom event only sets this flag; a load starts on a later bottom event, as
	 * handled in onScrollChanged.
	 */
	private boolean reachedBottom = false; //是否已经滑动到底部
	/**
	 * Paging cursor passed to getAttComments: null asks for the first page, and the old value is
	 * kept when a reply carries 0.
	 */
	private Integer lastId = null; //最后一条评论的id
	private TextView moreText;
	/**
	 * Comment count recorded before a load-more; if the list has the same size once the reply
	 * arrives, nothing new came back.
	 */
	private int previousCount; //上次刷新时的评论数
	private Handler showHandler = null; //延迟滚动的句柄
	
	/**
	 * Cleared by a vote tap, or by bindDeclare when the server reports an earlier vote; nothing in
	 * this class sets it back to true.
	 */
	private boolean canVote = true; //是否可以表态
	private int declareId; //宣言id
	/**
	 * Read by onResult when the TYPE_VOTE request runs, so it must be assigned before
	 * startRequest, as each vote branch does.
	 */
	private int voteOption; //用户的选项，1支持，2中立，3反对
	/**
	 * Set only on a successful declare load; the comment input and submit clicks read its
	 * commentLocked flag.
	 */
	private AloneDeclareResponse detailResponse; //返回报文
	
	/**
	 * Holds the draft shared by the dialog, the input box and the request; onResult sends whatever
	 * it holds when the post runs, and it is cleared only after a successful post.
	 */
	private String commentText = ""; //需要提交的评论文字
	private Declare declare; //宣言实体
	
	private ObservableScrollView scrollView = null; //滑动布局
	
	private MessageHandler messageHandler = new MessageHandler(this);
	private CommentDialog commentDialog = null; //评论对话框
	private boolean refreshing = false; //是否正在刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_declare);
		// A missing extra gives 0, which is still sent as the declare id.
		declareId = getIntent().getIntExtra("id", 0); //页面传递的宣言id
		initViews();
	}
	
	/**
	 * Views and listeners are bound before the requests start, because the replies write to these
	 * fields.
	 */
	private void initViews() {
		titleText = (TextView)findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.tab_declare));
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		argumentText = (TextView)findViewById(R.id.tv_argument);
		timeText = (TextView)findViewById(R.id.tv_time);
		agreementText = (TextView)findViewById(R.id.tv_agreement);
		neutralizationText = (TextView)findViewById(R.id.tv_neutralization);
		oppositionText = (TextView)findViewById(R.id.tv_opposition);
		adImage = (SimpleDraweeView)findViewById(R.id.im_adv);
		agreementIcon = (ImageView)findViewById(R.id.iv_agreement);
		neutralizationIcon = (ImageView)findViewById(R.id.iv_neutralization);
		oppositionIcon = (ImageView)findViewById(R.id.iv_opposition);
		agreementLayout = (RelativeLayout)findViewById(R.id.rl_agreement);
		neutralizationLayout = (RelativeLayout)findViewById(R.id.rl_neutralization);
		oppositionLayout = (RelativeLayout)findViewById(R.id.rl_opposition);
		agreementLayout.setOnClickListener(this);
		neutralizationLayout.setOnClickListener(this);
		oppositionLayout.setOnClickListener(this);
		declareSumText = (TextView)findViewById(R.id.tv_declare_sum);
		contentText = (TextView)findViewById(R.id.tv_content);
		contentText.setOnClickListener(this);
		submitText = (TextView)findViewById(R.id.tv_submit);
		submitText.setOnClickListener(this);
		commentsLayout = (LinearLayout)findViewById(R.id.ll_comments);
		inputLayout = (LinearLayout)findViewById(R.id.ll_input);
		commentAmountText = (TextView)findViewById(R.id.tv_comment_amount);
		comments = new ArrayList<CommentList>();
		listView = (WrapContentListView)findViewById(R.id.lv_list);
		adapter = new CommentAdapter(AloneDeclareActivity.this, comments);
		listView.setAdapter(adapter);

		moreText = (TextView)findViewById(R.id.tv_more);
		loadingLayout = (RelativeLayout)findViewById(R.id.rl_listview_loading);
		scrollView = (ObservableScrollView)findViewById(R.id.sl_declare);
		scrollView.setOnScrollListener(this);
		
		// Both requests start together; the comment request runs with lastId still null, so it
		// asks for the first page.
		AppManager.startRequest(this, this, TYPE_LOAD_DECLARE, "", null); //加载宣言
		AppManager.startRequest(this, this, TYPE_LOAD_COMMENTS, null, null); //加载评论
	}
	
	private void bindDeclare() {
		argumentText.setText(declare.getSummary());
		// Keeps the first ten characters of the publish time, so that string must be at least ten
		// characters long or substring throws.
		String publishDate = declare.getPublishTime().substring(0, 10);
		timeText.setText(publishDate);
		totalCount = declare.getAgreement() + declare.getNeutralization() + declare.getOpposition(); //总投票数
		declareSumText.setText("看完了表个态呗(" + totalCount + "参与)");
		agreementText.setText("点赞(" + declare.getAgreement() + ")");
		neutralizationText.setText("中立(" + declare.getNeutralization() + ")");
		oppositionText.setText("踩(" + declare.getOpposition() + ")");
		if (!TextUtils.isEmpty(declare.getImageUrl())) {
			adImage.setImageURI(Uri.parse(declare.getImageUrl())); //图片广告
		}
		// An opt of 1, 2 or 3 marks the earlier choice and disables voting; any other value leaves
		// the icons and canVote unchanged.
		if (declare.getOpt() == 1) { //用户支持处理
			agreementIcon.setBackgroundResource(R.mipmap.iv_agreement_sel);
			canVote = false;
		} else if (declare.getOpt() == 2) { //用户中立处理
			neutralizationIcon.setBackgroundResource(R.mipmap.iv_neutralization_sel);
			canVote = false;
		} else if (declare.getOpt() == 3) { //用户反对处理
			oppositionIcon.setBackgroundResource(R.mipmap.iv_opposition_sel);
			canVote = false;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch(id) {
		case R.id.rl_agreement: //同意
			// declare stays null until a declare reply succeeds, so taps before then do nothing;
			// canVote is cleared first, so a second tap during the request or the animation is
			// ignored.
			if (canVote && declare != null) {
				canVote = false;
				MobclickAgent.onEvent(this, "att_agree");
				// Counts are raised on screen only and declare keeps its server values; for
				// example, 5 agreements shows 6 while getAgreement() still returns 5.
				int num = declare.getAgreement() + 1;
				totalCount++; //总票数
				declareSumText.setText("看完了表个态呗(" + totalCount + "参与)");
	            agreementText.setText("点赞(" + num + ")");
	            agreementIcon.setBackgroundResource(R.mipmap.iv_agreement_sel);
	            // The thread only hands playVoteAnimation back through runOnUiThread, so the
	            // animation itself runs on the UI thread.
	            new Thread(){
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 //开启投票动画，动画结束后显示评论吐槽布局
					            playVoteAnimation(agreementIcon);
							}
						});
					}
				}.start();
	            voteOption = 1; //表示同意
	            // voteOption is set just before this call so onResult sends the right choice; the
	            // reply only produces a toast when it reports failure.
	            AppManager.startRequest(this, this, TYPE_VOTE, null, null);
			}
			break;
		case R.id.rl_neutralization: //中立
			if (canVote && declare != null) {
				canVote = false;
				MobclickAgent.onEvent(this, "att_neu");
				int num = declare.getNeutralization() + 1;
				totalCount++; //总票数
				declareSumText.setText("看完了表个态呗(" + totalCount + "参与)");
	            neutralizationText.setText("中立(" + num + ")");
	            neutralizationIcon.setBackgroundResource(R.mipmap.iv_neutralization_sel);
	            new Thread(){
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 //开启投票动画，动画结束后显示评论吐槽布局
					            playVoteAnimation(neutralizationIcon);
							}
						});
					}
				}.start();
	            voteOption = 2; //表示中立
	            AppManager.startRequest(this, this, TYPE_VOTE, null, null);
			}
			break;
		case R.id.rl_opposition: //反对
			if (canVote && declare != null) {
				canVote = false;
				MobclickAgent.onEvent(this, "att_opp");
				int num = declare.getOpposition() + 1;
				totalCount++; //总票数
				declareSumText.setText("看完了表个态呗(" + totalCount + "参与)");
	            oppositionIcon.setBackgroundResource(R.mipmap.iv_opposition_sel);
	            oppositionText.setText("踩(" + num + ")");
	            new Thread(){
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 //开启投票动画，动画结束后显示评论吐槽布局
					            playVoteAnimation(oppositionIcon);
							}
						});
					}
				}.start();
	            voteOption = 3; //表示反对
	            AppManager.startRequest(this, this, TYPE_VOTE, null, null);
			}
			break;
		case R.id.tv_content: //输入框
			// A commentLocked value of 0 opens the dialog; any other value shows the ban toast
			// instead.
			if(detailResponse.getCommentLocked()==0){
				showCommentDialog();
			}else{
				ToastUtil.showToast(this, "您已经被禁止评论");
			}
			break;
		case R.id.tv_submit: //提交评论按钮
			if(detailResponse.getCommentLocked()==0){
				submitComment();
			}else{
				ToastUtil.showToast(this, "您已经被禁止评论");
			}
			break;
		case R.id.btn_back: //返回键
			finish();
			break;
		}
	}

	 @Override
	public void onResult(int id, Object ob) {
		 // Each case makes one ApiService call that returns its reply directly and posts that
		 // reply to messageHandler with the same code as what; a thrown exception is logged and
		 // becomes TYPE_ERROR, and no view is touched here.
		 super.onResult(id, ob);
		switch(id) {
		case TYPE_LOAD_DECLARE: //说明是加载宣言的
			try {
				AloneDeclareResponse response = ApiService.getAttitude(declareId, null); //发起接口请求
				messageHandler.sendMessage(Message.obtain(messageHandler, TYPE_LOAD_DECLARE, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				messageHandler.sendEmptyMessage(TYPE_ERROR);	
			}
			break;
		case TYPE_VOTE:
			try {
				CommonResponse response = ApiService.makeAttitude(declareId, voteOption);
				messageHandler.sendMessage(Message.obtain(messageHandler, TYPE_VOTE, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				messageHandler.sendEmptyMessage(TYPE_ERROR);
			}
			break;
		case TYPE_LOAD_COMMENTS:
			try {
				// Asks for 20 comments after lastId; the same 20 is the page-size test in
				// handleResponse.
				CommentListResponse response = ApiService.getAttComments(lastId, declareId, 20);
				messageHandler.sendMessage(Message.obtain(messageHandler, TYPE_LOAD_COMMENTS, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				// Only this error carries arg1, set to TYPE_LOAD_COMMENTS, so that handleResponse
				// can reset the paging flags; the other failures send arg1 as 0.
				messageHandler.sendMessage(Message.obtain(messageHandler, TYPE_ERROR, TYPE_LOAD_COMMENTS, 0));
			}
			break;
		case TYPE_POST_COMMENT:
			try {
				CommonResponse response = ApiService.addAttComment(commentText, declareId);
				messageHandler.sendMessage(Message.obtain(messageHandler,TYPE_POST_COMMENT, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(),e);
				messageHandler.sendEmptyMessage(TYPE_ERROR);
			}
			break;
		}
	}
	
	/**
	 * The handler is static and holds the activity only weakly, so queued replies do not keep a
	 * finished activity alive; a reply that arrives after the activity is collected is dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<AloneDeclareActivity> activityRef;
		
		public MessageHandler(AloneDeclareActivity activity) {
			activityRef = new WeakReference<AloneDeclareActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResponse(msg);
			}
		}
	}
	
	/**
	* 处理后台线程返回来的数据
	*/
	private void handleResponse(Message msg) {
		// Runs on the looper of messageHandler, which is created with the activity on the main
		// thread, so all view updates from network results happen here and never in onResult.
		switch(msg.what) {
		case TYPE_LOAD_DECLARE:
			if (msg.obj != null) {
				AloneDeclareResponse response = (AloneDeclareResponse)msg.obj;
				// A result of 1 means success; any other code is turned into text through
				// MESSAGES_BY_CODE.
				if (response.getResult() == 1) { //成功
					detailResponse=response;
					declare = response.getAtt();
					bindDeclare();
					// A comment block in the reply shows the comment area and the input at once,
					// without a vote; otherwise they stay hidden until a vote animation ends.
					if (response.getComment() != null) {
						commentAmountText.setText("吐槽(" + response.getComment().getTotalCount() + ")");
						commentsLayout.setVisibility(View.VISIBLE); //吐槽布局可见
						inputLayout.setVisibility(View.VISIBLE); //输入布局可见
					}	
				} else {
					ToastUtil.showToast(AloneDeclareActivity.this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				ToastUtil.showToast(AloneDeclareActivity.this, "网络异常");
			}
			break;
		case TYPE_VOTE:
			if (msg.obj != null) {
				CommonResponse response = (CommonResponse)msg.obj;
				if (response.getResult() != 1) { //不成功，就弹出提示
					ToastUtil.showToast(AloneDeclareActivity.this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				ToastUtil.showToast(AloneDeclareActivity.this, "网络异常");
			}
			break;
		case TYPE_LOAD_COMMENTS:
			if (msg.obj != null) {
				CommentListResponse response  = (CommentListResponse)msg.obj;
				if (response.getResult() == 1) { //成功
					// A refresh empties the list here, once the new page has arrived, so the old
					// comments stay visible until then.
					if (refreshing) {
						refreshing = false;
						comments.clear();
					}
					comments.addAll(response.getComments());
					adapter.notifyDataSetChanged();
					
					moreText.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
					// These checks run in order and later ones overwrite the text. For example, a
					// page of 12 comments gives "no more", 0 gives "no comments", and a load-more
					// that adds nothing gives "no more" again. The 20 matches the page size passed
					// to getAttComments.
					if (response.getComments().size() < 20) {
						moreText.setText("没有更多评论了");
					}
					if (comments.size() == 0) {
						moreText.setText("暂无评论");
					}
					if (previousCount == comments.size()) {
						if(comments.size()>0){
							moreText.setText("没有更多评论了");
						}
					}
					// hasMore acts as an in-flight guard. It is cleared when a bottom-triggered
					// load starts and set again when a page arrives or the request fails.
					hasMore = true; //允许再次加载
					// A lastId of 0 keeps the previous cursor, so the next load asks from the same
					// point.
					if (response.getLastId() != 0) {
						lastId = response.getLastId();
					}
					commentAmountText.setText("吐槽(" + response.getTotalCount() + ")");
				} else {
					onCommentsFailed();
					ToastUtil.showToast(AloneDeclareActivity.this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				onCommentsFailed();
				ToastUtil.showToast(AloneDeclareActivity.this, "网络异常");
			}
			break;
		case TYPE_POST_COMMENT:
			if (msg.obj != null) {
				CommonResponse response = (CommonResponse)msg.obj;
				if (response.getResult() == 1) { //成功
					ToastUtil.showToast(AloneDeclareActivity.this, "评论发表成功");
					commentText = "";
					contentText.setText(commentText); //清空输入框
					// Fetches the list again from the first page so the posted comment can show up
					// in it.
					refreshComments();
				} else {
					ToastUtil.showToast(AloneDeclareActivity.this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				ToastUtil.showToast(AloneDeclareActivity.this, "网络异常");
			}
			break;
		case TYPE_ERROR:
			// Only a failed comment load resets the spinner and the flags; other failures just
			// show the toast.
			if (msg.arg1 == TYPE_LOAD_COMMENTS) {
				onCommentsFailed();
			}
			ToastUtil.showToast(AloneDeclareActivity.this, "网络异常");
			break;
		}
	}
	
	
	//投票点击的动画实现
	private void playVoteAnimation(final View view) {
		// Two 400 ms phases: the view grows to 1.5x around its centre while fading to 0.4 alpha,
		// then reverses, so a vote animates for about 800 ms in total.
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation( //实现放大效果
				1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.4f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(400);
		animationSet.setInterpolator(new AccelerateInterpolator()); //加速
		// fillAfter holds the enlarged, faded state until the second phase starts, so the view
		// does not snap back to normal in between.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() { 

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) { //重复

			}

			@Override
			public void onAnimationEnd(Animation animation) { //播放完成的时候执行这个动画
				AnimationSet animationSet2 = new AnimationSet(true);
				ScaleAnimation scaleAnimation2 = new ScaleAnimation( //实现缩小效果
						1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animationSet2.addAnimation(scaleAnimation2);
				AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.4f, 1.0f);
				animationSet2.addAnimation(alphaAnimation2);
				animationSet2.setDuration(400);
				animationSet2.setInterpolator(new DecelerateInterpolator()); //减速
				// Without fill, the view ends at its normal size and alpha.
				animationSet2.setFillAfter(false);
				animationSet2.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// canVote is also cleared here, once both animation halves have finished.
						canVote = false; //表示不能投票了
						commentsLayout.setVisibility(View.VISIBLE);
						inputLayout.setVisibility(View.VISIBLE);
						// The scroll waits 300 ms after the comment area and input become visible.
						showHandler = new Handler();
				        showHandler.postDelayed(scrollRunnable, 300L);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				view.startAnimation(animationSet2); //真正执行这个动画
			}
		});
		view.startAnimation(animationSet); //真正执行这个动画
	}
	
	/**
	 * Read only by scrollRunnable, which scrolls to half this value truncated to an int; for
	 * example, 801 gives a y of 400.
	 */
	private static float scrollFactor;
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollView.scrollTo(0, (int)(scrollFactor*0.5));
		}
	};

	//显示评论对话框
	private void showCommentDialog() {
		// A new dialog is built on each call, filled with the current draft and stretched to the
		// full display width.
		commentDialog = new CommentDialog(this);
		
		Window dlgwin = commentDialog.getWindow();
		WindowManager.LayoutParams lp = dlgwin.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		lp.width = (int)(1 * display.getWidth()); //宽度占满屏幕
		dlgwin.setAttributes(lp);
		
		commentDialog.show();
		commentDialog.showKeyboard();
		commentDialog.setContent(commentText);
		commentDialog.setOnSubmitListener(new View.OnClickListener() { //提交按钮的点击事件
			@Override
			public void onClick(View v) {
				// The dialog text becomes the draft before submitComment checks it, so the dialog
				// and the input box share commentText.
				commentText = commentDialog.getContent();
				submitComment(); //提交评论
			}
		});
		commentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { //评论退出时保存内容
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling keeps the draft in commentText and shows it in the input box, so
				// reopening the dialog restores it.
				commentText = commentDialog.getContent(); //获取对话框的值
				contentText.setText(commentText); //记住评论的内容
			}
		});
	}
	//提交评论
	private void submitComment() {
		// Null or empty text is refused without a request; text made only of spaces passes this
		// check.
		if (commentText == null || commentText.equals("")) { //如果评论是空的
			ToastUtil.showToast(this, "评论内容不能为空"); //就不要提交了
		} else {
			// The dialog closes right after the request starts, not when the reply arrives; the
			// draft stays in commentText until a successful post clears it.
			AppManager.startRequest(this, this, TYPE_POST_COMMENT, null, null);
			if(commentDialog!=null&&commentDialog.isShowing()){
				commentDialog.dismiss(); //提交评论后就关闭评论的输入框
			}
		}
	}
	
	@Override
	public void onScroll(int scrollState) {

	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldX, int oldY) {
		this.scrollView.scrollTo(x, y);
		int scrollY = scrollView.getScrollY();// 滚动的距离
		int scrollViewHeight = scrollView.getHeight();// scrollView的高度
		int scrollViewMeasuredHeight = this.scrollView.getChildAt(0).getMeasuredHeight();// scrollView的总长度
		if (scrollY == 0) {
			Log.e("", "滑动到了顶端 view.getScrollY()=" + scrollY);
		}
		// The bottom is reached when the scroll offset plus the visible height equals the content
		// height; for example, 1200 + 800 = 2000.
		if (scrollY + scrollViewHeight == scrollViewMeasuredHeight) {
			Log.e("", "滑动到了底部 scrollViewMeasuredHeight="
					+ scrollViewMeasuredHeight);
			// No paging happens while the comment area is hidden, which is before a vote or before
			// a declare reply that includes comments.
			if (inputLayout.getVisibility() != View.VISIBLE) { //输入布局不可见
				return;				
			}
			// The first bottom event only sets reachedBottom; a later one shows the spinner and,
			// if no load is in flight, asks for the next page. reachedBottom is never reset, so
			// every later bottom event can start a load.
			if (reachedBottom) {
				moreText.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				if (hasMore) {
					hasMore = false;
					loadMoreComments();
				}
			}
			reachedBottom = true;
		}
	}

	//加载更多评论内容
	public void loadMoreComments() {
		// The size is recorded before the request so that handleResponse can tell whether the page
		// added anything; lastId from the last reply selects which page comes back.
		previousCount = comments.size();
		AppManager.startRequest(this, this, TYPE_LOAD_COMMENTS, null, null);
	}

	private void onCommentsFailed() {
		// Clearing both flags lets a later bottom scroll or refresh try again, and the spinner
		// gives way to the "more" text.
		refreshing = false;
		hasMore = true;
		loadingLayout.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
	}

	//刷新评论内容
	public void refreshComments() {
		// refreshing is set again when the comment response arrives or fails, so repeated calls
		// before then start no second request.
		if (!refreshing) {
			refreshing = true;
			// Resetting the cursor makes the request fetch the first page, and a previousCount of
			// 0 keeps the "no more" check from matching a non-empty reply.
			previousCount = 0;
			lastId = null;
			AppManager.startRequest(this, this, TYPE_LOAD_COMMENTS, null, null);
		}
	}
}
