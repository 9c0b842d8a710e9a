/*
 * Ends a logout; signOutFromStore passes its message to the SDK's listener.
 */
package com.obtarel.store.common.callback;

public interface LogoutCallBack {
    void onSuccess(String message);
}
