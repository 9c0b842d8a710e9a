/*
 * Adapts a generic two-argument completion to a PutInGameUserInfoResultCallback. A non-null error
 * is logged through ErrorLogger and forwarded; otherwise success is logged and null is reported.
 * The result callback may be null, in which case only the logging happens.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;

public class PutInGameUserInfoCallback implements FunctionalCallback2 {

    public final LCXSDK.PutInGameUserInfoResultCallback callback;

    public PutInGameUserInfoCallback(AccountManager owner, LCXSDK.PutInGameUserInfoResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Object error, Object data) {
        // A non-null error that is not an LCXError throws ClassCastException.
        LCXError lcxError = (LCXError) error;
        String diagnostics = (String) data;
        if (lcxError != null) {
            ErrorLogger.log("Putting in-game user info failed: ", lcxError);
            if (callback != null) {
                callback.onComplete(lcxError);
            }
        } else {
            LCXLog.i("In-game user info pushed.");
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }
}
