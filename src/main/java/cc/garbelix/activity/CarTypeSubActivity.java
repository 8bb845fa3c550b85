/*
 * Shows the cars of one type, passed in by CarTypeActivity as the "cars" extra, as a list sorted
 * with SortItemComparator, with a letter side bar and a text filter. Tapping a row only highlights
 * and records it. The search button then puts it into the incoming intent as "car" and returns
 * that intent with RESULT_SELECTED. onCreate reads the intent before initViews, which takes the
 * title from "carName".
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.response.CarType;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widget.sortList.PinyinHelper;
import cc.garbelix.widget.sortList.SideBar;
import cc.garbelix.widget.sortList.SortItem;
import cc.garbelix.widget.sortList.SortItemComparator;
import cc.garbelix.widget.sortList.SortListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarTypeSubActivity extends BaseActivity {
	/**
	 * Must match the code CarTypeActivity checks before forwarding the pick.
	 */
	private static final int RESULT_SELECTED = 5;

	private TextView titleView;
	private Button searchButton;
	private ListView listView;

	private SideBar sideBar;
	private TextView dialogText;
	private Button backButton;

	private SortListAdapter sortAdapter;
	private ClearEditText filterEdit;

	private PinyinHelper characterParser;
	private List<SortItem> carList;
	private SortItem selectedCarType;
	private SortItemComparator pinyinComparator;
	/**
	 * The launching intent, reused as the result, so the returned data still carries the "carName"
	 * and "cars" extras it arrived with.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		intent = getIntent();

		// initViews must run first, because loadCarList needs listView, characterParser and
		// pinyinComparator.
		initViews();
		loadCarList();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(intent.getStringExtra("carName"));

		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);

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

			// sortAdapter is built in onCreate before any touch, so unlike the car type screen no
			// null check is made.
			@Override
			public void onTouchingLetterChanged(String s) {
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
				// A tap only records the row; nothing is returned until the search button is
				// pressed.
				sortAdapter.setSelectedPosition(position);
				sortAdapter.notifyDataSetChanged();
				selectedCarType = (SortItem) sortAdapter.getItem(position);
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
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortItem> convertToSortModels(List<CarType> cars) {
		List<SortItem> mSortItems = new ArrayList<SortItem>();

		for (CarType car : cars) {
			SortItem sortModel = new SortItem();
			sortModel.setTitle(car.getCarname());
			sortModel.setId(car.getId());
			sortModel.setIconUrl(car.getImagecar());

			// 汉字转换成拼音
			String pinyin = characterParser.toPinyin(car.getCarname());
			// toPinyin must return at least one character; its first letter, upper-cased, is the
			// catalog, or "#" when that letter is not A-Z.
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

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortItem> filterDateList = new ArrayList<SortItem>();

		if (TextUtils.isEmpty(filterStr)) {
			// With no filter text the full carList is passed back and re-sorted in place, which
			// keeps its order.
			filterDateList = carList;
		} else {
			filterDateList.clear();
			for (SortItem sortModel : carList) {
				String name = sortModel.getTitle();
				// Matches a case-sensitive substring of the title or a prefix of its pinyin.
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

	private void loadCarList() {
		// "cars" must hold a non-null List<CarType>; the cast is unchecked.
		List<CarType> cars = (List<CarType>) getIntent().getSerializableExtra("cars");
		carList = convertToSortModels(cars);
		Collections.sort(carList, pinyinComparator);
		sortAdapter = new SortListAdapter(this, carList);
		listView.setAdapter(sortAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			// Without a tapped row the button does nothing.
			if (selectedCarType != null) {
				intent.putExtra("car", selectedCarType);
				setResult(RESULT_SELECTED, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
