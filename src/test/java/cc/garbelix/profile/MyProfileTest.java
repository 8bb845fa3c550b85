/*
 * Robolectric end-to-end tests of editing one's own profile. Each test creates or logs in a fresh
 * user with the AppTestCase helpers and opens UserActivity from the Me tab's header. It then
 * drives an editor screen and checks both the views and the profile the server returns through
 * ApiService. An editor is run by taking the intent that UserActivity started for result,
 * launching that activity by hand and waiting for it to finish with RESULT_OK. The test then hands
 * RESULT_OK back to UserActivity so it reloads. Photo flows are faked by writing real PNG files
 * where the picker, crop or camera intent expects them.
 */
package cc.garbelix.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.MorePhotosActivity;
import cc.garbelix.activity.OccPicker2Activity;
import cc.garbelix.activity.PecialtyActivity;
import cc.garbelix.activity.SetBestPartsActivity;
import cc.garbelix.activity.UpdateTextActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.activity.WantLearnActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.ProfileResponse;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.UserInfoResponse;
import cc.garbelix.util.FileUtil;
import cc.garbelix.util.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E1-E9: my own profile, the Me tab and the screens that edit it. */
public class MyProfileTest extends AppTestCase {

    /** E1: the Me tab shows my page; a visitor lights the visitors badge and the tab's dot. */
    @Test
    public void meTabShowsMyPageAndBadges() throws Exception {
        String phone = newPhone();
        RegResponse me = signUp(phone, "abc123", 0);
        RegResponse visitor = signUp(newPhone(), "abc123", 1);
        // the visitor, on their own device, opens my profile
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("key_cy_token", visitor.getCyToken());
        // Fetching my profile while the visitor's token is stored is the visit that the badge
        // assertions below depend on.
        ApiService.getUserProfile(me.getUid(), null, null);

        MainActivity main = logIn(phone, "abc123");
        click(main, R.id.tab_me);
        TextView name = main.findViewById(R.id.tv_name);
        // The Me tab's page arrives asynchronously, so the name stays empty until it loads.
        waitFor(() -> name.getText().length() > 0);
        assertEquals(me.getNickname(), name.getText().toString());
        // A freshly registered account has none of the three verifications, so all three rows show
        // their unverified texts.
        assertEquals("身份未认证", text(main, R.id.tv_identity));
        assertEquals("职业未认证", text(main, R.id.tv_car));
        assertEquals("视频未认证", text(main, R.id.tv_photo));
        // The browse badge is visible because of the visit made above; the love badge stays hidden
        // because nobody has done that.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sign_browse).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_sign_love).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sign_dot).getVisibility());
    }

    /** E2: album, crop and upload as my avatar; then delete it. */
    @Test
    public void changeAndDeleteAvatar() throws Exception {
        // The no-avatar placeholder is visible for a new account and is checked again after each
        // change.
        UserActivity user = openMyProfile(newUser(1));
        assertEquals(View.VISIBLE, user.findViewById(R.id.rl_no_avatar).getVisibility());
        // Tapping the avatar opens an item list; item 1 takes the album path, which pickAndCrop
        // then completes with a pick result and a crop result.
        user.findViewById(R.id.iv_user).performClick();
        chooseItem(1); // album
        pickAndCrop(user);
        // The upload is asynchronous, so the test polls the server page until it reports an
        // avatar.
        waitFor(() -> !myPage().getAvatar().isEmpty());

        // The old screen holds the profile it loaded, so a new screen is opened to see the state
        // stored on the server.
        user = reopen(user);
        assertEquals(View.GONE, user.findViewById(R.id.rl_no_avatar).getVisibility());
        user.findViewById(R.id.iv_user).performClick();
        // In the same menu, item 2 deletes the avatar.
        chooseItem(2); // delete
        waitFor(() -> myPage().getAvatar().isEmpty());
        assertEquals(View.VISIBLE, reopen(user).findViewById(R.id.rl_no_avatar).getVisibility());
    }

    /**
     * E3: a public and a private photo added from the grids' add cells; the public one deleted from
     * its grid, the private one in MorePhotos' edit mode after the ConfirmDialog.
     */
    @Test
    public void addAndDeletePhotos() throws Exception {
        UserActivity user = openMyProfile(newUser(0));
        // Both grids are empty at first, so position 0 is the add cell in each one.
        for (int grid : new int[] { R.id.gv_public_pic, R.id.gv_private_pic }) {
            clickItem(basic(user).findViewById(grid), 0); // the add cell
            chooseItem(1);
            pickAndCrop(user);
            // Each upload ends before the next grid's pick starts, so the next captured intent
            // belongs to the next grid.
            settle();
        }
        user = reopen(user);
        // The grid labels carry the photo counts in parentheses; one photo went into each grid.
        assertEquals("公开照片(1)", text(basic(user), R.id.tv_public_pic));
        assertEquals("私密照片(1)", text(basic(user), R.id.tv_private_pic));

        // With one public photo stored, position 0 is now that photo, and its menu's item 1
        // deletes it.
        clickItem(basic(user).findViewById(R.id.gv_public_pic), 0);
        chooseItem(1); // delete
        settle();
        // Private photos are deleted in MorePhotosActivity, which UserActivity starts for result;
        // its intent is captured and the screen is launched by hand.
        basic(user).findViewById(R.id.tv_btn_private_pic).performClick();
        Intent more = shadowOf(user).getNextStartedActivityForResult().intent;
        MorePhotosActivity photos = launch(MorePhotosActivity.class, more);
        // Tapping tv_explain enters edit mode, where tapping a grid item selects it instead of
        // opening it.
        click(photos, R.id.tv_explain);
        clickItem(photos.findViewById(R.id.gv_private_pic), 0);
        click(photos, R.id.tv_remove);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The ConfirmDialog puts the number of selected photos into its message; one photo is
        // selected here.
        assertEquals("确定删除这1张照片吗？", text(confirm.getWindow().getDecorView(), R.id.tv_message));
        confirm.findViewById(R.id.btn_positive).performClick();
        // Deletion goes through the server, so the grid empties only after the request ends.
        waitFor(() -> ((AbsListView) photos.findViewById(R.id.gv_private_pic)).getCount() == 0);
        click(photos, R.id.btn_back);
        // Backing out reports RESULT_OK, the signal UserActivity uses to reload its photos.
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());
        settle();
        // The two screens were launched separately, so MorePhotos' result is handed to
        // UserActivity by hand.
        shadowOf(user).receiveResult(more, Activity.RESULT_OK, null);
        View grids = basic(user);
        // Both counts read zero only after the reload triggered by the result.
        waitFor(() -> text(grids, R.id.tv_private_pic).equals("私密照片(0)"));
        assertEquals("公开照片(0)", text(grids, R.id.tv_public_pic));
    }

    /** E4: nickname, signature and love opinion through UpdateTextActivity, shown on the reloaded profile. */
    @Test
    public void editTexts() throws Exception {
        UserActivity user = openMyProfile(newUser(1));
        // Nickname uses the single-line field; signature and love opinion use the multi-line
        // et_content field of the same editor.
        editText(user, R.id.layout_nickname, R.id.et_single_line, "小明");
        editText(user, R.id.layout_signature, R.id.et_content, "周末去爬山");
        editText(user, R.id.layout_opinion_on_love, R.id.et_content, "真诚最重要");
        View info = info(user);
        // The love opinion row shows only a fixed filled marker, not the text, so the text itself
        // is checked on the server profile below.
        waitFor(() -> text(info, R.id.tv_opinion_on_love).equals("已填写"));
        assertEquals("小明", text(info, R.id.tv_nickname));
        assertEquals("周末去爬山", text(info, R.id.tv_signature));
        assertEquals("真诚最重要", myProfile().getLoveOpinion().getSummary());
    }

    /** E5: emotional state and height from the list picker, birthday and region from the wheels. */
    @Test
    public void editPickerFields() throws Exception {
        UserActivity user = openMyProfile(newUser(0));
        // This is the region a new account starts with, before the wheels change it.
        assertEquals("上海 上海", text(info(user), R.id.tv_loc));
        pickOption(user, R.id.llaout_emotional_state, 1); // 恋爱中
        pickOption(user, R.id.layout_height, 29); // 170cm
        android.app.Dialog sheet = openSheet(user, R.id.llaout_age);
        ((WheelView) sheet.findViewById(R.id.wheel_year)).setCurrentItem(10); // 40 years ago, 01-01
        // The birthday sheet is confirmed with only the year wheel moved, so the month and day
        // stay at their first items.
        sheet.findViewById(R.id.positiveButton).performClick();
        settle();
        sheet = openSheet(user, R.id.layout_loc);
        // A drag far past the wheel's length scrolls the province wheel to its end.
        drag(sheet.findViewById(R.id.wheel_province), -10000); // the last province: 新疆
        sheet.findViewById(R.id.positiveButton).performClick();
        settle();

        // A fresh screen shows the values the server stored rather than those the pickers wrote
        // into the old views.
        View info = info(reopen(user));
        assertEquals("恋爱中", text(info, R.id.tv_emotional_state));
        assertEquals("170cm", text(info, R.id.tv_height));
        assertEquals("40", text(info, R.id.tv_age));
        // Only the province wheel moved, so the city wheel falls back to the first city of the new
        // province.
        assertEquals("新疆 乌鲁木齐", text(info, R.id.tv_loc));
    }

    /** E6: occupation chosen among the tags of `position`. */
    @Test
    public void editOccupation() throws Exception {
        UserActivity user = openMyProfile(newUser(1));
        info(user).findViewById(R.id.llaout_occupation).performClick();
        Intent intent = shadowOf(user).getNextStartedActivityForResult().intent;
        OccPicker2Activity picker = launch(OccPicker2Activity.class, intent);
        ViewGroup tags = picker.findViewById(R.id.tag_occ);
        // The occupation tags come from the server, so they appear only after the picker's request
        // ends.
        waitFor(() -> tags.getChildCount() > 0);
        tags.getChildAt(1).performClick(); // 教师
        click(picker, R.id.btn_right);
        finished(picker);
        // Handing RESULT_OK back makes UserActivity reload, and the occupation row then shows the
        // chosen tag.
        shadowOf(user).receiveResult(intent, Activity.RESULT_OK, null);
        View info = info(user);
        waitFor(() -> text(info, R.id.tv_occupation).equals("教师"));
    }

    /** E7, E8: hobbies and skills chosen from the `todo` grid, skills with a text of my own. */
    @Test
    public void editHobbiesAndSkills() throws Exception {
        UserActivity user = openMyProfile(newUser(0));
        info(user).findViewById(R.id.layout_hobby).performClick();
        Intent intent = shadowOf(user).getNextStartedActivityForResult().intent;
        WantLearnActivity hobbies = launch(WantLearnActivity.class, intent);
        waitFor(() -> ((AbsListView) hobbies.findViewById(R.id.gv_todo)).getCount() > 0);
        // Positions 0 and 2 are the two hobbies asserted by name further down.
        clickItem(hobbies.findViewById(R.id.gv_todo), 0);
        clickItem(hobbies.findViewById(R.id.gv_todo), 2);
        click(hobbies, R.id.btn_right);
        finished(hobbies);
        shadowOf(user).receiveResult(intent, Activity.RESULT_OK, null);
        ViewGroup hobbyTags = info(user).findViewById(R.id.tag_hobbies);
        // The private tab draws one tag view per saved hobby, so two picks give two children.
        waitFor(() -> hobbyTags.getChildCount() == 2);

        info(user).findViewById(R.id.layout_skills).performClick();
        intent = shadowOf(user).getNextStartedActivityForResult().intent;
        PecialtyActivity skills = launch(PecialtyActivity.class, intent);
        waitFor(() -> ((AbsListView) skills.findViewById(R.id.gv_todo)).getCount() > 0);
        // The typed text counts toward the limit of three, so picks 4 and 5 plus the typed text
        // fill it and the click on 6 is refused with the toast.
        clickItem(skills.findViewById(R.id.gv_todo), 4);
        type(skills, R.id.et_content, "做饭");
        clickItem(skills.findViewById(R.id.gv_todo), 5);
        clickItem(skills.findViewById(R.id.gv_todo), 6); // two picks and the typed text make three
        assertEquals("选项和自填总共为3项", ShadowToast.getTextOfLatestToast());
        click(skills, R.id.btn_right);
        finished(skills);
        shadowOf(user).receiveResult(intent, Activity.RESULT_OK, null);
        View info = info(user);
        waitFor(() -> text(info, R.id.tv_skills).equals("已填写"));
        // The server keeps the picked skills in click order, followed by the typed text, which is
        // stored as the custom field of its own entry.
        ProfileResponse mine = myProfile();
        assertEquals("唱歌", mine.getHobbies().get(0).getName());
        assertEquals("游泳", mine.getHobbies().get(1).getName());
        assertEquals(3, mine.getSkill().getList().size());
        assertEquals("摄影", mine.getSkill().getList().get(0).getName());
        assertEquals("烹饪", mine.getSkill().getList().get(1).getName());
        assertEquals("做饭", mine.getSkill().getList().get(2).getCustom());
    }

    /** E9: a body part tag and a photo from the album. */
    @Test
    public void setBestPart() throws Exception {
        UserActivity user = openMyProfile(newUser(0));
        info(user).findViewById(R.id.layout_parts).performClick();
        Intent intent = shadowOf(user).getNextStartedActivityForResult().intent;
        SetBestPartsActivity parts = launch(SetBestPartsActivity.class, intent);
        ViewGroup tags = parts.findViewById(R.id.tag_occ);
        waitFor(() -> tags.getChildCount() > 0);
        tags.getChildAt(2).performClick(); // 锁骨
        // The photo menu's item 1 takes the album path; unlike the avatar, this pick result is
        // used directly and no crop screen follows.
        click(parts, R.id.btn_photo);
        chooseItem(1);
        Intent pick = shadowOf(parts).getNextStartedActivityForResult().intent;
        File photo = image(new File(parts.getCacheDir(), "part.png"));
        shadowOf(parts).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(parts, R.id.btn_right);
        finished(parts);
        shadowOf(user).receiveResult(intent, Activity.RESULT_OK, null);
        View partsImage = info(user).findViewById(R.id.view_parts);
        // The parts image on the private tab turns visible once the saved part and photo have been
        // reloaded.
        waitFor(() -> partsImage.getVisibility() == View.VISIBLE);
        assertEquals("锁骨", myProfile().getParts().getParts());
    }

    /** E9: the camera's photo still arrives when the screen was recreated while the camera ran. */
    @Test
    public void setBestPartWithCameraPhotoAfterTheScreenWasRecreated() throws Exception {
        UserActivity user = openMyProfile(newUser(0));
        settle(); // the home screen's first load, with the dialog it may show, ends before the photo menu opens
        info(user).findViewById(R.id.layout_parts).performClick();
        Intent intent = shadowOf(user).getNextStartedActivityForResult().intent;
        // The activity is built through a controller, so it can be recreated while the camera is
        // out.
        ActivityController<SetBestPartsActivity> screen = Robolectric.buildActivity(SetBestPartsActivity.class, intent).setup();
        click(screen.get(), R.id.btn_photo);
        // Item 0 of the photo menu starts the camera with an EXTRA_OUTPUT file URI.
        chooseItem(0);
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // A PNG is written at the camera's output path, as the camera would before returning.
        image(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Recreation destroys the screen and builds a new instance, which has to find the output
        // path again from its saved state.
        screen.recreate();
        SetBestPartsActivity parts = screen.get();
        // The result carries no data, so the photo can be reached only through the output path
        // remembered across recreation.
        shadowOf(parts).receiveResult(capture, Activity.RESULT_OK, null);
        ViewGroup tags = parts.findViewById(R.id.tag_occ);
        waitFor(() -> tags.getChildCount() > 0);
        // The part is chosen after recreation because the new instance loads its tags again.
        tags.getChildAt(2).performClick(); // 锁骨
        click(parts, R.id.btn_right);
        finished(parts);
        assertEquals("锁骨", myProfile().getParts().getParts());
    }

    /** Refusals: an empty nickname, a fourth hobby, a body part missing, or its photo. */
    @Test
    public void refusesEmptyNicknameFourthHobbyAndPartWithoutPartOrPhoto() throws Exception {
        UserActivity user = openMyProfile(newUser(1));
        info(user).findViewById(R.id.layout_nickname).performClick();
        UpdateTextActivity edit = launch(UpdateTextActivity.class, shadowOf(user).getNextStartedActivityForResult().intent);
        // An empty nickname is refused locally with a toast, and the editor stays open.
        type(edit, R.id.et_single_line, "");
        click(edit, R.id.btn_right);
        assertEquals("昵称不能为空", toast());
        assertFalse(edit.isFinishing());

        info(user).findViewById(R.id.layout_hobby).performClick();
        WantLearnActivity hobbies = launch(WantLearnActivity.class, shadowOf(user).getNextStartedActivityForResult().intent);
        waitFor(() -> ((AbsListView) hobbies.findViewById(R.id.gv_todo)).getCount() > 0);
        // The fourth click goes past the limit of three and is refused with a toast, so only the
        // first three picks stay selected.
        for (int i = 0; i < 4; i++) {
            clickItem(hobbies.findViewById(R.id.gv_todo), i);
        }
        assertEquals("最多只能选择3项", ShadowToast.getTextOfLatestToast());
        click(hobbies, R.id.btn_right);
        finished(hobbies);
        // Saving after the refused fourth pick stores exactly three hobbies.
        assertEquals(3, myProfile().getHobbies().size());

        info(user).findViewById(R.id.layout_parts).performClick();
        SetBestPartsActivity parts = launch(SetBestPartsActivity.class, shadowOf(user).getNextStartedActivityForResult().intent);
        ViewGroup tags = parts.findViewById(R.id.tag_occ);
        waitFor(() -> tags.getChildCount() > 0);
        // The checks run in order: the missing part is reported first, and the missing photo only
        // once a tag is chosen.
        click(parts, R.id.btn_right); // neither a part nor a text of my own
        assertEquals("满意部位不能为空", toast());
        tags.getChildAt(0).performClick();
        click(parts, R.id.btn_right);
        assertEquals("满意部位相片不能为空", toast());
        assertFalse(parts.isFinishing());
    }

    // ---- helpers ----

    /** FileUtil keeps its picture folder across tests; each test has its own external storage. */
    @Before
    public void forgetPictureFolder() throws Exception {
        // FileUtil caches its picture folder in a private static field, so resetting it through
        // reflection stops a path from an earlier test's storage from carrying over.
        Field folder = FileUtil.class.getDeclaredField("imageDirPath");
        folder.setAccessible(true);
        folder.set(null, "");
    }

    /** Opens my own profile as the Me tab's header does, and waits for it to load. */
    private static UserActivity openMyProfile(MainActivity main) {
        // The header is clicked only after the Me tab's page has loaded and shows a name.
        click(main, R.id.tab_me);
        waitFor(() -> text(main, R.id.tv_name).length() > 0);
        click(main, R.id.llayout_user);
        UserActivity user = launch(UserActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // The wait ends when the profile extra appears on the screen's intent, which marks its
        // load as done.
        waitFor(() -> user.getIntent().hasExtra("profile"));
        return user;
    }

    /** Opens my profile again, as a new screen. */
    private static UserActivity reopen(UserActivity old) throws Exception {
        // Pending requests end first, then the copied intent loses its profile extra so the new
        // screen loads the profile from the server again.
        settle();
        Intent intent = new Intent(old.getIntent());
        intent.removeExtra("profile");
        UserActivity user = launch(UserActivity.class, intent);
        waitFor(() -> user.getIntent().hasExtra("profile"));
        return user;
    }

    /**
     * Wrapping the checked exception in an AssertionError lets this call run inside waitFor
     * lambdas.
     */
    private static UserInfoResponse myPage() {
        try {
            return ApiService.getMyPage();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ProfileResponse myProfile() throws Exception {
        // The profile is fetched for the uid stored in preferences, which is the logged-in user.
        return ApiService.getUserProfile(PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).getString("uid"), null, null);
    }

    /**
     * The basic tab's fragment holds the avatar and the photo grids.
     */
    private static View basic(UserActivity user) {
        return fragment(user, MyProfileFragment.class).getView();
    }

    /**
     * The private tab's fragment holds the rows for texts, pickers and tags.
     */
    private static View info(UserActivity user) {
        return fragment(user, ProfilePrivateFragment.class).getView();
    }

    private static <T extends Fragment> T fragment(UserActivity user, Class<T> type) {
        // The first fragment of the requested type is returned; if there is none the test fails
        // with the type's name.
        for (Fragment f : user.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Opens a text field's editor from the private tab, types, saves, and hands the result back. */
    private static void editText(UserActivity user, int row, int input, String value) throws Exception {
        // Tapping the row starts UpdateTextActivity for result, and saving must finish it with
        // RESULT_OK before the result is handed back.
        info(user).findViewById(row).performClick();
        Intent intent = shadowOf(user).getNextStartedActivityForResult().intent;
        UpdateTextActivity edit = launch(UpdateTextActivity.class, intent);
        type(edit, input, value);
        click(edit, R.id.btn_right);
        finished(edit);
        shadowOf(user).receiveResult(intent, Activity.RESULT_OK, null);
    }

    private static android.app.Dialog openSheet(UserActivity user, int row) {
        info(user).findViewById(row).performClick();
        // The row opens its picker as a dialog, which is then the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens a list picker of the private tab, chooses the option and confirms. */
    private static void pickOption(UserActivity user, int row, int position) throws Exception {
        settle(); // the screen's own loads (the emotion options) end before the tap
        android.app.Dialog sheet = openSheet(user, row);
        AbsListView list = sheet.findViewById(R.id.lv_list);
        clickItem(list, position);
        // Confirming the sheet sends the choice to the server, and the settle after it lets that
        // request end.
        sheet.findViewById(R.id.positiveButton).performClick();
        settle();
    }

    /** Waits for an editing screen to close with RESULT_OK and its request to end. */
    private static void finished(Activity screen) throws Exception {
        // The screen finishes only after its save request succeeds, so the wait covers the request
        // before RESULT_OK is checked.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        settle();
    }

    private static void chooseItem(int which) {
        // The menus are AlertDialog item lists, so an item is clicked by its index in the latest
        // such dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static void clickItem(AbsListView list, int position) {
        // The item's view is built straight from the adapter, and the position doubles as the id,
        // so no layout pass is needed.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The pick result with a real image, then the crop result with a real image at the crop's output. */
    private static void pickAndCrop(UserActivity user) throws Exception {
        // The app first starts the picker; answering it with a file URI makes it start the crop
        // screen next.
        Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
        File source = image(new File(user.getCacheDir(), "picked.png"));
        shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real image is placed at the crop's output path before the crop result reports that
        // path back.
        image(new File(output.getPath()));
        shadowOf(user).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    private static File image(File file) throws Exception {
        // An 80 by 96 RGB image is written as a real PNG so that code decoding the file finds a
        // valid image.
        ImageIO.write(new BufferedImage(80, 96, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
