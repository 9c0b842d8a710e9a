/*
 * Read-only holder of the reply's access token, user id and sign-in session id; no code here sets
 * the fields, so they stay null until filled from the reply.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of POST /auth/user-access-token.
 */
public class AccessTokenEntity {

    public String getAccessToken() {
        return accessToken;
    }

    public String getSignInSessionId() {
        return signInSessionId;
    }

    public String getUserId() {
        return userId;
    }

    private String accessToken;
    private String userId;
    private String signInSessionId;
}
