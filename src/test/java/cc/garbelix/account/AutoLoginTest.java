/*
 * Simulates a later start of the app by launching WelcActivity and checking which screen it
 * forwards to after its delay. Both tests first create a logged-in session through the UI and set
 * "firstUse" to false in the app's preferences, so the start counts as a later one. One test
 * checks that push extras given to the welcome screen reach MainActivity unchanged; the other logs
 * the same account in again through ApiService and expects LoginWayActivity instead.
 */
package cc.garbelix.account;

import android.content.Intent;

import org.junit.Test;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.activity.LoginWayActivity;
import cc.garbelix.activity.WelcActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.PrefsHelper;

import static org.junit.Assert.assertEquals;

/** A2, A3: a later start with a saved session logs in by itself, passing a push target on. */
public class AutoLoginTest extends AppTestCase {

    private static Intent startApp(Intent push) {
        WelcActivity welcome = launch(WelcActivity.class, push);
        // Moves the looper clock three seconds so a delayed start on the welcome screen comes due
        // before nextStarted waits for its intent.
        advance(3000);
        return nextStarted(welcome);
    }

    @Test
    public void savedSessionOpensMainScreenWithPushTarget() throws Exception {
        MainActivity first = newUser(0);
        PrefsHelper.getInstance(first).putBoolean("firstUse", false);
        // The push extras travel as the welcome screen's own intent; the assertions below require
        // both to be copied onto the MainActivity intent.
        Intent push = new Intent().putExtra("name", "GetGiftActivity").putExtra("id", 7);
        Intent main = startApp(push);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("GetGiftActivity", main.getStringExtra("name"));
        assertEquals(7, main.getIntExtra("id", 0));
        // Launching the forwarded intent checks that MainActivity starts with those extras without
        // failing.
        launch(MainActivity.class, main);
    }

    @Test
    public void staleTokenGoesBackToLoginHub() throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", 1);
        MainActivity first = logIn(phone, "abc123");
        PrefsHelper.getInstance(first).putBoolean("firstUse", false);
        // the same account logs in on another device: the saved token is no longer valid
        ApiService.login(phone, AppUtils.getInstance().md5("abc123"), 1, null, null, null);
        assertEquals(LoginWayActivity.class.getName(), startApp(null).getComponent().getClassName());
    }
}
