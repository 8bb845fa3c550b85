/*
 * Robolectric tests of the settings and support screens. Most tests create a user through
 * AppTestCase, launch one screen directly without an intent and drive its fields. They check
 * toasts, dialogs, started intents and preferences, or the state the server reports through
 * ApiService. Validation is tested in order: each refused input is fixed before the next check is
 * reached.
 */
package cc.garbelix.settings;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.AboutActivity;
import cc.garbelix.activity.BindPhoneActivity;
import cc.garbelix.activity.HelpCenterActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.ModifyPwdActivity;
import cc.garbelix.activity.PenaltyListActivity;
import cc.garbelix.activity.SuggestionActivity;
import cc.garbelix.activity.UserSafeActivity;
import cc.garbelix.activity.UserSetActivity;
import cc.garbelix.activity.WelcActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.PrefsHelper;
import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1-H7 and A11: settings and support, from the Me tab's settings and safety screens. */
public class SettingsTest extends AppTestCase {

    @Test
    public void bindPhone() throws Exception {
        newUser(1);
        UserSafeActivity safe = launch(UserSafeActivity.class, null);
        assertEquals("未绑定", ((TextView) safe.findViewById(R.id.tv_phone)).getText().toString());
        click(safe, R.id.rlayout_phone);
        BindPhoneActivity bind = launch(BindPhoneActivity.class, nextStarted(safe));

        // A five-digit number is refused locally before any code is requested.
        type(bind, R.id.et_phone, "12345");
        click(bind, R.id.btn_vcode);
        assertEquals(bind.getString(R.string.invalid_mobile_number), toast());
        String phone = newPhone();
        type(bind, R.id.et_phone, phone);
        click(bind, R.id.btn_ok);
        // A valid number with no code is refused before any request is sent.
        assertEquals("验证码不能为空", toast());
        click(bind, R.id.btn_vcode);
        // The success toast appears only after the server's reply, so the test waits for it.
        waitFor(() -> "验证码获取成功".equals(toast()));
        // The code the test server sent to this number is read back from it, as the user would
        // read the message.
        type(bind, R.id.et_code, server.lastSmsCode(phone));
        click(bind, R.id.btn_ok);
        waitFor(bind::isFinishing);

        // A new safety screen shows the bound number, so it was stored and not only shown on the
        // old screen.
        safe = launch(UserSafeActivity.class, null);
        assertEquals(phone, ((TextView) safe.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void changePassword() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 0);
        logIn(phone, "abc123");
        ModifyPwdActivity modify = launch(ModifyPwdActivity.class, null);
        // With every field empty, the missing old password is the first check to fail.
        click(modify, R.id.btn_right);
        assertEquals("请输入旧密码", toast());
        type(modify, R.id.et_old_pwd, "wrong1");
        type(modify, R.id.et_new_pwd, "x");
        click(modify, R.id.btn_right);
        assertEquals("密码格式错误", toast());
        type(modify, R.id.et_new_pwd, "new456");
        type(modify, R.id.et_sure_pwd, "new457");
        click(modify, R.id.btn_right);
        assertEquals("两次密码输入不一致", toast());
        type(modify, R.id.et_sure_pwd, "new456");
        click(modify, R.id.btn_right);
        // A wrong old password is caught only by the server, so its toast comes after the request.
        waitFor(() -> "旧密码不正确".equals(toast()));

        type(modify, R.id.et_old_pwd, "abc123");
        click(modify, R.id.btn_right);
        waitFor(modify::isFinishing);
        // A login with the digest of the old password must now return result code 7 from the
        // server.
        assertEquals(7, ApiService.login(phone, cc.garbelix.util.AppUtils.getInstance().md5("abc123"), 1, null, null, null).getResult());
        logIn(phone, "new456");
    }

    @Test
    public void doNotDisturbIsSavedAndShownAgain() throws Exception {
        newUser(1);
        UserSetActivity settings = launch(UserSetActivity.class, null);
        click(settings, R.id.llaout_free_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_tfrom)).setCurrentItem(22);
        ((WheelView) dialog.findViewById(R.id.wheel_tto)).setCurrentItem(8);
        dialog.findViewById(R.id.positiveButton).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("22:00-8:00", ((TextView) settings.findViewById(R.id.tv_time)).getText().toString());

        // A second screen shows the same range, so the setting was saved and not only written into
        // the first screen's view.
        UserSetActivity again = launch(UserSetActivity.class, null);
        assertEquals("22:00-8:00", ((TextView) again.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void penaltyListShowsTheCommentBan() throws Exception {
        MainActivity main = newUser(1);
        String me = PrefsHelper.getInstance(main).getString("uid");
        String myToken = PrefsHelper.getInstance(main).getString("key_cy_token");
        // Each complaint is sent with another new user's token stored in preferences, so three
        // different users complain about me.
        for (int i = 0; i < 3; i++) {
            RegResponse other = signUp(newPhone(), "abc123", 0);
            PrefsHelper.getInstance(main).putString("key_cy_token", other.getCyToken());
            assertEquals(1, ApiService.addComplain("骚扰", Integer.parseInt(me), null).getResult());
        }
        // My own token is restored before the penalty list is opened, so the list is mine.
        PrefsHelper.getInstance(main).putString("key_cy_token", myToken);

        PenaltyListActivity penalties = launch(PenaltyListActivity.class, null);
        android.widget.ListView list = penalties.findViewById(R.id.lv_list);
        // After the three complaints the penalty list holds a single entry.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void feedbackNeedsTextThenIsSent() throws Exception {
        newUser(0);
        SuggestionActivity suggestion = launch(SuggestionActivity.class, null);
        click(suggestion, R.id.btn_sure);
        assertEquals("反馈内容不能为空", toast());
        type(suggestion, R.id.et_content, "希望增加夜间模式");
        click(suggestion, R.id.btn_sure);
        waitFor(suggestion::isFinishing);
        // The success toast appears after the screen starts finishing, so it is checked after the
        // wait.
        assertEquals(suggestion.getString(R.string.file_upload_successful), toast());
    }

    @Test
    public void aboutChecksForUpdate() throws Exception {
        AboutActivity about = launch(AboutActivity.class, null);
        click(about, R.id.btn_check);
        // Advancing the clock 100 ms lets the update check end and its dialog appear.
        advance(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(about.getString(R.string.latest_version),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void helpCentreIsServedThroughTheApiSetting() throws Exception {
        newUser(1);
        UserSetActivity settings = launch(UserSetActivity.class, null);
        click(settings, R.id.llaout_help_center);
        Intent help = nextStarted(settings);
        HelpCenterActivity page = launch(HelpCenterActivity.class, help);
        String url = shadowOf((WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl();
        // The help page's URL is built from ApiService.BASE_URL, the same setting the API calls
        // use.
        assertEquals(ApiService.BASE_URL + "/helpCenter", url);
        try (InputStream in = new URL(url).openStream()) {
            // The page is fetched over the network; the \A delimiter makes the Scanner read the
            // whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        newUser(1);
        UserSetActivity settings = launch(UserSetActivity.class, null);
        click(settings, R.id.btn_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        View ok = confirm.findViewById(R.id.btn_positive);
        // Confirming the logout dialog starts LoginWayActivity, finishes the settings screen and
        // clears the stored uid.
        ok.performClick();
        assertEquals(LoginWayActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", PrefsHelper.getInstance(settings).getString("uid"));

        // Setting firstUse to false takes the welcome screen past its first-use path, so with no
        // uid stored it starts LoginWayActivity after its 3000 ms delay.
        PrefsHelper.getInstance(settings).putBoolean("firstUse", false);
        WelcActivity welcome = launch(WelcActivity.class, null);
        advance(3000);
        assertEquals(LoginWayActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }
}
