// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until
// stopTracking, and hears every change of AccessToken's current token.
package com.facebook;

public abstract class AccessTokenTracker {

    public AccessTokenTracker() {
        synchronized (AccessToken.TRACKERS) {
            AccessToken.TRACKERS.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (AccessToken.TRACKERS) {
            AccessToken.TRACKERS.remove(this);
        }
    }
}
