package com.obtarel.store.common.callback;

import com.obtarel.store.common.utils.DStoreError;

/**
 * The end of a sign-in step: the login method and its credential JSON (from a login screen or a
 * login provider), or the store server's answer (from LoginRequester).
 */
public interface LoginCallBack {
    void onSuccess(String loginMethod, String result);

    void onError(DStoreError error);

    void onCancel();
}
