/*
 * Lists mutual likes in a pull-to-refresh grid and lets the user spend keys to unlock a locked
 * entry. Loads go through AppManager with MSG_LOAD_LOVE and page by item offset. Tapping an entry
 * whose islocked is 0 queries its key price and shows a confirm dialog. Confirming starts
 * MSG_UNLOCK, or shows a VIP dialog leading to purchase screens when the locally stored key count
 * is too low. onResult performs each ApiService call and posts the result to LoveHandler, and
 * handleResponse updates the list, the dialogs and the stored key count. onResume and onPause
 * bracket the page for MobclickAgent analytics.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.SupportBaseFragment;
import cc.garbelix.activity.BuyKeyActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.adapter.UserGridAdapter2;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.KeySum;
import cc.garbelix.response.LoveMe;
import cc.garbelix.response.LoveMeResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.Logger;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.VipDialog2;
import cc.garbelix.widgets.pulltorefresh.PullToRefreshLayout;
import cc.garbelix.widgets.pulltorefresh.pullableview.PullableGridView;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 异步查询互相喜欢的好友
 *
 */
public class LoveFragment extends SupportBaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * These codes double as AppManager task codes and handler message codes.
     */
    private static final int MSG_LOAD_LOVE = 1;
    /**
     * The locked-entry price query. Its result feeds showUnlockDialog.
     */
    private static final int MSG_UNLOCK_QUERY = 2;      //锁定查询
    /**
     * The unlock request itself. Its success result carries the remaining key count saved by
     * saveKeys.
     */
    private static final int MSG_UNLOCK = 3;            //解锁
    /**
     * Never passed to AppManager. onResult posts it as an empty message whenever any of the three
     * API calls throws, and handleResponse treats it as a network failure.
     */
    private static final int MSG_KEY_QUERY = 4;

    /**
     * Set on each tap together with selectedLove. The unlock query, the unlock call and the
     * MSG_UNLOCK result all use whichever entry was tapped last.
     */
    private int selectedPosition;
    /**
     * Used only by saveKeys to persist the key count after an unlock.
     */
    private UserInfoDao keySumDao;

    private GridView gridView;
    private UserGridAdapter2 adapter;
    private List<LoveMe> loveList;
    private LoveMe selectedLove;
    private View emptyView;
    private TextView defaultText;
    /**
     * Price returned by the last unlock query. The confirm listener compares it against the stored
     * key count.
     */
    private KeySum keySum;

    private PullToRefreshLayout refreshLayout;
    private PullableGridView pullableGridView;
    private LinearLayout loadingMoreLayout;

    /**
     * Page name reported to MobclickAgent in onResume and onPause, so the two calls must use the
     * same string.
     */
    private String pageName = "互相喜欢页面";
    private LoveHandler handler54 = new LoveHandler(this);

    /**
     * The 10 here matches the hard-coded threshold in handleResponse that ends paging when the
     * total list is short.
     */
    private int pageSize = 10;          //每页显示条数
    /**
     * Index of the first item to fetch. refresh resets it to 0, and loadMore sets it to the
     * current list size, so the next page follows the last item shown.
     */
    private int offset = 0;             //查询起始条数

    private ConfirmDialog unlockDialog = null;
    private VipDialog2 vipDialog = null;

    private boolean isRefreshing = false;   //正在刷新中。。。
    private boolean isLoadingMore = false;  //正在加载更多
    private boolean hasMoreData = true;     //还有没有更多数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_love, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        loveList = new ArrayList<LoveMe>();
        keySumDao = UserInfoDao.getInstance(getActivity());
        AppManager.startRequest(this, this, MSG_LOAD_LOVE, null, null);

        emptyView = view.findViewById(R.id.emptyview);
        defaultText = (TextView) emptyView.findViewById(R.id.default_text);
        defaultText.setText("还没有相互喜欢好友");

        adapter = new UserGridAdapter2(getActivity(), loveList);
        pullableGridView = (PullableGridView) view.findViewById(R.id.sv_content);
        // The adapter is given the grid it draws into, and adapter.refresh is called after an
        // unlock.
        adapter.setGridView(pullableGridView);
        pullableGridView.setAdapter(adapter);
        pullableGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pullableGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                //互相喜欢列表 点击 查询锁状态
                selectedLove = loveList.get(position);
                selectedPosition = position;

                // An islocked value of 0 starts the price query. Any other value opens the profile
                // directly. A successful unlock sets the entry to 1, so the next tap on it opens
                // the profile.
                if (selectedLove.getIslocked() == 0) {
                    //查询锁定金额
                    AppManager.startRequest(LoveFragment.this, LoveFragment.this, MSG_UNLOCK_QUERY, "", null);
                } else {
                    // UserActivity receives a User carrying only the uid, as a string, and the
                    // distance copied from the tapped entry.
                    User user = new User();
                    user.setUid(String.valueOf(selectedLove.getUid()));
                    user.setDistance(selectedLove.getDistance());
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("user", user);
                    startActivity(intent);

                }
            }
        });

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(this);
        loadingMoreLayout = (LinearLayout) view.findViewById(R.id.layout_loading_more);

        pullableGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Same end-of-list trigger as the other paged grids: the scroll must be idle,
                    // the last item visible, no load-more pending and more data available.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && hasMoreData) {
                        loadMore();
                    }
                    if (!isLoadingMore && !hasMoreData) {
                        refreshLayout.loadMoreFinish(0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onResult(int what, Object param) {
        super.onResult(what, param);
        switch (what) {
            case MSG_LOAD_LOVE:
                try {
                    // The arguments are page size then offset, the reverse of the order in the
                    // fields above.
                    LoveMeResponse res = ApiService.getFollowTwo(pageSize, offset);
                    handler54.sendMessage(Message.obtain(handler54, MSG_LOAD_LOVE, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler54.sendEmptyMessage(MSG_KEY_QUERY);
                }
                break;
            case MSG_UNLOCK_QUERY:
                try {
                    // The entry comes from selectedLove, so the tap handler must set it before
                    // starting this request.
                    KeySum res = ApiService.getUnlockInfo(1, selectedLove.getUid());
                    handler54.sendMessage(Message.obtain(handler54, MSG_UNLOCK_QUERY, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler54.sendEmptyMessage(MSG_KEY_QUERY);
                }
                break;
            case MSG_UNLOCK:
                try {
                    KeySum res = ApiService.unlock(1, selectedLove.getUid());
                    handler54.sendMessage(Message.obtain(handler54, MSG_UNLOCK, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler54.sendEmptyMessage(MSG_KEY_QUERY);
                }
                break;
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_LOVE:
                if (msg.obj != null) {
                    LoveMeResponse res = (LoveMeResponse) msg.obj;
                    // Only a refresh clears the list. The first load and load-more append, and the
                    // first load starts from an empty list.
                    if (isRefreshing) {
                        loveList.clear();
                    }
                    loveList.addAll(res.getFollowList());
                    adapter.notifyDataSetChanged();
                    if (loveList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // After a load-more, offset holds the size before appending, for example 20. A
                    // size still at 20 means the page was empty.
                    if (offset == loveList.size() && loveList.size() > 0) {
                        ToastUtil.showToast(getActivity(), getString(R.string.no_more_data_tips));
                        hasMoreData = false;
                    } else if (loveList.size() < 10) {
                        hasMoreData = false;
                    }
                    finishLoading();

                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            case MSG_UNLOCK_QUERY:
                if (msg.obj != null) {
                    // Stored in the field so the dialog's confirm listener can read the price
                    // after this method returns.
                    keySum = (KeySum) msg.obj;
                    showUnlockDialog("您需要" + String.valueOf(keySum.getKeys()) + "钥匙开锁此用户");
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            case MSG_UNLOCK:
                if (msg.obj != null) {
                    KeySum res = (KeySum) msg.obj;
                    unlockDialog.dismiss();
                    if (res.getResult() == 1) {
                        // Persists the new key count first. The local entry is then marked
                        // unlocked so the grid redraws it without reloading.
                        saveKeys(res);
                        loveList.get(selectedPosition).setIslocked(1);
                        adapter.notifyDataSetChanged();
                        adapter.refresh();
                    } else {
                        // Failure codes are turned into text through
                        // AppConstants.MESSAGES_BY_CODE. The entry stays locked.
                        ToastUtil.showToast(getActivity(), AppConstants.MESSAGES_BY_CODE.get(res.getResult()));
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
                break;
            // Shared failure path for all three requests. It also clears any pending refresh or
            // load-more state.
            case MSG_KEY_QUERY:
                dismissLoadingDialog();
                ToastUtil.showToast(getActivity(), "网络异常");
                finishLoading();
                break;
        }
    }

    /**
     * No offset rollback is needed after a failed load-more, because loadMore recomputes offset
     * from the list size.
     */
    private void finishLoading() {
        if (isRefreshing) {
            refreshLayout.refreshFinish(0);
        }
        if (isLoadingMore) {
            refreshLayout.loadMoreFinish(0);
            loadingMoreLayout.setVisibility(View.GONE);
        }
        isRefreshing = false;
        isLoadingMore = false;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Ignored while a refresh is pending. It resets offset and hasMoreData so a list that had
     * ended can page again.
     */
    public void refresh() {
        if (!isRefreshing) {
            offset = 0;
            isRefreshing = true;
            hasMoreData = true;
            AppManager.startRequest(this, this, MSG_LOAD_LOVE, null, null);
        }
    }

    public void loadMore() {
        if (!isLoadingMore) {
            loadingMoreLayout.setVisibility(View.VISIBLE);
            isLoadingMore = true;
            // For example, with 10 items shown the next fetch starts at offset 10.
            offset = loveList.size();

            AppManager.startRequest(this, this, MSG_LOAD_LOVE, null, null);
        }
    }

    /**
     * A new dialog is built on each query, sized to 80 percent of the display width. setMessage is
     * called after show.
     */
    private void showUnlockDialog(String text) {
        unlockDialog = new ConfirmDialog(getActivity());
        WindowManager.LayoutParams params = unlockDialog.getWindow().getAttributes();
        params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        unlockDialog.getWindow().setAttributes(params);
        unlockDialog.show();
        unlockDialog.setMessage(text);
        unlockDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "unlock_like");
                // Compares the locally stored key count against the quoted price. For example, 3
                // keys against a price of 5 opens the VIP dialog, while 5 against 5 sends the
                // unlock request.
                if (getDbHelper().getKeys() < keySum.getKeys()) {
                    showVipDialog();
                } else {
                    AppManager.startRequest(LoveFragment.this, LoveFragment.this, MSG_UNLOCK, "", null);
                }
                unlockDialog.dismiss();
            }
        });
    }

    /**
     * Offers two paths, the VIP page and the key purchase page. Each button opens its activity and
     * closes the dialog.
     */
    private void showVipDialog() {
        vipDialog = new VipDialog2(getActivity());
        Window window = vipDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        vipDialog.getWindow().setAttributes(params);
        window.setWindowAnimations(R.style.AnimTop2);
        vipDialog.show();
        vipDialog.setVipListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserVipSpecActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });

        vipDialog.setBuyKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyKeyActivity.class);
                startActivity(intent);
                vipDialog.dismiss();
            }
        });
    }

    /**
     * Holds the fragment weakly. Messages that arrive after it has been collected are discarded.
     */
    private static class LoveHandler extends Handler {
        private final WeakReference<LoveFragment> activityRef;

        public LoveHandler(LoveFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Writes keysLeft from the unlock result into the record returned by getDbHelper and saves it
     * under that user's id. The unlock confirm compares prices against this stored count.
     */
    private void saveKeys(KeySum res) {
        UserContract userInfo = getDbHelper();
        userInfo.setKeys(res.getKeysLeft());
        Logger.debug("keys==" + res.getKeysLeft());
        Logger.debug("userInfo.getUid()==" + userInfo.getUserId());
        keySumDao.update(userInfo, userInfo.getUserId());
    }


}
