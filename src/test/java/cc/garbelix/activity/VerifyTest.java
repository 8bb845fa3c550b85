/*
 * Walks the verification flows the Me tab offers, step by step as the user would. The tests tap
 * rows, launch whatever screen was started for a result, act on it, hand its result back to the
 * starter and then wait for the Me tab's status text to change. launchForResult and returnResult
 * carry this. The first records in startedBy which intent started each child, and the second looks
 * that intent up to deliver the finished child's code and data to its parent. Backend states such
 * as under review, approved or the daily limit are reached directly through ApiService and server
 * rather than through screens.
 */
package cc.garbelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.widgets.tagview.TagListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1-F4: video, identity, occupation and car verification, started from the Me tab. */
public class VerifyTest extends AppTestCase {

    @Test
    public void videoVerificationFromMeTabThenReverification() throws Exception {
        MainActivity main = meTab(newUser(1));
        assertEquals("视频未认证", text(main, R.id.tv_photo));
        click(main, R.id.llayout_photo);
        submitVideo(main, main);
        waitFor(() -> "视频审核中".equals(text(main, R.id.tv_photo)));

        // Approval is made on the backend; refresh below re-requests the Me page so the approved
        // state shows.
        server.approveVerifications(PrefsHelper.getInstance(main).getString("uid"));
        refresh(main, "视频已通过");
        click(main, R.id.llayout_photo);
        // Once the video is approved, the row opens UpdateVCActivity instead of the recorder, and
        // its update button starts recording again. submitVideo then passes results back through
        // both this screen and main.
        UpdateVCActivity update = (UpdateVCActivity) launchForResult(main);
        click(update, R.id.btn_update);
        submitVideo(update, main);
        waitFor(() -> "视频审核中".equals(text(main, R.id.tv_photo)));
    }

    @Test
    public void videoRefusals() throws Exception {
        MainActivity main = meTab(newUser(0));
        click(main, R.id.llayout_photo);
        // With no photo taken, the camera screen refuses OK and the back button finishes it.
        VCamActivity cam = (VCamActivity) record(main);
        click(cam, R.id.btn_ok);
        assertEquals("还有照片没拍噢！", toast());
        click(cam, R.id.btn_back);
        assertTrue(cam.isFinishing());

        // under review: re-recording is refused
        assertEquals(1, ApiService.confirmVideo(photoFile().getPath(), photoFile().getPath()).getResult());
        refresh(main, "视频审核中");
        click(main, R.id.llayout_photo);
        UpdateVCActivity update = (UpdateVCActivity) launchForResult(main);
        click(update, R.id.btn_update);
        assertEquals(update.getString(R.string.video_certification_in_examine), dialogMessage());
        // pending being null proves the update screen started no recorder after showing the
        // refusal.
        assertEquals(null, pending(update));

        // three verifications a day: the next one waits for the limit date
        for (int i = 0; i < 2; i++) {
            // Two more accepted submissions make three with the one above; after approval the
            // update button is refused.
            assertEquals(1, ApiService.confirmVideo(photoFile().getPath(), photoFile().getPath()).getResult());
        }
        server.approveVerifications(PrefsHelper.getInstance(main).getString("uid"));
        refresh(main, "视频已通过");
        click(main, R.id.llayout_photo);
        update = (UpdateVCActivity) launchForResult(main);
        click(update, R.id.btn_update);
        // Only the start of the message is checked, since it ends with a date that varies.
        assertTrue(dialogMessage(), dialogMessage().startsWith("视频认证次数已用完，请于20"));
        assertEquals(null, pending(update));
    }

    @Test
    public void identityVerification() throws Exception {
        MainActivity main = meTab(newUser(1));
        click(main, R.id.llaout_identity);
        SetIdcardActivity idcard = (SetIdcardActivity) launchForResult(main);
        // Only the first slot is filled, so submitting is refused over the second, empty slot.
        pickPhoto(idcard, R.id.iv_add_photo_1);
        click(idcard, R.id.btn_sub);
        assertEquals("身份证自拍照不能为空", toast());
        pickPhoto(idcard, R.id.iv_add_photo_2);
        click(idcard, R.id.btn_sub);
        waitFor(idcard::isFinishing);
        // returnResult needs idcard to be finishing, which the wait above ensures.
        returnResult(main, idcard);
        waitFor(() -> "身份审核中".equals(text(main, R.id.tv_identity)));
        click(main, R.id.llaout_identity);
        assertEquals("身份审核中", toast());
    }

    /** The system recreates the screen while the camera app is open; the photo it took still fills its slot. */
    @Test
    public void identityPhotoFromCameraAfterRecreation() throws Exception {
        MainActivity main = meTab(newUser(0));
        settle(); // the home screen's first load, with the dialog it may show, ends before the photo menu opens
        click(main, R.id.llaout_identity);
        // The row starts SetIdcardActivity for a result, but the test builds it with its own
        // controller so that it can recreate it later.
        waitFor(() -> pending(main) != null);
        ActivityController<SetIdcardActivity> screen = Robolectric.buildActivity(SetIdcardActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        click(screen.get(), R.id.iv_add_photo_1);
        // Item 0 of the chooser is the camera, while pickPhoto uses item 1, the album. The capture
        // intent names the file the camera app is to write.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Writing a JPEG to the EXTRA_OUTPUT path completes the camera app's part. The result
        // below carries no data, so the screen can only find the photo through that path.
        try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg());
        }
        // recreate destroys the activity and builds a new instance. The result goes to the new
        // instance, which must still know which slot and file were pending.
        SetIdcardActivity idcard = screen.recreate().get();
        shadowOf(idcard).receiveResult(capture, Activity.RESULT_OK, null);
        pickPhoto(idcard, R.id.iv_add_photo_2);
        click(idcard, R.id.btn_sub);
        waitFor(idcard::isFinishing);
    }

    @Test
    public void occupationVerificationForWomen() throws Exception {
        MainActivity main = meTab(newUser(0));
        click(main, R.id.llaout_car);
        SetOccActivity occ = (SetOccActivity) launchForResult(main);
        click(occ, R.id.btn_sub);
        assertEquals("职业不能为空", toast());
        click(occ, R.id.layout_occ_selector);
        OccPickerActivity picker = (OccPickerActivity) launchForResult(occ);
        click(picker, R.id.btn_right);
        assertEquals("职业不能为空", toast());
        TagListView tags = picker.findViewById(R.id.tag_occ);
        // The occupation tags come from the backend. Ten are expected, and the third is the one
        // chosen.
        waitFor(() -> tags.getChildCount() == 10);
        assertEquals("医生", ((TextView) tags.getChildAt(2)).getText().toString());
        tags.getChildAt(2).performClick();
        click(picker, R.id.btn_right);
        // btn_right finishes the picker once a tag is selected; returnResult asserts that it is
        // finishing.
        returnResult(occ, picker);
        assertEquals("医生", text(occ, R.id.tv_occ));
        click(occ, R.id.btn_sub);
        assertEquals("请先上传认证照片", toast());
        pickPhoto(occ, R.id.btn_add_pic);
        click(occ, R.id.btn_sub);
        waitFor(occ::isFinishing);
        returnResult(main, occ);
        waitFor(() -> "职业审核中".equals(text(main, R.id.tv_car)));
        assertEquals("医生", text(main, R.id.tv_occupation));
    }

    @Test
    public void carVerificationForMen() throws Exception {
        MainActivity main = meTab(newUser(1));
        click(main, R.id.llaout_car);
        SetAutoActivity auto = (SetAutoActivity) launchForResult(main);
        click(auto, R.id.btn_sub);
        assertEquals("座驾不能为空", toast());
        click(auto, R.id.layout_auto_selector);
        CarTypeActivity brands = (CarTypeActivity) launchForResult(auto);
        ListView list = brands.findViewById(R.id.lv_zone);
        // Five brands load, and both the side bar and the filter below act on that list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // the index bar: "D" jumps to 大众, after 奥迪, 宝马 and 奔驰
        touchLetter(brands, 3);
        assertEquals(3, list.getSelectedItemPosition());
        // The filter text narrows the five brands to one, whose name then titles the model screen.
        type(brands, R.id.filter_edit, "ben");
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, 0);
        CarTypeSubActivity models = (CarTypeSubActivity) launchForResult(brands);
        assertEquals("奔驰", text(models, R.id.tv_title));
        ListView modelList = models.findViewById(R.id.lv_zone);
        assertEquals(3, modelList.getAdapter().getCount());
        clickRow(modelList, 1);
        click(models, R.id.btn_search);
        // Results go back in the reverse order of launch: the model screen to the brand list, then
        // the brand list to SetAutoActivity, which shows brand and model joined by a space.
        returnResult(brands, models);
        returnResult(auto, brands);
        assertEquals("奔驰 E级", text(auto, R.id.tv_auto));
        click(auto, R.id.btn_sub);
        assertEquals("请先上传认证照片", toast());
        pickPhoto(auto, R.id.btn_add_pic);
        click(auto, R.id.btn_sub);
        waitFor(auto::isFinishing);
        returnResult(main, auto);
        waitFor(() -> "车辆审核中".equals(text(main, R.id.tv_car)));
    }

    // ---- helpers ----

    /** Opens the Me tab and waits for the page the backend holds. */
    private static MainActivity meTab(MainActivity main) {
        click(main, R.id.tab_me);
        // tv_name may not exist until the Me fragment has a view, hence the null check before its
        // text is read.
        waitFor(() -> main.findViewById(R.id.tv_name) != null && !text(main, R.id.tv_name).isEmpty());
        return main;
    }

    /** Pulls the Me tab to refresh and waits for the video state. */
    private static void refresh(MainActivity main, String videoState) {
        // Every fragment that handles pull-to-refresh is asked to refresh, so the Me tab's
        // fragment need not be singled out.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
        }
        waitFor(() -> videoState.equals(text(main, R.id.tv_photo)));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** Records with the recorder the screen started, takes the photo in VCamActivity and submits it. */
    private static void submitVideo(Activity from, MainActivity main) {
        VCamActivity cam = (VCamActivity) record(from);
        // Calling the camera screen's picture callback with a generated JPEG completes the shot
        // without a camera.
        cam.pictureCallback.onPictureTaken(jpeg(), null);
        click(cam, R.id.btn_ok);
        waitFor(cam::isFinishing);
        assertEquals("认证已提交", toast());
        // from, which is main or the update screen, started the camera. When from is the update
        // screen it has finished too, and its own result goes on to main.
        returnResult(from, cam);
        if (from != main) {
            returnResult(main, from);
        }
    }

    /** Runs the recorder the screen started, hands its result back, and opens the camera screen it starts. */
    private static Activity record(Activity from) {
        // Two screens are started in turn. The first is a recorder whose result is handed straight
        // back, and the second is the camera screen that this result leads to.
        Activity recorder = launchForResult(from);
        returnResult(from, recorder);
        Activity cam = launchForResult(from);
        SurfaceView surface = cam.findViewById(R.id.surfaceView);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The shadow surface's holder callbacks are called by hand so that the camera screen sees
        // its surface as created.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return cam;
    }

    /** Chooses the album in the screen's photo chooser and picks a picture there. */
    private static void pickPhoto(Activity screen, int id) throws Exception {
        click(screen, id);
        // Item 1 of the chooser is the album. The ACTION_PICK result carries a file URI to a
        // freshly written temp JPEG.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
    }

    private static void touchLetter(Activity screen, int index) {
        android.view.View bar = screen.findViewById(R.id.sideBar);
        // The bar is split into 27 equal slots and the touch lands in the middle of slot index.
        // For example, at height 540 index 3 gives y = 3.5 * 540 / 27 = 70.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        // Down and up come at the same point and time, and x = 1 keeps both inside the bar's left
        // edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
    }

    private static void clickRow(ListView list, int position) {
        // A fresh row view is taken from the adapter, so rows that are not laid out can still be
        // clicked. The short advance lets the click's follow-up work run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        advance(100);
    }

    /** The last activity started for a result, if it is not taken yet (plain starts have request code -1). */
    private static ShadowActivity.IntentForResult pending(Activity from) {
        // peek does not consume the start, so launchForResult can still take it afterwards.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        // Any negative request code counts as a plain start.
        return next == null || next.requestCode < 0 ? null : next;
    }

    /**
     * Maps each launched child to the intent that started it, so returnResult can deliver the
     * child's result against the parent's original request.
     */
    private static final Map<Activity, Intent> startedBy = new HashMap<>();

    /** Launches the activity the screen started for a result. */
    private static Activity launchForResult(Activity from) {
        // The wait covers starts made only after an asynchronous reply. The get below consumes the
        // start, so the next call sees the following one.
        waitFor(() -> pending(from) != null);
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity child = launch(type, next);
            startedBy.put(child, next);
            return child;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers the finished child's result to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must have called finish. Its result code and intent are delivered together
        // with the intent that started it, which is how the parent matches them to its request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(startedBy.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        advance(100);
    }

    private static byte[] jpeg() {
        // A 64×48 bitmap compressed at quality 90 gives a small, valid JPEG for every photo and
        // camera shot.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File photoFile() throws Exception {
        // Each call writes a new temp file, so two calls give two different paths.
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg());
        }
        return f;
    }
}
