package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of GET /identity/transfer/suggest: a free transfer id and a password for it.
 */
public class AccountTransferCredentialSuggestionEntity {

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    private String id;
    private String password;
}
