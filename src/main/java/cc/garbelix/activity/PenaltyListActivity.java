/*
 * Loads a list of penalty records into a pull-to-refresh list. The first load in onCreate and a
 * swipe refresh both go through AppManager.startRequest with code MSG_LOAD. onResult then calls
 * ApiService.getPunishList and posts either the response or MSG_ERROR to the handler. handleResult
 * applies that to punishList, the adapter and the refresh spinner. The refreshing flag links
 * onRefresh and handleResult: it blocks a second swipe request and decides whether old rows are
 * cleared before new ones are added.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.PenaltyAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Punish;
import cc.garbelix.response.PunishResponse;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 违章
 */
public class PenaltyListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Created in the constructor, so it is bound to the thread that constructs the activity, and
     * handleResult runs on that thread whatever thread calls onResult.
     */
    private PenaltyHandler handler;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private List<Punish> punishList;
    private PenaltyAdapter adapter;
    /**
     * Set by onRefresh and reset by handleResult on MSG_ERROR or on a response object; while it is
     * set, further swipes start no request.
     */
    private boolean refreshing;
    private TextView titleView;
    private Button backButton;

    /**
     * These codes are both the request codes passed to startRequest and the message codes, so
     * onResult and handleResult switch on the same values.
     */
    private static final int MSG_LOAD = 1;
    private static final int MSG_ERROR = 3;

    public PenaltyListActivity() {
        this.handler = new PenaltyHandler(this);
        this.refreshing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_penalty_list);

        initViews();
        AppManager.startRequest(this, this, MSG_LOAD, "", null);

    }

    private void initViews() {
        // The adapter holds this same list, so handleResult changes punishList in place and calls
        // notifyDataSetChanged rather than building a new adapter.
        punishList = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText(R.string.penalty_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_2);
        refreshLayout.setOnRefreshListener(this);

        adapter = new PenaltyAdapter(this, punishList);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Stops a second request from starting while one begun by a swipe is still pending.
        if (!refreshing) {
            refreshing = true;
            AppManager.startRequest(this, this, MSG_LOAD, null, null);
        }
    }


    @Override
    public void onResult(int requestCode, Object params) {
        super.onResult(requestCode, params);
        switch (requestCode) {
            case MSG_LOAD:
                // Any exception from the fetch is logged and becomes MSG_ERROR, which resets the
                // refresh state.
                try {
                    PunishResponse response = ApiService.getPunishList();
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD, response));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                if (msg.obj != null) {
                    PunishResponse response = (PunishResponse) msg.obj;
                    // A result of 1 is treated as success; any other code picks its toast text
                    // from AppConstants.MESSAGES_BY_CODE.
                    if (response.getResult() == 1) {
                        // Only a swipe refresh replaces the rows; the load from onCreate runs with
                        // refreshing false and appends to the empty list.
                        if (refreshing) punishList.clear();
                        refreshing = false;
                        punishList.addAll(response.getPunishList());
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                        ToastUtil.showToast(context, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    // With no response object, only the progress dialog and the network-error
                    // toast are handled here; refreshing and the spinner keep their current state.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                refreshing = false;
                refreshLayout.setRefreshing(false);
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity reachable; a message that arrives after the activity is collected is dropped.
     */
    private static class PenaltyHandler extends Handler {
        private final WeakReference<PenaltyListActivity> activityRef;

        public PenaltyHandler(PenaltyListActivity activity) {
            this.activityRef = new WeakReference<PenaltyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }
}
