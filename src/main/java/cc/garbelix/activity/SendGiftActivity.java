/*
 * Lists the gifts the user has sent, page by page, with pull-to-refresh and load-more at the
 * bottom of the list. refresh and loadMore set offset and start a MSG_LOAD request through
 * AppManager. onResult fetches a page of pageSize items at that offset and posts the response to
 * GiftHandler, and handleResponse adds it to gifts, the list the adapter shares. The loading flag
 * marks a refresh in progress, so its response replaces the list instead of appending to it. The
 * header shows the coin balance from the local database, and the recharge button opens
 * UserAccountActivity.
 */
package cc.garbelix.activity;

import android.content.Intent;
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
import cc.garbelix.adapter.GiftAdapter;
import cc.garbelix.response.SendGift;
import cc.garbelix.response.SendGiftResponse;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.moreListview.LoadMoreListView;
import cc.garbelix.widget.moreListview.RefreshAndLoadMoreView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SendGiftActivity extends BaseActivity {
    private static final int MSG_LOAD = 1;
    private static final int MSG_ERROR = 3;
    private Button backButton;
    private TextView titleText;
    private Button rechargeButton;
    private TextView goldText;
    private LoadMoreListView listView;
    private RefreshAndLoadMoreView refreshView;
    private GiftAdapter giftAdapter;
    private List<SendGift> gifts;
    /**
     * Page size sent with each request. The "fewer than 10" check in handleResponse uses a literal
     * that matches this default.
     */
    private int pageSize = 10;
    /**
     * Number of items the server should skip: 0 for the first load and for refreshes, the current
     * list size for load-more.
     */
    private int offset = 0;
    private View emptyView;
    private TextView emptyText;
    private TextView emptyText2;
    private ImageView emptyImage;
    /**
     * True only between refresh() and its response. It blocks a second refresh and tells
     * handleResponse to clear the list first.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        initViews();
        AppManager.startRequest(this, this, MSG_LOAD, "", null);
    }

    private void initViews() {
        // The same list instance is passed to GiftAdapter, so later changes to gifts appear after
        // notifyDataSetChanged without a new adapter.
        gifts = new ArrayList<SendGift>();
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.send_gift_title);
        goldText = (TextView) findViewById(R.id.tv_my_gold);
        goldText.setText(String.valueOf(getDbHelper().getCoins()));
        Logger.debug("SendGiftActivity ==" + getDbHelper().getCoins());
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lv_list);
        refreshView = (RefreshAndLoadMoreView) findViewById(R.id.refresh_and_load_more);
        emptyView = findViewById(R.id.emptyview);
        emptyText = (TextView) emptyView.findViewById(R.id.default_text);
        emptyText2 = (TextView) emptyView.findViewById(R.id.default_text2);

        emptyText.setText("还没有送出礼物");
        emptyText2.setText("进入好友资料跟TA聊聊天吧！");
        emptyImage = (ImageView) emptyView.findViewById(R.id.default_img);
        emptyImage.setBackgroundResource(R.mipmap.iv_no_gift);
        giftAdapter = new GiftAdapter(this, gifts);
        listView.setAdapter(giftAdapter);
        refreshView.setLoadMoreListView(listView);
        listView.setRefreshAndLoadMoreView(refreshView);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_recharge) {
            Intent intent = new Intent(this, UserAccountActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onResult(int action, Object obj) {
        super.onResult(action, obj);
        if (action == MSG_LOAD) {
            try {
                SendGiftResponse response = ApiService.getUserSendGift(pageSize,
                        offset);

                handler.sendMessage(Message.obtain(handler, MSG_LOAD, response));
            } catch (Exception e) {
                // Exceptions from the network call become MSG_ERROR, which resets the refreshing
                // and loading states.
                Logger.debug(e.getMessage(), e);
                handler.sendEmptyMessage(MSG_ERROR);
            }
        }
    }

    /**
     * Declared after onResult but created with the activity, so it binds to the Looper of the
     * constructing thread.
     */
    private GiftHandler handler = new GiftHandler(this);

    /**
     * Static with a weak reference, so pending messages do not keep a finished activity alive and
     * are ignored once it is collected.
     */
    private static class GiftHandler extends Handler {
        private final WeakReference<SendGiftActivity> activityRef;

        public GiftHandler(SendGiftActivity activity) {
            activityRef = new WeakReference<SendGiftActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                if (msg.obj != null) {
                    SendGiftResponse response = (SendGiftResponse) msg.obj;
                    if (response.getResult() == 1) {
                        // A refresh response replaces the old rows; a load-more response is
                        // appended.
                        if (loading) {
                            gifts.clear();
                        }
                        loading = false;
                        gifts.addAll(response.getGiftList());
                        giftAdapter.notifyDataSetChanged();
                        // Decides whether load-more stays on. If a load-more added nothing, the
                        // size equals the offset and it stops: offset 10, empty page, size 10.
                        // Otherwise, fewer than 10 rows in total also stops it, so a first page of
                        // 7 turns it off. A first page of 10 keeps it on, and a next page of 3
                        // (size 13, offset 10) still reports more until a later empty page.
                        if (offset == gifts.size() && gifts.size() > 0) {
                            listView.setHaveMoreData(false);
                        } else {
                            if (gifts.size() < 10) {
                                listView.setHaveMoreData(false);
                            } else {
                                listView.setHaveMoreData(true);
                            }
                        }
                        // Shows the empty view, with its no-gift text and image, when nothing has
                        // been sent.
                        if (gifts.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // Both indicators are stopped on success and in the failure branches
                        // below, so the user can pull or scroll again.
                        refreshView.setRefreshing(false);
                        listView.onLoadComplete();
                    } else {
                        loading = false;
                        refreshView.setRefreshing(false);
                        listView.onLoadComplete();
                        ToastUtil.showToast(this,
                                AppConstants.MESSAGES_BY_CODE.get(response.getResult()));
                    }
                } else {
                    // A null response dismisses the progress dialog and shows a network-error
                    // toast.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case MSG_ERROR:
                loading = false;
                refreshView.setRefreshing(false);
                listView.onLoadComplete();
                ToastUtil.showToast(this, "网络异常");
                break;
        }
    }

    public void refresh() {
        if (!loading) {
            loading = true;
            // Restarts from the first page. The list is cleared only when the response arrives, so
            // the old rows stay visible until then.
            offset = 0;
            AppManager.startRequest(this, this, MSG_LOAD, null, null);
        }
    }

    public void loadMore() {
        // The next page starts after the rows already shown. Unlike refresh, this neither checks
        // nor sets loading, so its response is appended.
        offset = gifts.size();
        AppManager.startRequest(this, this, MSG_LOAD, null, null);
    }
}
