/*
 * Lets the user pick a city from the "cities" extra and writes the choice into the NewsItem passed
 * as "filter", returning it with RESULT_SELECTED. Each LabeledKeyValue becomes a SortItem whose
 * title is the key when isChinese() is true and the value otherwise; the label is kept as subtitle
 * and the value as description. Taps copy the row into filterParams right away, and the search
 * button sends filterParams back in the incoming intent. The list is sorted with
 * SortItemComparator and has a letter side bar and a text filter over the titles.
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
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.NewsItem;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widget.sortList.PinyinHelper;
import cc.garbelix.widget.sortList.SideBar;
import cc.garbelix.widget.sortList.SortItem;
import cc.garbelix.widget.sortList.SortItemComparator;
import cc.garbelix.widget.sortList.SortListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityActivity extends BaseActivity {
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
	private List<SortItem> cityList;
	private SortItem selectedCity;
	private SortItemComparator pinyinComparator;
	private Intent intent;
	/**
	 * Updated in place on every tap, so it holds the last tapped city whether or not the pick is
	 * confirmed.
	 */
	private NewsItem filterParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		initViews();

		// loadCityList reads getIntent() itself, because intent is assigned only below.
		loadCityList();

		intent = getIntent();
		// Assigned after the list is built but before any tap reads it; the "filter" extra must
		// exist and be a NewsItem.
		filterParams = (NewsItem) intent.getExtras().get("filter");
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.city);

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

			// sortAdapter is set in onCreate before any touch, so no null check is made.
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
				sortAdapter.setSelectedPosition(position);
				sortAdapter.notifyDataSetChanged();
				selectedCity = (SortItem) sortAdapter.getItem(position);

				// source takes the row's label, and subtitle takes the displayed title, which is
				// the key or the value depending on isChinese().
				filterParams.setSource(selectedCity.getSubtitle());
				filterParams.setSubtitle(selectedCity.getTitle());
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
	private List<SortItem> convertToSortModels(List<LabeledKeyValue> cities) {
		List<SortItem> mSortItems = new ArrayList<SortItem>();
		int size = cities.size();
		for (LabeledKeyValue city : cities) {
			SortItem sortModel = new SortItem();
			sortModel.setSubtitle(city.getLabel());
			sortModel.setDescription(city.getValue());

			String sortString;
			// In Chinese the key is shown and indexed by its pinyin. Otherwise the value is shown
			// and its own first character is the index letter, so a value starting with "m" is
			// filed under "M" and one starting with a digit under "#".
			if (isChinese()) {
				sortModel.setTitle(city.getKey());
				// 汉字转换成拼音
				String pinyin = characterParser.toPinyin(city.getKey());
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortModel.setTitle(city.getValue());
				sortString = city.getValue().substring(0, 1).toUpperCase();
			}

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
			filterDateList = cityList;
		} else {
			filterDateList.clear();
			for (SortItem sortModel : cityList) {
				String name = sortModel.getTitle();
				// Case-sensitive substring of the title, or a prefix of its pinyin, even for
				// titles taken from the value.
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

	private void loadCityList() {
		// "cities" must hold a non-null List<LabeledKeyValue>; the cast is unchecked.
		List<LabeledKeyValue> cities = (List<LabeledKeyValue>) getIntent().getSerializableExtra("cities");
		cityList = convertToSortModels(cities);
		Collections.sort(cityList, pinyinComparator);
		sortAdapter = new SortListAdapter(this, cityList);
		listView.setAdapter(sortAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_search:
			if (selectedCity != null) {
				// The updated NewsItem goes back under the same "filter" key in the incoming
				// intent.
				intent.putExtra("filter", filterParams);
				setResult(RESULT_SELECTED, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
