/*
 * Exercises login both through the password form and through the social buttons on
 * LoginWayActivity. The id the social buttons sign in with is set through the system property
 * garbelix.social.uid before a click, and the @After method clears it so no later test inherits
 * it. The password test compares the toast after each click: local checks are asserted at once,
 * while answers from the server are awaited with waitFor because the request runs off the main
 * thread.
 */
package cc.garbelix.account;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.LoginActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.RegisterFormFillingActivity;
import cc.garbelix.helper.api.ApiService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A6, A7: log in with account and password, or with QQ / WeChat / Weibo. */
public class LoginTest extends AppTestCase {

    @After
    public void forgetSocialUser() {
        System.clearProperty("garbelix.social.uid");
    }

    @Test
    public void logInFromHubOpensMainScreen() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        LoginWayActivity hub = launch(LoginWayActivity.class, null);
        click(hub, R.id.btn_login);
        LoginActivity login = launch(LoginActivity.class, nextStarted(hub));
        type(login, R.id.et_account, phone);
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.btn_login);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next);
        // The home tab being selected shows that MainActivity opened on its first tab.
        assertEquals(true, main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void loginRefusesMissingAccountUnknownAccountBadFormatAndWrongPassword() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 0);
        LoginActivity login = launch(LoginActivity.class, null);
        // Both fields are empty here, and the account check is what answers first.
        click(login, R.id.btn_login);
        assertEquals("请输入帐号", toast());
        // newPhone is well formed but has no account, so the request reaches the server and the
        // refusal arrives later, hence waitFor rather than an immediate assert.
        type(login, R.id.et_account, newPhone()); // eleven digits, no account
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.btn_login);
        waitFor(() -> "账号或密码错误".equals(toast()));
        type(login, R.id.et_account, phone);
        // Three characters fail the password format check inside the app, so its toast is there
        // right after the click and no request is needed.
        type(login, R.id.et_pwd, "abc");
        click(login, R.id.btn_login);
        assertEquals("密码格式错误", toast());
        type(login, R.id.et_pwd, "abc124");
        click(login, R.id.btn_login);
        waitFor(() -> "账号或密码错误".equals(toast()));
        // None of the four refused attempts may have started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void socialSignInRegistersNewcomersAndLogsInKnownOnes() throws Exception {
        // The "qq" prefix on a fresh phone gives an id unique in this run, so the backend cannot
        // know it yet.
        String tid = "qq" + newPhone();
        System.setProperty("garbelix.social.uid", tid);
        LoginWayActivity hub = launch(LoginWayActivity.class, null);
        click(hub, R.id.btn_qq_login);
        // not known to the server yet (result 0): on to the sign-up form with the platform's name and id
        Intent form = nextStarted(hub);
        assertEquals(RegisterFormFillingActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(tid, form.getStringExtra("tid"));
        assertEquals("user", form.getStringExtra("nickname"));

        // Registering by tid alone, with no phone, code or password, makes this id known to the
        // backend; the WeChat button then signs in with the same property id and reaches
        // MainActivity directly.
        ApiService.register(null, null, null, 31.23, 121.47, "CN", "310000", "310100", null, null, null, "1",
                null, tid, "test-device");
        click(hub, R.id.btn_wx_login);
        assertEquals(MainActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void socialSignInFailureOrCancelStaysOnHub() {
        LoginWayActivity hub = launch(LoginWayActivity.class, null);
        // The Weibo click happens with the property unset and the QQ click with "error"; after a
        // second of looper time neither may have started a screen.
        click(hub, R.id.btn_wb_login);
        System.setProperty("garbelix.social.uid", "error");
        click(hub, R.id.btn_qq_login);
        advance(1000);
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
