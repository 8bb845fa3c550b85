package cc.garbelix.account;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.garbelix.AppTestCase;
import cc.garbelix.R;
import cc.garbelix.activity.AgreementActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.RegisterActivity;
import cc.garbelix.activity.RegisterFormFillingActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.CountdownManager;

import static cc.garbelix.account.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A4, A5: sign-up with phone, SMS code and password, then the form; the agreement. */
public class RegisterTest extends AppTestCase {

    @After
    public void stopCountdown() {
        // the resend countdown is process-wide, as on a device
        CountdownManager.getInstance().cancelCountdown(RegisterActivity.class.getName());
    }

    private static RegisterActivity openRegister() {
        LoginWayActivity hub = launch(LoginWayActivity.class, null);
        click(hub, R.id.btn_register);
        return launch(RegisterActivity.class, nextStarted(hub));
    }

    /** The seconds the resend button counts down from (0 while it offers a code). */
    private static int secondsLeft(RegisterActivity reg) {
        String digits = ((TextView) reg.findViewById(R.id.btn_vcode)).getText().toString().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Test
    public void signUpReachesTheFormWithItsRegion() {
        String phone = newPhone();
        RegisterActivity reg = openRegister();
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_vcode);
        waitFor(() -> secondsLeft(reg) == 60);
        assertFalse(reg.findViewById(R.id.btn_vcode).isEnabled());
        type(reg, R.id.et_code, server.lastSmsCode(phone));
        type(reg, R.id.et_pwd, "abc123");
        click(reg, R.id.btn_next);
        Intent next = nextStarted(reg);
        assertEquals(RegisterFormFillingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(AppUtils.getInstance().md5("abc123"), next.getStringExtra("pwd"));

        RegisterFormFillingActivity form = launch(RegisterFormFillingActivity.class, next);
        // the zone lists load from ZoneDatabase before the form's views are set up
        waitFor(() -> form.findViewById(R.id.layout_zone).hasOnClickListeners());
        click(form, R.id.layout_zone);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("中国 北京 北京", ((TextView) form.findViewById(R.id.tv_zone)).getText().toString());
        // a country without provinces drops the cities of the one picked before
        click(form, R.id.layout_zone);
        drag(picker.findViewById(R.id.wheel_country), -10000); // the last country: 新加坡
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("新加坡", ((TextView) form.findViewById(R.id.tv_zone)).getText().toString().trim());
        click(form, R.id.layout_man);
        click(form, R.id.btn_register);
        // the form's gender values are blanked in the code, so its own check refuses here: no request goes out
        assertTrue(form.findViewById(R.id.btn_register).isEnabled());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void registerChecksItsInputAndHonoursTheServerCountdown() throws Exception {
        RegisterActivity reg = openRegister();
        click(reg, R.id.btn_vcode);
        assertEquals(reg.getString(R.string.invalid_mobile_number), toast());
        String phone = newPhone();
        type(reg, R.id.et_phone, "1234567");
        click(reg, R.id.btn_next);
        assertEquals(reg.getString(R.string.invalid_mobile_number), toast());
        type(reg, R.id.et_phone, phone);
        click(reg, R.id.btn_next);
        assertEquals(reg.getString(R.string.tips_fill_in_code), toast());
        type(reg, R.id.et_code, "123456");
        type(reg, R.id.et_pwd, "abc");
        click(reg, R.id.btn_next);
        assertEquals(reg.getString(R.string.tips_pwd_format), toast());
        type(reg, R.id.et_pwd, "abc123");
        click(reg, R.id.btn_next);
        // the server refuses a wrong code
        waitFor(() -> "验证码错误".equals(toast()));

        // a code asked for too soon: result 5 with the seconds left, and the countdown starts from them
        ApiService.fetchVcode(phone, 1);
        Thread.sleep(1500);
        click(reg, R.id.btn_vcode);
        waitFor(() -> secondsLeft(reg) > 0);
        assertTrue(secondsLeft(reg) < 60);
    }

    @Test
    public void agreementShowsTheBundledPage() {
        RegisterActivity reg = openRegister();
        click(reg, R.id.tv_agreement);
        AgreementActivity agreement = launch(AgreementActivity.class, nextStarted(reg));
        WebView page = agreement.findViewById(R.id.wv_agreement);
        assertEquals("file:///android_asset/rp.html", shadowOf(page).getLastLoadedUrl());
    }
}
