// Stand-in for the Easemob chat SDK 2.x (its server can't be had): a chat message kept in memory by EMChatManager.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type {
        TXT
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private static long lastTime;

    private final Type type;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = nextTime();
    private String from;
    private String to;
    private MessageBody body;
    private boolean unread;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(Type type, boolean unread) {
        this.type = type;
        this.unread = unread;
    }

    /** Times grow strictly, so that messages sorted by time keep the order they were made in. */
    private static synchronized long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** A message to send: set its receiver with setReceipt, then pass it to EMChatManager.sendMessage. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, false);
    }

    /** A message arriving from elsewhere (setFrom, setReceipt): pass it to EMChatManager.receiveMessage. */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, true);
    }

    /** The receiver's copy: same id, time, body and attributes, unread. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(type, true);
        copy.msgId = msgId;
        copy.msgTime = msgTime;
        copy.from = from;
        copy.to = to;
        copy.body = body;
        copy.attributes.putAll(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    /** Always a one-to-one chat: the app has no groups. */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
