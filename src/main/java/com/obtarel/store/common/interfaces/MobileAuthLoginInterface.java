/*
 * The store calls it to show the one-click login page, with the row of other login methods, the
 * sign-in callback and the hooks the page reports back through, and to report a failed one-click
 * sign-in.
 */
package com.obtarel.store.common.interfaces;

import android.app.Activity;

import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.DStoreError;

/**
 * The one-click login bridge, loaded by class name.
 */
public interface MobileAuthLoginInterface {
    void onMobileAuthDialogShow(Activity activity, LoginEntryInterface loginEntry, LoginCallBack loginCallBack,
                                String name, boolean isRejectClose, MobileAuthInterface mobileAuthInterface);

    void onMobileAuthLoginFailure(DStoreError error);
}
