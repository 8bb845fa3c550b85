package cc.garbelix.account;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.TodoActivity;
import cc.garbelix.activity.VCActivity;
import cc.garbelix.activity.VCamActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.Todo;
import cc.garbelix.util.PrefsHelper;

import com.duanqu.qupai.android.app.RecordStandInActivity;

import static cc.garbelix.account.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A9, A10: after sign-up, interests (TodoActivity), then video verification (VCActivity), then the main screen. */
public class OnboardingTest extends AppTestCase {

    /** A new account as sign-up leaves it: its session saved, not yet logged in. */
    private static String newAccount(int gender) throws Exception {
        // Sign-up here goes through ApiService, not the UI, so the app holds no session until the
        // three values below are stored.
        RegResponse reg = signUp(newPhone(), "abc123", gender);
        PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putString("uid", reg.getUid());
        prefs.putString("key_cy_token", reg.getCyToken());
        prefs.putString("key_tp_token", reg.getTpToken());
        return reg.getUid();
    }

    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void pickInterestsThenSkipVerification() throws Exception {
        String uid = newAccount(1);
        TodoActivity todo = launch(TodoActivity.class, null);
        // Waiting for the next button's listener keeps the first click from landing before the
        // screen has set it up.
        waitFor(() -> todo.findViewById(R.id.btn_next).hasOnClickListeners());
        GridView grid = todo.findViewById(R.id.gv_todo);
        click(todo, R.id.btn_next);
        assertEquals("请选择或填写信息", toast());
        // Four taps on items 0 to 3: the fourth goes over the limit of three and is refused with a
        // toast.
        for (int i = 0; i < 4; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择3项", toast());
        // Tapping item 2 again takes it out, leaving items 0 and 1, so the typed entry becomes the
        // third hobby, as the reads from the backend below show.
        grid.performItemClick(null, 2, 2);
        type(todo, R.id.et_todo, "爬山");
        click(todo, R.id.btn_next);
        Intent vc = nextStarted(todo);
        assertEquals(VCActivity.class.getName(), vc.getComponent().getClassName());
        List<Todo> hobbies = ApiService.getUserProfile(uid, null, null).getHobbies();
        assertEquals("唱歌", hobbies.get(0).getName());
        assertEquals("跳舞", hobbies.get(1).getName());
        assertEquals("爬山", hobbies.get(2).getCustom());

        VCActivity verify = launch(VCActivity.class, vc);
        click(verify, R.id.btn_skip);
        assertEquals(MainActivity.class.getName(), started(verify));
    }

    @Test
    public void recordAndPhotoSubmitVerification() throws Exception {
        String uid = newAccount(0);
        VCActivity verify = launch(VCActivity.class, null);
        click(verify, R.id.btn_certify);
        ShadowActivity.IntentForResult record = shadowOf(verify).getNextStartedActivityForResult();
        // The recorder's start is also queued among plain starts; popping it here keeps
        // nextStarted below from returning the recorder instead of the camera screen.
        shadowOf(verify).getNextStartedActivity();
        // the recorder stand-in "records" and finishes with its result
        Activity recorder = Robolectric.buildActivity(RecordStandInActivity.class, record.intent).setup().get();
        // Hands the recorder's result code and data back to VCActivity under the same request
        // intent, as if the recording screen had finished; VCActivity must then start
        // VCamActivity.
        shadowOf(verify).receiveResult(record.intent, shadowOf(recorder).getResultCode(),
                shadowOf(recorder).getResultIntent());
        Intent cam = nextStarted(verify);
        assertEquals(VCamActivity.class.getName(), cam.getComponent().getClassName());

        VCamActivity camera = launch(VCamActivity.class, cam);
        click(camera, R.id.btn_ok);
        // OK is refused while no photo has been taken.
        assertEquals("还有照片没拍噢！", toast());
        // the display makes the preview surface, and the camera starts on it
        SurfaceView surface = camera.findViewById(R.id.surfaceView);
        // Robolectric's fake holder creates no surface on its own, so each registered callback is
        // told of one by hand before the shutter is pressed.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        click(camera, R.id.btn_shutter);
        click(camera, R.id.btn_ok);
        assertEquals(MainActivity.class.getName(), started(camera));
        ProfileResponse me = ApiService.getUserProfile(uid, null, null);
        // After the recording and the photo have been submitted, the profile's video field must
        // read 2.
        assertEquals(2, me.getVideo());
    }
}
