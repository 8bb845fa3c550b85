/*
 * Tests another user's profile screen and the actions it offers, against the test server. It
 * covers tabs and fields masked for a non-VIP, following, blocking and unblocking through the
 * blacklist, and reporting with text and a gallery or camera photo. It also covers
 * video-verification invites, photo galleries, and the prompts shown to a viewer without an
 * avatar. Most tests register a woman, create a man with newUser(1), upload his avatar with
 * giveAvatar and open her profile from the home grid with openFromHome. Popup menus are read as
 * Robolectric's latest popup window, and the photo chooser as the latest AlertDialog.
 */
package cc.garbelix.people;

import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.BlacklistActivity;
import cc.garbelix.activity.InformActivity;
import cc.garbelix.activity.MorePhotosActivity;
import cc.garbelix.activity.PhotoViewActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.UserSetActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.User;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.widget.ConfirmDialog;
import cc.garbelix.widget.MessageDialog;
import cc.garbelix.widget.VipDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4-B10: another user's profile and what can be done there. */
public class ProfileTest extends PeopleTestCase {

    @Test
    public void viewAProfileWithItsTabsMaskedForNonVips() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        frames(profile);
        ViewPager pager = profile.findViewById(R.id.view_pager);
        // The profile has three pages, and page 1 carries the private-data title.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("私密资料", pager.getAdapter().getPageTitle(1));
        View root = profile.getWindow().getDecorView();
        assertEquals(her, text(root, R.id.tv_nickname));
        // A non-VIP sees the vip_check text in place of her opinion, and tapping that row opens
        // the VipDialog.
        assertEquals(profile.getString(R.string.vip_check), text(root, R.id.tv_opinion_on_love));
        click(profile, R.id.layout_opinion_on_love);
        assertTrue(dialog() instanceof VipDialog && dialog().isShowing());
        waitFor(() -> "TA还未表态哦！".equals(text(root, R.id.default_text)));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        View root = profile.getWindow().getDecorView();
        click(profile, R.id.ll_follow);
        waitFor(() -> "已关注".equals(text(root, R.id.tv_follow)));
        // firstLiked reads the server's newest follow: her nickname after following, and null once
        // the list is empty after unfollowing.
        assertEquals(her, firstLiked());
        click(profile, R.id.ll_follow);
        waitFor(() -> "关注".equals(text(root, R.id.tv_follow)));
        assertNull(firstLiked());
    }

    @Test
    public void blockFromProfileListedInBlacklistAndUnblock() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        click(profile, R.id.btn_menu);
        // The menu's blacklist button toggles its own label, so the label is what the test waits
        // on after each tap.
        View block = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_blacklist);
        block.performClick();
        waitFor(() -> profile.getString(R.string.remove_from_blacklist).equals(((TextView) block).getText().toString()));

        // 我 → 设置 → 黑名单 lists her; her row opens her profile, where she is unblocked
        openMe(main);
        click(main, R.id.llaout_set);
        UserSetActivity settings = launch(UserSetActivity.class, started(main, UserSetActivity.class).intent);
        click(settings, R.id.tv_blacklist);
        BlacklistActivity blacklist = launch(BlacklistActivity.class, started(settings, BlacklistActivity.class).intent);
        ListView list = blacklist.findViewById(R.id.load_more_list);
        // Two adapter items are her row and the list's footer.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        UserActivity again = launch(UserActivity.class, started(blacklist, UserActivity.class).intent);
        waitFor(() -> her.equals(text(again.getWindow().getDecorView(), R.id.tv_title)));
        click(again, R.id.btn_menu);
        View unblock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_blacklist);
        assertEquals(again.getString(R.string.remove_from_blacklist), ((TextView) unblock).getText().toString());
        unblock.performClick();
        waitFor(() -> again.getString(R.string.add_to_blacklist).equals(((TextView) unblock).getText().toString()));
        // Unblocking empties the server's blacklist as well as flipping the label.
        assertTrue(ApiService.getBlackList(10, 0).getBlackList().isEmpty());
    }

    @Test
    public void reportWithTextAndPhoto() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        click(profile, R.id.btn_menu);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_report).performClick();
        InformActivity inform = launch(InformActivity.class, started(profile, InformActivity.class).intent);
        click(inform, R.id.btn_sure);
        // Empty content is refused with a toast and the screen stays open.
        assertEquals("举报内容不能为空", toast());

        type(inform, R.id.et_content, "发广告");
        // the app's folder on the external storage, as a device has it once the app has run
        new File(FileUtil.getImageDirPath()).mkdirs();
        click(inform, R.id.llayout_add_photo);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = started(inform, Intent.ACTION_PICK).intent;
        // The pick result is handed back with the file URI of a freshly written picture.
        shadowOf(inform).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        click(inform, R.id.btn_sure);
        waitFor(inform::isFinishing);
        assertEquals("上传成功", toast());
    }

    /** The camera's photo still arrives when the report screen was recreated while the camera ran. */
    @Test
    public void reportWithCameraPhotoAfterTheScreenWasRecreated() throws Exception {
        RegResponse her = someone(0);
        newUser(1);
        settle(); // the home screen's first load, with the dialog it may show, ends before the photo menu opens
        new File(FileUtil.getImageDirPath()).mkdirs();
        // The report screen is built directly with the uid extra as an Integer, without going
        // through the profile menu.
        Intent report = new Intent(RuntimeEnvironment.getApplication(), InformActivity.class)
                .putExtra("uid", Integer.valueOf(her.getUid()));
        ActivityController<InformActivity> screen = Robolectric.buildActivity(InformActivity.class, report).setup();
        click(screen.get(), R.id.llayout_add_photo);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent capture = started(screen.get(), MediaStore.ACTION_IMAGE_CAPTURE).intent;
        // The capture intent names the output file, and the test writes a picture there itself,
        // creating its folders first.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.copy(new File(picture()).toPath(), photo.toPath());
        // recreate replaces the activity, and screen.get returns the new instance. The result that
        // follows carries no data, so only the output path saved across the recreation can lead to
        // the photo.
        screen.recreate();
        InformActivity inform = screen.get();
        shadowOf(inform).receiveResult(capture, Activity.RESULT_OK, null);
        type(inform, R.id.et_content, "发广告");
        click(inform, R.id.btn_sure);
        waitFor(inform::isFinishing);
        assertEquals("上传成功", toast());
    }

    @Test
    public void inviteToVerifyByVideoOncePerDay() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        click(profile, R.id.ll_invite_video);
        waitFor(() -> "邀请成功".equals(toast()));
        click(profile, R.id.ll_invite_video);
        // The second invite on the same day gets the refusal toast instead of the success toast.
        waitFor(() -> "今天已经邀请过TA了".equals(toast()));
    }

    @Test
    public void galleriesAndFullScreenPhotosWithPrivateOnesForVips() throws Exception {
        String phone = newPhone();
        String her = signUp(phone, "abc123", 0).getNickname();
        actAs(phone);
        // Two uploads with type 2 and one with type 4 are made as her; the public gallery then
        // shows exactly two.
        assertEquals(1, ApiService.uploadMedia(null, picture(), 2).getResult());
        assertEquals(1, ApiService.uploadMedia(null, picture(), 2).getResult());
        assertEquals(1, ApiService.uploadMedia(null, picture(), 4).getResult());
        // newUser(1) signs the man in, so the following calls are his rather than hers.
        MainActivity main = newUser(1);
        giveAvatar();
        UserActivity profile = openFromHome(main, her);
        View root = profile.getWindow().getDecorView();
        assertEquals("公开照片(2)", text(root, R.id.tv_public_pic));

        click(profile, R.id.tv_btn_public_pic);
        MorePhotosActivity more = launch(MorePhotosActivity.class, started(profile, MorePhotosActivity.class).intent);
        GridView grid = more.findViewById(R.id.gv_private_pic);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping item 1 opens the photo viewer on the second of two photos, which the 2/2 title
        // and the two pager pages show.
        grid.performItemClick(null, 1, 1);
        PhotoViewActivity photos = launch(PhotoViewActivity.class, started(more, PhotoViewActivity.class).intent);
        assertEquals("2/2", text(photos.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(2, ((ViewPager) photos.findViewById(R.id.vp_photo)).getAdapter().getCount());

        // The private gallery is VIP only, and the video button answers with a toast when there is
        // no video.
        click(profile, R.id.tv_btn_private_pic);
        assertTrue(dialog() instanceof VipDialog && dialog().isShowing());
        click(profile, R.id.tv_btn_video);
        assertEquals("没有更多视频", toast());
    }

    @Test
    public void aViewerWithoutAvatarOrFullProfileIsSentToTheirOwn() throws Exception {
        String her = someone(0).getNickname();
        MainActivity main = newUser(1);
        // The viewer's own uid, read from prefs, is compared with the user extra of each start
        // below.
        String me = PrefsHelper.getInstance(main).getString("uid");
        UserActivity profile = openFromHome(main, her);
        Dialog upload = dialog();
        assertTrue(upload instanceof MessageDialog && upload.isShowing());
        assertEquals("你还没上传头像，不能访问其他用户\r\n请上传头像！", text(upload, R.id.message));
        upload.findViewById(R.id.positiveButton).performClick();
        // The prompt's positive button sends the viewer to their own profile.
        assertEquals(me, ((User) started(profile, UserActivity.class).intent.getSerializableExtra("user")).getUid());

        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertTrue(dialog() instanceof ConfirmDialog && dialog().isShowing());
        dialog().findViewById(R.id.btn_positive).performClick();
        Intent own = started(profile, UserActivity.class).intent;
        assertEquals(me, ((User) own.getSerializableExtra("user")).getUid());
        assertEquals(1, own.getIntExtra("mPosition", 0));
    }
}
