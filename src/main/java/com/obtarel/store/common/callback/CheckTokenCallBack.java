/*
 * Answer of LoginProvider.checkToken: true when the checked token is valid.
 */
package com.obtarel.store.common.callback;

public interface CheckTokenCallBack {
    void onChecked(boolean valid);
}
