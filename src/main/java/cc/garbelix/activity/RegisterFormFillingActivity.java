package cc.garbelix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.ZoneDatabase;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.Logger;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.Province;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widgets.CommonDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.common.message.UmengMessageDeviceConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 注册资料填写
 */
public class RegisterFormFillingActivity extends BaseActivity implements View.OnClickListener {

	private ScrollView scrollView;
	private Button registerButton;
	private TextView zoneView;
	private TextView titleView;
	// 返回按钮
	private Button backButton;
	private LinearLayout manLayout, girlLayout;
	private TextView manButton, girlButton;
	/**
	 * Each TYPE_ constant is used both as the request code passed to AppManager.startRequest and
	 * as the Message.what code that dispatchMessage switches on.
	 */
	private static final int TYPE_INIT = 1;
	private static final int TYPE_REGISTER = 2;
	private static final int TYPE_ERROR = 3;
	private static final int TYPE_LOGIN = 4;
	private static final int TYPE_RESERVED_51 = 51;
	private static final int TYPE_RESERVED_52 = 52;
	private static final int TYPE_RESERVED_53 = 53;

	private String gender;
	private String phoneNumber;
	private String inviter;
	private String verifyCode;

	private View zonePickerView;
	private WheelView countryWheel, provinceWheel, cityWheel;
	private CommonDialog zoneDialog = null;
	private RelativeLayout zoneLayout;

	private String countryName, provinceName, cityName;
	private String countryCode, provinceCode, cityCode;
	private String[] countryNames;
	private String[] provinceNames;
	private String[] cityNames = null;
	/**
	 * These maps go from the name shown on a wheel to its zone record or city code. The maps are
	 * never cleared, so if two names are the same, the entry added last wins. Each load puts its
	 * own names before looking them up.
	 */
	private Map<String, CategoryInfo> countryMap = new HashMap<String, CategoryInfo>();
	private Map<String, Province> provinceMap = new HashMap<String, Province>();
	private Map<String, String> cityCodeMap = new HashMap<String, String>();

	private UserInfoDao dbHelper;
	/**
	 * This handler is created in a field initializer, so it is bound to the thread that builds the
	 * activity. Its messages therefore reach dispatchMessage on that thread.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	private String referrerId = "";
	private String source;// 来源
	// 定位
	private LocationClient locationClient = null;
	private double latitude;
	private double longitude;
	/**
	 * autoFillZone stays true until a location fix matches a known country. After that, later
	 * fixes only update latitude and longitude.
	 */
	private boolean autoFillZone = true;// 是否自动填入地区信息
	// deviceId
	private String deviceId;
	private String channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_form_filling);
		// zoneView is bound here and not in initViews, because a location fix can call
		// applyLocation before the TYPE_INIT message has bound the other views.
		dbHelper = UserInfoDao.getInstance(context);
		zoneView = (TextView) findViewById(R.id.tv_zone);
		// locationListener is already set when this runs, because field initializers run before
		// onCreate, even though the field is declared further down.
		startLocation();
		Intent intent = getIntent();
		if (intent != null) {
			source = intent.getStringExtra("");
			if (!TextUtils.isEmpty(source)) {
				referrerId = "";
			}
		}
		// 取设备id
		deviceId = AppUtils.getInstance().getAndroidId();
		Logger.debug("deviceId===" + deviceId);
		
		channel = UmengMessageDeviceConfig.getChannel(this);
		
		// scrollView has not been bound yet, so the picker is inflated without a parent. It is
		// built once here and reused by the lazily built zone dialog.
		zonePickerView = LayoutInflater.from(this).inflate(
				R.layout.layout_zone_wheel, scrollView, false);
		countryWheel = (WheelView) zonePickerView
				.findViewById(R.id.wheel_country);
		provinceWheel = (WheelView) zonePickerView
				.findViewById(R.id.wheel_province);
		cityWheel = (WheelView) zonePickerView.findViewById(R.id.wheel_city);
		countryWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Provinces must be reloaded before cities, because loadCities reads the
				// provinceNames array that loadProvinces has just rebuilt.
				loadProvinces();
				loadCities();
			}
		});

		provinceWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				loadCities();
			}
		});

		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				selectCity();
			}
		});

		// Nothing is wired to views yet. The TYPE_INIT result loads the intent extras and the
		// country wheel, then posts TYPE_INIT so that initViews runs.
		AppManager.startRequest(this, this, TYPE_INIT, "", null);
	}

	@Override
	public void onResult(int requestCode, Object result) {
		super.onResult(requestCode, result);
		switch (requestCode) {
		case TYPE_REGISTER:
			try {
				// The registration sends the current coordinates and whichever zone codes the
				// wheels or a location fix last set. Any exception is turned into a TYPE_ERROR
				// message, so the button and the progress dialog are reset.
				RegResponse response = ApiService.register(null, null, null,
						latitude, longitude, countryCode, provinceCode,
						cityCode, verifyCode, phoneNumber, referrerId, gender,
						inviter, source, deviceId);
				handler.sendMessage(Message.obtain(handler, TYPE_REGISTER,
						response));
			} catch (Exception e) {
				Logger.debug(e + "");
				handler.sendEmptyMessage(TYPE_ERROR);
			}
			break;
		case TYPE_LOGIN:
			try {
				// The uid and key_cy_token read here are the values that dispatchMessage saved
				// after a successful registration. This branch only works after that step.
				String uid = PrefsHelper.getInstance(this).getString("uid");
				RegResponse response = ApiService.login(null, null,
						2,
						PrefsHelper.getInstance(this).getString("key_cy_token"), uid, null);
				handler.sendMessage(Message
						.obtain(handler, TYPE_LOGIN, response));
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(TYPE_ERROR);
			}
			break;
		case TYPE_INIT:
			// The extras and the country list are loaded before TYPE_INIT is posted. By the time
			// the views become clickable, the wheels already hold the first country, its provinces
			// and its cities.
			loadIntentExtras();
			handler.sendEmptyMessage(TYPE_INIT);
			break;
		}
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			phoneNumber = intent.getStringExtra("phone");
			inviter = intent.getStringExtra("");
			verifyCode = intent.getStringExtra("code");
		}
		loadCountries();
	}

	/**
	 * Binds and wires the clickable views. This runs only when the TYPE_INIT message arrives, so
	 * clicks cannot reach onClick before the wheels are filled.
	 */
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_content);
		zoneLayout = (RelativeLayout) findViewById(R.id.layout_zone);
		zoneLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("");
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		manLayout = (LinearLayout) findViewById(R.id.layout_man);
		girlLayout = (LinearLayout) findViewById(R.id.layout_girl);
		manButton = (TextView) findViewById(R.id.btn_man);
		girlButton = (TextView) findViewById(R.id.btn_girl);
		manLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_register:
			// 注册
			if (TextUtils.isEmpty(gender)) {
				ToastUtil.showToast(this, "");
			} else if (TextUtils.isEmpty(zoneView.getText().toString())) {
				ToastUtil.showToast(this,
						getString(R.string.region_error_tips));
			} else {
				showProgressDialog("");
				AppManager.startRequest(this, this, TYPE_REGISTER, null, null);
				registerButton.setEnabled(false);
			}
			break;
		case R.id.layout_man:
			gender = "";// 男
			// Each gender choice highlights its own button and resets the other one, so only one
			// gender appears selected at a time.
			manButton.setBackgroundResource(R.mipmap.iv_register_man_head_sle);
			manButton.setTextColor(getResources().getColor(R.color.common_white));
			girlButton.setBackgroundResource(R.mipmap.iv_register_man_head_nor);
			girlButton.setTextColor(getResources().getColor(R.color.common_text_black));
			break;
		case R.id.layout_girl:
			gender = "";// 女
			manButton.setBackgroundResource(R.mipmap.iv_register_man_head_nor);
			manButton.setTextColor(getResources().getColor(R.color.common_text_black));
			girlButton.setBackgroundResource(R.mipmap.iv_register_girl_head_sle);
			girlButton.setTextColor(getResources().getColor(R.color.common_white));
			break;
		case R.id.layout_zone:
			// 地区
			showZoneDialog((String) null);
			break;
		}
	}

	private void showZoneDialog(String message) {
		// The dialog is built on the first call and then reused. The message argument only counts
		// for that first build, and the wheel positions carry over between openings.
		if (zoneDialog == null) {
			CommonDialog.Builder builder = new CommonDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("");
			builder.setCustomView(zonePickerView);
			builder.setPositiveButton(getString(R.string.finish),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Writes the names joined by single spaces, and puts an empty part
							// where there is no province or city. Cancel leaves the label alone,
							// but the codes already follow every wheel scroll, so registration
							// sends the last scrolled codes even if the user cancels.
							zoneView.setText(countryName
									+ " "
									+ (TextUtils.isEmpty(provinceName) ? ""
											: provinceName)
									+ " "
									+ (TextUtils.isEmpty(cityName) ? ""
											: cityName));
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							zoneDialog.dismiss();
						}
					});
			zoneDialog = builder.create();
		}
		zoneDialog.show();
	}

	/**
	 * Holds the activity through a weak reference, so pending messages do not keep a closed
	 * activity alive. Messages that arrive after the activity has been collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<RegisterFormFillingActivity> activityRef;

		public ActivityHandler(RegisterFormFillingActivity activity) {
			activityRef = new WeakReference<RegisterFormFillingActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().dispatchMessage(msg);
			}
		}
	}

	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case TYPE_INIT:
			initViews();
			break;
		case TYPE_REGISTER:
			if (msg.obj != null) {
				RegResponse response = (RegResponse) msg.obj;
				// A result of 1 means success: the ids and tokens are stored and the login request
				// follows, with the progress dialog still showing. Any other code shows the toast
				// text mapped to that code in AppConstants.MESSAGES_BY_CODE.
				if (response.getResult() == 1) {
					PrefsHelper.getInstance(this).putString("uid",
							response.getUid());
					PrefsHelper.getInstance(this).putString("key_cy_token",
							response.getCyToken());
					PrefsHelper.getInstance(this).putString("key_tp_token",
							response.getTpToken());
					AppManager
							.startRequest(this, this, TYPE_LOGIN, "", null);
				} else {
					dismissProgressDialog();
					ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
				}
			} else {
				dismissProgressDialog();
				ToastUtil.showToast(this, getString(R.string.network_error));
			}
			// The button is enabled again on every outcome, including success, while the login
			// request continues.
			registerButton.setEnabled(true);
			break;
		case TYPE_ERROR:
			dismissProgressDialog();
			registerButton.setEnabled(true);
			ToastUtil.showToast(this, getString(R.string.network_error));
			break;
		case TYPE_LOGIN:
			if (msg.obj != null) {
				RegResponse response2 = (RegResponse) msg.obj;
				if (response2.getResult() == 1) {
					// A user record with no userId counts as absent. A new UserContract is then
					// filled and inserted, and an existing record is updated in place under the
					// same uid.
					UserContract userInfo = dbHelper.query(response2.getUid());
					boolean userExists = true;
					if (userInfo.getUserId() == null) {
						userInfo = new UserContract();
						userExists = false;
					}
					userInfo.setNickname(response2.getNickname());
					userInfo.setUserId(response2.getUid());
					userInfo.setLevel(response2.getLevel());
					userInfo.setLevelTitle(response2.getLevelTitle());
					userInfo.setAvatar(response2.getAvatar());
					userInfo.setCoins(response2.getCoins());
					userInfo.setKeys(response2.getKeys());
					userInfo.setGender(response2.getGender());
					userInfo.setVip(response2.isVip());
					if (userExists) {
						dbHelper.update(userInfo, response2.getUid());
					} else {
						dbHelper.insert(userInfo);
					}
					// 存储数据库完成，有关登陆的一些操作
					// 保存用户登陆相关信息
					PrefsHelper.getInstance(this).putString("uid",
							response2.getUid());
					PrefsHelper.getInstance(this).putString("key_cy_token",
							response2.getCyToken());
					PrefsHelper.getInstance(this).putString("key_tp_token",
							response2.getTpToken());
					EMChatManager.getInstance().login(response2.getUid(),
							response2.getTpToken(), new EMCallBack() {

								@Override
								public void onSuccess() {
									try {
										// 加载所有群组信息
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										saveDefaultContacts();
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												AppContext.getInstance().logout(null);
												ToastUtil
														.showToast(
																context,
																getString(R.string.login_failure_failed));
											}
										});
										return;
									} finally {
										dismissProgressDialog();
									}
									PrefsHelper.getInstance(
											RegisterFormFillingActivity.this)
											.putBoolean("hxLogin",
													false);
									Intent intent = new Intent(
											RegisterFormFillingActivity.this,
											TodoActivity.class);
									startActivity(intent);
									finish();
								}

								@Override
								public void onProgress(int arg0, String arg1) {
								}

								@Override
								public void onError(int arg0, String arg1) {
									// 校验登陆失败
									dismissProgressDialog();
									PrefsHelper.getInstance(
											RegisterFormFillingActivity.this)
											.putBoolean("hxLogin", true);
									Intent intent = new Intent(
											RegisterFormFillingActivity.this,
											TodoActivity.class);
									startActivity(intent);
									finish();
								}
							});
				} else {
					// 登陆失败
					startActivity(new Intent(this, LoginWayActivity.class));
					finish();
				}
			} else {
				ToastUtil.showToast(this, StringRes.networkError);
			}
			// This runs as soon as the chat login call returns and does not wait for its
			// callbacks, which dismiss the dialog again themselves.
			dismissProgressDialog();
			break;
		}
	}

	/**
	 * Fills the country wheel, then cascades into provinces and cities for the wheel's current
	 * item, which is 0 when the wheel is first filled. The name shown comes from getName in
	 * Chinese and from getIconUrl otherwise.
	 */
	private void loadCountries() {
		List<CategoryInfo> countries = ZoneDatabase.getAllCountries();
		countryNames = new String[countries.size()];
		for (int i = 0; i < countries.size(); i += 1) {
			CategoryInfo info = countries.get(i);
			String name = isChinese() ? info.getName() : info.getIconUrl();
			countryNames[i] = name;
			countryMap.put(name, info);
		}
		countryWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, countryNames));
		loadProvinces();
		loadCities();
	}

	/**
	 * Reads the selected country, stores its description as countryCode, and queries provinces by
	 * the country's sort order. If the country has no provinces, the province wheel is hidden and
	 * provinceName is cleared. The wheel always goes back to item 0, so loadCities starts from the
	 * first province.
	 */
	private void loadProvinces() {
		int index = countryWheel.getCurrentItem();
		countryName = countryNames[index];
		CategoryInfo country = countryMap.get(countryName);
		countryCode = country.getDescription();
		List<Province> provinces = ZoneDatabase.getProvincesByCountryId(country
				.getSortOrder());
		provinceNames = new String[provinces.size()];
		for (int i = 0; i < provinces.size(); i += 1) {
			Province province = provinces.get(i);
			String name = isChinese() ? province.getName() : province.getCode();
			provinceNames[i] = name;
			provinceMap.put(name, province);
		}
		if (provinceNames == null || provinceNames.length == 0) {
			provinceNames = new String[0];
			provinceName = null;
			provinceWheel.setVisibility(View.GONE);
		} else {
			provinceWheel.setVisibility(View.VISIBLE);
		}
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
		provinceWheel.setCurrentItem(0);
	}

	/**
	 * Needs provinceNames from loadProvinces. For example, if the user scrolls the province wheel
	 * to item 2, provinceName becomes provinceNames[2], its cities are fetched, and the city
	 * defaults to cityNames[0] with the city wheel reset to 0. When there are no provinces or no
	 * cities, the codes are set to null and the city wheel is hidden.
	 */
	private void loadCities() {
		int index = provinceWheel.getCurrentItem();
		if (provinceNames.length > 0) {
			provinceName = provinceNames[index];
			Province province = provinceMap.get(provinceName);
			provinceCode = province.getShortName();
			List<LabeledKeyValue> cities = ZoneDatabase
					.getCitiesByProvinceId(province.getId());
			cityNames = new String[cities.size()];
			for (int i = 0; i < cities.size(); i += 1) {
				LabeledKeyValue city = cities.get(i);
				String name = isChinese() ? city.getKey() : city.getValue();
				cityNames[i] = name;
				cityCodeMap.put(name, city.getLabel());
			}
		} else {
			provinceCode = null;
			cityNames = null;
		}
		if (cityNames == null || cityNames.length == 0) {
			cityNames = new String[0];
			cityName = null;
			cityCode = null;
			cityWheel.setVisibility(View.GONE);
		} else {
			cityWheel.setVisibility(View.VISIBLE);
			cityName = cityNames[0];
			cityCode = cityCodeMap.get(cityName);
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cityNames));
		cityWheel.setCurrentItem(0);
	}

	/**
	 * Only runs after the city wheel scrolls. The wheel is hidden when cityNames is empty, so the
	 * index points into the current list.
	 */
	private void selectCity() {
		int index = cityWheel.getCurrentItem();
		cityName = cityNames[index];
		cityCode = cityCodeMap.get(cityName);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen with AppContext as the current activity every time it comes to the
		// front.
		AppContext.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the listener and stops the client, which ends the periodic location requests
		// started in startLocation.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	private class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation loc) {
			// Every fix updates the coordinates sent with the registration. The zone is only
			// filled while autoFillZone is still set.
			if (loc != null) {
				if (autoFillZone)
					applyLocation(loc);
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				Logger.wtf("" + loc.getCountry() + loc.getProvince()
						+ loc.getCity() + loc.getCityCode() + loc.getLongitude()
						+ loc.getLatitude());
			}
		}
	}

	private void startLocation() {
		// The client reports every 5000 ms and includes address fields. applyLocation needs the
		// country, province and city names from those fields.
		locationClient = new LocationClient(this.context);
		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("");
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向

		locationClient.setLocOption(option);

		// 注册位置监听器
		locationClient.registerLocationListener(locationListener);

		// 开启定位SDK
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.requestLocation();
			locationClient.start();
		} else {
			Logger.debugTagged("", "locClient is null or not started");
		}

	}

	private BDLocationListener locationListener = new LocationReceiver();

	// 判断国籍
	private void applyLocation(BDLocation loc) {
		// Looks up the zone records by the names in the location fix. The province and city codes
		// are set whenever they match. Only a matched country fills the label, turns off autofill,
		// makes the region row unclickable and closes an open picker dialog. Without a country
		// match autoFillZone stays true, so the next fix tries again. Exceptions are printed and
		// swallowed.
		try {
			Province province = ZoneDatabase
					.getProvinceByName(extractProvince(loc));
			LabeledKeyValue city = ZoneDatabase
					.getCityByName(extractCity(loc));
			CategoryInfo cn = ZoneDatabase.getCountryByName(loc.getCountry());
			if (province != null)
				provinceCode = province.getShortName();
			if (city != null)
				cityCode = city.getLabel();
			if (cn != null) {
				if (isChinese()) {
				}
				countryCode = cn.getDescription();
				zoneView.setText(((TextUtils.isEmpty(cn.getName()) ? "" : cn
						.getName())
						+ " "
						+ (TextUtils.isEmpty(province.getName()) ? "" : province
								.getName())
						+ " "
						+ (TextUtils.isEmpty(city.getKey()) ? "" : city.getKey())));
				autoFillZone = false;
				zoneLayout.setClickable(false);
				if (zoneDialog != null) {
					zoneDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 省份名称去掉后缀
	private String extractProvince(BDLocation loc) {
		// The stripped name is passed to ZoneDatabase.getProvinceByName, so it must match the
		// names stored there.
		return loc
				.getProvince()
				.replace("", "")
				.replace("\u7ef4\u543e\u5c14\u81ea\u6cbb\u533a", "")
				.replace("", "")
				.replace("", "")
				.replace("", "")
				.replace("", "");
	}

	private String extractCity(BDLocation loc) {
		// Unlike extractProvince, this uses replaceAll, so each pattern is treated as a regular
		// expression. The result is what ZoneDatabase.getCityByName is asked to match.
		return loc.getCity().replaceAll("", "").replaceAll("", "")
				.replaceAll("", "");
	}
}
