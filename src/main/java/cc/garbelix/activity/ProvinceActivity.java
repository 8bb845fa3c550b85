/*
 * Lets the user pick a province from a sorted, searchable list and then a city, editing a NewsItem
 * filter that goes back to the caller. initData converts the "provinces" extra into SortItems
 * sorted by pinyinComparator. The search box re-filters that list, and the side bar jumps to the
 * first row for a letter. Clicking a row writes the province into the filter and requests its
 * cities; a non-empty city list opens CityActivity, whose RESULT_FILTER result becomes this
 * activity's result. The search button returns the filter as it stands once a province is
 * selected.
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
import cc.garbelix.util.LabeledKeyValue;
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

public class ProvinceActivity extends BaseActivity {

    private Button backButton;
    private Button searchButton;
    private TextView titleView;
    private Intent intent;
    /**
     * Read from the "filter" extra and edited in place: a row click stores the province's subtitle
     * through setDate and its title through setDescription, and a result from CityActivity
     * replaces it.
     */
    private NewsItem filter;

    /**
     * Null until a row is clicked; the search button does nothing while it is null.
     */
    private SortItem selectedProvince;


    @SuppressWarnings("rawtypes")
    private List<SortItem> sourceList;
    private SortListAdapter sortAdapter;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private SortItemComparator pinyinComparator;
    private PinyinHelper pinyinHelper;
    private ClearEditText filterEdit;
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;

    /**
     * onActivityResult acts only on a result code equal to RESULT_FILTER, and the same code is
     * sent back to this activity's caller.
     */
    private static final int RESULT_FILTER = 5;
    private static final int REQUEST_CITY = 6;
    private static final int MSG_LOAD_PROVINCES = 1;
    private static final int MSG_LOAD_CITIES = 2;
    private ProvinceHandler handler;

    public ProvinceActivity() {
        handler = new ProvinceHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone);

        // initViews must run before initData, because initData sets the adapter on the list view
        // found in initViews. The filter is read afterwards but is only used once the user clicks.
        // getExtras() must be non-null, or reading "filter" throws.
        initViews();
        initData();


        intent = getIntent();
        filter = (NewsItem) intent.getExtras().get("filter");
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(R.string.province);

        searchButton = (Button) this.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new SortItemComparator();
        sideBar = (SideBar) findViewById(R.id.sideBar);
        dialogText = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                // -1 means no row carries the touched letter, and the list stays where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        listView = (ListView) findViewById(R.id.lv_zone);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                sortAdapter.setSelectedPosition(position);
                sortAdapter.notifyDataSetChanged();

                selectedProvince = (SortItem) sortAdapter.getItem(position);
                filter.setDate(selectedProvince.getSubtitle());
                filter.setDescription(selectedProvince.getTitle());

                // The city lookup runs through startRequest, and its result comes back through
                // onResult and the handler.
                AppManager.startRequest(ProvinceActivity.this, ProvinceActivity.this, MSG_LOAD_CITIES, "", selectedProvince);
            }
        });

        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
     * Builds one SortItem per Province, with the short name as subtitle, the province id as id and
     * the code as description. When isChinese() is true, the title is the name and the sort key is
     * its pinyin; otherwise both are the code. The catalog is the upper-cased first letter of the
     * sort key when it is A–Z, else "#". For example, a key starting with "b" gives "B" and one
     * starting with a digit gives "#". An empty sort key makes substring throw.
     */
    private List<SortItem> convertToSortModels(List<Province> provinces) {

        List<SortItem> models = new ArrayList<SortItem>();
        // 结果集填充
        int size = provinces.size();
        for (Province province : provinces) {
            SortItem model = new SortItem();

            model.setSubtitle(province.getShortName());
            model.setId(province.getId());
            model.setDescription(province.getCode());

            String sortString;

            boolean isChinese = isChinese();
            if(isChinese){
                model.setTitle(province.getName());
                sortString = pinyinHelper.toPinyin(province.getName());
            }else{
                model.setTitle(province.getCode());
                sortString = province.getCode();
            }

            // 取得首字母
            String firstLetter = sortString.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (firstLetter.matches("[A-Z]")) {
                model.setCatalog(firstLetter.toUpperCase());
            } else {
                model.setCatalog("#");
            }
            models.add(model);
        }
        return models;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    @SuppressWarnings("rawtypes")
    private void filterData(String filterStr) {
        List<SortItem> filterDateList = new ArrayList<SortItem>();

        // An empty query shows everything. Otherwise a row matches when its title contains the
        // query or the title's pinyin starts with it; both tests are case-sensitive.
        if (TextUtils.isEmpty(filterStr)) {
            // This points at sourceList itself rather than a copy, so the sort below reorders the
            // source list in place.
            filterDateList = sourceList;
        } else {
            filterDateList.clear();
            for (SortItem sortModel : sourceList) {
                String name = sortModel.getTitle();
                if (name.indexOf(filterStr.toString()) != -1 || pinyinHelper.toPinyin(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter now holds the filtered list, so positions in the row click listener refer to
        // it rather than to sourceList.
        sortAdapter.setItems(filterDateList);
    }


    private void handleResult(Message msg) {

        switch (msg.what) {
            case MSG_LOAD_CITIES:
                // msg.obj is the list returned by ZoneDatabase in onResult. An empty list opens
                // nothing, and the activity stays on the list with the province already written
                // into filter.
                List<LabeledKeyValue> cities = (List<LabeledKeyValue>) msg.obj;
                if(cities.size() > 0){
                    Intent intent = new Intent(this, CityActivity.class);
                    intent.putExtra("cities", (Serializable) cities);
                    // onActivityResult expects the filter back under "filter" with result code
                    // RESULT_FILTER.
                    intent.putExtra("filter", filter);

                    // REQUEST_CITY is only passed as the request code; onActivityResult switches
                    // on resultCode, not requestCode.
                    startActivityForResult(intent, REQUEST_CITY);
                }
                break;
            default:
                break;
        }
    }

    private void initData() {

        // The "provinces" extra must hold a serializable list of Province; convertToSortModels
        // iterates it without a null check.
        List<Province> pros = (List<Province>) getIntent().getSerializableExtra("provinces");
        sourceList = convertToSortModels(pros);


        // 根据a-z进行排序源数据
        Collections.sort(sourceList, pinyinComparator);
        sortAdapter = new SortListAdapter(this, sourceList);
        listView.setAdapter(sortAdapter);
    }

    @Override
    public void onResult(int requestCode, Object params) {
        super.onResult(requestCode, params);
        switch (requestCode) {
            case MSG_LOAD_CITIES:
                // params is the SortItem passed to startRequest by the row click, so its id
                // selects the cities.
                List<LabeledKeyValue> cities = ZoneDatabase.getCitiesByProvinceId(((SortItem)params).getId());
                handler.sendMessage(Message.obtain(handler, MSG_LOAD_CITIES, cities));
                break;
        }
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_FILTER, including a cancel, leaves this activity open
        // on the list.
        switch (resultCode) {
            case RESULT_FILTER:
                filter = (NewsItem) data.getExtras().get("filter");
                // The filter returned by CityActivity is put back into the launching intent and
                // returned as this activity's result.
                intent.putExtra("filter", filter);
                setResult(RESULT_FILTER, intent);
                this.finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_search:
                // Requires an earlier row click; it returns the filter holding that province's
                // fields without a city being chosen.
                if(selectedProvince != null){
                    intent.putExtra("filter", filter);
                    setResult(RESULT_FILTER, intent);
                    this.finish();
                }
                break;
        }
    }

    /**
     * Dispatches to handleResult only while the weakly referenced activity is still reachable, so
     * pending messages do not keep it alive.
     */
    private static class ProvinceHandler extends Handler {
        private final WeakReference<ProvinceActivity> activityRef;
        public ProvinceHandler(ProvinceActivity activity){
            this.activityRef = new WeakReference<ProvinceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
         }
    }
}
