package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;

/**
 * A sign-in plug-in (Google, Apple, ...).
 */
public interface AuthInterface extends LifecycleInterface {
    /**
     * Completes with the store id token, or with an error.
     */
    void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback);

    boolean isStoreIdTokenEqual(String idToken, String storeIdToken);

    void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback);
}
