/*
 * Answers LoginProvider.doExtras with the provider name, request tag and bundle.
 */
package com.obtarel.store.common.callback;

import android.os.Bundle;

public interface OnExtrasCallBack {
    void onCallBack(String provider, String tag, Bundle data);
}
