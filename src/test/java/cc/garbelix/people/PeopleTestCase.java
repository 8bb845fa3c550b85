package cc.garbelix.people;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.model.UserProfile;
import cc.garbelix.response.Love;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the people tests: users in several roles, screens started, toasts, dialogs and finger drags. */
abstract class PeopleTestCase extends AppTestCase {

    /** Registers a user in Shanghai (not signed in here). */
    static RegResponse someone(int gender) throws Exception {
        return signUp(newPhone(), "abc123", gender);
    }

    /** Registers a user born that day, living in the given province and city, as signUp does. */
    static RegResponse someoneIn(int gender, String province, String city, String birthday) throws Exception {
        String phone = newPhone();
        ApiService.fetchVcode(phone, 1);
        RegResponse reg = ApiService.register(null, "u" + phone.substring(7), birthday, 30.27, 120.15, "CN",
                province, city, server.lastSmsCode(phone), phone, null, String.valueOf(gender),
                AppUtils.getInstance().md5("abc123"), null, "test-device");
        assertEquals(1, reg.getResult());
        return reg;
    }

    /** A small picture file, as a camera or the gallery would give. */
    static String picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Signs in through the client alone (no screens), so that the next calls are this user's. */
    static void actAs(String phone) throws Exception {
        RegResponse login = ApiService.login(phone, AppUtils.getInstance().md5("abc123"), 1, null, null, null);
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("key_cy_token", login.getCyToken());
    }

    /** The user buys a month of VIP (the payment's notice is the test's own call). */
    static void becomeVip(String phone) throws Exception {
        actAs(phone);
        ApiService.createWxOrder(11, 1, 1);
        server.markOrderPaid(server.lastOrderId());
    }

    /** Uploads an avatar for the user signed in now, as the own-profile screen does. */
    static void giveAvatar() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setUserId(picture());
        assertEquals(1, ApiService.updateUserInfo(profile).getResult());
    }

    /** Waits until the activity starts one of this class (for a result or not), and returns the start. */
    static ShadowActivity.IntentForResult started(Activity activity, Class<?> type) {
        return started(activity, type.getName());
    }

    /** The same for an activity named by its class name or by the intent's action. */
    static ShadowActivity.IntentForResult started(Activity activity, String what) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && (what.equals(next[0].intent.getAction()) || next[0].intent.getComponent() != null
                && what.equals(next[0].intent.getComponent().getClassName())));
        return next[0];
    }

    /** Hands the result the finished activity set back to the one that started it with this intent. */
    static void deliver(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps the user with this nickname in the home grid and opens the profile screen it starts. */
    static UserActivity openFromHome(MainActivity main, String nickname) {
        GridView grid = main.findViewById(R.id.gv_user);
        int[] at = new int[1];
        waitFor(() -> {
            for (at[0] = 2; grid.getAdapter() != null && at[0] < grid.getAdapter().getCount(); at[0]++) {
                if (nickname.equals(((User) grid.getAdapter().getItem(at[0])).getNickname())) return true;
            }
            return false;
        });
        grid.performItemClick(null, at[0], at[0]);
        UserActivity profile = launch(UserActivity.class, started(main, UserActivity.class).intent);
        waitFor(() -> nickname.equals(text(profile.getWindow().getDecorView(), R.id.tv_title)));
        return profile;
    }

    /** Shows the "me" tab once its page has loaded. */
    static void openMe(MainActivity main) {
        click(main, R.id.tab_me);
        waitFor(() -> !text(main.getWindow().getDecorView(), R.id.tv_name).isEmpty());
    }

    /** The nicknames the home grid lists. */
    static List<String> listed(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 2; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            out.add(((User) grid.getAdapter().getItem(i)).getNickname());
        }
        return out;
    }

    /** The nickname of whom the signed-in user liked last, as the server has it. */
    static String firstLiked() {
        try {
            List<Love> loves = ApiService.getFollowList(10, 0, null, null).getFollowList();
            return loves.isEmpty() ? null : loves.get(0).getNickname();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * After a second for what moves to settle, a finger put down in the middle of the view, moved
     * by dy pixels in steps, and lifted.
     */
    static void drag(Activity activity, View view, int dy) {
        advance(1000);
        frames(activity);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            advance(20);
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        advance(300);
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        frames(activity);
    }
}
