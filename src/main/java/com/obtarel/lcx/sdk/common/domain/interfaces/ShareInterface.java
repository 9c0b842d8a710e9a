package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;

/**
 * A share plug-in.
 */
public interface ShareInterface extends LifecycleInterface {
    void init(Activity activity);

    boolean isAvailable(Context context);

    /**
     * Completes with an error, or with null and the activity type the content went to.
     */
    void share(Activity activity, ShareObject shareObject, FunctionalCallback2<LCXCommonError, String> callback);
}
