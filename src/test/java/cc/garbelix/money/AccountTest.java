/*
 * Drives the account screen end to end through the app's own activities against the test server,
 * covering coin recharge, VIP plans and buying keys with coins. Each test starts a user, opens the
 * account via the helpers at the end, follows the launched screens with nextStarted and launch,
 * and then checks the shown text. A payment in the app only ends in the payment-cancelled toast,
 * so the balance or VIP state changes only after the test marks the latest server order paid and
 * refreshes the account. The helpers buyCoins, openMe, openAccount and text are static so the gift
 * and withdrawal tests reuse them.
 */
package cc.garbelix.money;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.BuyKeyActivity;
import cc.garbelix.activity.PaymentMethodActivity;
import cc.garbelix.activity.RechargeActivity;
import cc.garbelix.activity.UserAccountActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.UserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1-G4: the account, buying VIP and coins (billing never pays by itself), buying keys with coins. */
public class AccountTest extends AppTestCase {

    @Test
    public void coinsShowOnlyOnceBillingPaysTheOrder() throws Exception {
        UserAccountActivity account = openAccount(newUser(1));
        // A fresh user starts with no coins, so the balance must read "0" before anything is
        // bought.
        assertEquals("0", text(account, R.id.tv_gold_num));

        click(account, R.id.tv_gold);
        RechargeActivity recharge = launch(RechargeActivity.class, nextStarted(account));
        ListView packs = recharge.findViewById(R.id.lv_list);
        // The pack list fills asynchronously; clicking before all four packs arrive would pick a
        // row that is not there yet.
        waitFor(() -> packs.getAdapter().getCount() == 4);
        packs.performItemClick(null, 1, 1);
        PaymentMethodActivity pay = launch(PaymentMethodActivity.class, nextStarted(recharge));
        assertEquals("30元", text(pay, R.id.tv_vip_money));
        click(pay, R.id.ll_zfb_pay);
        waitFor(() -> "取消支付".equals(toast()));
        // Starting the payment must not credit anything: after the cancel toast the server still
        // reports 0 coins.
        assertEquals(0, ApiService.getAccount().getCoins());

        server.markOrderPaid(server.lastOrderId());
        // The screen does not poll, so onRefresh is needed to pick up the order paid on the
        // server.
        account.onRefresh();
        waitFor(() -> text(account, R.id.tv_gold_num).equals("300"));
    }

    @Test
    public void closedRechargeAndPaymentScreensStopListeningForFinish() throws Exception {
        UserAccountActivity account = openAccount(newUser(1));
        click(account, R.id.tv_gold);
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class,
                nextStarted(account)).setup();
        ListView packs = recharge.get().findViewById(R.id.lv_list);
        waitFor(() -> packs.getAdapter().getCount() == 4);
        packs.performItemClick(null, 1, 1);
        // Creating and destroying the payment screen and then the recharge screen should
        // unregister any receiver for the "finish" action; an empty receiver list for that action
        // shows nothing leaked.
        Robolectric.buildActivity(PaymentMethodActivity.class, nextStarted(recharge.get())).setup().destroy();
        recharge.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("finish")).isEmpty());
    }

    @Test
    public void vipShowsOnlyOnceBillingPaysTheOrder() throws Exception {
        UserAccountActivity account = openAccount(newUser(1));
        click(account, R.id.tv_vip_info);
        UserVipSpecActivity plans = launch(UserVipSpecActivity.class, nextStarted(account));
        ListView list = plans.findViewById(R.id.lv_list);
        // Three VIP plans are listed; the test buys the first.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 0, 0);
        PaymentMethodActivity pay = launch(PaymentMethodActivity.class, nextStarted(plans));
        String before = server.lastOrderId();
        click(pay, R.id.ll_wx_pay);
        assertEquals("微信客户端未安装", toast());
        // The WeChat client is missing, so that path stops at a toast without creating an order,
        // and the last order id stays the same.
        assertEquals(before, server.lastOrderId());
        click(pay, R.id.ll_zfb_pay);
        waitFor(() -> "取消支付".equals(toast()));
        // The Alipay path does create a new order, which the test pays below.
        assertNotEquals(before, server.lastOrderId());

        server.markOrderPaid(server.lastOrderId());
        account.onRefresh();
        waitFor(() -> account.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);
        assertEquals("您当前是【VIP会员】", text(account, R.id.tv_vip_grade));
        // The paid plan shows the VIP grade and a count of 2 in tv_give_key_num.
        assertEquals("2", text(account, R.id.tv_give_key_num));
    }

    @Test
    public void keysBoughtWithCoins() throws Exception {
        MainActivity main = newUser(1);
        buyCoins(2);
        UserAccountActivity account = openAccount(main);
        waitFor(() -> text(account, R.id.tv_gold_num).equals("300"));
        String keysBefore = text(account, R.id.tv_key_num);
        click(account, R.id.tv_key);
        BuyKeyActivity buy = launch(BuyKeyActivity.class, nextStarted(account));
        waitFor(() -> text(buy, R.id.tv_each_gold).equals("10"));
        click(buy, R.id.iv_add);
        click(buy, R.id.iv_add);
        // Each key costs 10 coins; the count starts at 1 and two presses of iv_add make 3, so the
        // total reads 30.
        assertEquals("30", text(buy, R.id.tv_all_gold));
        click(buy, R.id.btn_buy);
        Intent back = nextStarted(buy);
        // A successful purchase returns to the account screen rather than just finishing.
        assertEquals(UserAccountActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("购买成功", toast());
        UserAccountActivity after = launch(UserAccountActivity.class, back);
        String keys = String.valueOf(Integer.parseInt(keysBefore) + 3);
        // Worked: 3 keys added to the earlier count, and 300 - 30 = 270 coins left.
        waitFor(() -> text(after, R.id.tv_key_num).equals(keys) && text(after, R.id.tv_gold_num).equals("270"));
    }

    @Test
    public void keyCountIsCheckedAndTooFewCoinsLeadsToRecharge() throws Exception {
        UserAccountActivity account = openAccount(newUser(1));
        click(account, R.id.tv_key);
        BuyKeyActivity buy = launch(BuyKeyActivity.class, nextStarted(account));
        waitFor(() -> text(buy, R.id.tv_each_gold).equals("10"));
        type(buy, R.id.et_key_sum, "");
        click(buy, R.id.btn_buy);
        assertEquals("钥匙数量不能为空", toast());
        // "00" parses to zero, so it reaches the zero-count check rather than the empty check.
        type(buy, R.id.et_key_sum, "00");
        click(buy, R.id.btn_buy);
        assertEquals("钥匙数量不能为0", toast());
        type(buy, R.id.et_key_sum, "1");
        // With the count at 1, decreasing is refused with a toast and the count stays 1.
        click(buy, R.id.iv_reduce);
        assertEquals("已经是最小数量", toast());
        click(buy, R.id.btn_buy);
        // The user has no coins, so buying opens a dialog whose positive button leads to recharge.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted(buy).getComponent().getClassName());
        // Recharge is the only screen started; nothing else follows it.
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
    }

    /** Pays for a coin pack the way billing does: an order through the app's client, paid by the test. */
    static void buyCoins(int goodId) throws Exception {
        // Creates an Alipay order for the pack through the app's client and expects result 1, then
        // pays it on the server, so the coins show up without touching any screen.
        assertEquals(1, ApiService.createZfbOrder(goodId, 2, 1).getResult());
        server.markOrderPaid(server.lastOrderId());
    }

    /** The "me" tab, once its profile has loaded (its entries need it). */
    static void openMe(MainActivity main) {
        click(main, R.id.tab_me);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                // The account and gift entries rely on the loaded profile, so this waits until the
                // name view is filled.
                waitFor(() -> ((TextView) f.getView().findViewById(R.id.tv_name)).length() > 0);
            }
        }
    }

    static UserAccountActivity openAccount(MainActivity main) {
        openMe(main);
        click(main, R.id.llaout_accout);
        UserAccountActivity account = launch(UserAccountActivity.class, nextStarted(main));
        // Either the non-VIP or the VIP block becoming visible shows the account data has arrived.
        waitFor(() -> account.findViewById(R.id.ll_not_vip).getVisibility() == View.VISIBLE
                || account.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);
        return account;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
