package cc.garbelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F1-F4: video, identity, occupation and car verification, started from the Me tab. */
public class VerifyTest extends AppTestCase {

    @Test
    public void videoVerificationFromMeTab() throws Exception {
        MainActivity main = meTab(newUser(1));
        assertEquals("视频未认证", text(main, R.id.tv_photo));
        click(main, R.id.llayout_photo);
        VCamActivity cam = (VCamActivity) record(main);
        cam.pictureCallback.onPictureTaken(jpeg(), null);
        click(cam, R.id.btn_ok);
        waitFor(cam::isFinishing);
        returnResult(main, cam);
        waitFor(() -> "视频审核中".equals(text(main, R.id.tv_photo)));
    }

    // ---- helpers ----

    /** Opens the Me tab and waits for the page the backend holds. */
    private static MainActivity meTab(MainActivity main) {
        click(main, R.id.tab_me);
        waitFor(() -> main.findViewById(R.id.tv_name) != null && !text(main, R.id.tv_name).isEmpty());
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the recorder the screen started, hands its result back, and opens the camera screen it starts. */
    private static Activity record(Activity from) {
        Activity recorder = launchForResult(from);
        returnResult(from, recorder);
        Activity cam = launchForResult(from);
        SurfaceView surface = cam.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return cam;
    }

    private static final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();

    /** Launches the activity the screen started for a result. */
    private static Activity launchForResult(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent[] next = { shadowOf(from).getNextStartedActivityForResult().intent };
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity child = launch(type, next[0]);
            startedBy.put(child, next[0]);
            return child;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers the finished child's result to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(startedBy.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        advance(100);
    }

    private static byte[] jpeg() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
