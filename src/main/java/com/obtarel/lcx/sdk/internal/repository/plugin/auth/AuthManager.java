/*
 * Creates sign-in providers by reflection from AuthType names and caches one instance per type,
 * then routes sign-in, sign-out and token comparison to the provider named in each call. Every
 * public operation resolves its provider through getProvider, so a provider not created by init is
 * loaded on first use. Lifecycle calls reach only providers already in the cache. A missing
 * provider is reported through the callback with SYSTEM_ERROR, or returns false from the token
 * check.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AuthInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthManager {

    /**
     * Keyed by AuthType's canonical type name, so names that differ only in case share one
     * instance.
     */
    private final Map<String, AuthInterface> mProviders;

    public AuthManager() {
        mProviders = new HashMap<>();
    }

    /**
     * Only creates and caches the providers; unlike the ad manager, no config is passed and no
     * provider init method is called. Names unknown to AuthType are dropped without a log.
     */
    public void init(Activity activity, List<String> authTypes) {
        for (String authType : authTypes) {
            getProvider(activity, authType);
        }
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect later lifecycle
     * delivery.
     */
    public Map<String, AuthInterface> getProviders() {
        return mProviders;
    }

    /**
     * Resolves the name ignoring case, returns a cached instance if one exists, and otherwise
     * constructs and caches one.
     */
    private AuthInterface getProvider(Activity activity, String type) {
        AuthType authType = AuthType.find(type);
        if (authType == null) {
            return null;
        }
        AuthInterface authInterface = mProviders.get(authType.getTypeName());
        if (authInterface != null) {
            return authInterface;
        }
        try {
            String classPath = authType.getClassName();
            // Throws if the provider's module is not on the class path; the catch below turns that
            // into a logged null.
            Class<?> clazz = activity.getClassLoader().loadClass(classPath);
            // Requires a public no-argument constructor and a class that implements AuthInterface;
            // a wrong type fails the cast and is caught below.
            authInterface = (AuthInterface) clazz.getConstructor().newInstance();
            // Only a successfully built instance is cached, so a failed type is retried on each
            // call.
            mProviders.put(authType.getTypeName(), authInterface);
            return authInterface;
        } catch (Exception e) {
            LCXLog.e("Get auth provider failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * The name is matched ignoring case. If no provider can be resolved, the callback gets a null
     * result and a SYSTEM_ERROR; with a null callback the failure is silent.
     */
    public void signIn(Activity activity, String name, FunctionalCallback2<String, LCXCommonError> callback) {
        AuthInterface authInterface = getProvider(activity, name);
        if (authInterface != null) {
            authInterface.signIn(activity, callback);
        } else if (callback != null) {
            callback.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
        }
    }

    /**
     * When no provider resolves, the result is false, so the caller cannot tell a missing provider
     * from tokens that differ.
     */
    public boolean isStoreIdTokenEqual(Activity activity, String type, String idToken, String storeIdToken) {
        AuthInterface authInterface = getProvider(activity, type);
        if (authInterface != null) {
            return authInterface.isStoreIdTokenEqual(idToken, storeIdToken);
        } else {
            return false;
        }
    }

    /**
     * Same resolution as signIn; a missing provider reports SYSTEM_ERROR only when a callback is
     * given.
     */
    public void signOut(Activity activity, String name, FunctionalCallback<LCXCommonError> callback) {
        AuthInterface authInterface = getProvider(activity, name);
        if (authInterface != null) {
            authInterface.signOut(activity, callback);
        } else if (callback != null) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
        }
    }

    public void showUserCenter(Activity activity) {

    }


    //lifecycle delegate

    public void onCreate(Activity activity) {
        // Every lifecycle delegate below wraps the whole loop in one try, so the first provider
        // that throws stops delivery to the rest, and only its message is logged.
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onCreate(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());

        }
    }

    public void onStop(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onDestroy(Activity activity) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    /**
     * Not filtered by request code; each cached provider receives every result and must pick out
     * its own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    /**
     * Each provider receives the same permissions and grantResults arrays, passed unchanged.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            for (Map.Entry<String, AuthInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }


}
