package com.obtarel.lcx.sdk.internal.repository.entities.event;

/**
 * One analytics event.
 */
public class UserEventEntity {

    /**
     * @param timestamp Unix time in seconds.
     * @param action    the event's data, as JSON text.
     */
    public UserEventEntity(String id, String category, String eventId, long timestamp, String action, String extra) {
        this.id = id;
        this.category = category;
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.action = action;
        this.extra = extra;
    }

    private final String id;
    private final String category;
    private final String eventId;
    private final long timestamp;
    private final String action;
    private final String extra;
}
