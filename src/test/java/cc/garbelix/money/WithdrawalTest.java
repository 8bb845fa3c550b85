/*
 * Tests turning signed charm into cash: a woman receives a gift worth 1040 charm, signs it,
 * requests a withdrawal, and then sees it in her history. Setup goes through the server (a coin
 * pack, a gift created with ApiService.exchange, and for the history test the signing and
 * withdrawal too), and the screens are then opened from the received-gifts list. The withdrawal
 * screen is started for a result, and passing result code 1 back makes the gift screen reload the
 * charm left. The refusal test checks each validation message in turn against a screen launched
 * with fixed charm and cash extras.
 */
package cc.garbelix.money;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.GetGiftActivity;
import cc.garbelix.activity.WithdrawalActivity;
import cc.garbelix.activity.WithdrawalRecordActivity;
import cc.garbelix.helper.api.ApiService;

import static cc.garbelix.money.AccountTest.buyCoins;
import static cc.garbelix.money.AccountTest.openMe;
import static cc.garbelix.money.AccountTest.text;
import static cc.garbelix.money.AccountTest.toast;
import static cc.garbelix.money.GiftTest.rows;
import static cc.garbelix.money.GiftTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G8, G9: exchanging signed charm for cash to Alipay, and the history of those exchanges. */
public class WithdrawalTest extends AppTestCase {

    @Test
    public void womanWithdrawsCharmAndSeesItInHistory() throws Exception {
        String phone = newPhone();
        String her = signUp(phone, "abc123", 0).getUid();
        newUser(1);
        // Pack 4 gives enough coins for the gift created on the next line.
        buyCoins(4);
        assertEquals(1, ApiService.exchange(4, 2, 13, her, 1).getResult());

        GetGiftActivity got = openReceivedGifts(logIn(phone, "abc123"));
        ListView list = got.findViewById(R.id.lv_list);
        rows(list).getView(0, null, list).findViewById(R.id.btn_sign).performClick();
        // Signing the gift adds 1040 charm.
        waitFor(() -> text(got, R.id.tv_ml).equals("1040"));
        click(got, R.id.btn_money);
        ShadowActivity.IntentForResult open = shadowOf(got).getNextStartedActivityForResult();
        WithdrawalActivity withdraw = launch(WithdrawalActivity.class, open.intent);
        // Worked: 1040 charm is shown as 10.4 yuan, that is 100 charm per yuan.
        assertEquals("共可兑换：10.4元", text(withdraw, R.id.tv_exchange_money));
        chooseAmount(withdraw, 0);
        type(withdraw, R.id.et_alipay_account, "her@example.com");
        type(withdraw, R.id.et_alipay_name, "王芳");
        click(withdraw, R.id.btn_exchange);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("申请成功，等待审核", toast());
        // The screen finishes with result code 1 after the request is accepted.
        assertEquals(1, shadowOf(withdraw).getResultCode());

        shadowOf(got).receiveResult(open.intent, 1, null);
        // Worked: returning code 1 makes the gift screen reload, and 1040 - 1000 charm for 10 yuan
        // leaves 40.
        waitFor(() -> text(got, R.id.tv_ml).equals("40"));
    }

    @Test
    public void womanSeesHerWithdrawals() throws Exception {
        String phone = newPhone();
        String her = signUp(phone, "abc123", 0).getUid();
        newUser(1);
        buyCoins(4);
        assertEquals(1, ApiService.exchange(4, 2, 13, her, 1).getResult());
        MainActivity main = logIn(phone, "abc123");
        // Signs the gift on the server with its 1040 charm instead of clicking through the list.
        assertEquals(1, ApiService.updateUserGift(ApiService.getUserGiftNoCheck(10, 0).getGiftList().get(0).getId(), 1040).getResult());
        // Requests 10 yuan directly, so the history below has exactly one record.
        assertEquals(1, ApiService.withdraw(10, "her@example.com", "王芳").getResult());

        GetGiftActivity got = openReceivedGifts(main);
        waitFor(() -> text(got, R.id.tv_ml).equals("40"));
        click(got, R.id.btn_money);
        WithdrawalActivity withdraw = launch(WithdrawalActivity.class, shadowOf(got).getNextStartedActivityForResult().intent);
        // The account filled in by the earlier request is shown again on the next visit.
        assertEquals("her@example.com", text(withdraw, R.id.et_alipay_account));
        click(withdraw, R.id.btn_right);
        WithdrawalRecordActivity history = launch(WithdrawalRecordActivity.class, nextStarted(withdraw));
        ListView records = history.findViewById(R.id.lv_list);
        waitFor(() -> rows(records).getCount() == 1);
        View row = rows(records).getView(0, null, records);
        // The record states the 1000 charm used and 10.0 yuan cash, and is still pending review.
        assertEquals("使用1000魅力，兑换现金10.0元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("等待审核", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void withdrawalRefusals() throws Exception {
        // A new woman has no charm, so the cash button only shows a toast.
        GetGiftActivity got = openReceivedGifts(newUser(0));
        click(got, R.id.btn_money);
        assertEquals("您还没有可以兑换的魅力值", toast());
        // Drains every started intent to make sure none of them opened the withdrawal screen.
        for (Intent i; (i = shadowOf(got).getNextStartedActivity()) != null; ) {
            assertTrue(!WithdrawalActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        // Launched directly with 1040 charm worth 10.4 yuan, the same values as the happy path.
        WithdrawalActivity withdraw = launch(WithdrawalActivity.class, new Intent()
                .putExtra("charm", 1040).putExtra("rcash", 10.4));
        click(withdraw, R.id.btn_exchange);
        assertEquals("兑换金额不能为空", toast());
        // Row 1 selects 20 yuan, more than the 10.4 available, but that is only checked after
        // confirming.
        chooseAmount(withdraw, 1);
        type(withdraw, R.id.et_alipay_name, "王芳");
        click(withdraw, R.id.btn_exchange);
        // A name without an account is refused, so both fields are required.
        assertEquals("支付宝账号和姓名不能为空", toast());
        type(withdraw, R.id.et_alipay_account, "her@example.com");
        click(withdraw, R.id.btn_exchange);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // After confirming, the server-side check rejects 20 yuan as more than can be withdrawn.
        assertEquals("金额超出可提现金额，请重新选择", shown(ShadowDialog.getLatestDialog(), R.id.message));
    }

    /** Opens the amount sheet, picks the row (0 = 10元, 1 = 20元, ...) and confirms. */
    private static void chooseAmount(WithdrawalActivity withdraw, int row) {
        click(withdraw, R.id.ll_money);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView amounts = sheet.findViewById(R.id.lv_list);
        amounts.performItemClick(null, row, row);
        sheet.findViewById(R.id.positiveButton).performClick();
        // Worked: row 0 shows "10元" and row 1 shows "20元".
        assertEquals((row + 1) + "0元", text(withdraw, R.id.et_money));
    }

    private static GetGiftActivity openReceivedGifts(MainActivity main) {
        openMe(main);
        click(main, R.id.llaout_my_gift);
        GetGiftActivity got = launch(GetGiftActivity.class, nextStarted(main));
        ListView list = got.findViewById(R.id.lv_list);
        // Returns once the list has rows or the empty view shows, so it also serves a user with no
        // gifts.
        waitFor(() -> rows(list).getCount() > 0 || got.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        return got;
    }
}
