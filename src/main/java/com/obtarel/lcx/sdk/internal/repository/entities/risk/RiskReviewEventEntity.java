package com.obtarel.lcx.sdk.internal.repository.entities.risk;

/**
 * The risk event of a review: the sequence id the recheck is asked with.
 */
public class RiskReviewEventEntity {

    public Message getMessage() {
        return message;
    }

    private Message message;

    public static class Message {

        public String getSequenceId() {
            return sequenceId;
        }

        private String sequenceId;
    }
}
