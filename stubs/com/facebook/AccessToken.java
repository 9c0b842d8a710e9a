// Stand-in for the Facebook SDK's AccessToken (the SDK is not on a Maven class path). No Facebook
// sign-in can succeed here, so the current token stays null unless code sets one.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {

    private static AccessToken current;
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = accessToken;
        }
        if (old != accessToken) {
            notifyTrackers(old, accessToken);
        }
    }

    public static boolean isCurrentAccessTokenActive() {
        AccessToken token = getCurrentAccessToken();
        return token != null && token.expires.after(new Date());
    }

    /** Data access lasts as long as the token here. */
    public static boolean isDataAccessActive() {
        return isCurrentAccessTokenActive();
    }

    /** No Facebook server answers: the token stays as it is and trackers are told so. */
    public static void refreshCurrentAccessTokenAsync() {
        AccessToken token = getCurrentAccessToken();
        notifyTrackers(token, token);
    }

    private static void notifyTrackers(AccessToken old, AccessToken now) {
        List<AccessTokenTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(old, now);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }
}
