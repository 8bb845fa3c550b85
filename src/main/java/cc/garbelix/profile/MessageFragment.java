/*
 * Lists chat conversations and opens the matching screen for a tapped row. refresh reads every
 * conversation from the chat SDK, sorts them by the time of their last message and keeps only
 * their user names in messages. When drawing a row, ConversationAdapter looks each conversation up
 * again by that name to read its last message and unread count. The list is rebuilt on each
 * onResume and, between onResume and onPause, on each new-message event.
 */
package cc.garbelix.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.activity.SysMessageActivity;
import cc.garbelix.db.UserInfoDao;
import cc.garbelix.db.entity.UserContract;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.activity.ChatActivity;
import com.easemob.applib.utils.SmileUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 消息: the conversations, newest first; "admin" holds the system notices (SysMessageActivity),
 * any other is a chat with that user (ChatActivity).
 */
public class MessageFragment extends Fragment implements EMEventListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Holds only user names, in display order. getView fetches each conversation again by name, so
     * each name here needs a conversation with a last message at the time its row is drawn.
     */
    private List<String> messages = new ArrayList<>();
    private final BaseAdapter adapter = new ConversationAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = (ListView) view.findViewById(R.id.lv_message);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Refreshing before registering makes the rows current when listening starts, and only
        // new-message events are requested. Unregistering in onPause stops events for a hidden
        // fragment, and this refresh picks up anything that arrived in the meantime.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    public void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onPause();
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // the chat SDK calls this on its own thread; the list changes on the UI thread only
        listView.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // The SDK's values are copied into a new ArrayList before sorting, so the sort reorders
        // only that copy.
        final List<EMConversation> conversations = new ArrayList<>(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                // The arguments are swapped to sort in descending order: last messages at times
                // 200 and 100 put the 200 one first.
                return Long.compare(time(c2), time(c1));
            }
        });
        messages.clear();
        for (EMConversation conversation : conversations) {
            // A conversation with no last message is left out, because getView reads the last
            // message's body and time.
            if (conversation.getLastMessage() != null) {
                messages.add(conversation.getUserName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 for a conversation with no last message, so the comparator can handle it before it
     * is filtered out.
     */
    private static long time(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String username = messages.get(position);
        Intent intent;
        if ("admin".equals(username)) {
            intent = new Intent(getActivity(), SysMessageActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", username);
            intent.putExtra("nickname", UserInfoDao.getInstance(getActivity()).query(username).getNickname());
        }
        startActivity(intent);
    }

    private class ConversationAdapter extends BaseAdapter {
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
            // Rows are reused, and every field below is set each time, including hiding the unread
            // badge. A recycled row therefore keeps none of its previous conversation's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            }
            String username = messages.get(position);
            EMConversation conversation = EMChatManager.getInstance().getConversation(username);
            EMMessage last = conversation.getLastMessage();
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            SimpleDraweeView avatarView = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            if ("admin".equals(username)) {
                nameView.setText(R.string.notification);
                // The admin row takes its avatar from the last message's "avatar" attribute,
                // falling back to an empty URI when the attribute is missing.
                avatarView.setImageURI(Uri.parse(last.getStringAttribute("avatar", "")));
            } else {
                // 聊过的人在 saveContact 时存了昵称和头像; 没存过的只显示其 id
                UserContract contact = UserInfoDao.getInstance(parent.getContext()).query(username);
                nameView.setText(contact.getNickname() != null ? contact.getNickname() : username);
                avatarView.setImageURI(Uri.parse(contact.getAvatar() != null ? contact.getAvatar() : ""));
            }
            // only a text message has a text to show; an image, voice or location shows none
            ((TextView) convertView.findViewById(R.id.message)).setText(last.getBody() instanceof TextMessageBody
                    ? SmileUtils.getSmiledText(parent.getContext(), ((TextMessageBody) last.getBody()).getMessage())
                    : "", TextView.BufferType.SPANNABLE);
            ((TextView) convertView.findViewById(R.id.time)).setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
            // The badge shows the unread count and is hidden when the count is 0.
            int unread = conversation.getUnreadMsgCount();
            TextView unreadView = (TextView) convertView.findViewById(R.id.unread);
            unreadView.setText(String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
