/*
 * Exercises the Message tab and the ways into chat. receive injects incoming messages as if the
 * chat server had delivered them, and the tests then check the tab's list, the chat and notice
 * screens, and the profile's chat button against those messages. Rows are read only after frames
 * so that the list is laid out. Gestures are built from raw MotionEvents in drag, and swipeLeft
 * and scrollToEnd build on it. Accounts and VIP state are prepared on the backend with signUp,
 * logIn, ApiService and server before any screen opens.
 */
package cc.garbelix.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cc.garbelix.AppTestCase;
import cc.garbelix.MainActivity;
import cc.garbelix.R;
import cc.garbelix.activity.DeclareActivity;
import cc.garbelix.activity.SysMessageActivity;
import cc.garbelix.activity.UserVipSpecActivity;
import cc.garbelix.activity.UserActivity;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.helper.api.ApiService;
import cc.garbelix.response.User;

import com.easemob.applib.activity.ChatActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B11, B12 and the Message tab: chats and system notices. */
public class MessageTest extends AppTestCase {

    /** A message delivered by the chat server ("admin" sends the system notices). */
    private static void receive(String from, String to, String text) {
        // A receive-type text message. Its sender picks the conversation it lands in; the notices
        // are later read back with getConversation("admin").
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setReceipt(to);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().receiveMessage(message);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // frames runs first so the list has laid out its children. getChildAt counts only visible
        // rows, so the first visible position is subtracted: position 12 with first visible 10 is
        // child 2.
        frames((Activity) list.getContext());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger dragging across the list from (x0, y0) to (x1, y1). */
    private static void drag(ListView list, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 50 ms apart, each a tenth further along. For example, from x0 = 500 to x1 =
        // 100, move 5 is at x = 500 - 400 * 5 / 10 = 300.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up event comes 100 ms after the last move, at t + 600. The advance then lets any
        // animation the gesture started run before frames draws it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
        advance(300);
        frames((Activity) list.getContext());
    }

    private static void swipeLeft(ListView list, int position) {
        View row = row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        // The drag runs across the row's vertical middle, from 10 px inside the right edge to a
        // sixth of the width. At width 600 that is from 590 to 100.
        drag(list, list.getWidth() - 10, y, list.getWidth() / 6f, y);
    }

    private static void scrollToEnd(ListView list) {
        for (int k = 0; k < 4; k++) {
            // Each drag moves up across almost the whole height of the list.
            drag(list, list.getWidth() / 2f, list.getHeight() - 10, list.getWidth() / 2f, 10);
        }
    }

    /** Opens the Message tab and taps the row at that position; returns the intent it starts. */
    private static Intent openRow(MainActivity main, int position) {
        click(main, R.id.tab_message);
        ListView list = main.findViewById(R.id.lv_message);
        // The laid-out row view at that position is clicked. The started intent is returned
        // without being launched, so callers launch it themselves.
        list.performItemClick(row(list, position), position, position);
        return nextStarted(main);
    }

    /** Another user's profile, opened the way the app's lists open it. */
    private static UserActivity profile(String uid) {
        User user = new User();
        user.setUid(uid);
        // Only the uid is set on the User passed in. The wait for fl_chat to become visible holds
        // until the profile shows its chat entry.
        UserActivity profile = launch(UserActivity.class, new Intent().putExtra("user", user));
        waitFor(() -> profile.findViewById(R.id.fl_chat).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void vipChatsWithUserFromProfile() throws Exception {
        String herPhone = newPhone();
        String her = signUp(herPhone, "abc123", 0).getUid();
        String myPhone = newPhone();
        signUp(myPhone, "abc123", 1);
        logIn(myPhone, "abc123");
        // An order made through the client and marked paid on the server gives this account VIP.
        // The second logIn then reloads the account.
        ApiService.createWxOrder(11, 1, 1);
        server.markOrderPaid(server.lastOrderId());
        logIn(myPhone, "abc123");

        UserActivity profile = profile(her);
        click(profile, R.id.ll_chat);
        Intent next = nextStarted(profile);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(her, next.getStringExtra("userId"));
        // The nickname is "u" followed by the phone number from index 7 on. It is also stored in
        // UserInfoDao, keyed by her uid.
        assertEquals("u" + herPhone.substring(7), next.getStringExtra("nickname"));
        assertEquals("u" + herPhone.substring(7), UserInfoDao.getInstance(profile).query(her).getNickname());
    }

    @Test
    public void messageTabOpensChatsAndNotices() throws Exception {
        String peer = signUp(newPhone(), "abc123", 1).getUid();
        MainActivity main = newUser(0);
        // The current chat user is the id that the injected messages are addressed to.
        String me = EMChatManager.getInstance().getCurrentUser();
        receive(peer, me, "晚上好");
        receive("admin", me, "资料审核通过");
        click(main, R.id.tab_message);
        ListView list = main.findViewById(R.id.lv_message);
        assertEquals(2, list.getCount());
        View row = row(list, 0);
        // Row 0 is the notices conversation, which was received second. It shows under the notice
        // title with the notice's text and 1 unread.
        assertEquals("系统通知", text(row, R.id.name));
        assertEquals("资料审核通过", text(row, R.id.message));
        assertEquals("1", text(row, R.id.unread));
        assertEquals("晚上好", text(row(list, 1), R.id.message));

        Intent chat = openRow(main, 1);
        assertEquals(peer, chat.getStringExtra("userId"));
        // The chat row starts a chat with the peer's id, while the notices row opens
        // SysMessageActivity instead.
        assertEquals(SysMessageActivity.class.getName(), openRow(main, 0).getComponent().getClassName());
    }

    @Test
    public void withoutVipChatOffersGiftVipOrDeclare() throws Exception {
        String herPhone = newPhone();
        String her = signUp(herPhone, "abc123", 0).getUid();
        String him = signUp(newPhone(), "abc123", 1).getUid();
        // A man without VIP gets the offers dialog with the gift option visible. Choosing VIP
        // opens the VIP page and closes the dialog.
        newUser(1);
        UserActivity profile = profile(her);
        click(profile, R.id.ll_chat);
        Dialog offers = ShadowDialog.getLatestDialog();
        assertTrue(offers.isShowing());
        assertEquals(View.VISIBLE, offers.findViewById(R.id.btn_gift).getVisibility());
        offers.findViewById(R.id.btn_vip).performClick();
        assertEquals(UserVipSpecActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(!offers.isShowing());

        // Logged in as her, a woman without VIP: the offers leave out the gift, and declare opens
        // DeclareActivity.
        logIn(herPhone, "abc123");
        profile = profile(him);
        click(profile, R.id.ll_chat);
        offers = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, offers.findViewById(R.id.btn_gift).getVisibility());
        offers.findViewById(R.id.btn_declare).performClick();
        assertEquals(DeclareActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
    }

    @Test
    public void noticesArePagedInFromTheStore() throws Exception {
        String phone = newPhone();
        String uid = signUp(phone, "abc123", 0).getUid();
        // 25 notices are stored before the user logs in, so the first screen load must page them.
        for (int i = 1; i <= 25; i++) {
            receive("admin", uid, "通知" + i);
        }
        MainActivity main = logIn(phone, "abc123");
        SysMessageActivity sys = launch(SysMessageActivity.class, openRow(main, 0));
        ListView notices = sys.findViewById(R.id.list);
        frames(sys);
        // The first load shows 21 of the 25. Scrolling to the end brings in the rest, and position
        // 24 holds the oldest, 通知1.
        assertEquals(21, notices.getCount());
        scrollToEnd(notices);
        assertEquals(25, notices.getCount());
        assertEquals("通知1", text(notices.getAdapter().getView(24, null, notices), R.id.message));

        // rows scrolled into view are reused ones: the trash deletes the notice the row shows
        int last = notices.getLastVisiblePosition() - 1;
        // last is the row just above the last visible one, a row reused during the scroll. The
        // notice deleted must be the one whose text this row shows.
        String shown = text(row(notices, last), R.id.message);
        swipeLeft(notices, last);
        row(notices, last).findViewById(R.id.trash).performClick();
        frames(sys);
        assertEquals(24, notices.getCount());
        // Every stored notice is checked, which proves the delete reached the chat store and
        // removed the shown text there.
        for (EMMessage m : EMChatManager.getInstance().getConversation("admin").getAllMessages()) {
            assertTrue(!shown.equals(((TextMessageBody) m.getBody()).getMessage()));
        }
    }

    @Test
    public void noticesAreReadDeletedAndCleared() throws Exception {
        MainActivity main = newUser(1);
        String me = EMChatManager.getInstance().getCurrentUser();
        for (String text : new String[] { "一", "二", "三" }) {
            receive("admin", me, text);
        }
        SysMessageActivity sys = launch(SysMessageActivity.class, openRow(main, 0));
        ListView notices = sys.findViewById(R.id.list);
        assertEquals(3, notices.getCount());
        // The newest notice is listed first, and opening the screen marks the whole conversation
        // as read.
        assertEquals("三", text(row(notices, 0), R.id.message));
        assertEquals(0, EMChatManager.getInstance().getConversation("admin").getUnreadMsgCount());
        swipeLeft(notices, 1);
        // After the swipe the row's content is shifted left, exposing its trash button.
        assertTrue(row(notices, 1).findViewById(R.id.list_item_layout).getTranslationX() < 0);
        row(notices, 1).findViewById(R.id.trash).performClick();
        frames(sys);
        assertEquals(2, notices.getCount());
        assertEquals("三", text(row(notices, 0), R.id.message));
        // Deleting the middle row leaves the newest and the oldest in order, and the store drops
        // to two messages as well.
        assertEquals("一", text(row(notices, 1), R.id.message));
        assertEquals(2, EMChatManager.getInstance().getConversation("admin").getAllMsgCount());

        click(sys, R.id.btn_clear);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clearing asks for confirmation first, and only the positive button empties both the list
        // and the store.
        assertEquals("确定清空全部记录吗？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_positive).performClick();
        frames(sys);
        assertEquals(0, notices.getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation("admin").getAllMsgCount());
    }
}
