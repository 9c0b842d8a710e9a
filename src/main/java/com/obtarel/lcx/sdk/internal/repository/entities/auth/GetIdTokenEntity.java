/*
 * Read-only holder of an id token from a reply; no code here sets it.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.auth;

public class GetIdTokenEntity {

    public String getLcxUserIdToken() {
        return lcxUserIdToken;
    }

    private String lcxUserIdToken;
}
