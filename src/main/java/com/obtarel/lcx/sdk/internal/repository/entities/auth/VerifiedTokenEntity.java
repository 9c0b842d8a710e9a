/*
 * Carries the reply of a sign-in: the session id and token, the access token, and the user, nested
 * as UserEntity. No constructor or setter writes these fields, so they hold only what parsing the
 * reply put there.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of a sign-in (POST /identity/sign-in): the user and the new session.
 */
public class VerifiedTokenEntity {

    public String getAccessToken() {
        return accessToken;
    }

    public String getSignInSessionId() {
        return signInSessionId;
    }

    public String getSignInSessionToken() {
        return signInSessionToken;
    }

    public UserEntity getUser() {
        return user;
    }

    private UserEntity user;
    private String signInSessionId;
    private String signInSessionToken;
    private String accessToken;

    public static class UserEntity {

        public String getId() {
            return id;
        }

        public long getRegisteredAt() {
            return registeredAt;
        }

        /**
         * @return Whether this sign-in registered the user.
         */
        public boolean isUserRegister() {
            return userRegister;
        }

        /**
         * A field the reply leaves out keeps its Java default: null for id, 0 for registeredAt and
         * false for userRegister.
         */
        private String id;
        private long registeredAt;
        private boolean userRegister;
    }
}
