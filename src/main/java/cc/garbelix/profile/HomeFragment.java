/*
 * Shows a paged grid of user profiles that the server filters by gender, area and several ranges.
 * Each load is started through AppManager.startRequest, comes back in onResult, and is posted as a
 * Message through a weak-referenced Handler to dispatchMessage, which updates the views. initViews
 * restores the area filter from preferences or the signed-in user's record, starts the first load
 * and starts Baidu location. A location fix may save a new area or ask, through a dialog, whether
 * to switch to it, and both paths reload page one. Pull-to-refresh and the retry button reload
 * page one, and scrolling to the last cell appends the next page. A successful first-page load
 * rebuilds the adapters under a sticky header built from the filter, credits daily keys to the
 * stored user, and may show one of several prompt dialogs.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.activity.HelpCenterActivity;
import cc.garbelix.activity.HomeFilterActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.adapter.UserGridAdapter;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.ZoneDatabase;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.response.User;
import cc.garbelix.response.UserResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.Logger;
import cc.garbelix.util.NewsItem;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.util.Province;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.ProfileDialog;
import cc.garbelix.widget.SignDialog;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends SupportBaseFragment implements
        PullToRefreshLayout.OnRefreshListener {
    /**
     * These codes serve twice: as the request type passed to AppManager.startRequest and received
     * back in onResult, and as the Message.what values that dispatchMessage switches on.
     */
    private final static int MSG_LOAD = 1;
    private final static int MSG_LOAD_FAILED = 2;
    private final static int MSG_TIMEOUT = 3;
    private final static int MSG_LOAD_MORE = 4;
    private final static int MSG_LOAD_MORE_FAILED = 5;
    /**
     * REQUEST_LOGIN is the request code used when the filter screen is opened. REQUEST_FILTER is
     * compared against the result code in onActivityResult.
     */
    private final static int REQUEST_LOGIN = 6;
    private final static int REQUEST_FILTER = 7;
    /**
     * Passed to the host activity's startActivityForResult, so the result of the user screen is
     * delivered to the activity.
     */
    private final static int REQUEST_USER = 17;

    private LocationClient locationClient = null;
    private String pageName = "首页tab";
    private BDLocationListener locationListener = new LocationListener();
    /**
     * Created in a field initializer, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private HomeHandler handler = new HomeHandler(this);
    /**
     * Last page appended to the grid. Each non-null first-page result sets it back to 1.
     */
    private int pageNumber = 1;
    /**
     * Set by onRefresh and cleared when any load result or failure arrives. While it is true,
     * pulls and load-more are both ignored.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * While true, each location fix runs applyLocation and a failed load shows the network error
     * layout. It is cleared by a confirm prompt, or by the second non-null first-page result.
     */
    private boolean firstLoad = true;
    /**
     * Set by the first non-null first-page result. loadMore refuses to run before that.
     */
    private boolean loadedOnce;
    /**
     * Time in milliseconds when load-more last returned an empty page, or 0. loadMore uses it to
     * pause paging for 10 seconds.
     */
    private long lastEmptyTime;
    private int pageSize = 20;
    private List<User> users;
    private UserGridAdapter adapter;
    private ImageView retryButton;
    private ImageView filterButton;
    private GridView gridView;
    private boolean loadingLocked;
    private LinearLayout loadingMoreLayout;
    private FrameLayout loadingLayout;
    private LinearLayout networkErrorLayout;
    private TextView emptyText;
    private RelativeLayout contentLayout;
    private FrameLayout contentFrame;
    private PullToRefreshLayout pullRefreshLayout;
    /**
     * Counts non-null first-page results. refreshFinish is only called once it is above zero,
     * because the first load does not come from a pull.
     */
    private int refreshCount;
    private int pendingRequests = 0;
    /**
     * Query sent to ApiService.getIndex and rendered by buildFilterTitle. Title holds a gender
     * code. Author, date and source hold the country, province and city codes, and coverUrl,
     * description and subtitle hold their display texts. filterParamsCopy is written in step with
     * it.
     */
    private NewsItem filterParams = new NewsItem();
    private NewsItem filterParamsCopy = new NewsItem();
    /**
     * Latest location fix that has a province or city. Its coordinates go into each load, and 0,0
     * is sent until one arrives.
     */
    private BDLocation lastLocation;
    private PrefsHelper prefs;
    /**
     * True from restoreAreaFilter until the first load result arrives. This keeps firstLoad true
     * through that first result, so the first location fix can still be applied.
     */
    private boolean locating = false;
    private SignDialog tipDialog = null;
    private ConfirmDialog confirmDialog = null;
    /**
     * Results of the latest applyLocation lookups. They are kept so the confirm dialog's positive
     * button can save them.
     */
    private Province provinceInfo = null;
    private LabeledKeyValue cityInfo = null;
    private CategoryInfo countryInfo = null;
    private ProfileDialog giftDialog;
    private UserContract currentUser;
    private int minAge;
    private int maxAge;
    private UserInfoDao userDao;
    /**
     * Holds the grid's single sticky section at position 0. It is rebuilt on every showUsers.
     */
    private ArrayList<SimpleSectionedGridAdapter.Section> headers = new ArrayList<SimpleSectionedGridAdapter.Section>();
    /**
     * Ensures the sign-gift dialog is considered at most once per fragment instance.
     */
    private boolean giftShown;
    private boolean pendingPrompt;
    private boolean pendingLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initViews also starts the first load and location updates, so creating the view is
        // enough to begin loading.
        initViews(view);
        return view;
    }

    private void initViews(View contentView) {
        prefs = PrefsHelper.getInstance(context);
        currentUser = getDbHelper();
        userDao = UserInfoDao.getInstance(context);
        // Requests the gender opposite to the current user's: a stored gender of 0 gives title
        // "1", and any other value gives "0".
        filterParams.setTitle(String
                .valueOf((currentUser.getGender() == 0 ? 1 : 0)));
        filterParamsCopy.setTitle(filterParams.getTitle());
        gridView = (GridView) contentView.findViewById(R.id.gv_user);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only once scrolling stops with the last item visible. loadMore still
                // applies its own guards.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !loadingMore) {
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.rlayout_content);
        contentFrame = (FrameLayout) contentView.findViewById(R.id.fl_content);
        loadingLayout = (FrameLayout) contentView.findViewById(R.id.fl_loading);
        pullRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.ptr_layout);
        pullRefreshLayout.setOnRefreshListener(this);
        loadingMoreLayout = (LinearLayout) contentView.findViewById(R.id.layout_loading_more);
        networkErrorLayout = (LinearLayout) contentView.findViewById(R.id.layout_network_disconnected);
        emptyText = (TextView) contentView.findViewById(R.id.tv_no_data);
        retryButton = (ImageView) contentView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        filterButton = (ImageView) contentView.findViewById(R.id.iv_filter);
        filterButton.setOnClickListener(this);

        // The area filter is restored before the first request so that this load already uses it.
        restoreAreaFilter();
        AppManager.startRequest(this, this, MSG_LOAD, null, null);
        startLocation();
    }

    /**
     * Reads the country, province and city codes saved in preferences. Only when all three are
     * empty does it fall back to the user's stored country, province and city. Display texts
     * depend on the language: in Chinese it uses the country name, province name and city key,
     * otherwise the country icon URL, province code and city value. Each part is skipped when its
     * code is empty.
     */
    private void restoreAreaFilter() {
        // Marks the first load as happening before any location fix; dispatchMessage reads and
        // clears this.
        locating = true;
        String ctrCode = prefs.getString("key_loc_country");
        String proCode = prefs.getString("key_loc_province");
        String cityCode = prefs.getString("key_loc_city");
        if (TextUtils.isEmpty(ctrCode) && TextUtils.isEmpty(proCode)
                && TextUtils.isEmpty(cityCode)) {
            ctrCode = currentUser.getCountry();
            proCode = currentUser.getProvince();
            cityCode = currentUser.getCity();
        }

        if (!TextUtils.isEmpty(ctrCode)) {
            CategoryInfo countryInfo = ZoneDatabase
                    .getCountryByCode(ctrCode);
            filterParamsCopy.setAuthor(ctrCode);
            filterParams.setAuthor(ctrCode);

            if (isChinese()) {
                filterParamsCopy.setCoverUrl(countryInfo.getName());
                filterParams.setCoverUrl(countryInfo.getName());
            } else {
                filterParamsCopy.setCoverUrl(countryInfo.getIconUrl());
                filterParams.setCoverUrl(countryInfo.getIconUrl());
            }
        }

        if (!TextUtils.isEmpty(proCode)) {
            Province provinceInfo = ZoneDatabase
                    .getProvinceByCode(proCode);
            filterParamsCopy.setDate(proCode);
            filterParams.setDate(proCode);

            if (isChinese()) {
                filterParamsCopy.setDescription(provinceInfo.getName());
                filterParams.setDescription(provinceInfo.getName());
            } else {
                filterParamsCopy.setDescription(provinceInfo.getCode());
                filterParams.setDescription(provinceInfo.getCode());
            }
        }

        if (!TextUtils.isEmpty(cityCode)) {
            LabeledKeyValue cityInfo = ZoneDatabase
                    .getCityByCode(cityCode);
            filterParamsCopy.setSource(cityCode);
            filterParams.setSource(cityCode);
            if (isChinese()) {
                filterParamsCopy.setSubtitle(cityInfo.getKey());
                filterParams.setSubtitle(cityInfo.getKey());
            } else {
                filterParamsCopy.setSubtitle(cityInfo.getValue());
                filterParams.setSubtitle(cityInfo.getValue());
            }
        }
    }

    /**
     * Replaces the list outright rather than appending. It wraps a UserGridAdapter in a
     * SimpleSectionedGridAdapter that has one header at position 0, titled with buildFilterTitle.
     * It also credits keys and picks which prompt dialog, if any, to show.
     */
    private void showUsers(UserResponse response) {
        users = response.getUsers();
        if (users.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        adapter = new UserGridAdapter(getActivity(), users);
        adapter.setGridView(gridView);
        headers.clear();
        SimpleSectionedGridAdapter.Section headerItem = new SimpleSectionedGridAdapter.Section(0,
                buildFilterTitle());
        headers.add(headerItem);
        SimpleSectionedGridAdapter stickyAdapter = new SimpleSectionedGridAdapter(getActivity(),
                adapter, R.layout.grid_item_header, R.id.header_layout, R.id.header);
        stickyAdapter.setGridView(gridView);
        stickyAdapter
                .setSections(headers.toArray(new SimpleSectionedGridAdapter.Section[]{}));
        gridView.setAdapter(stickyAdapter);
        // A ColorDrawable of 0 is fully transparent, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        stickyAdapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.GONE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // the first two grid cells belong to the section header
                if (position - 2 >= 0) {
                    // Tapping position 2 opens users.get(0); positions 0 and 1 are ignored.
                    User user = users.get(position - 2);
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("user", user);
                    getActivity().startActivityForResult(intent, REQUEST_USER);
                }
            }
        });
        // Adds the keys granted in this response to the stored count and writes the row back. For
        // example, 3 stored keys plus 2 granted leaves 5.
        if (response.getKeys() > 0) {
            currentUser.setKeys(currentUser.getKeys() + response.getKeys());
            userDao.update(currentUser, currentUser.getUserId());
        }
        // Defaults to true and is set false at the end of every showUsers call. It is therefore
        // true only on the first successful load after the preference was cleared.
        boolean coach = PrefsHelper.getInstance(getActivity())
                .getBoolean("parentPrompt", true);
        // Count of unsigned gifts, read from the host activity's intent extra under the key shown.
        int signedGiftCount = getActivity().getIntent().getIntExtra(
                "unSingedGiftCount", 0);
        // With no unsigned gifts, the hint dialog appears for gender 0 on the first showing. The
        // key tip is shown to gender 0 only after that first showing, and to gender 1 every time
        // keys are granted.
        if (signedGiftCount == 0) {
            if (coach && getDbHelper().getGender() == 0) {
                showGiftHintDialog();
            }
            if (response.getKeys() > 0) {
                if (getDbHelper().getGender() == 0 && !coach) {
                    showTipDialog("每天登录送" + response.getKeys() + "把钥匙\n(当天有效)");
                } else if (getDbHelper().getGender() == 1) {
                    showTipDialog("每天登录送" + response.getKeys() + "把钥匙\n(当天有效)");
                }
            }
        } else {
            // When the extra "name" is "GetGiftActivity", the dialog is skipped but giftShown is
            // still set, so it will not appear later in this fragment.
            if (!giftShown) {
                String from = getActivity().getIntent().getStringExtra("name");
                if (from == null || !from.equals("GetGiftActivity")) {
                    showSignGiftDialog();
                }
                giftShown = true;
            }

        }
        PrefsHelper.getInstance(getActivity())
                .putBoolean("parentPrompt", false);
    }

    /**
     * On result 1, an empty page shows the no-more-data toast and starts the 10-second pause in
     * loadMore. A non-empty page appends to the shared users list and notifies the inner adapter
     * in place. Other result codes show their mapped message.
     */
    private void appendUsers(UserResponse response) {
        if (response.getResult() == 1) {
            if (response.getUsers().size() == 0) {
                ToastUtil.showToast(context,
                        StringRes.noMoreData);
                lastEmptyTime = System.currentTimeMillis();
            } else {
                lastEmptyTime = 0;
                users.addAll(response.getUsers());
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(context,
                    AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
        }
    }

    private void clearLoadingLock() {
        loadingLocked = false;
    }

    public void resetAgeRange() {
        maxAge = 78;
        minAge = 15;
    }

    /**
     * Requests high-accuracy fixes in Baidu's bd09ll coordinates, repeating every 5000 ms, with
     * address details. The listener needs the province and city from those details.
     */
    private void startLocation() {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option
                .setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        if ((locationClient != null) && (!locationClient.isStarted())) {
            locationClient.requestLocation();
            locationClient.start();
        } else {
            Logger.debugTagged("LocSDK3", "locClient is null or not started");
        }
    }

    /**
     * Ignored while a refresh or load-more is in flight. The flag is cleared in dispatchMessage
     * when the result or failure arrives.
     */
    @Override
    public void onRefresh(PullToRefreshLayout ptr) {
        if (!refreshing && !loadingMore) {
            refreshing = true;
            AppManager.startRequest(HomeFragment.this, HomeFragment.this, MSG_LOAD,
                    null, null);
        }
    }

    /**
     * Left empty; paging is driven by the grid's scroll listener instead.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout ptr) {

    }

    /**
     * Looks up the fix's province, city and country in ZoneDatabase. With no area saved yet, it
     * saves and reloads at once. Otherwise, if the saved province or city code differs from the
     * located one and both names are non-empty, it asks the user before switching.
     */
    private void applyLocation(BDLocation location) {
        String province = getProvinceName(location);
        provinceInfo = province == null ? null : ZoneDatabase.getProvinceByName(province);
        String city = getCityName(location);
        cityInfo = city == null ? null : ZoneDatabase.getCityByName(city);
        countryInfo = ZoneDatabase.getCountryByName(location
                .getCountry());

        // When a lookup fails, the comparison is made against "", so any saved code counts as
        // different.
        String oldProvince = "";
        String oldCity = "";
        if (provinceInfo != null) {
            oldProvince = provinceInfo.getShortName();
        }
        if (cityInfo != null) {
            oldCity = cityInfo.getLabel();
        }

        String countryCode = prefs
                .getString("key_loc_country");
        String provinceCode = prefs
                .getString("key_loc_province");
        String cityCode = prefs
                .getString("key_loc_city");
        if (TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(provinceCode)
                && TextUtils.isEmpty(cityCode)) {
            saveAreaFilter(provinceInfo, cityInfo, countryInfo);
        } else {
            // Saved codes are the province short name and city label written by saveAreaFilter,
            // which is why they are compared to those values.
            if (!provinceCode.equals(oldProvince) || !cityCode.equals(oldCity)) {
                if (province != null && province.length() != 0 && city != null
                        && city.length() != 0) {
                    showConfirmDialog("您当前到了 " + province + "-" + city + " 是否切换城市？");
                    // Clearing firstLoad here stops later fixes, which arrive every 5 seconds,
                    // from prompting again.
                    firstLoad = false;
                }
            }

        }

    }

    /**
     * Strips administrative suffixes from the located province, for example "X省" becomes "X",
     * before it is looked up by name. Returns null when the fix has no province.
     */
    private String getProvinceName(BDLocation location) {
        if (location.getProvince() == null) {
            return null;
        }
        return location.getProvince().replace("省", "").replace("维吾尔自治区", "")
                .replace("回族自治区", "").replace("壮族自治区", "").replace("自治区", "")
                .replace("特别行政区", "");
    }

    /**
     * Same idea for the city. replaceAll treats its arguments as regular expressions, but these
     * contain no special characters, so they match literally.
     */
    private String getCityName(BDLocation location) {
        if (location.getCity() == null) {
            return null;
        }
        return location.getCity().replaceAll("市", "").replaceAll("自治州", "")
                .replaceAll("地区", "");
    }

    /**
     * Only the non-null parts are overwritten, in both filter copies and in preferences, so a
     * failed lookup keeps the earlier value. Preferences store the province short name, city label
     * and country description, which restoreAreaFilter later reads as codes. Ends by reloading
     * page one with the new filter.
     */
    private void saveAreaFilter(Province provinceInfo, LabeledKeyValue cityInfo,
                                CategoryInfo countryInfo) {
        if (provinceInfo != null) {
            if (isChinese()) {
                filterParams.setDescription(provinceInfo.getName());
                filterParamsCopy.setDescription(provinceInfo.getName());
            } else {
                filterParams.setDescription(provinceInfo.getCode());
                filterParamsCopy.setDescription(provinceInfo.getCode());
            }

            filterParams.setDate(provinceInfo.getShortName());
            filterParamsCopy.setDate(provinceInfo.getShortName());

            prefs.putString("key_loc_province",
                    provinceInfo.getShortName());
        }

        if (cityInfo != null) {
            if (isChinese()) {
                filterParams.setSubtitle(cityInfo.getKey());
                filterParamsCopy.setSubtitle(cityInfo.getKey());
            } else {
                filterParams.setSubtitle(cityInfo.getValue());
                filterParamsCopy.setSubtitle(cityInfo.getValue());
            }

            filterParams.setSource(cityInfo.getLabel());
            filterParamsCopy.setSource(cityInfo.getLabel());

            prefs.putString("key_loc_city",
                    cityInfo.getLabel());
        }

        if (countryInfo != null) {
            if (isChinese()) {
                filterParams.setCoverUrl(countryInfo.getName());
                filterParamsCopy.setCoverUrl(countryInfo.getName());
            } else {
                filterParams.setCoverUrl(countryInfo.getIconUrl());
                filterParamsCopy.setCoverUrl(countryInfo.getIconUrl());
            }

            filterParams.setAuthor(countryInfo.getDescription());
            filterParamsCopy.setAuthor(countryInfo.getDescription());

            prefs.putString("key_loc_country",
                    countryInfo.getDescription());
        }
        AppManager.startRequest(this, this, MSG_LOAD, null, null);
    }

    @Override
    public void onStop() {
        // Stops location updates; the client was started from initViews.
        locationClient.stop();
        super.onStop();
    }

    /**
     * Does not touch views. Every outcome, including a timeout or other exception, is posted to
     * the handler, and the views are changed in dispatchMessage on the handler's thread.
     */
    @Override
    public void onResult(int type, Object obj) {
        super.onResult(type, obj);
        double lat = 0;
        double lng = 0;
        switch (type) {
            case MSG_LOAD:
                try {
                    if (lastLocation != null) {
                        lat = lastLocation.getLatitude();
                        lng = lastLocation.getLongitude();
                    }
                    // A first-page load always asks for page 1 with pageSize 20, using 0,0 when
                    // there is no fix yet.
                    UserResponse response = ApiService.getIndex(lat, lng,
                            filterParams.getType(), pageSize, 1,
                            filterParams.getTitle(), filterParams.getAuthor(),
                            filterParams.getDate(), filterParams.getSource(),
                            filterParams.getLocation(), filterParams.getPoint(),
                            filterParams.getSize(), filterParams.getRegion(),
                            filterParams.getOffset(),
                            filterParams.getLink(), filterParams.getShareUrl());
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD, response));
                } catch (SocketTimeoutException e) {
                    // A timeout gets its own code, but dispatchMessage handles it the same way as
                    // the two failure codes.
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                }
                break;
            case MSG_LOAD_MORE:
                try {
                    if (lastLocation != null) {
                        lat = lastLocation.getLatitude();
                        lng = lastLocation.getLongitude();
                    }
                    // The next page is requested, and pageNumber is advanced only once the call
                    // returns, so the first load-more asks for page 2 and a failed call asks for
                    // the same page again. A successful MSG_LOAD in dispatchMessage sets it back
                    // to 1.
                    UserResponse moreResponse = ApiService.getIndex(lat, lng,
                            filterParams.getType(), pageSize,
                            pageNumber + 1, filterParams.getTitle(),
                            filterParams.getAuthor(), filterParams.getDate(),
                            filterParams.getSource(),
                            filterParams.getLocation(),
                            filterParams.getPoint(), filterParams.getSize(),
                            filterParams.getRegion(), filterParams.getOffset(),
                            filterParams.getLink(), filterParams.getShareUrl());
                    pageNumber++;
                    handler.sendMessage(Message
                            .obtain(handler, MSG_LOAD_MORE, moreResponse));
                } catch (SocketTimeoutException e) {
                    handler.sendEmptyMessage(MSG_TIMEOUT);
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_LOAD_MORE_FAILED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler's thread. Load-more results are appended, first-page results rebuild the
     * grid, and all three failure codes reset the in-flight flags.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_MORE:
                UserResponse moreResponse = (UserResponse) msg.obj;
                if (moreResponse != null) {
                    // Result 1 is success, and result 6 sends the user to LoginWayActivity with a
                    // "conflict" extra and logs out. FLAG_ACTIVITY_NEW_TASK is added because the
                    // intent is started from a context that is not an activity.
                    if (moreResponse.getResult() == 1) {
                        appendUsers(moreResponse);
                    } else if (moreResponse.getResult() == 6) {
                        Intent i = new Intent(context, LoginWayActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("conflict", true);
                        context.startActivity(i);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE
                                .get(moreResponse.getResult()));
                    }
                }
                // Load-more state is cleared whatever the result, so scrolling can trigger another
                // attempt.
                loadingMore = false;
                loadingMoreLayout.setVisibility(View.GONE);
                pullRefreshLayout.loadMoreFinish(0);
                break;
            case MSG_LOAD:
                UserResponse response = (UserResponse) msg.obj;
                if (response != null) {
                    if (refreshCount > 0) {
                        pullRefreshLayout.refreshFinish(0);
                    }
                    refreshCount++;
                    refreshing = false;
                    pageNumber = 1;
                    // The first result after restoreAreaFilter keeps firstLoad true; only later
                    // results clear it.
                    if (!locating) {
                        firstLoad = false;
                    }
                    locating = false;
                    loadedOnce = true;
                    if (response.getResult() == 1) {
                        showUsers(response);
                    } else if (response.getResult() == 6) {
                        Intent i = new Intent(context, LoginWayActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("conflict", true);
                        context.startActivity(i);
                        AppContext.getInstance().logout();
                    } else {
                        // Any other result code empties the grid, but its header is still rebuilt,
                        // before the message for that code is shown.
                        response.setUsers(new ArrayList<User>());
                        showUsers(response);
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE
                                .get(response.getResult()));
                    }

                } else {
                    // A null response leaves the grid as it was, stops the pull animation and
                    // shows a network toast.
                    if (refreshing) {
                        pullRefreshLayout.refreshFinish(0);
                    }
                    refreshing = false;
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            case MSG_TIMEOUT:
            case MSG_LOAD_FAILED:
            case MSG_LOAD_MORE_FAILED:
                if (refreshing) {
                    pullRefreshLayout.refreshFinish(0);
                }
                refreshing = false;
                // The full-screen error layout appears only while firstLoad holds; later failures
                // just stop the spinners. The retry button hides it again.
                if (firstLoad) {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
                loadingMore = false;
                loadingMoreLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the filter screen with the current filter, under request code REQUEST_LOGIN.
            case R.id.iv_filter:
                Intent i = new Intent(context, HomeFilterActivity.class);
                i.putExtra("filter", filterParams);
                startActivityForResult(i, REQUEST_LOGIN);
                break;
            case R.id.btn_retry:
                // Retry issues a fresh first-page load and hides the error layout straight away,
                // before the result comes back.
                AppManager.startRequest(HomeFragment.this, HomeFragment.this, MSG_LOAD,
                        null, null);
                networkErrorLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. A REQUEST_FILTER result replaces
        // filterParams with the returned "filter" extra and reloads page one.
        switch (resultCode) {
            case REQUEST_FILTER:
                filterParams = (NewsItem) data.getExtras().get("filter");
                AppManager.startRequest(this, this, MSG_LOAD, "", null);
                break;
            default:
                break;
        }
    }

    /**
     * For type 0 it joins coverUrl, description and subtitle, each followed by a space; otherwise
     * it uses the nearby label. It then appends the gender label and each range whose first bound
     * is non-zero. For example, coverUrl "A", description "B", subtitle "C", title "0" and
     * pointX/pointY 18 and 25 give "A B C ·" + female label + "·18~25".
     */
    private String buildFilterTitle() {
        StringBuilder sb = new StringBuilder();
        if (filterParams.getType() == 0) {
            String age = filterParams.getSubtitle();
            String area = filterParams.getDescription();
            String auth = filterParams.getCoverUrl();
            if (!TextUtils.isEmpty(auth)) {
                sb.append(auth);
                sb.append(" ");
            }
            if (!TextUtils.isEmpty(area)) {
                sb.append(area);
                sb.append(" ");
            }
            if (!TextUtils.isEmpty(age)) {
                sb.append(age);
                sb.append(" ");
            }
        } else {
            sb.append(getString(R.string.nearby));
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(filterParams.getTitle())) {
            sb.append("·");
            // Title "0" shows the female label, and any other non-empty value shows the male
            // label.
            sb.append(filterParams.getTitle().equals("0") ? getString(R.string.female)
                    : getString(R.string.male));
        }
        if (filterParams.getPointX() != 0) {
            sb.append("·");
            sb.append(filterParams.getPointX());
            sb.append("~");
            sb.append(filterParams.getPointY());
        }
        if (filterParams.getWidth() != 0) {
            sb.append("·");
            sb.append(filterParams.getWidth());
            sb.append("~");
            sb.append(filterParams.getHeight());
        }
        if (filterParams.getOffsetX() != 0) {
            sb.append("·");
            sb.append(filterParams.getOffsetX());
            sb.append("~");
            sb.append(filterParams.getOffsetY());
        }
        // A non-null shareUrl adds the parts label followed by the note.
        if (filterParams.getShareUrl() != null) {
            sb.append("·");
            sb.append(getString(R.string.parts));
            sb.append(":");
            sb.append(filterParams.getNote());
        }
        return sb.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends analytics tracking of this page under pageName.
        MobclickAgent.onPageEnd(pageName);
    }

    private void loadMore() {
        // Requires no request in flight, at least one first-page result, and no empty page within
        // the last 10 seconds. If an empty page came at time t, a scroll at t+4 s does nothing and
        // one at t+10 s loads.
        if (!loadingMore && !refreshing && loadedOnce && (lastEmptyTime <= 0 || (System.currentTimeMillis() - lastEmptyTime) >= 10 * 1000)) {
            loadingMore = true;
            loadingMoreLayout.setVisibility(View.VISIBLE);
            AppManager.startRequest(this, this, MSG_LOAD_MORE, null, null);
        }
    }

    /**
     * Holds the fragment only weakly, so a queued message does not keep it alive. A message that
     * arrives after the fragment is collected is dropped.
     */
    private static class HomeHandler extends Handler {
        private final WeakReference<HomeFragment> fragmentRef;

        public HomeHandler(HomeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * Sizes the dialog to 55% of the display height and 70% of its width; on a 1080x1920 display
     * that is 1056 by 756 pixels. The dialog is made non-cancelable after it is shown, and its
     * positive button dismisses it.
     */
    private void showTipDialog(String tip) {
        tipDialog = new SignDialog(getActivity());
        WindowManager.LayoutParams params = tipDialog.getWindow()
                .getAttributes();
        params.height = (int) (getActivity().getWindowManager()
                .getDefaultDisplay().getHeight() * 0.55);
        params.width = (int) (getActivity().getWindowManager()
                .getDefaultDisplay().getWidth() * 0.7);
        tipDialog.getWindow().setAttributes(params);
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.setMessage(tip);
        tipDialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * 80% of the display width. The positive button saves the area from the latest applyLocation
     * lookups, which triggers a reload, and then dismisses the dialog.
     */
    private void showConfirmDialog(String tip) {
        confirmDialog = new ConfirmDialog(getActivity());
        WindowManager.LayoutParams params = confirmDialog.getWindow()
                .getAttributes();
        params.width = (int) (getActivity().getWindowManager()
                .getDefaultDisplay().getWidth() * 0.8);
        confirmDialog.getWindow().setAttributes(params);
        confirmDialog.show();
        confirmDialog.setMessage(tip);
        confirmDialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAreaFilter(provinceInfo, cityInfo, countryInfo);
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Its positive button opens HelpCenterActivity on ApiService.BASE_URL + "/help/9" with a fixed
     * title, then dismisses the dialog.
     */
    private void showGiftHintDialog() {
        giftDialog = new ProfileDialog(getActivity());
        WindowManager.LayoutParams params = giftDialog.getWindow().getAttributes();
        params.width = (int) (getActivity().getWindowManager()
                .getDefaultDisplay().getWidth() * 0.8);
        giftDialog.getWindow().setAttributes(params);
        giftDialog.show();
        giftDialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpCenterActivity.class);
                intent.putExtra("url", ApiService.BASE_URL + "/help/9");
                intent.putExtra("title", "女生怎么增加魅力值");
                startActivity(intent);
                giftDialog.dismiss();
            }
        });
    }

    /**
     * Lets the host stop the pull animation directly.
     */
    public void stopRefresh() {
        pullRefreshLayout.refreshFinish(0);
    }

    /**
     * Ignores null fixes and fixes that have neither a province nor a city. Each accepted fix is
     * kept as lastLocation and its coordinates are saved as strings under key_lat and key_lng.
     * Only while firstLoad holds is the fix passed to applyLocation.
     */
    private class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if ((location != null) && ((location.getProvince() != null) || (location.getCity() != null))) {
                lastLocation = location;
                prefs.putString("key_lat",
                        String.valueOf(location.getLatitude()));
                prefs.putString("key_lng",
                        String.valueOf(location.getLongitude()));
                if (firstLoad) {
                    Logger.wtf("firstLoad=======");
                    applyLocation(location);
                }
                Logger.wtf("==" +
                        location.getCountry() +
                        location.getProvince() +
                        location.getCity() +
                        location.getCityCode() +
                        location.getLongitude() +
                        location.getLatitude());
            }
        }
    }

    /**
     * Gift dialog at 80% of the display width with its own background and button text. Its
     * positive button opens GetGiftActivity and then dismisses the dialog.
     */
    private void showSignGiftDialog() {
        giftDialog = new ProfileDialog(getActivity());
        WindowManager.LayoutParams params = giftDialog.getWindow().getAttributes();
        params.width = (int) (getActivity().getWindowManager()
                .getDefaultDisplay().getWidth() * 0.8);
        giftDialog.getWindow().setAttributes(params);
        giftDialog.show();
        giftDialog.setBackgroundRes(R.mipmap.iv_dialog_gift_bg);
        giftDialog.setPositiveText("马上签收 >>");
        giftDialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GetGiftActivity.class);
                startActivity(intent);
                giftDialog.dismiss();
            }
        });
    }
}
