/*
 * Tests the likes screens and the visitor lists through the UI, against the test server. Users and
 * their actions are set up through the API: actAs switches the client's session, so a follow or
 * profile view is made as another user before the man under test logs in. fragment finds each
 * tab's fragment in an activity to reach its grid or list. nickAt reads a cell by adapter
 * position. The first test also spends the single daily key on unlocking a mutual like, then
 * checks the VIP offer once no key is left.
 */
package cc.garbelix.people;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.BrowerActivity;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.activity.LoveActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.LikeFragment;
import cc.garbelix.profile.LikedByFragment;
import cc.garbelix.profile.LoveFragment;
import cc.garbelix.profile.VisitorFragment;
import cc.garbelix.profile.VisitorFragment2;
import cc.garbelix.response.LoveMe;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.User;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.SignDialog;
import cc.garbelix.widget.VipDialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** B13-B15: likes both ways, unlocking a liker with keys, visitors. */
public class LoveTest extends PeopleTestCase {

    /**
     * Returns the first attached support fragment of this type, and fails with the class name when
     * none is attached.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    private static String nickAt(GridView grid, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible position, and the cell must be on screen.
        return text(grid.getChildAt(position - grid.getFirstVisiblePosition()), R.id.tv_nickname);
    }

    @Test
    public void likesBothWaysAndUnlockingWithKeys() throws Exception {
        String mePhone = newPhone(), aPhone = newPhone(), cPhone = newPhone();
        String me = signUp(mePhone, "abc123", 1).getUid();
        RegResponse a = signUp(aPhone, "abc123", 0), b = someone(0), c = signUp(cPhone, "abc123", 0);
        actAs(aPhone);
        ApiService.follow(1, me);
        actAs(cPhone);
        ApiService.follow(1, me);
        MainActivity main = logIn(mePhone, "abc123");
        ApiService.follow(1, b.getUid());
        ApiService.follow(1, a.getUid());
        // the daily key arrives with the home page
        waitFor(() -> dialog() instanceof SignDialog);

        openMe(main);
        click(main, R.id.llaout_my_love);
        LoveActivity love = launch(LoveActivity.class, started(main, LoveActivity.class).intent);
        GridView liked = fragment(love, LikeFragment.class).getView().findViewById(R.id.sv_content);
        GridView mutual = fragment(love, LoveFragment.class).getView().findViewById(R.id.sv_content);
        GridView likers = fragment(love, LikedByFragment.class).getView().findViewById(R.id.sv_content);
        waitFor(() -> liked.getCount() == 2 && mutual.getCount() == 1 && likers.getCount() == 2);
        frames(love);
        // The liked grid lists the newest like first: a was followed after b, so she is at
        // position 0.
        assertEquals(a.getNickname(), nickAt(liked, 0));
        assertEquals(b.getNickname(), nickAt(liked, 1));
        // likers show who they are only once unlocked
        assertEquals(a.getNickname(), ((LoveMe) mutual.getAdapter().getItem(0)).getNickname());
        assertEquals(c.getNickname(), ((LoveMe) likers.getAdapter().getItem(0)).getNickname());
        // While locked, the adapter item carries her nickname but the cell hides it.
        assertEquals(View.INVISIBLE, mutual.getChildAt(0).findViewById(R.id.tv_nickname).getVisibility());

        // the mutual like is locked: one key opens her, and then her profile
        mutual.performItemClick(null, 0, 0);
        waitFor(() -> dialog() instanceof ConfirmDialog);
        assertEquals("您需要1钥匙开锁此用户", text(dialog(), R.id.tv_message));
        dialog().findViewById(R.id.btn_positive).performClick();
        // Accepting spends the one daily key, which the test sees when the locally stored current
        // user's key count reaches 0.
        waitFor(() -> UserInfoDao.getInstance(love).queryCurrent(love).getKeys() == 0);
        // Once she is unlocked her nickname shows, and a second tap opens her profile instead of
        // the lock prompt.
        assertEquals(a.getNickname(), nickAt(mutual, 0));
        mutual.performItemClick(null, 0, 0);
        started(love, UserActivity.class);

        // no key left for the next liker: VIP or buy keys
        likers.performItemClick(null, 0, 0);
        waitFor(() -> dialog() instanceof ConfirmDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(dialog() instanceof VipDialog2 && dialog().isShowing());
    }

    @Test
    public void aLikedWomanWithoutPhotoShowsNoOtherFace() throws Exception {
        String mePhone = newPhone(), aPhone = newPhone();
        signUp(mePhone, "abc123", 1);
        RegResponse a = signUp(aPhone, "abc123", 0), b = someone(0);
        actAs(aPhone);
        // giveAvatar uploads under the session that actAs set, so the avatar is a's.
        giveAvatar();
        MainActivity main = logIn(mePhone, "abc123");
        ApiService.follow(1, a.getUid());
        openMe(main);
        click(main, R.id.llaout_my_love);
        LoveActivity love = launch(LoveActivity.class, started(main, LoveActivity.class).intent);
        GridView liked = fragment(love, LikeFragment.class).getView().findViewById(R.id.sv_content);
        waitFor(() -> liked.getCount() == 1);
        frames(love);
        ImageView photo = liked.getChildAt(0).findViewById(R.id.iv_user);
        waitFor(() -> photo.getDrawable() != null);

        // liked next, she comes first after a pull, in the cell that showed the other's photo
        ApiService.follow(1, b.getUid());
        drag(love, liked, 600);
        waitFor(() -> liked.getCount() == 2);
        frames(love);
        assertEquals(b.getNickname(), nickAt(liked, 0));
        assertNull(((ImageView) liked.getChildAt(0).findViewById(R.id.iv_user)).getDrawable());
    }

    @Test
    public void visitorsAndPeopleIViewed() throws Exception {
        String mePhone = newPhone(), cPhone = newPhone();
        String me = signUp(mePhone, "abc123", 1).getUid();
        RegResponse a = someone(0), c = signUp(cPhone, "abc123", 0);
        actAs(cPhone);
        // Fetching my profile as c leaves c in my visitors list.
        ApiService.getUserProfile(me, null, null);
        MainActivity main = logIn(mePhone, "abc123");
        giveAvatar();
        UserActivity profile = openFromHome(main, a.getNickname());
        profile.finish();

        openMe(main);
        click(main, R.id.llaout_my_browse);
        BrowerActivity browse = launch(BrowerActivity.class, started(main, BrowerActivity.class).intent);
        ListView visitors = fragment(browse, VisitorFragment2.class).getView().findViewById(R.id.load_more_list);
        ListView viewed = fragment(browse, VisitorFragment.class).getView().findViewById(R.id.load_more_list);
        // a list with one row, and its footer
        waitFor(() -> visitors.getAdapter().getCount() == 2 && viewed.getAdapter().getCount() == 2);
        frames(browse);
        assertEquals(c.getNickname(), text(visitors.getChildAt(0), R.id.tv_name));
        ((ViewGroup) browse.findViewById(R.id.sv_tab)).getChildAt(1).performClick();
        frames(browse);
        assertTrue(viewed.isShown() && !visitors.isShown());
        assertEquals(a.getNickname(), text(viewed.getChildAt(0), R.id.tv_name));
        viewed.performItemClick(null, 0, 0);
        // The row click starts UserActivity with the viewed user as the serializable user extra.
        assertEquals(a.getUid(), ((User) started(browse, UserActivity.class).intent.getSerializableExtra("user")).getUid());
    }
}
