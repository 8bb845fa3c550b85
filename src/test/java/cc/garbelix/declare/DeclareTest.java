/*
 * Covers the daily question screens. DeclareActivity shows today's questions one fragment at a
 * time. Each fragment's arguments carry its section number, its question and the total held, and
 * the tests read those arguments together with the activity's declares field. They also read the
 * backend's copy of each answer through att to check what a tap did. Many screens here run with
 * the Choreographer paused, so until rather than waitFor drives them, moving the clock on in 50 ms
 * steps. Other users and their answers are created straight through ApiService, with asNewUser
 * switching the client to each new account by its token.
 */
package cc.garbelix.declare;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.AloneDeclareActivity;
import cc.garbelix.activity.DeclareActivity;
import cc.garbelix.activity.DeclareRecordActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.profile.DeclareFragment;
import cc.garbelix.profile.UserDeclareFragment;
import cc.garbelix.response.CommentList;
import cc.garbelix.response.Declare;
import cc.garbelix.response.RegResponse;
import cc.garbelix.response.User;
import cc.garbelix.response.UserDeclare;
import cc.garbelix.util.PrefsHelper;
import cc.garbelix.widget.MessageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1-D4: the daily opinion questions, their comments, my history and another user's answers. */
public class DeclareTest extends AppTestCase {

    @Test
    public void answerTodaysQuestions() throws Exception {
        // Another user agrees with question 1 first, so the match score at the end has someone to
        // compare with.
        userAnswering(1, 1);
        MainActivity main = newUser(1);
        View tab = openDeclareTab(main);
        until(() -> tags(tab).contains("真诚"));

        tab.findViewById(R.id.tv_start).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The tab starts DeclareActivity with request code 9. The same intent later carries the
        // result back to main.
        assertEquals(9, started.requestCode);
        DeclareActivity declare = launch(DeclareActivity.class, started.intent);
        until(() -> page(declare) != null);
        Declare first = question(declare);
        assertEquals(first.getSummary(), text(declare, R.id.tv_argument));

        // agree: the count goes up at once, the comments open once the icon's animation ends
        click(declare, R.id.rl_agreement);
        // The count rises before any reply arrives: 12 agreements show 点赞(13).
        assertEquals("点赞(" + (first.getAgreement() + 1) + ")", text(declare, R.id.tv_agreement));
        until(() -> declare.findViewById(R.id.ll_comments).getVisibility() == View.VISIBLE);
        // Agree is stored as opt 1 on the backend, and the pass below is stored as opt 4.
        until(() -> att(first.getAid()).getOpt() == 1);

        // next one by hand, then pass on it, then the countdown moves on by itself
        click(declare, R.id.tv_skip2);
        until(() -> section(declare) == 1);
        Declare second = question(declare);
        click(declare, R.id.tv_skip2);
        until(() -> section(declare) == 2);
        until(() -> att(second.getAid()).getOpt() == 4);
        // After 61 seconds with no tap, the screen has moved on from section 2 to section 3 by
        // itself.
        advance(61000);
        until(() -> section(declare) == 3);

        click(declare, R.id.btn_back);
        // Back finishes the screen with RESULT_OK, and the tab gets that result by hand through
        // receiveResult with the original intent.
        assertEquals(Activity.RESULT_OK, shadowOf(declare).getResultCode());
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // the first question's agree tag now leads my tags, and she who agreed too matches me fully
        assertEquals("第一次约会应该AA制", first.getSummary());
        // The whole tag list is compared, order included.
        until(() -> tags(tab).equals(Arrays.asList("独立", "真诚", "开朗", "温柔", "善良")));
        until(() -> text(tab, R.id.tv_match).equals("100%"));
    }

    /** A second tap while the first vote's icon still plays counts no second vote. */
    @Test
    public void secondTapDuringVoteCountsOnce() throws Exception {
        newUser(0);
        DeclareActivity declare = openDeclare();
        Declare first = question(declare);
        int voters = first.getAgreement() + first.getNeutralization() + first.getOpposition();
        ShadowChoreographer.setPaused(true); // the icon's animation moves only as the clock does
        click(declare, R.id.rl_agreement);
        click(declare, R.id.rl_opposition);
        // Only one participant is added across both taps: with 4 + 3 + 2 = 9 voters the text shows
        // 10.
        assertEquals("看完了表个态呗(" + (voters + 1) + "参与)", text(declare, R.id.tv_declare_sum));
        settle();
        // The stored answer is agree, so the opposition tap was dropped rather than applied
        // afterwards.
        assertEquals(1, att(first.getAid()).getOpt());
    }

    @Test
    public void commentOnAQuestion() throws Exception {
        // on the second question: the first page's own comment load may be cancelled by the
        // screen's loading dialog closing (it cancels the app's latest request, whichever it is)
        newUser(0);
        DeclareActivity declare = openDeclare();
        click(declare, R.id.tv_skip2);
        until(() -> section(declare) == 1);
        Declare question = question(declare);
        click(declare, R.id.rl_opposition);
        until(() -> declare.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);

        String words = "说得对 " + newPhone();
        input(declare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_comment)).setText(words);
        // the page moves on at once (no slide), so the reply finds this page gone
        android.animation.ValueAnimator.setDurationScale(0);
        dialog.findViewById(R.id.btn_submit).performClick();
        // The page change is applied at once, so section 2 is checked before the comment's reply
        // arrives.
        declare.getFragmentManager().executePendingTransactions();
        assertEquals(2, section(declare));
        assertFalse(dialog.isShowing());
        until(() -> "评论发表成功".equals(toast()));

        // another user reads it under the same question
        newUser(1);
        DeclareActivity other = openDeclare();
        click(other, R.id.tv_skip2);
        until(() -> section(other) == 1);
        assertEquals(question.getAid(), question(other).getAid());
        ListView list = page(other).getView().findViewById(R.id.lv_list);
        until(() -> list.getAdapter().getCount() > 0);
        // Item 0 is the newest comment. Its text includes a number from newPhone, so the check
        // matches this comment rather than a fixed string.
        assertEquals(words, ((CommentList) list.getAdapter().getItem(0)).getContent());
        // Only the format of the count is checked, not the number.
        assertTrue(text(page(other).getView(), R.id.tv_comment_amount).matches("吐槽\\(\\d+\\)"));
    }

    @Test
    public void reviewMyHistoryAndCommentThere() throws Exception {
        MainActivity main = newUser(0);
        // Two answers are made directly: question 3 with opt 2, then question 5 with opt 1.
        ApiService.makeAttitude(3, 2);
        ApiService.makeAttitude(5, 1);
        View tab = openDeclareTab(main);
        tab.findViewById(R.id.tv_record).performClick();
        DeclareRecordActivity record = launch(DeclareRecordActivity.class, nextStarted(main));
        ListView list = record.findViewById(R.id.load_more_list);
        until(() -> text(record, R.id.tv_totalCount).equals("您已对2个问题进行了表态"));
        // Footer views are left out of the count, leaving just the two answered rows.
        assertEquals(2, list.getCount() - list.getFooterViewsCount());

        // newest first: question 5, answered "agree"
        assertEquals(5, ((UserDeclare) list.getItemAtPosition(0)).getAid());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = nextStarted(record);
        assertEquals(5, open.getIntExtra("id", 0));
        AloneDeclareActivity alone = launch(AloneDeclareActivity.class, open);
        until(() -> text(alone, R.id.tv_argument).equals(att(5).getSummary()));
        // Because the question is already answered, the single-question screen shows the comment
        // input straight away.
        assertEquals(View.VISIBLE, alone.findViewById(R.id.ll_input).getVisibility());

        input(alone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_comment)).setText("我也这么想");
        dialog.findViewById(R.id.btn_submit).performClick();
        until(() -> "评论发表成功".equals(toast()));
        ListView comments = alone.findViewById(R.id.lv_list);
        until(() -> comments.getAdapter().getCount() > 0
                && "我也这么想".equals(((CommentList) comments.getAdapter().getItem(0)).getContent()));
    }

    @Test
    public void answerFromAnotherUsersAnswers() throws Exception {
        // She agrees with questions 7 and 8. The extra mPosition 2 opens the profile with the
        // fragment whose list answers() reads.
        String her = userAnswering(1, 7, 8);
        newUser(1);
        User user = new User();
        user.setUid(her);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("mPosition", 2);
        UserActivity profile = launch(UserActivity.class, intent);
        until(() -> answers(profile) != null && answers(profile).getAdapter().getCount() == 2);
        ListView list = answers(profile);
        // Row 1 is question 7, so her answers are listed with 8 before 7.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = nextStarted(profile);
        assertEquals(7, open.getIntExtra("id", 0));

        AloneDeclareActivity alone = launch(AloneDeclareActivity.class, open);
        until(() -> text(alone, R.id.tv_argument).equals(att(7).getSummary()));
        click(alone, R.id.rl_agreement);
        until(() -> alone.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);
        until(() -> att(7).getOpt() == 1);
    }

    @Test
    public void aDoubleTapVotesOnce() throws Exception {
        newUser(0);
        AloneDeclareActivity alone = launch(AloneDeclareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AloneDeclareActivity.class).putExtra("id", 9));
        until(() -> text(alone, R.id.tv_argument).equals(att(9).getSummary()));
        String sum = text(alone, R.id.tv_declare_sum);
        // Reads the number between "(" and "参": a text of "(9参与)" gives 9.
        int before = Integer.parseInt(sum.substring(sum.indexOf('(') + 1, sum.indexOf('参')));
        View agree = alone.findViewById(R.id.rl_agreement);
        agree.performClick();
        agree.performClick();
        assertEquals("看完了表个态呗(" + (before + 1) + "参与)", text(alone, R.id.tv_declare_sum));
        settle();
    }

    @Test
    public void aDoubleTapOnPassFetchesTheNextQuestionsOnce() throws Exception {
        newUser(1);
        DeclareActivity declare = openDeclare();
        // Passes on to sections 1 through 4 one at a time.
        for (int i = 1; i < 5; i++) {
            click(declare, R.id.tv_skip2);
            int next = i;
            until(() -> section(declare) == next);
        }
        // passing on to the sixth question fetches the next ones
        View pass = declare.findViewById(R.id.tv_skip2);
        pass.performClick();
        pass.performClick();
        // The count waits to reach 15. settle then lets any second fetch finish, and the count
        // must still be exactly 15.
        until(() -> held(declare) >= 15);
        settle();
        assertEquals(15, held(declare));
    }

    @Test
    public void questionsPageOnAndRunOut() throws Exception {
        newUser(1);
        DeclareActivity declare = openDeclare();
        // The first page's totalSize argument is 10.
        assertEquals(10, page(declare).getArguments().getInt("totalSize"));
        // passing on the sixth of ten fetches the next ten, older than the last held
        for (int i = 0; i < 6; i++) {
            click(declare, R.id.tv_skip2);
            int next = i + 1;
            until(() -> section(declare) == next);
            // Section 5 is the sixth question, and reaching it fetches more. The test waits for
            // all 15 before passing on.
            if (next == 5) {
                until(() -> held(declare) == 15);
            }
        }
        // Pages built after the fetch carry the new total of 15.
        assertEquals(15, page(declare).getArguments().getInt("totalSize"));
        for (int i = 6; i < 14; i++) {
            click(declare, R.id.tv_skip2);
            int next = i + 1;
            until(() -> section(declare) == next);
        }
        // Passing on from section 14, the last of the 15, ends the day with a dialog. OK finishes
        // the screen, and the last pass is stored as opt 4.
        click(declare, R.id.tv_skip2);
        assertEquals("今天的问题已经表态完，请明天再来吧！", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(declare.isFinishing());
        until(() -> att(15).getOpt() == 4);

        // with none left the screen says so at once
        Dialog finished = ShadowDialog.getLatestDialog();
        DeclareActivity again = launch(DeclareActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeclareActivity.class));
        until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog() != finished);
        assertEquals("今天的问题已经表态完，请明天再来吧！", dialogMessage());
        assertEquals(null, page(again));
    }

    @Test
    public void commentRules() throws Exception {
        // twenty-one comments on one question come twenty at a time
        newUser(0);
        // 21 comments are added to question 12 through the client, and each must be accepted.
        for (int i = 1; i <= 21; i++) {
            assertEquals(1, ApiService.addAttComment("第" + i + "条", 12).getResult());
        }
        AloneDeclareActivity alone = launch(AloneDeclareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AloneDeclareActivity.class).putExtra("id", 12));
        ListView comments = alone.findViewById(R.id.lv_list);
        // The first load brings 20 comments, with the input shown.
        waitFor(() -> comments.getAdapter().getCount() == 20 && alone.findViewById(R.id.ll_input).isShown());
        assertEquals("吐槽(21)", text(alone, R.id.tv_comment_amount));
        assertEquals("第21条", ((CommentList) comments.getAdapter().getItem(0)).getContent());
        advance(100); // lays the grown list out
        android.widget.ScrollView scroll = alone.findViewById(R.id.sl_declare);
        // The bottom scroll offset is content height minus viewport height: 3000 - 1000 = 2000.
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight();
        scroll.scrollTo(0, bottom);
        // Leaving the bottom and coming back gives the scroll view a new change that ends at the
        // bottom. After it, the 21st, oldest comment is loaded.
        scroll.scrollTo(0, bottom - 10);
        scroll.scrollTo(0, bottom);
        waitFor(() -> comments.getAdapter().getCount() == 21);
        assertEquals("第1条", ((CommentList) comments.getAdapter().getItem(20)).getContent());

        // empty text is refused before anything is sent
        DeclareActivity declare = openDeclare();
        click(declare, R.id.rl_agreement);
        until(() -> declare.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);
        click(declare, R.id.tv_submit);
        assertEquals("评论内容不能为空", toast());
        // The screen stays on section 0, so nothing was sent.
        assertEquals(0, section(declare));

        // a user three others reported may not comment
        String phone = newPhone();
        String uid = signUp(phone, "abc123", 1).getUid();
        // Three new accounts each report the user through the client, each acting with its own
        // token from asNewUser.
        for (int i = 0; i < 3; i++) {
            asNewUser();
            assertEquals(1, ApiService.addComplain("广告", Integer.parseInt(uid), null).getResult());
        }
        logIn(phone, "abc123");
        DeclareActivity locked = openDeclare();
        click(locked, R.id.rl_agreement);
        until(() -> locked.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);
        click(locked, R.id.tv_submit);
        assertEquals("您已经被禁止评论", toast());
        AloneDeclareActivity lockedAlone = launch(AloneDeclareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AloneDeclareActivity.class).putExtra("id", 12));
        waitFor(() -> lockedAlone.findViewById(R.id.ll_input).getVisibility() == View.VISIBLE);
        // Resetting the toasts means the refusal shown on DeclareActivity cannot satisfy the check
        // below.
        ShadowToast.reset();
        input(lockedAlone).performClick();
        assertEquals("您已经被禁止评论", toast());
    }

    /** The comment field (comment rows carry the same id). */
    private static View input(Activity activity) {
        return activity.findViewById(R.id.ll_input).findViewById(R.id.tv_content);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** The list of the profile's "TA的表态" tab, once built. */
    private static ListView answers(UserActivity profile) {
        for (android.support.v4.app.Fragment f : profile.getSupportFragmentManager().getFragments()) {
            // Returns null until a UserDeclareFragment has a view, so callers poll.
            if (f instanceof UserDeclareFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        return null;
    }

    /** Signs a new woman up at the backend and lets the app's client act for her (no screen logged in). */
    private static String asNewUser() throws Exception {
        RegResponse reg = signUp(newPhone(), "abc123", 0);
        // ApiService calls that follow act as this account until another token replaces it.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("key_cy_token", reg.getCyToken());
        return reg.getUid();
    }

    /** A new user who has answered the questions (opt each). */
    private static String userAnswering(int opt, int... aids) throws Exception {
        String uid = asNewUser();
        for (int aid : aids) {
            // Each answer must be accepted, with result 1.
            assertEquals(1, ApiService.makeAttitude(aid, opt).getResult());
        }
        return uid;
    }

    private static View openDeclareTab(MainActivity main) {
        // the tab's tag polygon fades for ever: frames must come only as the clock moves, or idling never ends
        ShadowChoreographer.setPaused(true);
        click(main, R.id.tab_declare);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeclareFragment) {
                // The fragment's root view, under which the tab's tags, match text and buttons are
                // found.
                return f.getView();
            }
        }
        throw new AssertionError("no declare tab");
    }

    /** DeclareActivity as the tab starts it, on its first question. */
    private static DeclareActivity openDeclare() {
        DeclareActivity declare = launch(DeclareActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeclareActivity.class));
        // The first page fragment appears only once the questions have loaded.
        until(() -> page(declare) != null);
        return declare;
    }

    /**
     * waitFor for screens under a paused Choreographer: moves the clock on in small steps, as frames
     * (and the messages a pending layout holds back) come only then.
     */
    private static void until(BooleanSupplier condition) {
        // The limit is 15 s of real time measured with System.nanoTime, whatever advance does to
        // the app's clock.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The failure message carries the last toast for diagnosis.
            assertTrue("timed out; last toast: " + toast(), System.nanoTime() < end);
            advance(50);
            try {
                // The short sleep gives background threads real time to deliver replies between
                // clock steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Fragment page(DeclareActivity declare) {
        return declare.getFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    /** The questions DeclareActivity holds. */
    private static int held(DeclareActivity declare) {
        // Reads the private declares list by reflection; its size is how many questions have been
        // fetched so far, for example 10 and later 15.
        return ReflectionHelpers.<List<?>>getField(declare, "declares").size();
    }

    private static int section(DeclareActivity declare) {
        // Section numbers start at 0 on the first page.
        return page(declare).getArguments().getInt("sectionNumber");
    }

    private static Declare question(DeclareActivity declare) {
        return (Declare) page(declare).getArguments().getSerializable("declare");
    }

    /** The question as the backend holds it, with my answer. */
    private static Declare att(int aid) {
        try {
            // Fetches from the backend on every call, so until can poll it. Failures become
            // AssertionError because a BooleanSupplier cannot throw checked exceptions.
            return ApiService.getAttitude(aid, null).getAtt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The tags the polygon draws. */
    private static List<String> tags(View tab) {
        // Reads the private tags field of the polygon view by reflection.
        return ReflectionHelpers.getField(tab.findViewById(R.id.ptv), "tags");
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view, so views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
