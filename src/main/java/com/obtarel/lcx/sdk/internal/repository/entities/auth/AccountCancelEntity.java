package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Account cancellation state: when the user applied for it, 0 when not applied.
 */
public class AccountCancelEntity {

    public long getApplyTime() {
        return applyTime;
    }

    private long applyTime;
}
