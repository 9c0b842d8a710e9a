/*
 * App-update plug-in: update runs it and reports the user's cancel through UpdateCallback.
 */
package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

/**
 * An app-update plug-in.
 */
public interface UpdateInterface {
    void init(Activity activity);

    void update(Activity activity, UpdateCallback callback);

    interface UpdateCallback {
        void onActionCancel();
    }
}
