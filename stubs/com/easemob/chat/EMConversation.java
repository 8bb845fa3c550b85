// Stand-in for the Easemob chat SDK 2.x (its server can't be had): one conversation's messages, oldest first, kept
// in memory by EMChatManager (so the "database" the SDK reads pages from is that same list).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The other user's name. */
    public String getUserName() {
        return userName;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
    }

    synchronized void clear() {
        messages.clear();
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /**
     * Up to pageSize messages older than the one with startMsgId (the newest page if it is null), oldest first;
     * empty if the id is unknown.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            end = indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    /** The message at that index (oldest first), which is then marked read. */
    public synchronized EMMessage getMessage(int position) {
        EMMessage message = messages.get(position);
        message.setUnread(false);
        return message;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            messages.remove(i);
        }
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
