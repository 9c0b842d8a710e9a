/*
 * Adapts the internal share result to the public LCXSDK.ShareResultCallback, converting errors to
 * LCXError and logging both outcomes.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;

public class ShareResultCallbackAdapter implements FunctionalCallback2<LCXCommonError, String> {

    public final LCXSDK.ShareResultCallback callback;

    public ShareResultCallbackAdapter(ShareFlow flow, LCXSDK.ShareResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(LCXCommonError error, String value) {
        // On failure the converted error is passed with a null value; on success the error is null
        // and the value is passed unchanged.
        if (error != null) {
            LCXError sdkError = ErrorConverter.toLcxError(error);
            ErrorLogger.log("Share failed: ", sdkError);
            callback.onComplete(sdkError, null);
        } else {
            WebLogger.log("Share success: ", value);
            callback.onComplete(null, value);
        }
    }
}
