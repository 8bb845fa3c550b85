// Stand-in for the Easemob demo's applib chat screen (not published as a library): a one-to-one text chat over the
// in-memory EMChatManager, built in code. Extras: "userId" (the other user) and "nickname" (shown as the title).
package com.easemob.applib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-screen text chat with the user named by the userId extra, built in code over
 * EMChatManager. Send ignores text that is empty after trimming, otherwise adds a TXT message with
 * nickname and avatar attributes, and on success clears the input and runs refresh. refresh asks
 * the conversation to load more, passing the first message's id and PAGE_SIZE, when fewer than
 * that are in memory and more exist; it then copies the messages into the adapter's list, marks
 * them read and scrolls to the last. The screen listens only between onResume and onPause,
 * refreshing when a new message comes from that user. Rows right-align the logged-in user's own
 * messages.
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
    private static final int PAGE_SIZE = 20;
    private String userId;
    private ListView listView;
    private EditText editText;
    private final List<EMMessage> messages = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(ChatActivity.this);
            EMMessage message = messages.get(position);
            view.setPadding(24, 12, 24, 12);
            view.setTextColor(Color.BLACK);
            boolean mine = message.getFrom() != null && message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
            view.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            view.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()),
                    TextView.BufferType.SPANNABLE);
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object id = getIntent().getExtras() != null ? getIntent().getExtras().get("userId") : null;
        userId = id == null ? "" : String.valueOf(id);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("nickname"));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, 24, 0, 24);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        editText = new EditText(this);
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(editText.getText().toString().trim());
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
    }

    public ListView getListView() {
        return listView;
    }

    private void send(String text) {
        if (text.length() == 0) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(userId);
        // The sender's own name is all there is to show; no avatar is known here.
        String me = EMChatManager.getInstance().getCurrentUser();
        message.setAttribute("nickname", me == null ? "" : me);
        message.setAttribute("avatar", "");
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setText("");
                        refresh();
                    }
                });
            }

            @Override
            public void onError(final int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Reloads the conversation (paging in a screenful if fewer are in memory), marks it read and scrolls down. */
    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
        List<EMMessage> loaded = conversation.getAllMessages();
        if (loaded.size() < conversation.getAllMsgCount() && loaded.size() < PAGE_SIZE) {
            conversation.loadMoreMsgFromDB(loaded.isEmpty() ? null : loaded.get(0).getMsgId(), PAGE_SIZE);
        }
        messages.clear();
        messages.addAll(conversation.getAllMessages());
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        EMMessage message = (EMMessage) event.getData();
        if (userId.equals(message.getFrom())) {
            refresh();
        }
    }
}
