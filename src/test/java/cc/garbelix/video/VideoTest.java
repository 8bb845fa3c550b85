package cc.garbelix.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.VideoDetailsActivity;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.BoutiqueVideoFragment;
import cc.garbelix.profile.BoutiqueVideoFragment2;
import cc.garbelix.profile.BoutiqueVideoFragment3;
import cc.garbelix.response.VideoInfo;
import cc.garbelix.response.VideoList;
import cc.garbelix.widget.ShareDialog;
import cc.garbelix.widget.UnlockDialog;
import cc.garbelix.widget.VipDialog2;

import com.duanqu.qupai.android.app.RecordStandInActivity;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupaisample.common.Contant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1-C5: short videos from the video tab: browse, watch and unlock, like, share, record and publish. */
public class VideoTest extends AppTestCase {

    /** C1: the three tabs list the videos by thumbs, time and plays; pull down reloads, pull up pages on. */
    @Test
    public void browseFeaturedNewestHot() throws Exception {
        newUser(0);
        upload(31);
        int[] fid = upload(3);
        ApiService.voteThumbs(fid[0], 2);
        ApiService.getVideoInfo(fid[1]);
        MainActivity main = newUser(1);
        click(main, R.id.tab_video);
        GridView featured = grid(main, BoutiqueVideoFragment.class);
        GridView newest = grid(main, BoutiqueVideoFragment3.class);
        GridView hot = grid(main, BoutiqueVideoFragment2.class);
        waitFor(() -> featured.getCount() == 30 && newest.getCount() == 30 && hot.getCount() == 30);
        assertEquals(List.of(2, 1, 0), order(newest, fid));
        assertEquals(List.of(0, 2, 1), order(featured, fid));
        assertEquals(List.of(1, 2, 0), order(hot, fid));

        int[] mine = upload(1);
        frames(main);
        pull(newest, 400);
        waitFor(() -> ((VideoList) newest.getItemAtPosition(0)).getFid() == mine[0]);
        assertEquals(30, newest.getCount());

        int total = ApiService.getVideoList(1, 1000, 2).getVideoList().size();
        while (!getString(R.string.no_more_data_tips).equals(toast())) {
            int before = newest.getCount();
            newest.setSelection(before - 1);
            frames(main);
            pull(newest, -400);
            waitFor(() -> newest.getCount() > before || getString(R.string.no_more_data_tips).equals(toast()));
        }
        assertEquals(total, newest.getCount());
    }

    /** C2: a locked video asks to spend one key; unlocked it plays, and with no key left VIP or keys are offered. */
    @Test
    public void watchUnlocksWithKeyThenOffersVip() throws Exception {
        newUser(0);
        int[] fid = upload(2);
        MainActivity main = newUser(1);
        waitFor(() -> keys(main) == 1); // the daily login key
        VideoDetailsActivity details = watch(main, 0);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock instanceof UnlockDialog);
        assertEquals("1", text(unlock.findViewById(R.id.tv_cost)));
        assertEquals("1", text(unlock.findViewById(R.id.tv_keys)));
        unlock.findViewById(R.id.btn_unlock).performClick();
        waitFor(() -> details.findViewById(R.id.iv_video_lock).getVisibility() == View.GONE);
        assertEquals(0, keys(main));
        VideoInfo info = ApiService.getVideoInfo(fid[1]).getVideoInfo();
        assertEquals(1, info.getUnlocked());
        assertTrue(info.getUrl().startsWith("http://"));

        click(details, R.id.btn_back);
        VideoDetailsActivity other = watch(main, 1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof VipDialog2);
        offer.findViewById(R.id.btn_buy_key).performClick();
        assertEquals("cc.garbelix.activity.BuyKeyActivity", nextStarted(other).getComponent().getClassName());
    }

    /** C2 rules: when the key was spent elsewhere the server refuses the unlock, and the video stays locked. */
    @Test
    public void unlockRefusedWithoutKeyAtServer() throws Exception {
        newUser(0);
        int[] fid = upload(2);
        MainActivity main = newUser(1);
        waitFor(() -> keys(main) == 1);
        assertEquals(1, ApiService.unlockFile(fid[0]).getResult()); // spent on another device
        VideoDetailsActivity details = watch(main, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unlock).performClick();
        waitFor(() -> "钥匙不足".equals(toast()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_video_lock).getVisibility());
        assertEquals(0, ApiService.getVideoInfo(fid[1]).getVideoInfo().getUnlocked());
    }

    /** C3: a like counts at once and only once. */
    @Test
    public void likeOnce() throws Exception {
        newUser(0);
        int[] fid = upload(1);
        MainActivity main = newUser(1);
        VideoDetailsActivity details = watch(main, 0);
        ShadowDialog.getLatestDialog().dismiss();
        click(details, R.id.layout_agreement);
        assertEquals("1人点赞", text(details.findViewById(R.id.tv_agreement)));
        waitFor(() -> thumbs(fid[0]) == 1);
        click(details, R.id.layout_agreement);
        assertEquals("1人点赞", text(details.findViewById(R.id.tv_agreement)));
        assertEquals(1, ApiService.getVideoInfo(fid[0]).getVideoInfo().getMyThumb());
    }

    /** C4: a share earns a key; a second share to the same platform that day is refused. */
    @Test
    public void shareEarnsKeyOncePerPlatformADay() throws Exception {
        System.setProperty("garbelix.social.share", "ok");
        newUser(0);
        int[] fid = upload(1);
        MainActivity main = newUser(1);
        waitFor(() -> keys(main) == 1);
        VideoDetailsActivity details = watch(main, 0);
        ShadowDialog.getLatestDialog().dismiss();
        share(details, R.id.layout_qq);
        waitFor(() -> keys(main) == 2);
        assertEquals("分享成功获得1把钥匙", toast());
        assertEquals(2, ApiService.getAccount().getKeys());
        share(details, R.id.layout_qq);
        assertEquals("你今天已经分享过了", toast());
        advance(1000);
        assertEquals(2, ApiService.getAccount().getKeys());
        share(details, R.id.layout_copylink);
        assertEquals("链接复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("&fid=" + fid[0] + "&cc=cp_link"));
    }

    /** C4 rules: each platform keeps its own day (also after Moments); a cancelled share records nothing. */
    @Test
    public void shareRecordsEachPlatformItsOwnDay() throws Exception {
        newUser(0);
        upload(1);
        MainActivity main = newUser(1);
        waitFor(() -> keys(main) == 1);
        VideoDetailsActivity details = watch(main, 0);
        ShadowDialog.getLatestDialog().dismiss();
        share(details, R.id.layout_pyq); // cancelled: the share stand-in reports success only when told
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the picture is loaded and the share sent
        advance(1000);
        assertEquals(1, keys(main));
        System.setProperty("garbelix.social.share", "ok");
        share(details, R.id.layout_pyq);
        waitFor(() -> keys(main) == 2);
        share(details, R.id.layout_wb);
        waitFor(() -> keys(main) == 3);
        share(details, R.id.layout_wb);
        assertEquals("你今天已经分享过了", toast());
        share(details, R.id.layout_pyq);
        assertEquals("你今天已经分享过了", toast());
    }

    /** C5: the record button, the recorder's video and thumbnail copied to the fixed paths and uploaded, then listed. */
    @Test
    public void recordAndPublish() throws Exception {
        MainActivity main = newUser(0);
        click(main, R.id.tab_video);
        click(main, R.id.iv_recording);
        deliver(main, record(main));
        assertEquals("视频正在后台上传", toast());
        waitFor(() -> "视频上传成功".equals(toast()));
        assertTrue(new File(Contant.VIDEOPATH).length() > 0 && new File(Contant.THUMBPATH).length() > 0);
        VideoList mine = ApiService.getVideoList(1, 1, 2).getVideoList().get(0);
        assertEquals(UserInfoDao.getInstance(main).queryCurrent(main).getUserId(), String.valueOf(mine.getUid()));
        assertTrue(mine.getCover().startsWith("http://"));

        GridView newest = grid(main, BoutiqueVideoFragment3.class);
        pull(newest, 400);
        waitFor(() -> ((VideoList) newest.getItemAtPosition(0)).getFid() == mine.getFid());
    }

    /** C5 rules: a cancelled recording uploads nothing; a recording whose file is gone is a copy failure. */
    @Test
    public void recordCancelledOrLostUploadsNothing() throws Exception {
        MainActivity main = newUser(0);
        click(main, R.id.tab_video);
        click(main, R.id.iv_recording);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(main).receiveResult(record(main).getIntent(), Activity.RESULT_CANCELED, null);
        advance(1000);
        assertEquals(toasts, ShadowToast.shownToastCount());

        click(main, R.id.iv_recording);
        Activity recorder = record(main);
        new File(new EditorResult(shadowOf(recorder).getResultIntent()).getPath()).delete(); // the recording is lost
        deliver(main, recorder);
        assertEquals("拷贝失败", toast());
        advance(1000);
        String me = UserInfoDao.getInstance(main).queryCurrent(main).getUserId();
        for (VideoList video : ApiService.getVideoList(1, 1000, 2).getVideoList()) {
            assertNotEquals(me, String.valueOf(video.getUid()));
        }
    }

    @After
    public void shareStandInCancels() {
        System.clearProperty("garbelix.social.share");
    }

    // ---- helpers ----

    /** Runs the recorder stand-in the screen started for a result; returns it finished. */
    private static Activity record(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity(); // the same start, also kept in the plain list
        return Robolectric.buildActivity(RecordStandInActivity.class, intent).setup().get();
    }

    private static void deliver(MainActivity main, Activity recorder) {
        shadowOf(main).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    private static void share(VideoDetailsActivity details, int platform) {
        click(details, R.id.layout_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        sheet.findViewById(platform).performClick();
        advance(100);
    }

    private static int thumbs(int fid) {
        try {
            return ApiService.getVideoInfo(fid).getVideoInfo().getThumbsCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads n small videos as the logged-in user through the app's client; returns their ids, oldest first. */
    private static int[] upload(int n) throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        File cover = File.createTempFile("cover", ".png");
        for (int i = 0; i < n; i++) {
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
            }
            assertEquals(1, ApiService.uploadMedia(cover.getPath(), video.getPath(), 1).getResult());
        }
        List<VideoList> latest = ApiService.getVideoList(1, n, 2).getVideoList();
        int[] fids = new int[n];
        for (int i = 0; i < n; i++) {
            fids[i] = latest.get(n - 1 - i).getFid();
        }
        return fids;
    }

    private static GridView grid(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f)) {
                    return (GridView) f.getView().findViewById(R.id.sv_content);
                }
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Positions in the grid of the given videos, ranked: the first entry is the index of the topmost one. */
    private static List<Integer> order(GridView grid, int[] fids) {
        List<Integer> seen = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            int fid = ((VideoList) grid.getItemAtPosition(i)).getFid();
            for (int k = 0; k < fids.length; k++) {
                if (fids[k] == fid) {
                    seen.add(k);
                }
            }
        }
        return seen;
    }

    /** A finger drag over the list's pull-to-refresh layout: down (dy > 0) to refresh, up to load more. */
    private static void pull(GridView grid, int dy) {
        advance(1000); // a header or footer still closing takes no drag
        View layout = (View) grid.getParent();
        long t = SystemClock.uptimeMillis();
        int y = dy > 0 ? 50 : 350;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 20, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y + dy, 0));
        advance(1000);
    }

    /** Opens the video at the position of the newest tab, its surface handed over as a hardware display would. */
    private static VideoDetailsActivity watch(MainActivity main, int position) {
        click(main, R.id.tab_video);
        GridView newest = grid(main, BoutiqueVideoFragment3.class);
        waitFor(() -> newest.getCount() > position);
        newest.performItemClick(null, position, position);
        VideoDetailsActivity details = launch(VideoDetailsActivity.class, nextStarted(main));
        TextureView texture = details.findViewById(R.id.preview_video);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 480);
        waitFor(() -> !text(details.findViewById(R.id.tv_upload_date)).isEmpty());
        return details;
    }

    private static int keys(Activity activity) {
        return UserInfoDao.getInstance(activity).queryCurrent(activity).getKeys();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

}
