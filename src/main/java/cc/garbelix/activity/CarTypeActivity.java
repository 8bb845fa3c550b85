/*
 * Lets the user pick a car type, then a car of that type, from lists sorted with
 * SortItemComparator, with a letter side bar and a text filter. onCreate asks AppManager for
 * MSG_LOAD_TYPES. onResult makes the matching ApiService call and posts the reply to handler,
 * whose handleResult builds the list. Tapping a row requests MSG_LOAD_SUB_TYPES with the row's id,
 * and a successful reply opens CarTypeSubActivity with the returned cars. A RESULT_SELECTED reply
 * from that screen is passed up unchanged as this activity's result.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.CarType;
import cc.garbelix.response.CarTypeResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widget.sortList.PinyinHelper;
import cc.garbelix.widget.sortList.SideBar;
import cc.garbelix.widget.sortList.SortItem;
import cc.garbelix.widget.sortList.SortItemComparator;
import cc.garbelix.widget.sortList.SortListAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarTypeActivity extends BaseActivity {
	/**
	 * Each MSG_ code is both the request code given to AppManager.startRequest and the
	 * Message.what posted from onResult, so both switches rely on the same values.
	 */
	private static final int MSG_LOAD_TYPES = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_TIMEOUT = 3;
	private static final int MSG_LOAD_SUB_TYPES = 4;
	/**
	 * Must equal the code CarTypeSubActivity returns on confirm, or onActivityResult will not
	 * forward the pick.
	 */
	private static final int RESULT_SELECTED = 5;
	private static final int REQUEST_SUB_CAR = 7;

	/**
	 * Created while the activity is constructed on the main thread, so messages posted from
	 * onResult run handleResult on that thread.
	 */
	private ActivityHandler handler = new ActivityHandler(this);

	private TextView titleView;
	private Button searchButton;
	private ListView listView;

	private SideBar sideBar;
	private TextView dialogText;
	private Button backButton;

	/**
	 * Null until a MSG_LOAD_TYPES reply with result 1 arrives, so the side bar and filter
	 * listeners return early before then.
	 */
	private SortListAdapter sortAdapter;
	private ClearEditText filterEdit;

	private PinyinHelper characterParser;
	private List<SortItem> carTypes;
	/**
	 * Set on each tap and read again when the sub-type reply arrives, so the next screen's title
	 * comes from the row tapped last.
	 */
	private SortItem selectedCarType;
	private SortItemComparator pinyinComparator;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		initViews();

		// The response comes back through onResult and handler, and sortAdapter stays null until
		// MSG_LOAD_TYPES succeeds.
		AppManager.startRequest(this, this, MSG_LOAD_TYPES, "", null);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.auto);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// 实例化汉字转拼音类
		characterParser = PinyinHelper.getInstance();
		pinyinComparator = new SortItemComparator();

		sideBar = (SideBar) findViewById(R.id.sideBar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (sortAdapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}

			}
		});

		listView = (ListView) findViewById(R.id.lv_zone);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCarType = (SortItem) sortAdapter.getItem(position);
				sortAdapter.setSelectedPosition(position);
				sortAdapter.notifyDataSetChanged();

				// Tapping here opens the next level instead of confirming, which is why
				// searchButton is hidden below. The id reaches onResult as object and is cast to
				// Integer there.
				AppManager.startRequest(CarTypeActivity.this, CarTypeActivity.this, MSG_LOAD_SUB_TYPES, "",
						selectedCarType.getId());
			}
		});

		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setVisibility(View.GONE);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		if (carTypes == null || sortAdapter == null) {
			return;
		}
		List<SortItem> filterDateList = new ArrayList<SortItem>();

		// An empty filter reuses carTypes itself, so the sort below reorders the master list in
		// place. That keeps its order, because it was already sorted with the same comparator.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = carTypes;
		} else {
			filterDateList.clear();
			for (SortItem sortModel : carTypes) {
				String name = sortModel.getTitle();
				// A row matches when its title contains filterStr as typed or its toPinyin text
				// starts with it; both tests are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.toPinyin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		sortAdapter.setItems(filterDateList);
	}

	private void handleResult(Message message) {
		Intent i = null;
		switch (message.what) {
		case MSG_LOAD_TYPES:
			CarTypeResponse carTypes = (CarTypeResponse) message.obj;
			// Result 1 is success: the list is built, sorted and given a new adapter, which is
			// when sortAdapter stops being null.
			if (carTypes.getResult() == 1) {
				this.carTypes = convertToSortModels(carTypes.getCarType());
				Collections.sort(this.carTypes, pinyinComparator);
				sortAdapter = new SortListAdapter(this, this.carTypes);
				listView.setAdapter(sortAdapter);
			} else if (carTypes.getResult() == 6) {
				i = new Intent(context, LoginWayActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("conflict", true);
				context.startActivity(i);
				AppContext.getInstance().logout();
			} else {
				ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(carTypes.getResult()));
			}
			break;

		case MSG_LOAD_SUB_TYPES:
			CarTypeResponse subCar = (CarTypeResponse) message.obj;
			if (subCar.getResult() == 1) {
				i = new Intent(this, CarTypeSubActivity.class);
				i.putExtra("carName", selectedCarType.getTitle());
				// The cars travel as a Serializable extra, and the reply comes back to
				// onActivityResult under REQUEST_SUB_CAR.
				i.putExtra("cars", (Serializable) subCar.getCar());
				startActivityForResult(i, REQUEST_SUB_CAR);
			} else if (subCar.getResult() == 6) {
				i = new Intent(context, LoginWayActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("conflict", true);
				context.startActivity(i);
				AppContext.getInstance().logout();
			} else {
				ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(subCar.getResult()));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Makes the ApiService call named by what and touches no views; each outcome, including a
	 * timeout or other exception, is posted to handler instead.
	 */
	@Override
	public void onResult(int what, Object object) {
		switch (what) {
		case MSG_LOAD_TYPES:
			try {
				CarTypeResponse ret1 = ApiService.getCarTypes();
				handler.sendMessage(Message.obtain(handler, MSG_LOAD_TYPES, ret1));
			} catch (SocketTimeoutException e) {
				handler.sendEmptyMessage(MSG_TIMEOUT);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;

		case MSG_LOAD_SUB_TYPES:
			try {
				// object is the row id passed from onItemClick and must be an Integer for this
				// cast.
				CarTypeResponse ret = ApiService.getCar((Integer) object);
				handler.sendMessage(Message.obtain(handler, MSG_LOAD_SUB_TYPES, ret));
			} catch (SocketTimeoutException e) {
				handler.sendEmptyMessage(MSG_TIMEOUT);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
				handler.sendEmptyMessage(MSG_ERROR);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortItem> convertToSortModels(List<CarType> cars) {
		List<SortItem> mSortItems = new ArrayList<SortItem>();

		for (CarType car : cars) {
			SortItem sortModel = new SortItem();
			sortModel.setId(car.getId());
			sortModel.setTitle(car.getTypename());
			sortModel.setIconUrl(car.getImageicon());

			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(car.getTypename());
			// toPinyin must return at least one character. Its first letter, upper-cased, is the
			// catalog: pinyin starting with "b" gives "B", while a leading "3" fails the [A-Z]
			// test and files the row under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setCatalog(sortString.toUpperCase());
			} else {
				sortModel.setCatalog("#");
			}

			mSortItems.add(sortModel);
		}

		return mSortItems;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A back press in CarTypeSubActivity sets no RESULT_SELECTED, so this screen stays open; a
		// confirmed pick is handed on with its "car" extra and this screen closes.
		if (requestCode == REQUEST_SUB_CAR && resultCode == RESULT_SELECTED) {
			setResult(RESULT_SELECTED, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Static so queued messages hold no implicit reference to the activity; once the weak
	 * reference is cleared, messages are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<CarTypeActivity> activityRef;

		public ActivityHandler(CarTypeActivity activity) {
			activityRef = new WeakReference<CarTypeActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			if (activityRef.get() != null) {
				activityRef.get().handleResult(message);
			}
		}
	}
}
