/*
 * Shows the user's VIP status and a list of VIP packages, and reloads both on pull-to-refresh.
 * onCreate and onRefresh both start a LOAD_SPECS request through AppManager. onResult fetches the
 * goods list and posts the response to messageHandler, whose handleResponse fills accountInfo,
 * redraws the status header through updateVipInfo and refills the package list in place. Tapping a
 * package hands it to PaymentMethodActivity. A PURCHASE request, started from the confirm dialog,
 * calls the exchange API and on success opens UserAccountActivity with CLEAR_TOP.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.AppContext;
import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.VipInfoAdapter;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppConstants;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.StringRes;
import cc.garbelix.util.ToastUtil;
import cc.garbelix.response.AccountResponse;
import cc.garbelix.response.ExchangeResponse;
import cc.garbelix.response.UserVipSpec;
import cc.garbelix.response.UserVipSpecResponse;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widgets.WrapContentListView;
import cc.garbelix.widget.imageCycle.ImageCycleView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing VIP packages. Network calls run in onResult, and their results come back through
 * messageHandler, so views are only touched in handleResponse.
 */
public class UserVipSpecActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The constants serve both as the status values that onResult switches on and as the msg.what
     * values that handleResponse switches on.
     */
    private final static int LOAD_SPECS = 1;
    private final static int PURCHASE = 2;
    private final static int PURCHASE_ERROR = 3;

    private TextView titleText;
    private Button backButton;
    private LinearLayout noVipLayout;
    private LinearLayout vipLayout;
    private TextView upgradeText;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView gradeIcon;
    private TextView keyNumText;
    private TextView goldText;
    private TextView overTimeText;
    private TextView vipLevelText;
    private SwipeRefreshLayout refreshLayout;

    private WrapContentListView specListView;
    /**
     * Backing list shared with specAdapter. It is only cleared and refilled, never reassigned, so
     * the adapter and the item-click lookup by position see the same data.
     */
    private List<UserVipSpec> specs;
    private VipInfoAdapter specAdapter;

    /**
     * Account data from the last LOAD_SPECS response with result code 1. While it is null,
     * updateVipInfo draws nothing. The recharge dialog also passes it to RechargeActivity.
     */
    private AccountResponse accountInfo;
    private UserVipSpec selectedSpec;
    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and
     * handleResponse runs on the main thread.
     */
    private ActivityHandler messageHandler = new ActivityHandler(this);

    /**
     * Holds the most recently built confirm dialog. The PURCHASE branch of handleResponse
     * dismisses it when a response object arrives.
     */
    private ConfirmDialog dialog = null;

    private ImageCycleView adCycleView;
    /**
     * Filled from bannerRes in initViews and handed to the banner carousel as drawable resource
     * ids.
     */
    private ArrayList<Integer> bannerIds = new ArrayList<>();
    private int[] bannerRes = new int[] {
            R.mipmap.iv_banner1,
            R.mipmap.iv_banner2,
            R.mipmap.iv_banner3,
            R.mipmap.iv_banner4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_info);
        // initViews runs before the first request, so the views, specs and adapter that
        // handleResponse touches exist when the result arrives.
        initViews();
        AppManager.startRequest(this, this, LOAD_SPECS, "", null);
        MobclickAgent.onEvent(this, "vipList");
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("VIP特权");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        noVipLayout = (LinearLayout) findViewById(R.id.llayout_vip_no);
        vipLayout = (LinearLayout) findViewById(R.id.llayout_vip);
        upgradeText = (TextView) findViewById(R.id.tv_upgrade);
        avatarView = (SimpleDraweeView) findViewById(R.id.iv_head);
        gradeIcon = (SimpleDraweeView) findViewById(R.id.iv_grade);
        keyNumText = (TextView) findViewById(R.id.tv_key_num);
        goldText = (TextView) findViewById(R.id.tv_gold);
        overTimeText = (TextView) findViewById(R.id.tv_over_time);
        vipLevelText = (TextView) findViewById(R.id.tv_vip_level);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2,
                R.color.refresh_progress_1,
                R.color.refresh_progress_2);
        // A swipe calls onRefresh, which restarts LOAD_SPECS. The spinner is turned off later by
        // handleResponse.
        refreshLayout.setOnRefreshListener(this);

        specs = new ArrayList<>();
        specListView = (WrapContentListView) findViewById(R.id.lv_list);
        specAdapter = new VipInfoAdapter(this, specs);
        specListView.setAdapter(specAdapter);
        specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes specs directly, which stays aligned with the list because the
                // adapter was built on this same list object. The spec travels as an intent extra.
                UserVipSpec vipSpec = specs.get(position);
                Intent intent = new Intent(UserVipSpecActivity.this, PaymentMethodActivity.class);
                intent.putExtra("userVipSpec", vipSpec);
                startActivity(intent);
            }
        });

        // The coin count comes from the local database and is set only here, not when a LOAD_SPECS
        // response arrives.
        goldText.setText(String.valueOf(getDbHelper().getCoins()));

        // Copies the primitive array into the boxed list that setImages takes.
        for (int i = 0; i < bannerRes.length; i++) {
            bannerIds.add(bannerRes[i]);
        }

        adCycleView = (ImageCycleView)findViewById(R.id.ad_view);
        adCycleView.setImages(bannerIds, adClickListener);
    }
    @Override
    public void onRefresh() {
        AppManager.startRequest(this, this, LOAD_SPECS, null, null);
    }

    /**
     * A vip value of 0 shows the non-VIP layout, and any other value shows the VIP layout. The VIP
     * layout holds the grade icon (set only when its URL is non-empty, so an earlier icon stays
     * otherwise), a line built from keys per day and expiry time, and the level name. For example,
     * 5 keys and expiry text X give 每天赠送5把钥匙，X到期. In both cases the avatar is loaded from the
     * local database when it is non-empty.
     */
    private void updateVipInfo() {
        if (accountInfo != null) {
            if (accountInfo.getVip() == 0) {
                noVipLayout.setVisibility(View.VISIBLE);
                vipLayout.setVisibility(View.GONE);
            } else {
                noVipLayout.setVisibility(View.GONE);
                vipLayout.setVisibility(View.VISIBLE);
                String gradeIconUrl = accountInfo.getLevelicon();
                if (!TextUtils.isEmpty(gradeIconUrl))
                    gradeIcon.setImageURI(Uri.parse(gradeIconUrl));
                keyNumText.setText("每天赠送" + String.valueOf(accountInfo.getKeysPerday()) + "把钥匙，" +
                        accountInfo.getExpiredTime() + "到期");
                vipLevelText.setText(accountInfo.getLevelname());
            }
            if (!TextUtils.isEmpty(getDbHelper().getAvatar())) {
                avatarView.setImageURI(Uri.parse(getDbHelper().getAvatar()));
            }
        }
    }

    /**
     * Sets a ListView's height to the sum of its rows plus the dividers between them. Each row is
     * built with getView and measured with measure(0, 0), which is an UNSPECIFIED spec in both
     * directions, so each row reports its natural height. For example, three rows of 100 px with a
     * 2 px divider give 300 + 2 × 2 = 304 px. Nothing changes if the list has no adapter.
     */
    public void setListHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int num = listAdapter.getCount();
            for (int i = 0; i < num; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * super runs first. Any exception from either call becomes PURCHASE_ERROR, which shows a
     * network-error toast and stops the refresh spinner.
     */
    @Override
    public void onResult(int status, Object result) {
        super.onResult(status, result);
        // Only LOAD_SPECS and PURCHASE do work here. Other status values do nothing after the
        // super call.
        switch (status) {
            case LOAD_SPECS:
                try {
                    UserVipSpecResponse rsp = ApiService.getGoodsList(2);
                    // The response, which may be null, rides in msg.obj. handleResponse treats a
                    // null response as a network error.
                    messageHandler.sendMessage(Message.obtain(messageHandler,
                            LOAD_SPECS, rsp));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(PURCHASE_ERROR);
                }
                break;
            case PURCHASE:
                try {
                    ExchangeResponse rsp = ApiService.exchange(selectedSpec.getId(),
                            3, 1, null, null);
                    messageHandler.sendMessage(Message.obtain(messageHandler,
                            PURCHASE, rsp));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    messageHandler.sendEmptyMessage(PURCHASE_ERROR);
                }
        }
    }

    private void handleResponse(Message msg) {
        switch (msg.what) {
            case LOAD_SPECS:
                if (msg.obj != null) {
                    UserVipSpecResponse rsp = (UserVipSpecResponse)msg.obj;
                    // Result code 1 is success. The header is redrawn, the package list is
                    // replaced in place and the adapter is told to redraw, then the spinner stops.
                    if (rsp.getResult() == 1) {
                        accountInfo = rsp.getAccountInfo();
                        updateVipInfo();

                        specs.clear();
                        specs.addAll(rsp.getGoods());
                        specAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else if (rsp.getResult() == 6) {
                        Intent i = new Intent(context, LoginWayActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("conflict", true);
                        context.startActivity(i);
                        AppContext.getInstance().logout();
                    } else {
                        ToastUtil.showToast(context, StringRes.networkError);
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    ToastUtil.showToast(this, StringRes.networkError);
                    refreshLayout.setRefreshing(false);
                }
                break;
            case PURCHASE:
                if (msg.obj != null) {
                    ExchangeResponse rsp = (ExchangeResponse) msg.obj;
                    dialog.dismiss();
                    // On success the purchase event is logged. UserAccountActivity is started with
                    // CLEAR_TOP, which removes any activities above an existing instance of it,
                    // and then this screen finishes.
                    if (rsp.getResult() == 1) {
                        MobclickAgent.onEvent(this, "vip_purchased");
                        ToastUtil.showToast(this, "购买成功");
                        Intent intent = new Intent(this,UserAccountActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // Failure codes are turned into text by looking up the result code in
                        // MESSAGES_BY_CODE.
                        ToastUtil.showToast(this, AppConstants.MESSAGES_BY_CODE.get(
                                rsp.getResult()));
                    }
                } else {
                    // A null purchase response closes the progress dialog and shows a fixed
                    // network-error text.
                    dismissProgressDialog();
                    ToastUtil.showToast(this, "网络异常");
                }
                break;
            case PURCHASE_ERROR:
                ToastUtil.showToast(this, StringRes.networkError);
                // Stopping the spinner here also covers a failed refresh, because LOAD_SPECS
                // exceptions arrive as this code too.
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a ConfirmDialog at 80% of the display width, for example 864 px on a 1080 px wide
     * display. The width is written into the window attributes before show(), and the message is
     * set after show().
     */
    private void showPurchaseDialog(String message) {
        dialog = new ConfirmDialog(this);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        dialog.setMessage(message);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog is dismissed. onResult then reads
                // selectedSpec for the purchase.
                AppManager.startRequest(UserVipSpecActivity.this, UserVipSpecActivity.this, PURCHASE,
                        "", null);
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog setup as showPurchaseDialog, but the positive button opens RechargeActivity with
     * accountInfo as the account extra.
     */
    private void showRechargeDialog(String message) {
        dialog = new ConfirmDialog(this);
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        dialog.getWindow().setAttributes(p);
        dialog.show();
        dialog.setMessage(message);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserVipSpecActivity.this, RechargeActivity.class);
                intent.putExtra("account", accountInfo);
                startActivity(intent);

            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Logs the vipList event each time the screen comes to the foreground.
        MobclickAgent.onEvent(this, "vipList");
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory. A message that arrives after the activity has been collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<UserVipSpecActivity> activityRef;

        public ActivityHandler(UserVipSpecActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResponse(msg);
            }
        }
    }
    private ImageCycleView.ImageLoader adClickListener = new ImageCycleView.ImageLoader() {
        @Override
        public void load(String url, ImageView imageView) {

        }

    };
}
