/*
 * Checks MainActivity's tab bar: clicking each of the five tab views must select it and leave only
 * its own fragment visible, and the "me" tab's dot must turn visible once another user has viewed
 * the new user's profile. The visit is made through ApiService directly, after the visitor's uid
 * and token are written into the app's preferences; the real user then logs in through the UI. The
 * declare tab's endless fade is kept from stalling the looper by pausing frames for the tab test.
 */
package cc.garbelix.account;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.DeclareFragment;
import cc.garbelix.profile.HomeFragment;
import cc.garbelix.profile.MessageFragment;
import cc.garbelix.profile.UserFragment;
import cc.garbelix.profile.VideoFragment;
import cc.garbelix.response.RegResponse;
import cc.garbelix.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** §2: the main screen hosts the five tabs; each opens and shows; the "me" tab's dot tells of news. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void everyTabOpensAndShows() throws Exception {
        MainActivity main = newUser(1);
        // the declare tab's tag view fades in a loop: frames only when the clock moves, or idling never ends
        ShadowChoreographer.setPaused(true);
        // tabs and types are parallel arrays: position i of one belongs with position i of the
        // other.
        int[] tabs = { R.id.tab_home, R.id.tab_video, R.id.tab_declare, R.id.tab_message, R.id.tab_me };
        Class<?>[] types = { HomeFragment.class, VideoFragment.class, DeclareFragment.class, MessageFragment.class,
                UserFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            advance(500);
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // Fragments of other classes in the manager are skipped; for each known one only the
            // class at the clicked index may be visible, e.g. after tab_video (i = 1)
            // VideoFragment is visible and the other four known fragments that exist are not.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (int t = 0; t < types.length; t++) {
                    if (types[t] == f.getClass()) {
                        assertEquals(t == i, f.isVisible());
                    }
                }
            }
        }
    }

    @Test
    public void meTabShowsDotAfterSomeoneVisits() throws Exception {
        String phone = newPhone();
        RegResponse me = signUp(phone, "abc123", 0);
        // another user opens my profile
        RegResponse visitor = signUp(newPhone(), "abc123", 1);
        // The profile request below runs with the visitor's uid and token in the app's
        // preferences, and its result of 1 is required before the owner logs in.
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("uid", visitor.getUid());
        prefs.putString("key_cy_token", visitor.getCyToken());
        assertEquals(1, ApiService.getUserProfile(me.getUid(), null, null).getResult());

        MainActivity main = logIn(phone, "abc123");
        View dot = main.findViewById(R.id.iv_sign_dot);
        // Right after login the dot is hidden; it has to turn visible once the me tab is opened,
        // which may take a request, hence waitFor rather than an assert.
        assertEquals(View.GONE, dot.getVisibility());
        click(main, R.id.tab_me);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }
}
