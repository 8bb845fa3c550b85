/*
 * Walks the reset path from LoginActivity's forgot link through ForgetPwdActivity to
 * ResetPwdActivity, which asks for an SMS code as it opens, so both tests wait for that answer's
 * toast before typing. The input test clicks OK after each change and checks the toasts in the
 * order the screen reports them: missing code, missing password, mismatched confirmation, then the
 * server's refusal of a wrong code. The first test ends by logging in through the UI with the new
 * password and calling login directly with the old one.
 */
package cc.garbelix.account;

import android.content.Intent;

import org.junit.Test;

import cc.garbelix.AppTestCase;
import cc.garbelix.R;
import cc.garbelix.activity.ForgetPwdActivity;
import cc.garbelix.activity.LoginActivity;
import cc.garbelix.activity.ResetPwdActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppUtils;

import static cc.garbelix.account.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A8: reset a forgotten password with an SMS code. */
public class ResetPwdTest extends AppTestCase {

    /**
     * Each screen is launched with the intent the previous one started, so the chain stops at the
     * first screen that starts nothing.
     */
    private static ResetPwdActivity openReset(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_forget_pwd);
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, nextStarted(login));
        type(forget, R.id.et_phone, phone);
        click(forget, R.id.btn_next);
        return launch(ResetPwdActivity.class, nextStarted(forget));
    }

    @Test
    public void newPasswordWorksAndOldOneNoLonger() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        ResetPwdActivity reset = openReset(phone);
        // the code is asked for as the screen opens
        waitFor(() -> server.lastSmsCode(phone) != null && "获取成功".equals(toast()));
        type(reset, R.id.et_code, server.lastSmsCode(phone));
        type(reset, R.id.et_pwd, "xyz789");
        type(reset, R.id.et_pwdconfirmed, "xyz789");
        click(reset, R.id.btn_ok);
        Intent next = nextStarted(reset);
        // A successful reset sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        logIn(phone, "xyz789");
        // Logging in with the old password must now give result 7 in place of success.
        assertEquals(7, ApiService.login(phone, AppUtils.getInstance().md5("abc123"), 1, null, null, null).getResult());
    }

    @Test
    public void resetChecksItsInput() throws Exception {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, null);
        type(forget, R.id.et_phone, "12345");
        click(forget, R.id.btn_next);
        assertEquals(forget.getString(R.string.invalid_mobile_number), toast());
        // An invalid number is refused on ForgetPwdActivity itself, and no next screen starts.
        assertNull(shadowOf(forget).getNextStartedActivity());

        String phone = newPhone();
        signUp(phone, "abc123", 0);
        ResetPwdActivity reset = openReset(phone);
        waitFor(() -> "获取成功".equals(toast())); // the code asked for as the screen opens
        click(reset, R.id.btn_ok);
        assertEquals("验证码不能为空", toast());
        // "000000" passes the empty-code check but is not the code sent, so it is refused only at
        // the server, once the local password checks pass.
        type(reset, R.id.et_code, "000000");
        click(reset, R.id.btn_ok);
        assertEquals("密码不能为空", toast());
        type(reset, R.id.et_pwd, "xyz789");
        type(reset, R.id.et_pwdconfirmed, "xyz788");
        click(reset, R.id.btn_ok);
        assertEquals("两次密码输入不一致", toast());
        type(reset, R.id.et_pwdconfirmed, "xyz789");
        click(reset, R.id.btn_ok);
        waitFor(() -> "验证码错误".equals(toast()));
        // an unknown number gets no code
        openReset(newPhone());
        waitFor(() -> "内容不存在".equals(toast()));
    }
}
