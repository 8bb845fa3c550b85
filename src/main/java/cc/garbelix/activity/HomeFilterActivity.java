/*
 * Screen for editing a search filter, held in a NewsItem that arrives in the launching intent and
 * goes back to the caller when search is pressed. onCreate must run in order: read the filter,
 * build the views and their listeners, copy the filter into the views, then request the tag list.
 * Each listener writes its choice straight back into the shared filter object. Network and
 * database work happens in onResult and is posted to FilterHandler, whose handleResult updates the
 * views. A location client runs alongside and fills the filter's region fields until a country is
 * matched. Non-VIP users get a VIP dialog instead of the range pickers or the tag list.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.ZoneDatabase;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Parts;
import cc.garbelix.response.PartsResponse;
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.Logger;
import cc.garbelix.util.NewsItem;
import cc.garbelix.util.Province;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.VipDialog;
import cc.garbelix.widgets.RangePickerPopup;
import cc.garbelix.widgets.tagview.TagItem;
import cc.garbelix.widgets.tagview.TagListView;
import cc.garbelix.widgets.tagview.TagView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class HomeFilterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Result code returned with the edited filter when search is pressed.
	 */
	private static final int RESULT_FILTER = 7;
	private static final int REQUEST_PROVINCE = 6;
	private static final int REQUEST_REGION = 5;
	/**
	 * The MSG_ values serve both as request ids given to AppManager.startRequest and as the
	 * matching Message.what values in handleResult.
	 */
	private static final int MSG_PROVINCES = 2;
	private static final int MSG_TIMEOUT = 3;
	private static final int MSG_PARTS = 8;
	private static final int MSG_ERROR = 9;
	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private Button backButton, searchButton;
	private RadioGroup sortGroup, genderGroup;
	private RadioButton recentRadio, nearbyRadio, allRadio, femaleRadio, maleRadio;
	private SwitchButton certSwitch;
	private RelativeLayout ageLayout, heightLayout, weightLayout, regionLayout;
	private RelativeLayout incomeLayout;
	private RangePickerPopup agePicker;
	private TextView ageText;
	private RangePickerPopup heightPicker;
	private TextView heightText;
	private RangePickerPopup weightPicker;
	private TextView weightText;
	private RangePickerPopup incomePicker;
	private TextView incomeText;
	private TextView regionText;
	private NewsItem filter;
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread
	 * and handleResult may touch views.
	 */
	private FilterHandler handler = new FilterHandler(this);
	private View bgView;
	private TagListView tagList;

	private UserContract userConfig;
	Intent intent;
	/**
	 * Copied from the current user's VIP flag in restoreFilter; it gates the four range pickers
	 * and tag checking.
	 */
	boolean certified;
	/**
	 * Reused between refreshes: showParts clears it and refills it from each response.
	 */
	private final List<TagItem> tagItems = new ArrayList<TagItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_filter);
		initLocClient();
		intent = getIntent();
		// The caller must supply a "filter" extra; without extras this line throws.
		filter = (NewsItem) intent.getExtras().get("filter");
		initViews();
		// Needs initViews to have run first, because it sets text and checked state on the views
		// found there.
		restoreFilter();
		AppManager.startRequest(this, this, MSG_PARTS, "", null);
	}

	@Override
	public void onResult(int msgId, Object result) {
		super.onResult(msgId, result);
		switch (msgId) {
			case MSG_PROVINCES:
				// 获取全国省级行政地区
				List<Province> regions = ZoneDatabase.getProvincesByCountryId(1);
				handler.sendMessage(Message.obtain(handler, MSG_PROVINCES, regions));
				break;
			case MSG_PARTS:
				try {
					PartsResponse response = ApiService.getSatisfiedParts();
					handler.sendMessage(Message.obtain(handler, MSG_PARTS, response));
				} catch (SocketTimeoutException e) {
					// A timeout and any other failure both end up as the same network-error toast
					// in handleResult.
					handler.sendEmptyMessage(MSG_TIMEOUT);
				} catch (Exception e) {
					Logger.debug(e.getMessage(), e);
					handler.sendEmptyMessage(MSG_ERROR);
				}
				break;
		}
	}

	/**
	 * Builds one tag per part and pre-checks the one whose id matches the filter's share URL; for
	 * example, a share URL of "12" checks the part with id 12. If nothing matches, tagItem stays
	 * null.
	 */
	private void showParts(PartsResponse response) {
		TagItem tagItem = null;
		List<Parts> list = response.getSatisfiedParts();
		String resId = null;
		boolean checked = false;
		if (filter.getShareUrl() != null) {
			checked = true;
			resId = filter.getShareUrl();
		}
		tagItems.clear();
		for (Parts parts : list) {
			TagItem t = new TagItem();
			t.setId(parts.getId());
			if (checked) {
				// The id is compared as text because the filter stores it as a String.
				if (resId.equals(String.valueOf(parts.getId()))) {
					t.setChecked(true);
					tagItem = t;
				} else {
					t.setChecked(false);
				}
			} else {
				t.setChecked(false);
			}
			t.setTitle(parts.getName());
			tagItems.add(t);
		}

		tagList.setmTag(tagItem);
		tagList.setTags(tagItems);
		// Only VIP users can check tags; for others the tag listener shows the VIP dialog instead.
		tagList.setCanCheck(certified);
	}

	/**
	 * Copies the filter into the views. A value of 0 in the first field of a range pair means no
	 * limit and shows the "any" text; the second field is read only when the first is non-zero.
	 */
	private void restoreFilter() {

		userConfig = UserInfoDao.getInstance(context).queryCurrent(context);
		certified = userConfig.isVip();

		// Checking a radio button fires its group's listener from initViews, which writes the same
		// value back into the filter.
		if (filter.getType() == 0) {
			recentRadio.setChecked(true);
		} else {
			nearbyRadio.setChecked(true);
		}
		// Gender is kept in the title: null for all, "0" for female, anything else for male.
		if (filter.getTitle() == null) {
			allRadio.setChecked(true);
		} else if (filter.getTitle().equals("0")) {
			femaleRadio.setChecked(true);
		} else {
			maleRadio.setChecked(true);
		}
		// Null parts are shown as empty, so a filter with only a cover URL shows that name
		// followed by two spaces.
		regionText.setText((filter.getCoverUrl() == null ? "" : filter.getCoverUrl()) + " "
			+ (filter.getDescription() == null ? "" : filter.getDescription()) + " "
			+ (filter.getSubtitle() == null ? "" : filter.getSubtitle()));
		if (filter.getLocation() == null) {
			certSwitch.setChecked(false);
		} else {
			certSwitch.setChecked(true);
		}
		// For example, pointX 25 and pointY 30 show "25-30".
		if (filter.getPointX() == 0) {
			ageText.setText(R.string.any);
		} else {
			ageText.setText(filter.getPointX() + "-" + filter.getPointY());
		}
		if (filter.getWidth() == 0) {
			heightText.setText(R.string.any);
		} else {
			heightText.setText(filter.getWidth() + "cm-" + filter.getHeight() + "cm");
		}
		if (filter.getRegionX() == 0) {
			weightText.setText(R.string.any);
		} else {
			weightText.setText(filter.getRegionX() + "kg-" + filter.getRegionY() + "kg");
		}
		if (filter.getOffsetX() == 0) {
			incomeText.setText(R.string.any);
		} else {
			// The currency text from resources follows each bound, e.g. 5000 and 10000 become
			// "5000" + rmb + "-10000" + rmb.
			incomeText.setText(filter.getOffsetX() + getString(R.string.rmb) + "-" + filter.getOffsetY() + getString(R.string.rmb));
		}
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
		refreshLayout.setColorSchemeResources(R.color.refresh_progress_2,
			R.color.refresh_progress_1, R.color.refresh_progress_2);
		refreshLayout.setOnRefreshListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.filter);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

		ageLayout = (RelativeLayout) findViewById(R.id.layout_age);
		ageLayout.setOnClickListener(this);
		heightLayout = (RelativeLayout) findViewById(R.id.layout_height);
		heightLayout.setOnClickListener(this);
		weightLayout = (RelativeLayout) findViewById(R.id.layout_weight);
		weightLayout.setOnClickListener(this);
		regionLayout = (RelativeLayout) findViewById(R.id.layout_region);
		regionLayout.setOnClickListener(this);
		incomeLayout = (RelativeLayout) findViewById(R.id.layout_income);
		incomeLayout.setOnClickListener(this);
		bgView = findViewById(R.id.view_bg);
		ageText = (TextView) findViewById(R.id.tv_age);
		heightText = (TextView) findViewById(R.id.tv_height);
		weightText = (TextView) findViewById(R.id.tv_weight);
		regionText = (TextView) findViewById(R.id.tv_region);
		incomeText = (TextView) findViewById(R.id.tv_income);

		sortGroup = (RadioGroup) findViewById(R.id.rg_sort);
		genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
		certSwitch = (SwitchButton) findViewById(R.id.sb_certification);
		recentRadio = (RadioButton) findViewById(R.id.rb_recent);
		nearbyRadio = (RadioButton) findViewById(R.id.rb_nearby);
		allRadio = (RadioButton) findViewById(R.id.rb_all);
		femaleRadio = (RadioButton) findViewById(R.id.rb_female);
		maleRadio = (RadioButton) findViewById(R.id.rb_male);

		// Sort order is stored in the filter's type: 0 for recent, 1 for nearby.
		sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_recent:
						filter.setType(0);
						break;
					case R.id.rb_nearby:
						filter.setType(1);
						break;
				}
			}
		});
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_all:
						filter.setTitle(null);
						break;
					case R.id.rb_female:
						filter.setTitle("0");
						break;
					case R.id.rb_male:
						filter.setTitle("1");
						break;
				}
			}
		});
		// The location field is "1" while the switch is on and null while it is off.
		certSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					filter.setLocation("1");
				} else {
					filter.setLocation(null);
				}
			}
		});

		// Age range bounds for the picker; start and end are then reused for each later picker.
		int start = 18, end = 60;
		agePicker = new RangePickerPopup(context, start, end, getString(R.string.age));
		agePicker.setOnRangeSelectListener(new RangePickerPopup.OnRangeSelectListener() {
			@Override
			public void onConfirm(String minValue, String maxValue) {
				// Choosing "any" resets only pointX to 0; pointY keeps its old value, which
				// restoreFilter ignores while pointX is 0.
				if (minValue.equals(getString(R.string.any))) {
					filter.setPointX(0);
					ageText.setText(R.string.any);
				} else {
					// Values come back as strings and are parsed here, so the picker must return
					// integer text for any choice other than "any".
					filter.setPointX(Integer.parseInt(minValue));
					filter.setPointY(Integer.parseInt(maxValue));
					ageText.setText(minValue + "-" + maxValue);
				}
			}

			@Override
			public void onCancel() {}

			@Override
			public void onDismiss() {
				// Each picker removes the dim overlay on dismiss, matching showOverlay called when
				// it opened.
				hideOverlay();
			}
		});

		start = 150;
		end = 200;
		heightPicker = new RangePickerPopup(context, start, end, getString(R.string.height));
		heightPicker.setOnRangeSelectListener(new RangePickerPopup.OnRangeSelectListener() {
			@Override
			public void onConfirm(String minValue, String maxValue) {
				// Height uses the width/height pair in the same way as age uses pointX/pointY.
				if (minValue.equals(getString(R.string.any))) {
					filter.setWidth(0);
					heightText.setText(R.string.any);
				} else {
					filter.setWidth(Integer.parseInt(minValue));
					filter.setHeight(Integer.parseInt(maxValue));
					heightText.setText(minValue + "cm-" + maxValue + "cm");
				}
			}

			@Override
			public void onCancel() {}

			@Override
			public void onDismiss() {
				hideOverlay();
			}
		});

		start = 30;
		end = 150;
		weightPicker = new RangePickerPopup(context, start, end, getString(R.string.weight));
		weightPicker.setOnRangeSelectListener(new RangePickerPopup.OnRangeSelectListener() {
			@Override
			public void onConfirm(String minValue, String maxValue) {
				// Weight uses regionX/regionY, with 0 in regionX meaning no limit.
				if (minValue.equals(getString(R.string.any))) {
					filter.setRegionX(0);
					weightText.setText(R.string.any);
				} else {
					filter.setRegionX(Integer.parseInt(minValue));
					filter.setRegionY(Integer.parseInt(maxValue));
					weightText.setText(minValue + "kg-" + maxValue + "kg");
				}
			}

			@Override
			public void onCancel() {}

			@Override
			public void onDismiss() {
				hideOverlay();
			}
		});

		start = 1000;
		end = 1000000;
		// Income uses offsetX/offsetY and is the only picker built with the extra 5000 argument.
		incomePicker = new RangePickerPopup(context, start, end, getString(R.string.income), 5000);
		incomePicker.setOnRangeSelectListener(new RangePickerPopup.OnRangeSelectListener() {
			@Override
			public void onConfirm(String minValue, String maxValue) {
				if (minValue.equals(getString(R.string.any))) {
					filter.setOffsetX(0);
					incomeText.setText(R.string.any);
				} else {
					filter.setOffsetX(Integer.parseInt(minValue));
					filter.setOffsetY(Integer.parseInt(maxValue));
					incomeText.setText(minValue + getString(R.string.rmb) + "-" + maxValue
						+ getString(R.string.rmb));
				}
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onDismiss() {
				hideOverlay();
			}
		});

		tagList = (TagListView) findViewById(R.id.tag_parts);
		tagList.setTagViewBackgroundRes(R.drawable.tag_bg_grey);
		// At most one tag can be checked, so the filter keeps a single part id.
		tagList.setSingleOneChecked(true);
		tagList.setOnTagCheckedChangedListener(new TagListView.OnTagCheckedChangedListener() {
			@Override
			public void onTagCheckedChanged(TagView view, TagItem partItem) {
				// The analytics event is sent on every tag change, whether or not the user is VIP.
				MobclickAgent.onEvent(HomeFilterActivity.this, "search_advanced");
				// For non-VIP users the filter is left unchanged.
				if (!certified) { //判断是否vip
					showVipDialog();
				} else {
					if (!partItem.isChecked()) {// 点击取消
						// Unchecking clears the id; the note keeps the old title.
						filter.setShareUrl(null);
					} else {
						filter.setShareUrl(String.valueOf(partItem.getId()));
						filter.setNote(partItem.getTitle());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_back:
				// Back closes without a result, so the caller's filter is not updated.
				finish();
				break;
			case R.id.btn_search:
				MobclickAgent.onEvent(this, "search");
				// The edited filter is put back into the same intent that started this screen and
				// returned with RESULT_FILTER.
				intent.putExtra("filter", filter);
				setResult(RESULT_FILTER, intent);
				finish();
				break;
			case R.id.layout_region:
				// Loads the province list first; the region screen opens only after handleResult
				// gets a non-empty list.
				AppManager.startRequest(this, this, MSG_PROVINCES, "", null);
				break;
			case R.id.layout_age:
				MobclickAgent.onEvent(this, "search_advanced");
				if (certified) {
					agePicker.showAtBottom(ageLayout);
					showOverlay();
				} else {
					showVipDialog();
				}
				break;
			case R.id.layout_height:
				MobclickAgent.onEvent(this, "search_advanced");
				if (certified) {
					heightPicker.showAtBottom(heightLayout);
					showOverlay();
				} else {
					showVipDialog();
				}
				break;
			case R.id.layout_weight:
				MobclickAgent.onEvent(this, "search_advanced");
				if (certified) {
					weightPicker.showAtBottom(weightLayout);
					showOverlay();
				} else {
					showVipDialog();
				}
				break;
			case R.id.layout_income:
				MobclickAgent.onEvent(this, "search_advanced");
				if (certified) {
					incomePicker.showAtBottom(incomeLayout);
					showOverlay();
				} else {
					showVipDialog();
				}
				break;

		}
	}

	private void showOverlay() {
		bgView.setVisibility(View.VISIBLE);
		bgView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
	}

	private void hideOverlay() {
		bgView.setVisibility(View.GONE);
		bgView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case REQUEST_REGION:
				// The returned filter replaces the current object, so later listener changes go to
				// the new instance.
				filter = (NewsItem) data.getExtras().get("filter");
				Logger.wtf(filter.getCoverUrl() + "," + filter.getDescription() + ","
					+ filter.getSubtitle());
				regionText.setText(filter.getCoverUrl() + " "
					+ (filter.getDescription() == null ? "" : filter.getDescription()) + " "
					+ (filter.getSubtitle() == null ? "" : filter.getSubtitle()));
				break;

		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh requests the tag list again; handleResult turns off the spinner on
		// success or failure.
		AppManager.startRequest(this, this, MSG_PARTS, null, null);
	}

	@Override
	protected void onDestroy() {
		// Releases the location client started in initLocClient, so it stops sending fixes to this
		// activity.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished activity
	 * alive; messages arriving after it is collected are dropped.
	 */
	private static class FilterHandler extends Handler {

		private final WeakReference<HomeFilterActivity> activityRef;

		public FilterHandler(HomeFilterActivity activity) {
			activityRef = new WeakReference<HomeFilterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(msg);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handleResult(Message msg) {
		switch (msg.what) {
			case MSG_TIMEOUT:
			case MSG_ERROR:
				ToastUtil.showToast(this, StringRes.networkError);
				refreshLayout.setRefreshing(false);
				break;
			case MSG_PARTS:
				PartsResponse response = (PartsResponse) msg.obj;
				// Result 1 shows the tags and result 6 sends the user to the login screen with the
				// conflict flag and logs out; any other code only stops the spinner.
				if (response.getResult() == 1) {
					showParts(response);
				} else if (response.getResult() == 6) {
					Intent intent = new Intent(context, LoginWayActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("conflict", true);
					context.startActivity(intent);
					AppContext.getInstance().logout();
				}
				refreshLayout.setRefreshing(false);
				break;
			case MSG_PROVINCES:
				List<Province> provinces = (List<Province>) msg.obj;
				// An empty list does nothing, so the region row seems inert when no provinces are
				// found.
				if (provinces.size() > 0) {
					// Before the picker opens, the region fields are reset to the country level,
					// clearing the province and city codes and names.
					filter.setAuthor("1");
					filter.setCoverUrl("中国");
					filter.setSubtitle(null);
					filter.setSource(null);
					filter.setDescription(null);
					filter.setDate(null);
					Intent intent = new Intent(HomeFilterActivity.this, ProvinceActivity.class);
					intent.putExtra("provinces", (Serializable) provinces);
					intent.putExtra("filter", filter);
					startActivityForResult(intent, REQUEST_PROVINCE);
				}
				break;
		}
	}

	private VipDialog vipDialog = null;

	/**
	 * Builds a new dialog on each call, replacing the field; its width is 80% of the display, e.g.
	 * 864 pixels on a 1080-pixel-wide screen.
	 */
	private void showVipDialog() {
		vipDialog = new VipDialog(this);
		Window dialogWindow = vipDialog.getWindow();
		android.view.WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		vipDialog.getWindow().setAttributes(layoutParams);
		dialogWindow.setWindowAnimations(R.style.AnimTop2);
		vipDialog.show();
		vipDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeFilterActivity.this, UserVipSpecActivity.class);
				startActivity(intent);
				// The dialog is dismissed after the VIP screen is started, so it is gone when the
				// user returns.
				vipDialog.dismiss();
			}
		});
	}

	/**
	 * Sets up the location client to report high-accuracy fixes in bd09ll coordinates with address
	 * data, repeating every 5000 ms, and starts it.
	 */
	private void initLocClient() {
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);

		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.requestLocation();
			locationClient.start();
		} else {
			Logger.debugTagged("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so
	 * locationListener already exists when initLocClient registers it.
	 */
	private LocationClient locationClient = null;
	private BDLocationListener locationListener = new LocationReceiver();
	/**
	 * Stays true until a fix resolves to a known country; until then every fix may rewrite the
	 * filter's region fields.
	 */
	private boolean needLocate = true;
	private double latitude;
	private double longitude;
	private String countryCode;
	private String provinceCode;
	private String cityCode;
	private String countryName;
	private String provinceName;
	private String cityName;

	private class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are updated on every fix, even after region filling has stopped.
			if (location != null) {
				if (needLocate) {
					applyLocation(location);
				}
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Logger.wtf("注册位置=" + location.getCountry() + location.getProvince()
					+ location.getCity() + location.getCityCode() + location.getLongitude()
					+ location.getLatitude());
			}
		}
	}

	/**
	 * Looks up the cleaned province and city names and the country name in the zone database and
	 * copies any matches into the filter. Province and city are written even when the country is
	 * not found, and a country match ends further filling.
	 */
	private void applyLocation(BDLocation location) {
		try {
			String province = cleanProvince(location);
			String city = cleanCity(location);
			Province provinceObj = ZoneDatabase.getProvinceByName(province);
			LabeledKeyValue cityObj = ZoneDatabase.getCityByName(city);
			CategoryInfo country = ZoneDatabase.getCountryByName(location.getCountry());

			if (provinceObj != null) {
				provinceName = provinceObj.getShortName();
				provinceCode = provinceObj.getName();
				filter.setDescription(provinceCode);
				filter.setDate(provinceName);
			}
			if (cityObj != null) {
				cityName = cityObj.getLabel();
				cityCode = cityObj.getKey();
				filter.setSubtitle(cityCode);
				filter.setSource(cityName);
			}
			if (country != null) {
				countryName = country.getDescription();
				countryCode = country.getName();
				filter.setAuthor("1");
				filter.setCoverUrl("中国");
				needLocate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the longer autonomous-region suffixes before the bare one; otherwise removing the
	 * bare suffix first would leave the preceding characters in the name.
	 */
	private String cleanProvince(BDLocation location) {
		return location.getProvince().replace("省", "").replace("维吾尔自治区", "")
			.replace("回族自治区", "").replace("壮族自治区", "").replace("自治区", "").replace("特别行政区", "");
	}

	private String cleanCity(BDLocation location) {
		// replaceAll treats its arguments as regular expressions; these literals contain no
		// special characters, so each occurrence is removed as plain text.
		return location.getCity().replaceAll("市", "").replaceAll("自治州", "").replaceAll("地区", "");
	}
}
