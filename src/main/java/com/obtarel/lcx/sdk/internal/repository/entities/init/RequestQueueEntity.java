package com.obtarel.lcx.sdk.internal.repository.entities.init;

/**
 * The request queue's threshold (0 to 100): a roll above it lets the user in.
 */
public class RequestQueueEntity {

    public int getThreshold() {
        return threshold;
    }

    private int threshold;
}
