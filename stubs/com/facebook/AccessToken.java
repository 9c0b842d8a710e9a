// Stand-in for the Facebook SDK's AccessToken (the SDK is not on a Maven class path). Each token
// made here makes its user one of the users the Graph stand-in (GraphRequest) knows.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;
    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();
    /** The ids of the users that tokens were made for in this process, in order. */
    static final Set<String> USERS = new LinkedHashSet<>();

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
        synchronized (USERS) {
            USERS.add(userId);
        }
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
