/*
 * Tests the encounter card screen against the test server. Each test registers a woman so there is
 * a card, creates a man with newUser(1), opens the screen from the me tab and taps the like
 * button. One test checks that the like reaches the server and that the take-back control on the
 * next card opens the VIP offer. The other first waits for the server to report a daily cap and
 * checks that a like is then refused and nothing is followed.
 */
package cc.garbelix.people;

import android.view.View;

import org.junit.Test;

import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.EncounterActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.widget.VipDialog;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B3: the encounter cards. */
public class EncounterTest extends PeopleTestCase {

    @Test
    public void likeACardFollowsAndUndoIsForVips() throws Exception {
        someone(0);
        MainActivity main = newUser(1);
        openMe(main);
        click(main, R.id.llaout_encounter);
        // started waits for the start MainActivity recorded, and launch builds the encounter
        // screen from that same intent.
        EncounterActivity encounter = launch(EncounterActivity.class, started(main, EncounterActivity.class).intent);
        SwipeFlingAdapterView cards = encounter.findViewById(R.id.frame);
        // Cards come from a server call, so the test polls until the adapter holds at least one
        // card before reading the top card's nickname.
        waitFor(() -> cards.getAdapter().getCount() > 0);
        frames(encounter);
        String first = text(cards.getSelectedView(), R.id.tv_nickname);
        click(encounter, R.id.btn_like);
        advance(1000);
        frames(encounter);
        // The like is checked on the server: firstLiked returns the newest followed nickname,
        // which must be the card just liked.
        waitFor(() -> first.equals(firstLiked()));
        // taking the card back is for VIPs
        View previous = cards.getSelectedView().findViewById(R.id.tv_previous);
        assertEquals(View.VISIBLE, previous.getVisibility());
        previous.performClick();
        advance(100);
        assertTrue(dialog() instanceof VipDialog && dialog().isShowing());
    }

    @Test
    public void dailyLimitBlocksSwipes() throws Exception {
        someone(0);
        MainActivity main = newUser(1);
        // the cards seen today elsewhere reach the server's daily cap
        waitFor(() -> discoverLimit() != 0);
        openMe(main);
        click(main, R.id.llaout_encounter);
        EncounterActivity encounter = launch(EncounterActivity.class, started(main, EncounterActivity.class).intent);
        SwipeFlingAdapterView cards = encounter.findViewById(R.id.frame);
        waitFor(() -> cards.getAdapter().getCount() > 0);
        frames(encounter);
        click(encounter, R.id.btn_like);
        advance(1000);
        // Past the cap the like is refused with a toast, and the follow list stays empty, so
        // firstLiked returns null.
        assertEquals("一天只能看20人，请明天再试", toast());
        assertEquals(null, firstLiked());
    }

    /** The server's daily cap once this user's cards reach it, else 0. */
    private static int discoverLimit() {
        // Checked API exceptions become AssertionError, so the method fits the condition waitFor
        // takes and a failing call fails the test.
        try {
            return ApiService.getDiscover().getLimit();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
