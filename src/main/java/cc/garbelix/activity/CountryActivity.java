/*
 * Shows a searchable, letter-indexed list of countries and, once one is picked, passes the filter
 * on to a province picker or back to the caller. Each load goes through AppManager.startRequest;
 * the matching onResult call reads ZoneDatabase and posts the outcome to CountryHandler, which
 * runs handleMessage to sort the list and attach the adapter. Picking a row writes that country
 * into the NewsItem filter and requests its provinces the same way, and a non-empty result opens
 * ProvinceActivity. The filter goes back to the caller from the search button, or when
 * ProvinceActivity returns RESULT_FILTER.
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

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.ZoneDatabase;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.Logger;
import cc.garbelix.util.NewsItem;
import cc.garbelix.util.Province;
import cc.garbelix.widgets.ClearEditText;
import cc.garbelix.widget.sortList.PinyinHelper;
import cc.garbelix.widget.sortList.SideBar;
import cc.garbelix.widget.sortList.SortItem;
import cc.garbelix.widget.sortList.SortItemComparator;
import cc.garbelix.widget.sortList.SortListAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryActivity extends BaseActivity{
	
	/**
	 * Result code sent to the caller and accepted back from ProvinceActivity once a filter is
	 * chosen.
	 */
	private static final int RESULT_FILTER=5;
	
	/**
	 * onActivityResult switches on the result code only, so this request code is not checked
	 * there.
	 */
	private static final int REQUEST_PROVINCE=6;
	
	private TextView titleView;
	private Button backButton;
	private ClearEditText searchEdit;
	private ListView listView;
	private Button searchButton;
	private TextView dialogText;
	private SideBar sideBar;
	
	private PinyinHelper pinyinHelper;
	private SortItemComparator comparator;
	/**
	 * Full list built by loadCountries; filterCountries builds its results from this list and
	 * never removes entries from it.
	 */
	private List<SortItem> countries;
	private SortListAdapter adapter;
	private SortItem selectedCountry;
	/**
	 * NewsItem passed in under "filter", edited by the row click and sent back by both exits.
	 */
	private NewsItem filter;
	private Intent intent;
	private static final int MSG_LOAD_COUNTRIES=1;
	private static final int MSG_OPEN_PROVINCE=2;
	private CountryHandler handler=new CountryHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		initViews();
		// The country list arrives later, through onResult with MSG_LOAD_COUNTRIES.
		AppManager.startRequest(this, this, MSG_LOAD_COUNTRIES, "", null);
		intent=getIntent();
		// The caller must pass extras holding a NewsItem under "filter"; the row click edits this
		// object.
		filter=(NewsItem) intent.getExtras().get("filter");
	}

	private void initViews() {
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.country);
		backButton=(Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		pinyinHelper = PinyinHelper.getInstance();
		comparator = new SortItemComparator();
		
		sideBar = (SideBar) findViewById(R.id.sideBar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Side-bar touches before the list has loaded are ignored.
				if(adapter==null){
					return;
				}
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no entry is filed under that letter, so the list stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		listView = (ListView) findViewById(R.id.lv_zone);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectedCountry = (SortItem) adapter.getItem(position);
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				// Subtitle (the category description) goes to author and title to cover URL; the
				// four fields cleared below drop any value left from an earlier pick.
				filter.setAuthor(selectedCountry.getSubtitle());
				filter.setCoverUrl(selectedCountry.getTitle());
				Logger.debug("model.getId=="+selectedCountry.getId());
				Logger.debug("model.getCode()=="+selectedCountry.getSubtitle());
				Logger.debug("model.getName()=="+selectedCountry.getTitle());
				filter.setSubtitle(null);
				filter.setSource(null);
				filter.setDescription(null);
				filter.setDate(null);
				// selectedCountry is passed as the request parameter, and onResult casts it back
				// to SortItem.
				AppManager.startRequest(CountryActivity.this, CountryActivity.this, MSG_OPEN_PROVINCE, "", selectedCountry);
			}
		});
		
		searchEdit=(ClearEditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterCountries(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchButton=(Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Maps each CategoryInfo to a SortItem: description becomes subtitle, and sort order becomes
	 * the id later used to look up provinces. The title is the name in Chinese mode and the icon
	 * URL field otherwise, and the catalog letter is the first character of its pinyin (or of that
	 * title), upper-cased. For example, a pinyin starting "z" is filed under "Z", while one
	 * starting with a digit goes under "#".
	 */
	private List<SortItem> toModels(List<CategoryInfo> list) {
		List<SortItem> models=new ArrayList<SortItem>();
		list.size();
		for(CategoryInfo category:list){
			SortItem model=new SortItem();
			model.setSubtitle(category.getDescription());
			model.setId(category.getSortOrder());
			String pinyin=null;
			if(isChinese()){
				model.setTitle(category.getName());
				pinyin=pinyinHelper.toPinyin(category.getName());
			}else{
				model.setTitle(category.getIconUrl());
				pinyin=category.getIconUrl();
			}
			String firstName=pinyin.substring(0, 1).toUpperCase();
			if (firstName.matches("[A-Z]")) {
				model.setCatalog(firstName.toUpperCase());
			} else {
				model.setCatalog("#");
			}
			models.add(model);
		}
		return models;
	}
	
	/**
	 * Empty text restores the full list; otherwise it keeps titles that contain the text or whose
	 * pinyin starts with it (case-sensitive), re-sorts them and swaps the adapter's items.
	 */
	private void filterCountries(String s) {
		if(adapter==null){
			return;
		}
		List<SortItem> items=new ArrayList<SortItem>();
		if(TextUtils.isEmpty(s)){
			items=countries;
		}else{
			items.clear();
			for(SortItem model:countries){
				String name=model.getTitle();
				if (name.indexOf(s.toString()) != -1
						|| pinyinHelper.toPinyin(name).startsWith(s.toString())) {
					items.add(model);
				}
			}
		}
		Collections.sort(items, comparator);
		adapter.setItems(items);
	}
	
	private void handleMessage(Message msg) {
		switch(msg.what){
		case MSG_LOAD_COUNTRIES:
			// Sorted by the comparator before the adapter is built, so rows appear in catalog
			// order.
			Collections.sort(countries, comparator);
			adapter = new SortListAdapter(this, countries);
			listView.setAdapter(adapter);
			break;
		case MSG_OPEN_PROVINCE:
			List<Province> provinces=(List<Province>) msg.obj;
			// An empty province list opens nothing; the country stays in the filter and can still
			// be sent back with the search button.
			if(provinces.size()>0){
				Intent intent=new Intent(this,ProvinceActivity.class);
				intent.putExtra("provinces",(Serializable) provinces);
				intent.putExtra("filter", filter);
				startActivityForResult(intent, REQUEST_PROVINCE);
			}
			break;
		}
	}
	
	/**
	 * Holds the activity weakly, so queued messages don't keep it alive; messages that arrive
	 * after it is collected are dropped.
	 */
	private static class CountryHandler extends Handler{
		private final WeakReference<CountryActivity> activity;
		
		public CountryHandler(CountryActivity activity){
			this.activity=new WeakReference<CountryActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(activity.get()!=null)
				activity.get().handleMessage(msg);
		}
	}
	
	private void loadCountries() {
		countries=this.toModels(ZoneDatabase.getAllCountries());
	}

	@Override
	public void onResult(int type, Object param) {
		super.onResult(type, param);
		switch(type){
		case MSG_LOAD_COUNTRIES:
			loadCountries();
			handler.sendEmptyMessage(MSG_LOAD_COUNTRIES);
			break;
		case MSG_OPEN_PROVINCE:
			SortItem sortItem=(SortItem) param;
			List<Province> provinces=ZoneDatabase.getProvincesByCountryId(sortItem.getId());
			handler.sendMessage(Message.obtain(handler, MSG_OPEN_PROVINCE, provinces));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_search:
			// The search button does nothing until a country has been picked.
			if(selectedCountry!=null){
				intent.putExtra("filter", filter);
				setResult(RESULT_FILTER,intent);
				this.finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case RESULT_FILTER:
			filter=(NewsItem) data.getExtras().get("filter");
			intent.putExtra("filter", filter);
			setResult(RESULT_FILTER,intent);
			this.finish();
			break;
		}
	}
	
}
