/*
 * Tests gifts from both sides: a man with coins sends gifts from a woman's profile, sees what he
 * sent, and she signs received gifts to turn them into charm. Each test signs up the woman first
 * with her uid, then starts the sender with newUser, buys coins through the server, and either
 * clicks through the gift grid or creates the gift directly with ApiService.exchange. Dialog and
 * list contents are read through the small helpers at the end; rows unwraps the list adapter past
 * its load-more footer. The grid shows three gifts on its first tab and four on the tab tagged 1,
 * and tapping the first gift of the first tab asks for VIP, which the VIP tests rely on.
 */
package cc.garbelix.money;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.activity.GiftListActivity;
import cc.garbelix.activity.RechargeActivity;
import cc.garbelix.activity.SendGiftActivity;
import cc.garbelix.activity.UserAccountActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.User;

import static cc.garbelix.money.AccountTest.buyCoins;
import static cc.garbelix.money.AccountTest.openMe;
import static cc.garbelix.money.AccountTest.openAccount;
import static cc.garbelix.money.AccountTest.text;
import static cc.garbelix.money.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G5-G7: sending a gift, the gifts I sent, the gifts I received and signing them for charm. */
public class GiftTest extends AppTestCase {

    @Test
    public void manSendsGiftFromHerProfile() throws Exception {
        String her = signUp(newPhone(), "abc123", 0).getUid();
        MainActivity main = newUser(1);
        buyCoins(1);
        openAccount(main);
        GiftListActivity gifts = openGifts(her);
        GridView grid = gifts.findViewById(R.id.gv_gift);
        // Pack 1 gives 60 coins, shown next to the recharge link.
        assertEquals("60", gold(gifts));
        // Switches to the tab tagged 1, whose gifts need only coins; it holds four.
        gifts.findViewById(R.id.sv_tab).findViewWithTag(1).performClick();
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).performClick();
        waitFor(gifts::isFinishing);
        assertEquals("赠送成功", toast());
        // Worked: the first gift on that tab costs 10, so 60 - 10 = 50 on the server and on
        // screen.
        assertEquals(50, ApiService.getAccount().getCoins());
        assertEquals("50", gold(gifts));
    }

    @Test
    public void giftSentAfterBecomingVipLeavesHimVip() throws Exception {
        String her = signUp(newPhone(), "abc123", 0).getUid();
        newUser(1);
        buyCoins(1);
        // Opens the gift list straight from extras, bypassing her profile.
        Intent toHer = new Intent().putExtra("nickname", "u" + her).putExtra("uid", her);
        GiftListActivity gifts = launch(GiftListActivity.class, toHer);
        GridView grid = gifts.findViewById(R.id.gv_gift);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // billing pays a VIP plan meanwhile, and the account screen that payment opens stores it
        assertEquals(1, ApiService.createZfbOrder(11, 2, 1).getResult());
        server.markOrderPaid(server.lastOrderId());
        // Launched with a null intent, the account screen loads the new VIP state, which the
        // following steps depend on.
        UserAccountActivity account = launch(UserAccountActivity.class, null);
        waitFor(() -> account.findViewById(R.id.ll_vip).getVisibility() == View.VISIBLE);

        gifts.findViewById(R.id.sv_tab).findViewWithTag(1).performClick();
        grid.performItemClick(null, 0, 0);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive)).performClick();
        // Sending the coin gift must not drop his membership.
        waitFor(gifts::isFinishing);
        // still a member: a VIP gift now asks only for coins
        GiftListActivity again = launch(GiftListActivity.class, toHer);
        GridView vipGifts = again.findViewById(R.id.gv_gift);
        waitFor(() -> vipGifts.getAdapter().getCount() == 3);
        vipGifts.performItemClick(null, 0, 0);
        // Had he lost VIP, the first gift of the first tab would ask for VIP; instead it asks only
        // for coins, which confirms he is still a member.
        assertEquals("您的金币不足，马上充值购买金币?", shown(ShadowDialog.getLatestDialog(), R.id.tv_message));
    }

    @Test
    public void manSeesGiftsHeSent() throws Exception {
        String her = signUp(newPhone(), "abc123", 0).getUid();
        MainActivity main = newUser(1);
        buyCoins(1);
        // Creates the sent gift directly; this gift costs 20 coins and gives her 16 charm, as the
        // row shows.
        assertEquals(1, ApiService.exchange(2, 2, 1, her, 1).getResult());
        openMe(main);
        click(main, R.id.llaout_my_gift);
        SendGiftActivity sent = launch(SendGiftActivity.class, nextStarted(main));
        ListView list = sent.findViewById(R.id.lv_list);
        // Counts only real rows; the footer would add one to the raw adapter.
        waitFor(() -> rows(list).getCount() == 1);
        // Builds the first row's view through the adapter to read its text fields.
        View row = rows(list).getView(0, null, list);
        assertEquals("花费20", ((TextView) row.findViewById(R.id.tv_cost)).getText().toString());
        assertEquals("魅力值+16", ((TextView) row.findViewById(R.id.tv_ml)).getText().toString());
    }

    @Test
    public void vipGiftNeedsVipAndGiftNeedsCoins() throws Exception {
        String her = signUp(newPhone(), "abc123", 0).getUid();
        newUser(1);
        GiftListActivity gifts = openGifts(her);
        GridView grid = gifts.findViewById(R.id.gv_gift);
        grid.performItemClick(null, 0, 0);
        // Without VIP the first gift's dialog offers the VIP plans screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vip).performClick();
        assertEquals(UserVipSpecActivity.class.getName(), nextStarted(gifts).getComponent().getClassName());

        gifts.findViewById(R.id.sv_tab).findViewWithTag(1).performClick();
        grid.performItemClick(null, 0, 0);
        // With no coins, a coin gift instead opens the insufficient-coins dialog.
        assertTrue(shown(ShadowDialog.getLatestDialog(), R.id.tv_message).startsWith("您的金币不足"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent recharge = nextStarted(gifts);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // Recharge opened from this dialog carries the boolean extra "mark" set to true.
        assertTrue(recharge.getBooleanExtra("mark", false));
    }

    @Test
    public void womanSignsReceivedGiftForCharm() throws Exception {
        String phone = newPhone();
        String her = signUp(phone, "abc123", 0).getUid();
        newUser(1);
        buyCoins(1);
        // The received gift is worth 40 charm, counted only once signed.
        assertEquals(1, ApiService.exchange(3, 2, 1, her, 1).getResult());

        MainActivity main = logIn(phone, "abc123");
        openMe(main);
        click(main, R.id.llaout_my_gift);
        GetGiftActivity got = launch(GetGiftActivity.class, nextStarted(main));
        ListView list = got.findViewById(R.id.lv_list);
        waitFor(() -> rows(list).getCount() == 1);
        // Unsigned gifts add nothing: charm reads "0" before signing.
        assertEquals("0", text(got, R.id.tv_ml));
        rows(list).getView(0, null, list).findViewById(R.id.btn_sign).performClick();
        waitFor(() -> text(got, R.id.tv_ml).equals("40"));
        assertEquals("签收成功", shown(ShadowDialog.getLatestDialog(), R.id.message));
        // The server records the gift as checked (1) after signing.
        assertEquals(1, ApiService.getUserGiftNoCheck(10, 0).getGiftList().get(0).getChecked());
    }

    /** The list's own rows, without the load-more footer. */
    static Adapter rows(ListView list) {
        // Assumes the list adapter is a HeaderViewListAdapter, which holds when a footer is
        // attached, and returns the adapter it wraps.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String gold(GiftListActivity gifts) {
        // Reads tv_gold inside the parent view of tv_recharge rather than searching the whole
        // activity.
        return ((TextView) ((View) gifts.findViewById(R.id.tv_recharge).getParent()).findViewById(R.id.tv_gold)).getText().toString();
    }

    static String shown(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private GiftListActivity openGifts(String uid) {
        User user = new User();
        user.setUid(uid);
        UserActivity profile = launch(UserActivity.class, new Intent().putExtra("user", user));
        // The send-gift entry appears only after the profile loads, so both existence and
        // visibility are checked.
        waitFor(() -> profile.findViewById(R.id.ll_send_gift) != null && profile.findViewById(R.id.ll_send_gift).isShown());
        click(profile, R.id.ll_send_gift);
        GiftListActivity gifts = launch(GiftListActivity.class, nextStarted(profile));
        GridView grid = gifts.findViewById(R.id.gv_gift);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        return gifts;
    }
}
