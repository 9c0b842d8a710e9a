package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of POST /identity/transfer: the registered transfer id and when it expires.
 */
public class AccountTransferRegisterResponseEntity {

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getId() {
        return id;
    }

    private String id;
    private long expiresAt;
}
