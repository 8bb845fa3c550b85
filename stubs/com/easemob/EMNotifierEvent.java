// Stand-in for the Easemob chat SDK 2.x (its server can't be had): an event handed to EMEventListeners.
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    /** The message for EventNewMessage. */
    public Object getData() {
        return data;
    }
}
