/*
 * Lists recharge items with their coins and price, shows the user's coin balance, and passes a
 * chosen item on to PaymentMethodActivity. The list is fetched through AppManager.startRequest
 * with MSG_LOAD on create and on each swipe refresh. onResult calls ApiService.getRechargeGoods
 * and posts the response or MSG_ERROR to the handler, and handleResult replaces rechargeList and
 * stops the spinner. The balance is read from getDbHelper() in onCreate. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy closes the activity when the "finish"
 * action arrives.
 */
package cc.garbelix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.RechargeAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.Recharge;
import cc.garbelix.response.RechargeResponse;
import cc.garbelix.response.UserVipSpec;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private List<Recharge> rechargeList;
    private RechargeAdapter adapter;
    private RechargeHandler handler;
    private TextView titleView;
    private Button backButton;
    private TextView goldText;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Value of the "mark" intent extra, false when absent, passed unchanged to
     * PaymentMethodActivity.
     */
    private boolean markFlag;
    private static final int MSG_LOAD = 1;
    private static final int MSG_ERROR = 3;

    public RechargeActivity() {
        this.handler = new RechargeHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);

        markFlag = getIntent().getBooleanExtra("mark",false);

        initViews();


        AppManager.startRequest(this, this, MSG_LOAD, "", null);
        // The balance is read only here; onRefresh reloads the list but not the balance.
        showGold();
        // Must be registered before onDestroy, which unregisters unconditionally; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerFinishReceiver();

        // Records an analytics event named "coinsList" each time the activity is created.
        MobclickAgent.onEvent(this, "coinsList");
    }

    private void initViews() {

        rechargeList = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.tv_title);

        titleView.setText(R.string.recharge_title);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        goldText = (TextView) findViewById(R.id.tv_gold);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_2);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        adapter = new RechargeAdapter(this, rechargeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the clicked Recharge's fields into a UserVipSpec, which
                // PaymentMethodActivity receives under "userVipSpec". The position indexes
                // rechargeList directly, which matches the rows because the adapter shows that
                // same list.
                UserVipSpec userVipSpec = new UserVipSpec();
                Recharge recharge = rechargeList.get(position);
                userVipSpec.setId(recharge.getId());
                userVipSpec.setType(recharge.getType());
                userVipSpec.setIcon(recharge.getIcon());
                userVipSpec.setCoins(recharge.getCoins());
                userVipSpec.setPrice(recharge.getPrice());
                userVipSpec.setDescription(recharge.getDescription());

                Intent intent = new Intent(RechargeActivity.this, PaymentMethodActivity.class);
                intent.putExtra("userVipSpec", userVipSpec);
                intent.putExtra("mark", markFlag);
                startActivity(intent);
            }
        });

    }

    private void showGold() {
        goldText.setText(String.valueOf(getDbHelper().getCoins()));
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
        // Each swipe starts another MSG_LOAD request; handleResult stops the spinner on every
        // outcome.
        AppManager.startRequest(this, this, MSG_LOAD, "", null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onResult(int requestCode, Object params) {
        super.onResult(requestCode, params);
        switch (requestCode) {
            case MSG_LOAD:
                // Any exception from the fetch is logged and becomes MSG_ERROR, so the spinner is
                // still stopped.
                try {
                    RechargeResponse response = ApiService.getRechargeGoods(1);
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
                    RechargeResponse response = (RechargeResponse) msg.obj;
                    // A result of 1 is treated as success; other codes take their toast text from
                    // AppConstants.MESSAGES_BY_CODE.
                    if (response.getResult() == 1) {
                        // Clearing first means every successful response, from the first load or a
                        // refresh, replaces the rows instead of appending to them.
                        rechargeList.clear();
                        rechargeList.addAll(response.getGoods());
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else {
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    // Every branch of handleResult stops the refresh spinner, so a failed load
                    // does not leave it running.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                    refreshLayout.setRefreshing(false);
                }
                break;
            case MSG_ERROR:
                dismissProgressDialog();
                ToastUtil.showToast(this, "网络异常");
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Forwards messages to handleResult only while the weakly referenced activity is still
     * reachable, so queued messages do not keep a finished activity alive.
     */
    private static class RechargeHandler extends Handler {
        private final WeakReference<RechargeActivity> activityRef;

        public RechargeHandler(RechargeActivity activity) {
            this.activityRef = new WeakReference<RechargeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }


    /**
     * A broadcast with this action closes the activity through finishReceiver.
     */
    private final String finishAction = "finish";

    public void registerFinishReceiver() {
        IntentFilter labelFilter = new IntentFilter();
        labelFilter.addAction(finishAction);
        registerReceiver(finishReceiver, labelFilter);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(finishAction)) {
                finish();
            }
        }
    };
}
