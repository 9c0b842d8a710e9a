package com.obtarel.store.common.callback;

import com.obtarel.lcx.sdk.common.LCXCommonError;

import org.json.JSONObject;

/**
 * Friends of the outside account: {"user": {id, name}, "friends": [{id, name}, ...]}, or an error.
 */
public interface OnGetFriends {
    void onGetFriends(LCXCommonError error, JSONObject friends);
}
