// Stand-in for the store's Google sign-in helper, the wrapper of Google Sign-In (an outside
// sign-in service of Google Play services, which this project does not hold). A login asks for the
// Google account in the plain dialog of the SDK's Google sign-in stand-in (see AccountSignIn) and
// answers with the credential JSON the store reads, the account as entered being the Google id
// token; Cancel answers onCancel. A logout, with nothing to end, succeeds. Both answer on the main
// thread, as the service does.
package com.obtarel.store.dstore.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.lcx.auth.google.GoogleAuthProvider;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

class GoogleLoginHelper {
    private static final Map<Activity, GoogleLoginHelper> INSTANCES = new WeakHashMap<>();

    private final Activity activity;
    private LoginCallBack loginCallBack;
    private LogoutCallBack logoutCallBack;

    private GoogleLoginHelper(Activity activity) {
        this.activity = activity;
    }

    static synchronized GoogleLoginHelper getInstance(Activity activity) {
        return INSTANCES.computeIfAbsent(activity, GoogleLoginHelper::new);
    }

    static GoogleLoginHelper newInstance(Activity activity) {
        return new GoogleLoginHelper(activity);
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
        new GoogleAuthProvider().signIn(activity, (account, error) -> {
            if (error != null) {
                callBack.onCancel();
            } else {
                callBack.onSuccess("google", new JSONObject(Map.of("loginMethod", "google",
                        "credential", Map.of("google_idToken", account))).toString());
            }
        });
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
