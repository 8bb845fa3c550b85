/*
 * Fills a read-only view of another user's private profile from a ProfileResponse found in the
 * host activity's intent extras under "profile", and locks four detail sections behind the current
 * user's VIP flag from getDbHelper(). initViews runs when the view is created: it binds the
 * widgets, prepares a blur overlay and builds a height picker. Text is filled only when
 * loadProfile is called afterwards. Clicks on the love-opinion, sex-opinion, skills and parts
 * areas go to onClick, which shows either an upgrade dialog or the content. Scroll changes are
 * forwarded to scrollTabHolder, and onResume and onPause bracket the page for analytics.
 */
package cc.garbelix.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.TabFragment;
import cc.garbelix.activity.PhotoViewActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.response.Pic;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.VipDialog;
import cc.garbelix.widgets.CommonDialog;
import cc.garbelix.widgets.WheelSelectorPopup;
import cc.garbelix.widgets.slidingtab.NotifyingScrollView;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivateInfoFragment extends TabFragment{
	/**
	 * Start index passed to PhotoViewActivity as "currentPos"; pics holds one entry, so the viewer
	 * opens on it.
	 */
	private static final int zero=0;
	private TextView userIdView;//用户ID
	private TextView nicknameView;//别名
	private TextView signatureView;//签名
	private TextView emotionalStateView;//感情状态
	private TextView ageView;//年龄
	private TextView occupationView;//职业
	private TextView incomeView;//年收入
	private TextView heightView;//身高
	private TextView weightView;//体重
	private TextView locationView;//所在地区
	private TextView loveOpinionView;//对爱情看法
	private TextView sexOpinionView;//对性看法
	private TextView skillsView;//擅长技能
	private SimpleDraweeView partsImageView;//部分图片

	private NotifyingScrollView scrollView;

	/**
	 * Single-drawable list used as the overlay layer of the hierarchy that loadProfile applies to
	 * the parts image for non-VIP users.
	 */
	List<Drawable> blurOverlays;
	GenericDraweeHierarchyBuilder hierarchyBuilder;

	private LinearLayout heightLayout;

	private TagListView hobbiesView;//兴趣爱好

	private UserContract userBean;
	private ProfileResponse profile;  //用户的信息
	private WheelSelectorPopup heightPicker; //弹出选取框
	private List<String> heightOptions;

	private LinearLayout loveOpinionLayout;
	private LinearLayout sexOpinionLayout;
	private LinearLayout skillsLayout;
	/**
	 * Built in loadProfile only when the skill section has filled == 1, and read by the skills
	 * branch of onClick under the same check.
	 */
	private String skillsText;//擅长技能

	/**
	 * One-entry list handed to PhotoViewActivity when a VIP user taps the parts image.
	 */
	private List<Pic> pics; //部分图片模块

	private String pageName = "看别人私密资料";

	private VipDialog vipDialog = null;
	private CommonDialog alertDialog = null;
	private  MessageDialog tipDialog = null;//提示框

	private String vipPrompt;

	private List<TagItem> hobbyTags = new ArrayList<>();
	/**
	 * Passed unchanged with every scroll event to scrollTabHolder.
	 */
	private int scrollMode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info_private, container, false);
		initViews(view);
		return view;
	}


	/**
	 * Scrolls to an absolute position equal to the difference. For example, oldY 100 and newY 250
	 * give scrollTo(0, 150). Before initViews has run, scrollView is null and the call does
	 * nothing.
	 */
	@Override
	public void adjustScroll(int oldY, int newY) {
		if (scrollView != null) {
			scrollView.scrollTo(0, newY-oldY);
		}

	}

	private void initViews(View view) {

		scrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		// scrollTabHolder may be null, so each event is forwarded only when a holder is set.
		scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
				if(scrollTabHolder != null)
					scrollTabHolder.onScroll(scrollView, l, t, oldl, oldt, scrollMode);
			}
		});



		vipPrompt = getString(R.string.vip_prompt);

		// The overlay list and the builder are created once here and reused by loadProfile.
		blurOverlays = new ArrayList<>();
		blurOverlays.add(context2.getResources().getDrawable(R.mipmap.iv_vip_blur));

		hierarchyBuilder = new GenericDraweeHierarchyBuilder(context2.getResources());


		heightLayout= (LinearLayout) view.findViewById(R.id.layout_height);

		loveOpinionLayout = (LinearLayout) view.findViewById(R.id.layout_opinion_on_love);
		sexOpinionLayout = (LinearLayout) view.findViewById(R.id.layout_opinion_on_sex);

		skillsLayout = (LinearLayout) view.findViewById(R.id.layout_skills);

		userIdView= (TextView) view.findViewById(R.id.tv_user_id);
		nicknameView= (TextView) view.findViewById(R.id.tv_nickname);
		signatureView= (TextView) view.findViewById(R.id.tv_signature);
		emotionalStateView= (TextView) view.findViewById(R.id.tv_emotional_state);
		ageView= (TextView) view.findViewById(R.id.tv_age);
		occupationView= (TextView) view.findViewById(R.id.tv_occupation);
		incomeView= (TextView) view.findViewById(R.id.tv_income);
		heightView= (TextView) view.findViewById(R.id.tv_height);
		weightView= (TextView) view.findViewById(R.id.tv_weight);
		locationView= (TextView) view.findViewById(R.id.tv_loc);
		loveOpinionView= (TextView) view.findViewById(R.id.tv_opinion_on_love);
		sexOpinionView= (TextView) view.findViewById(R.id.tv_opinion_on_sex);
		skillsView= (TextView) view.findViewById(R.id.tv_skills);
		partsImageView= (SimpleDraweeView) view.findViewById(R.id.view_parts);
		hobbiesView = (TagListView) view.findViewById(R.id.tag_hobbies);


		// Heights 150 to 220 inclusive give 71 wheel entries.
		heightOptions = new ArrayList<>();
		for(int i=150;i<=220;i++){
			heightOptions.add(String.valueOf(i));
		}

		// The picker opens when onClick receives layout_height. Confirm only toasts the chosen
		// text and index, and dismiss removes the mask that onClick showed; both casts assume the
		// host is a UserActivity.
		heightPicker=new WheelSelectorPopup(context2,heightOptions,getString(R.string.height),null);

		heightPicker.setCallback(new WheelSelectorPopup.WheelSelectListener() {
			@Override
			public void onConfirm(String result, int value) {
				ToastUtil.showToast(context2, result+","+value);
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onDismiss() {
				((UserActivity)getActivity()).hideBackgroundMask();
			}
		});

	}

	
	/**
	 * Fills the views, so initViews must already have run. Returns early if the fragment is
	 * detached or no profile is available, and expects the activity intent to carry extras.
	 */
	public void loadProfile(){
		UserActivity activity =(UserActivity) getActivity();

		if (activity==null) return;
		
		userBean=this.getDbHelper();
		 		
		// When the extra is absent, profile keeps the value from any earlier call.
		if(getActivity().getIntent().getExtras().get("profile") != null){
			profile = (ProfileResponse) getActivity().getIntent().getExtras().get("profile");
		}
		if (null == profile) {
			return;
		}


		userIdView.setText(profile.getId());
		nicknameView.setText(profile.getNickname());
		signatureView.setText(profile.getSign());


		if (profile.getEmotionalstate() != null) {
			emotionalStateView.setText(profile.getEmotionalstate().getSummary());
		}
		ageView.setText(String.valueOf(profile.getAge()));
		occupationView.setText(profile.getOccupationName());
		incomeView.setText(String.format(getString(R.string.income_val), profile.getIncome()));
		heightView.setText(profile.getHeight()+"cm");
		weightView.setText(profile.getWeight()+"kg");
		locationView.setText(profile.getProvince() + " " + profile.getCity());

		// The labels differ only by VIP status; onClick checks VIP again at tap time, so a status
		// change between load and tap is respected.
		loveOpinionLayout.setOnClickListener(this);

		if(!getDbHelper().isVip()) {
			loveOpinionView.setText(R.string.vip_check);
		} else {
			loveOpinionView.setText(R.string.check);
		}

		sexOpinionLayout.setOnClickListener(this);

		if(!getDbHelper().isVip()) {
			sexOpinionView.setText(R.string.vip_check);
		} else {
			sexOpinionView.setText(R.string.check);
		}


		// Joins skills with commas between items, preferring a non-empty custom name. For example,
		// ("Cooking", custom "") and ("Other", custom "Guitar") give "Cooking,Guitar".
		if (profile.getSkill().getFilled() == 1){
			StringBuilder sb = new StringBuilder();
			List<Todo> todoList = profile.getSkill().getList();
			int len = todoList.size();
			for(int i = 0 ; i < len; i++){
				sb.append(TextUtils.isEmpty(todoList.get(i).getCustom())? todoList.get(i).getName(): todoList.get(i).getCustom());
				if((i)<len-1){
					sb.append(",");
				}
			}

			skillsText = sb.toString();
		}

		skillsLayout.setOnClickListener(this);

		if(!getDbHelper().isVip()) {
			skillsView.setText(R.string.vip_check);
		} else {
			skillsView.setText(R.string.check);
		}



		// An empty hobby list leaves earlier tags untouched. Tags are marked checked and made
		// non-checkable, so they display as fixed selected chips.
		if (!profile.getHobbies().isEmpty()) {

			hobbyTags.clear();
			for (Todo hobby : profile.getHobbies()) {
				TagItem tagItem = new TagItem();
				tagItem.setChecked(true);
				tagItem.setTitle(TextUtils.isEmpty(hobby.getCustom())? hobby.getName(): hobby.getCustom());

				hobbyTags.add(tagItem);
			}
			hobbiesView.setTags(hobbyTags);
			hobbiesView.setCanCheck(false);
		}

		// The image is shown only for a non-empty URL; otherwise the view is hidden and no click
		// listener is set here.
		if(!TextUtils.isEmpty(profile.getParts().getImage())){
			partsImageView.setVisibility(View.VISIBLE);


			partsImageView.setImageURI(Uri.parse(profile.getParts().getImage()));

			// The hierarchy fades in over 300 ms with the blur overlay on top.
			GenericDraweeHierarchy hierarchy =
					hierarchyBuilder
							.setFadeDuration(300)
							.setOverlays(blurOverlays)
							.build();


			// non-VIP users see the image behind a blur overlay
			if(!(getDbHelper().isVip())){
				partsImageView.setHierarchy(hierarchy);
			}

			// The same URL serves as both the real and the thumbnail path.
			pics = new ArrayList<>();
			Pic picc=new Pic();
			picc.setRealpath(profile.getParts().getImage());
			picc.setThumbpath(profile.getParts().getImage());
			pics.add(picc);

			partsImageView.setOnClickListener(this);
		} else {
			partsImageView.setVisibility(View.GONE);
		}


	}
	
	/**
	 * Builds a new dialog on every call, 80% of the display width (a 1080 px screen gives 864).
	 * Confirm opens UserVipSpecActivity and dismisses the dialog.
	 */
	private void showVipDialog(){

		vipDialog = new VipDialog(getActivity());
		Window dialogWindow = vipDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		vipDialog.getWindow().setAttributes(lp);

		dialogWindow.setWindowAnimations(R.style.AnimTop2);  //设置窗口弹出动画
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
	/**
	 * 显示意见
	 * @param title
	 * @param content
	 */
	private void showOpinionDialog(String title, String content){

		CommonDialog.Builder builder =new CommonDialog.Builder(getActivity());
		builder.setMessage(content);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Each call replaces the dialog held in alertDialog.
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Each gated case logs its analytics event before checking VIP. Non-VIP users get the VIP
	 * dialog; VIP users get the content, or a fixed tip when the section's filled value is not 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_height:
				((UserActivity)getActivity()).showBackgroundMask();
				heightPicker.showAtBottom(heightLayout);
				break;


			case R.id.layout_opinion_on_love:
				// 对于爱情的看法
				MobclickAgent.onEvent(getActivity(),"view_loveOpinion");

				if(!getDbHelper().isVip()) {
					String.format(vipPrompt, getString(R.string.view_opinion_on_love));
					showVipDialog();
				} else {

					if(profile.getLoveOpinion().getFilled() == 1){
						showOpinionDialog(getString(R.string.opinion_on_love), profile.getLoveOpinion().getSummary());
					} else { //未填写看法
						showTipDialog("TA\u8fd8\u6ca1\u53d1\u8868\u770b\u6cd5");
					}
				}

				break;

			case R.id.layout_opinion_on_sex:
				MobclickAgent.onEvent(getActivity(),"view_sexOpinion");

				if(!getDbHelper().isVip()) {
					String.format(vipPrompt, getString(R.string.view_opinion_on_sex));
					showVipDialog();
				} else {
					if(profile.getSexOpinion().getFilled() == 1){
						showOpinionDialog(getString(R.string.opinion_on_sex), profile.getSexOpinion().getSummary());
					} else { //未填写看法
						showTipDialog("TA\u8fd8\u6ca1\u53d1\u8868\u770b\u6cd5");
					}


				}

				break;

			case R.id.layout_skills:
				MobclickAgent.onEvent(getActivity(),"view_skill");

				if(!getDbHelper().isVip()) {
					String.format(vipPrompt, getString(R.string.view_skills));
					showVipDialog();
				} else {
					// skillsText was built in loadProfile under this same filled check.
					if (profile.getSkill().getFilled() == 1){
						showOpinionDialog(getString(R.string.skills), skillsText);
					} else {
						showTipDialog("TA\u672a\u586b\u5199\u64c5\u957f\u6280\u80fd");
					}

				}

				break;

			case R.id.view_parts:
				MobclickAgent.onEvent(getActivity(),"view_parts");

				if(!getDbHelper().isVip()) {
					String.format(vipPrompt, getString(R.string.view_parts));
					showVipDialog();
				} else {
					// pics is an ArrayList, which is why the cast to Serializable holds for the
					// extra.
					Intent intent1 = new Intent(context2, PhotoViewActivity.class);
					intent1.putExtra("currentPos", zero);
					intent1.putExtra("pics", (Serializable) pics);
					startActivity(intent1);
				}

				break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The start and end events are paired under the same pageName.
		MobclickAgent.onPageStart(pageName);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}


	/**
	 *显示提示框
	 */
	private void showTipDialog(String message ){


		// Built on each call at 80% of the display width; the message is set after show, and the
		// positive button dismisses it.
		tipDialog=new MessageDialog(getActivity());
		WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
		lp.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		tipDialog. getWindow().setAttributes(lp);
		tipDialog.show();

		tipDialog.setMessage(message);
		tipDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
	}


	
}
