/*
 * Wraps a batch of UserEventEntity items as the body's single events field, and keeps the list as
 * given.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.event;

import java.util.List;

/**
 * Body of POST /analytics/event.
 */
public class SendUserEventsRequestEntity {

    public SendUserEventsRequestEntity(List<UserEventEntity> events) {
        this.events = events;
    }

    private final List<UserEventEntity> events;
}
