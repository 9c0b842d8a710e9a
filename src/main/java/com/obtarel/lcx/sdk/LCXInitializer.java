package com.obtarel.lcx.sdk;

/**
 * Handed to the game when init completes. The game calls proceed once it is ready (for example
 * after its own agreement dialog).
 */
public class LCXInitializer {
    private final boolean isOnlyInitialize;

    /**
     * @param isOnlyInitialize true for init alone, false for init and sign-in.
     */
    public LCXInitializer(boolean isOnlyInitialize) {
        this.isOnlyInitialize = isOnlyInitialize;
    }

    /**
     * 通知SDK继续: after init and sign-in, shows the pre sign-in announcement or the update if
     * there is one (they go on from their own proceed), else signs in. After init alone it does
     * nothing.
     */
    public void proceed() {
        if (isOnlyInitialize) {
            return;
        }
        if (LCXSDK.checkPreSignInAnnouncement()) {
            return;
        }
        if (LCXSDK.checkUpdate()) {
            return;
        }
        LCXSDK.lifecycleSignIn();
    }
}
