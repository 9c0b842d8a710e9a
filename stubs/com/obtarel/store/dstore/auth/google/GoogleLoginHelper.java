// Stand-in for the store's Google sign-in helper, the wrapper of Google Sign-In (an outside
// sign-in service of Google Play services, which this project does not hold). This device has no
// Play services, so a login ends in STORE_AUTH_ERROR and a logout, with nothing to end, succeeds;
// both answer on the main thread, as the service does.
package com.obtarel.store.dstore.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.utils.DStoreError;

import java.util.Map;
import java.util.WeakHashMap;

class GoogleLoginHelper {
    private static final Map<Activity, GoogleLoginHelper> INSTANCES = new WeakHashMap<>();

    private LoginCallBack loginCallBack;
    private LogoutCallBack logoutCallBack;

    static synchronized GoogleLoginHelper getInstance(Activity activity) {
        return INSTANCES.computeIfAbsent(activity, a -> new GoogleLoginHelper());
    }

    static GoogleLoginHelper newInstance(Activity activity) {
        return new GoogleLoginHelper();
    }

    void init() {
    }

    void setLoginCallBack(LoginCallBack callBack) {
        loginCallBack = callBack;
    }

    void setLogoutCallBack(LogoutCallBack callBack) {
        logoutCallBack = callBack;
    }

    void login() {
        LoginCallBack callBack = loginCallBack;
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.onError(new DStoreError(
                    DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(),
                    "Google sign-in needs Google Play services, which this device lacks.",
                    DStoreError.DErrorType.STORE_AUTH_ERROR)));
        }
    }

    void logout() {
        LogoutCallBack callBack = logoutCallBack;
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(() -> callBack.onSuccess("google logout success"));
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
