// Stand-in for the Easemob chat SDK 2.x (its server can't be had): one conversation's messages, oldest first, kept
// by EMChatManager. The whole list plays the SDK's database; its newest `loaded` messages are the ones in memory,
// which getAllMessages returns: after a login only the newest is, and loadMoreMsgFromDB pages older ones in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();
    private int loaded;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The other user's name. */
    public String getUserName() {
        return userName;
    }

    synchronized void addMessage(EMMessage message) {
        messages.add(message);
        loaded++;
    }

    /** Keeps only the newest message in memory, as after a login. */
    synchronized void unload() {
        loaded = Math.min(1, messages.size());
    }

    private List<EMMessage> inMemory() {
        return messages.subList(messages.size() - loaded, messages.size());
    }

    synchronized void clear() {
        messages.clear();
        loaded = 0;
    }

    /** A copy of the messages in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(inMemory());
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /**
     * Up to pageSize messages older than the one with startMsgId (the newest page if it is null), oldest first;
     * empty if the id is unknown. They stay in memory from then on.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            end = indexOf(startMsgId);
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        int start = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, messages.size() - start);
        return new ArrayList<>(messages.subList(start, end));
    }

    /** The message at that index of those in memory (oldest first), which is then marked read. */
    public synchronized EMMessage getMessage(int position) {
        EMMessage message = inMemory().get(position);
        message.setUnread(false);
        return message;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            if (i >= messages.size() - loaded) {
                loaded--;
            }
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
