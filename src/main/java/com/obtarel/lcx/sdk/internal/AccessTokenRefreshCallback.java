/*
 * Completes an access-token refresh: on success it stores the new token in the shared SessionStore
 * and passes the token string to the wrapped callback, and on failure it converts and logs the
 * error and passes it on with a null token.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;

public class AccessTokenRefreshCallback implements FunctionalCallback2 {

    public final AccountManager authClient;
    public final FunctionalCallback2 callback;

    public AccessTokenRefreshCallback(AccountManager authClient, FunctionalCallback2 callback) {
        this.authClient = authClient;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object e, Object tokenInfo) {
        LCXError error = (LCXError) e;
        AccessTokenEntity entity = (AccessTokenEntity) tokenInfo;
        if (error != null) {
            // The error is converted and logged only when a callback is set, so a failure with no
            // callback is dropped silently.
            if (callback != null) {
                error = AccountManager.convertError(authClient, error);
                ErrorLogger.logError("Fetching new access token failed: ", error);
                callback.onComplete(error, null);
            }
            return;
        }
        SessionStore.getInstance().accessToken = entity.getAccessToken();
        LCXLog.i("Access token refreshed.");
        if (callback != null) {
            callback.onComplete(null, entity.getAccessToken());
        }
    }
}
