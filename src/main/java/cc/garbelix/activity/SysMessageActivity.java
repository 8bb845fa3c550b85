/*
 * Lists the messages of the "admin" chat conversation through SysMessageAdapter and lets the user
 * clear them after a confirmation. Paging pulls PAGE_SIZE older messages from the local chat
 * database. This happens once when the screen resumes with too few messages loaded, and again
 * whenever the list settles at its last row. While resumed, the activity listens for new and
 * offline message events and refreshes the list; onPause unregisters the listener.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.adapter.SysMessageAdapter;
import cc.garbelix.widget.ConfirmDialog;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.List;

/**
 * <p>
 * 系统消息
 */

public class SysMessageActivity extends BaseActivity implements EMEventListener {
    private TextView titleView;
    private Button backButton;
    private Button clearButton;
    private ListView messageList;
    private ConfirmDialog clearDialog;

    private SysMessageAdapter messageAdapter;

    /**
     * Number of messages fetched per database page, and also the in-memory count below which
     * onResume loads a first page.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Guards against starting a second page load while one is still in progress.
     */
    private boolean loadingMore;

    public SysMessageActivity() {
        loadingMore = false;
        clearDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_message);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.notification);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        clearButton = (Button) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);

        messageList = (ListView) findViewById(R.id.list);
        messageAdapter = new SysMessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads only when scrolling stops with the last row visible, and the page
                        // ends at the message in the adapter's last position. If a page comes back
                        // empty the flag stays set, so later scrolls to the end make no further
                        // database queries. An exception clears the flag so the next scroll
                        // retries.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
                            loadingMore = true;
                            try {
                                EMConversation conversation = messageAdapter.getConversation();
                                EMMessage earliestMessage = messageAdapter.getMessage(messageAdapter.getCount() - 1);

                                List<EMMessage> messages = conversation.loadMoreMsgFromDB(earliestMessage.getMsgId(), PAGE_SIZE);
                                if (messages.size() > 0) {
                                    refreshMessages();
                                    loadingMore = false;
                                }
                            } catch (Exception e) {
                                loadingMore = false;
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public ListView getMessageList() {
        return messageList;
    }

    /**
     * Posts to the UI thread so it can be called from chat event callbacks as well as from UI
     * code; it does nothing before the adapter exists.
     */
    private void refreshMessages() {
        if (messageAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.requestRefresh();
                }
            });
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage:
                EMMessage message = (EMMessage) event.getData();
                // Group and chat-room messages are keyed by their target and single chats by their
                // sender; only messages keyed "admin" belong to this list.
                String username = null;
                // group message
                if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                    username = message.getTo();
                } else {
                    // single chat message
                    username = message.getFrom();
                }

                // if the message is for current conversation
                if (username.equals("admin")) {
                    refreshMessages();
                }
                break;
            case EventOfflineMessage:
                // Offline messages refresh the list whatever conversation they belong to.
                refreshMessages();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMConversation conversation = messageAdapter.getConversation();
        List<EMMessage> emMessages = conversation.getAllMessages();
        int count = emMessages != null ? emMessages.size() : 0;
        // Loads one page when not everything is in memory and fewer than PAGE_SIZE messages are
        // loaded. For example, with 5 loaded of 30 stored, 5 < 30 and 5 < 20, so up to 20 more are
        // read before the message at index 0. With nothing loaded, msgId stays null.
        if (count < conversation.getAllMsgCount() && count < PAGE_SIZE) {
            String msgId = null;
            if (emMessages != null && emMessages.size() > 0) {
                msgId = emMessages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, PAGE_SIZE);
        }
        refreshMessages();
        conversation.markAllMessagesAsRead();
        // 注册新消息与离线消息的事件监听
        EMChatManager.getInstance().registerEventListener(
                this,
                new EMNotifierEvent.Event[]{
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage});

    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_clear:
                showClearDialog(getString(R.string.clear_records));
                break;
        }

    }

    private void showClearDialog(final String text) {
        // A new dialog is created on every tap of the clear button.
        clearDialog = new ConfirmDialog(this);
        WindowManager.LayoutParams lp = clearDialog.getWindow().getAttributes();
        // The dialog is 60% of the display width, for example 648 px on a 1080 px display.
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6); // 宽度
        clearDialog.getWindow().setAttributes(lp);

        clearDialog.show();
        clearDialog.setMessage(text);

        clearDialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the same "admin" conversation the list shows, then refreshes the adapter
                // directly because the click already runs on the UI thread.
                EMChatManager.getInstance().clearConversation("admin");
                messageAdapter.requestRefresh();
                clearDialog.dismiss();
            }
        });
    }
}
