// Stand-in for the Easemob chat SDK 2.x (its server can't be had): a working chat kept in memory for the process.
// Each user's conversations live in one process-wide store keyed by user name, so a message A sends to B shows up
// in B's conversation with A once B logs in. login accepts any non-empty user name (there is no server to check
// the password). System notices come in through receiveMessage.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    /** user name ("" when nobody is logged in) → that user's conversations by the other side's name. */
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logs in on a worker thread and reports there, as the SDK does. */
    public void login(final String user, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.length() == 0) {
                    callback.onError(-1, "invalid user name");
                    return;
                }
                currentUser = user;
                callback.onSuccess();
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
    }

    public void logout(EMCallBack callback) {
        logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** Loads the logged-in user's conversations from the "database", each with its newest message in memory. */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : conversationsOf(currentUser).values()) {
            conversation.unload();
        }
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        String key = user == null ? "" : user;
        Map<String, EMConversation> map = store.get(key);
        if (map == null) {
            map = new HashMap<>();
            store.put(key, map);
        }
        return map;
    }

    private EMConversation conversation(String user, String id) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            map.put(id, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversation with that user, created empty if there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversation(currentUser, id);
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<>(conversationsOf(currentUser));
    }

    public synchronized boolean clearConversation(String id) {
        EMConversation conversation = conversationsOf(currentUser).get(id);
        if (conversation != null) {
            conversation.clear();
        }
        return true;
    }

    public synchronized boolean deleteAllConversation() {
        conversationsOf(currentUser).clear();
        return true;
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends from the logged-in user: the message goes into the sender's conversation with its receiver and an
     * unread copy into the receiver's conversation with the sender. Reports at once, on the caller's thread.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            String from = currentUser;
            if (from == null || message.getTo() == null) {
                if (callback != null) {
                    callback.onError(-1, from == null ? "not logged in" : "no receiver");
                }
                return;
            }
            message.setFrom(from);
            conversation(from, message.getTo()).addMessage(message);
            if (!message.getTo().equals(from)) {
                conversation(message.getTo(), from).addMessage(message.copyForReceiver());
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The inbound path (system notices come from "admin"): stores a received message with its receiver (getTo(),
     * or the logged-in user if it has none) in the conversation with its sender, unread. If the receiver is logged
     * in, the listeners registered for EventNewMessage get it on the main looper.
     */
    public void receiveMessage(final EMMessage message) {
        final List<EMEventListener> targets = new ArrayList<>();
        synchronized (this) {
            if (message.getTo() == null) {
                message.setReceipt(currentUser);
            }
            message.setUnread(true);
            conversation(message.getTo(), message.getFrom()).addMessage(message);
            if (message.getTo() == null ? currentUser == null : message.getTo().equals(currentUser)) {
                for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                    if (e.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
                        targets.add(e.getKey());
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : targets) {
                    listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
                }
            }
        });
    }
}
