package com.obtarel.store.common.callback;

import com.obtarel.store.common.utils.DStoreError;

import java.util.Map;

/**
 * The credential of an outside account to bind to the store account; a cancelled bind arrives as
 * an error of type STORE_AUTH_CANCEL.
 */
public interface BindCallBack {
    void onSuccess(String authType, Map<String, Object> credential, String extra);

    void onError(DStoreError error);
}
