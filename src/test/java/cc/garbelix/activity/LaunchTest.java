/*
 * Drives the launch flow end to end. Each test starts the splash screen, moves the clock past its
 * delay, reads the intent it started and launches that screen in turn, as the app would route it.
 * The second test launches the splash twice in one test and relies on the first launch's state to
 * send the second launch straight to the login hub.
 */
package cc.garbelix.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import cc.garbelix.AppTestCase;
import cc.garbelix.R;
import cc.garbelix.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A1, A2: the launcher, the intro guide on the first launch only, and the login hub. */
public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchShowsGuideThenLoginHub() {
        WelcActivity welcome = launch(WelcActivity.class, null);
        // the ad is fetched while the splash fades in
        waitFor(() -> !PrefsHelper.getInstance(welcome).getString("adurl").isEmpty());
        advance(3000);
        Intent next = nextStarted(welcome);
        assertEquals(FirstComePageActivity.class.getName(), next.getComponent().getClassName());

        FirstComePageActivity guide = launch(FirstComePageActivity.class, next);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        View start = guide.findViewById(R.id.tv_start);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 to 3 are visited and the start button must be hidden before each move, so it can
        // only appear on the last of the 4 pages.
        for (int page = 1; page < 4; page++) {
            assertFalse(start.getVisibility() == View.VISIBLE);
            pager.setCurrentItem(page, true);
            advance(1000);
            // The animated page change needs both the clock advance and drawn frames before the
            // button's visibility is checked again.
            frames(guide);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginWayActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutSessionGoesToLoginHub() {
        WelcActivity first = launch(WelcActivity.class, null);
        advance(3000);
        assertEquals(FirstComePageActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        // This is the same test's second launch, so nothing but the state left by the first launch
        // separates this route from the guide.
        WelcActivity second = launch(WelcActivity.class, null);
        advance(3000);
        Intent next = nextStarted(second);
        assertEquals(LoginWayActivity.class.getName(), next.getComponent().getClassName());
        LoginWayActivity hub = launch(LoginWayActivity.class, next);
        // Every way in must be shown: account login, registration and the three social logins.
        for (int id : new int[] { R.id.btn_login, R.id.btn_register, R.id.btn_qq_login, R.id.btn_wx_login, R.id.btn_wb_login }) {
            assertTrue(hub.findViewById(id).isShown());
        }
    }
}
