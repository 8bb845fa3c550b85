/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. Every
 * fetch goes through request id 1: onResult calls ApiService.getWithdrawalRecords with pageSize
 * and pageOffset and posts the reply to WithdrawalRecordHandler, which hands it to handleResponse
 * on the main thread. refresh resets pageOffset to 0 and sets refreshing, so the next success
 * replaces the list. loadMore sets pageOffset to the number of records already held, so the next
 * success appends. handleResponse then decides whether more pages exist, hides the list when it is
 * empty and clears both loading indicators, as resetLoadState does on failure.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.WithdrawalRecordAdapter;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.WithdrawalRecord;
import cc.garbelix.response.WithdrawalRecordResponse;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现历史记录页面
 */
public class WithdrawalRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadMoreListener {
    private TextView emptyText;
    private ImageView emptyImage;
    private TextView titleText;
    private Button backButton;
    private LoadMoreListView recordList;
    private View loadingView;
    private RefreshAndLoadMoreView refreshView;
    private WithdrawalRecordAdapter adapter;
    /**
     * Shared with the adapter; handleResponse changes it in place and then notifies the adapter.
     */
    private List<WithdrawalRecord> records;

    private MessageDialog messageDialog = null;


    private static final int MSG_REQUEST = 1;
    private static final int MSG_ERROR = 3;
    private WithdrawalRecordActivity.WithdrawalRecordHandler handler = new WithdrawalRecordActivity.WithdrawalRecordHandler(this);
    /**
     * pageSize is the requested page length. pageOffset is how many records to skip: 0 for the
     * first load and for a refresh, records.size() for load-more.
     */
    private int pageSize = 10;
    private int pageOffset = 0;
    /**
     * True from refresh() until a response or error arrives. While set, further refreshes are
     * ignored, and the next successful page replaces the list instead of appending.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_record);
        initViews();
        // The first load runs with refreshing false and offset 0, so it appends to the empty list.
        AppManager.startRequest(this, this, 1, "", null);
    }

    private void initViews() {
        // Created before the adapter so that the adapter and handleResponse work on this same
        // list.
        records = new ArrayList<>();
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("提现历史记录");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        recordList = (LoadMoreListView) findViewById(R.id.lv_list);
        refreshView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        adapter = new WithdrawalRecordAdapter(this ,records);
        // The list and the refresh container are wired to each other before the listeners and the
        // adapter are attached.
        refreshView.setLoadMoreListView(recordList);
        recordList.setRefreshAndLoadMoreView(refreshView);
        refreshView.setOnRefreshListener(this);
        recordList.setOnLoadMoreListener(this);
        recordList.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onResult(int requestId, Object result) {
        super.onResult(requestId, result);
        switch (requestId) {
            case 1:
                try {
                    // Reads pageOffset at call time, so it fetches whichever page refresh or
                    // loadMore last chose; exceptions are logged and become MSG_ERROR.
                    WithdrawalRecordResponse response = ApiService.getWithdrawalRecords(pageSize ,pageOffset);
                    handler.sendMessage(Message.obtain(handler,
                            MSG_REQUEST, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }

    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_REQUEST:
                if (msg.obj != null) {
                    WithdrawalRecordResponse response = (WithdrawalRecordResponse) msg.obj;
                    if (response.getResult() == 1) {
                        if (refreshing) {
                            records.clear();
                        }
                        refreshing = false;
                        records.addAll(response.getListExchanges());
                        adapter.notifyDataSetChanged();
                        // Sets the load-more footer. A first page of 10 at offset 0 leaves more
                        // data on, and a later load at offset 10 returning 4 gives 14 records,
                        // still on. A load at offset 14 that returns nothing leaves the size equal
                        // to the offset and turns it off. Fewer than 10 records in total also
                        // turns it off.
                        if (pageOffset == records.size() && records.size() > 0) {
                            recordList.setHaveMoreData(false);
                        } else if (records.size() < 10){
                            recordList.setHaveMoreData(false);
                        }else {
                            recordList.setHaveMoreData(true);
                        }

                        // An empty list hides the list view entirely.
                        if (records.size() == 0) {
                            recordList.setVisibility(View.GONE);

                        } else {
                            recordList.setVisibility(View.VISIBLE);
                        }
                        // Both the refresh spinner and the load-more footer are cleared here, and
                        // also on the failure paths.
                        refreshView.setRefreshing(false);
                        recordList.onLoadComplete();
                    }else {
                        // A non-success code ends the load the same way as a network failure and
                        // then shows the mapped message; the list is left as it was.
                        resetLoadState();
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    resetLoadState();
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                resetLoadState();
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }

    /**
     * Clearing refreshing here matters: otherwise a failed refresh would leave the flag set, and
     * refresh() would ignore every later pull.
     */
    private void resetLoadState() {
        refreshing = false;
        refreshView.setRefreshing(false);
        recordList.onLoadComplete();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Guards against overlapping refreshes; only the first pull starts a request until a reply
        // or failure arrives.
        if (!refreshing) {
        refreshing = true;
        pageOffset = 0;
        AppManager.startRequest(this, this, 1,
                null, null);
        }
    }


    public void loadMore() {
        // The offset is the number of records held, e.g. 14 after pages of 10 and 4; unlike
        // refresh, there is no in-flight guard here.
        pageOffset = records.size();
        AppManager.startRequest(this, this, 1,
                null, null);
    }

    /**
     * The weak reference lets the activity be collected while a reply is queued; such replies are
     * dropped.
     */
    private static class WithdrawalRecordHandler extends Handler {
        private final WeakReference<WithdrawalRecordActivity> activityRef;

        public WithdrawalRecordHandler(WithdrawalRecordActivity activity) {
            activityRef = new WeakReference<WithdrawalRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }
}
