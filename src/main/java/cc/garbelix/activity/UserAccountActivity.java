/*
 * Shows the signed-in user's account: VIP status and level, daily free keys and expiry, today's
 * star-giving count, and coin and key balances. On create it first fills the VIP, coin and key
 * views from the locally stored profile, then asks AppManager to run a load request;
 * pull-to-refresh issues the same request. onResult fetches the account through ApiService and
 * posts the response, or MSG_ERROR if the call throws, to AccountHandler. The handler hands the
 * message to handleResult, which binds the views, stops the refresh spinner and writes VIP flag,
 * coins and keys back to the profile through UserInfoDao.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.AccountResponse;
import cc.garbelix.util.AppManager;
import cc.garbelix.util.Logger;
import cc.garbelix.util.ToastUtil;

import java.lang.ref.WeakReference;

public class UserAccountActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used both as the AppManager request action and as the Handler message what value, so it must
     * differ from MSG_ERROR.
     */
    private static final int MSG_LOAD_ACCOUNT = 1;
    private static final int MSG_ERROR = 3;
    private TextView titleView;
    private Button backButton;
    private AccountResponse accountResponse;

    private LinearLayout notVipLayout;//非Vip的显示
    private RelativeLayout vipLayout;//Vip的显示
    private TextView vipGrade;//VIP等级

    private SwipeRefreshLayout refreshLayout;
    private ImageView gradeIcon;
    private TextView giveKeyNum;
    private TextView overTime;

    private TextView vipInfo;

    private LinearLayout starsLayout;
    private TextView notStars;
    private TextView todayStarNum;
    private TextView todayStar;

    private TextView goldNum;
    private TextView gold;

    private TextView keyNum;
    private TextView key;

    private Intent intent;
    /**
     * Built at field initialization, so it exists before onCreate starts the first request; it
     * keeps only a weak reference to this activity.
     */
    private AccountHandler handler = new AccountHandler(this);

    private UserInfoDao userDao;
    /**
     * Profile row read from the local database in onCreate; bindAccount changes it and saves it
     * through userDao.
     */
    private UserContract userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        userDao = UserInfoDao.getInstance(this);
        // Must run before updateVipView, which reads the profile at once.
        userProfile = getDbHelper();
        // Views must be looked up before updateVipView writes into them.
        initViews();
        updateVipView();
        // The first load passes an empty string and onRefresh passes null; onResult ignores
        // params, so both take the same path.
        AppManager.startRequest(this, this, MSG_LOAD_ACCOUNT, "", null);
    }

    /**
     * Renders cached profile values so the screen has content before the network answer arrives.
     * Unlike bindAccount it sets only the panels, level title, coins and keys, leaving icon, daily
     * keys, expiry and stars as laid out.
     */
    private void updateVipView() {
        if (!userProfile.isVip()) {
            notVipLayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        } else {
            notVipLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            vipGrade.setText("您当前是【" + userProfile.getLevelTitle() + "】");//会员等级
        }
        goldNum.setText(String.valueOf(userProfile.getCoins()));//金币数量
        keyNum.setText(String.valueOf(userProfile.getKeys()));//钥匙数量
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我的帐户");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_content);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_progress_2, R.color.refresh_progress_1, R.color.refresh_progress_2);

        vipGrade = (TextView) findViewById(R.id.tv_vip_grade);
        gradeIcon = (ImageView) findViewById(R.id.iv_grade);
        giveKeyNum = (TextView) findViewById(R.id.tv_give_key_num);
        overTime = (TextView) findViewById(R.id.tv_over_time);
        vipInfo = (TextView) findViewById(R.id.tv_vip_info);
        todayStarNum = (TextView) findViewById(R.id.tv_today_star_num);
        todayStar=(TextView) findViewById(R.id.tv_today_star);
        goldNum = (TextView) findViewById(R.id.tv_gold_num);
        gold = (TextView) findViewById(R.id.tv_gold);
        keyNum = (TextView) findViewById(R.id.tv_key_num);
        key = (TextView) findViewById(R.id.tv_key);

        vipInfo.setOnClickListener(this);
        todayStar.setOnClickListener(this);
        gold.setOnClickListener(this);
        key.setOnClickListener(this);
        notVipLayout = (LinearLayout) findViewById(R.id.ll_not_vip);
        vipLayout = (RelativeLayout) findViewById(R.id.ll_vip);
        starsLayout = (LinearLayout) findViewById(R.id.ll_stars);
        notStars = (TextView) findViewById(R.id.tv_not_stars);
    }

    /**
     * Opens the VIP privileges, recharge or key purchase screen for the tapped view; ids without a
     * case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_vip_info://VIP特权
                intent = new Intent(this, UserVipSpecActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_gold://金币
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_key://钥匙
                intent = new Intent(this, BuyKeyActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called by the swipe gesture; handleResult stops the spinner on every outcome: a response, a
     * null response or an exception.
     */
    @Override
    public void onRefresh() {
        AppManager.startRequest(this, this, MSG_LOAD_ACCOUNT, null, null);
    }

    /**
     * Handles only MSG_LOAD_ACCOUNT. The result is not applied to views here but posted through
     * handler, and any exception from ApiService.getAccount is logged and turned into MSG_ERROR.
     */
    @Override
    public void onResult(int action, Object params) {
        super.onResult(action, params);
        switch (action) {
            case MSG_LOAD_ACCOUNT:
                try {
                    AccountResponse res = ApiService.getAccount();
                    handler.sendMessage(Message.obtain(handler, MSG_LOAD_ACCOUNT, res));
                } catch (Exception e) {
                    Logger.debug(e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_ERROR);
                }
                break;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; messages that arrive after the
     * activity is collected are dropped by the null check.
     */
    private static class AccountHandler extends Handler {
        private final WeakReference<UserAccountActivity> activityRef;

        public AccountHandler(UserAccountActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                activityRef.get().handleResult(msg);
            }
        }
    }

    /**
     * A null response object is treated like MSG_ERROR: a network-error toast and the spinner
     * stopped.
     */
    private void handleResult(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_ACCOUNT:
                if (msg.obj != null) {
                    accountResponse = (AccountResponse) msg.obj;
                    bindAccount(accountResponse);
                    refreshLayout.setRefreshing(false);
                } else {
                    ToastUtil.showToast(this, "网络异常");
                    refreshLayout.setRefreshing(false);
                }
                break;
            case MSG_ERROR:
                ToastUtil.showToast(this, "网络异常");
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * getVip() of 0 means not VIP; any other value, e.g. 2, shows the VIP panel with level name,
     * icon, daily keys and expiry date.
     */
    public void bindAccount(AccountResponse res) {
        if (res.getVip() == 0) {//判断是否是VIP
            notVipLayout.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        } else {
            notVipLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.VISIBLE);
            vipGrade.setText("您当前是【" + res.getLevelname() + "】");//会员等级

            String iconUrl = res.getLevelicon();
            // The icon is set only when a URL is given; with an empty URL the image already shown
            // stays.
            if (!TextUtils.isEmpty(iconUrl)) {
                gradeIcon.setImageURI(Uri.parse(iconUrl));//Icon
            }

            giveKeyNum.setText(String.valueOf(res.getKeysPerday()));//赠送钥匙个数
            overTime.setText(res.getExpiredTime() + "过期");//过期时间
        }

        // A count of 0 hides the star row and shows the no-stars text; a count of 3 shows "3" as
        // today's count.
        if (res.getStarsTimes() == 0) {//判断是否有赠送次数
            starsLayout.setVisibility(View.GONE);
            notStars.setVisibility(View.VISIBLE);
        } else {
            starsLayout.setVisibility(View.VISIBLE);
            notStars.setVisibility(View.GONE);
            todayStarNum.setText(String.valueOf(res.getStarsTimes()));//今日送星次数
        }

        goldNum.setText(String.valueOf(res.getCoins()));//金币
        keyNum.setText(String.valueOf(res.getKeys()));//钥匙

        // Only VIP flag, coins and keys are written back; other stored fields are left as they
        // were. The row is updated by the profile's user id.
        userProfile.setVip(res.getVip() == 0 ? false : true);//VIP
        userProfile.setCoins(res.getCoins());//金币
        userProfile.setKeys(res.getKeys());//钥匙
        userDao.update(userProfile, userProfile.getUserId());
    }
}
