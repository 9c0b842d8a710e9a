/*
 * Logs the server's sign-out result: on failure the LCXError goes to ErrorLogger, on success an
 * info line is written; the result is not passed anywhere else.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;

public class SignOutCallback implements FunctionalCallback2 {

    public SignOutCallback(AccountManager accountManager) {
    }

    @Override
    public void onComplete(Object err, Object data) {
        LCXError error = (LCXError) err;
        String result = (String) data;
        if (null != error) {
            ErrorLogger.logError("Sign out from server failed: ", error);
        } else {
            LCXLog.i("Sign out from server succeeded.");
        }
    }
}
