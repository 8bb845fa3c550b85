package cc.garbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import cc.garbelix.activity.LoginActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.RegResponse;
import cc.garbelix.task.UserTask;
import cc.garbelix.util.AppUtils;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one backend stand-in for the whole run, reached through the same
 * setting as in production (garbelix.api), and the app's process-wide singletons dropped before
 * each test, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final BackendServer server = startServer();

    private static BackendServer startServer() {
        // ZoneDatabase copies its file under "/data" + the data directory, i.e. /data/data/cc.garbelix
        new java.io.File("/data/data").mkdirs();
        BackendServer s = BackendServer.start(0);
        System.setProperty("garbelix.api", s.getBaseUrl());
        return s;
    }

    @Before
    public void resetProcessState() throws Exception {
        // a test that pauses frames (for the declare tab's endless fade) must not pause the next one's
        ShadowChoreographer.setPaused(false);
        clearStatic("cc.garbelix.util.PrefsHelper", "instance");
        clearStatic("cc.garbelix.util.ToastUtil", "toast");
        clearStatic("cc.garbelix.db.provider.UserProvider", "dbHelper");
        clearStatic("cc.garbelix.db.ShareRecordDao", "dbHelper");
        clearStatic("cc.garbelix.db.ZoneDatabase", "cachedDatabase");
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static int phones;

    /** A fresh mainland mobile number, unique in this run, and so are its last four digits (the nickname signUp gives). */
    protected static String newPhone() {
        return String.format("1390000%04d", ++phones);
    }

    /**
     * Registers a user at the backend through the app's own client (code, then register), as
     * RegisterFormFillingActivity sends it. Gender 1 is a man, 0 a woman.
     */
    protected static RegResponse signUp(String phone, String password, int gender) throws Exception {
        ApiService.fetchVcode(phone, 1);
        RegResponse reg = ApiService.register(null, "u" + phone.substring(7), "1990-01-01", 31.23, 121.47, "CN",
                "310000", "310100", server.lastSmsCode(phone), phone, null, String.valueOf(gender),
                AppUtils.getInstance().md5(password), null, "test-device");
        assertEquals(1, reg.getResult());
        return reg;
    }

    /** Logs in the way a user does, through LoginActivity, and returns the MainActivity it opens. */
    protected static MainActivity logIn(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return launch(MainActivity.class, main);
    }

    /** A new user of the given gender, registered and logged in. */
    protected static MainActivity newUser(int gender) throws Exception {
        String phone = newPhone();
        signUp(phone, "abc123", gender);
        return logIn(phone, "abc123");
    }

    /** What was toasted last: ToastUtil's own view, or a plain toast's text. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView custom = view == null ? null : (TextView) view.findViewById(R.id.tv_toast);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper (and so the screens' handlers) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request is running and their results are handled, as a user reading the screen
     * would. Requests go on even when cancelled, and a late reload would overwrite what comes next.
     */
    protected static void settle() throws Exception {
        Field executor = UserTask.class.getDeclaredField("EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Moves the main looper's clock on, running what comes due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Draws a few frames of the screen, as the display would, so that scrolls in progress settle. */
    protected static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            root.draw(canvas);
            advance(20);
        }
    }

    /** Drags a wheel by dy pixels, as a finger would. */
    protected static void drag(View wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, dy, 0));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        advance(100);
        return activity;
    }

    /** Waits until the activity starts another one, and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + id, view.isShown() || view.getVisibility() == View.VISIBLE);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
