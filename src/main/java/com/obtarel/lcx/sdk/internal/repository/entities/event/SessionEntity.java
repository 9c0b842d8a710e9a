package com.obtarel.lcx.sdk.internal.repository.entities.event;

/**
 * The data of a session event: its state, for example "START", and its length in seconds.
 */
public class SessionEntity {

    public SessionEntity(String session, int duration) {
        this.session = session;
        this.duration = duration;
    }

    private final String session;
    private final int duration;
}
