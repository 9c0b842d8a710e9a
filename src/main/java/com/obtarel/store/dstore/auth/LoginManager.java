/*
 * Keeps one provider per outside login method ("facebook" or "google"), built on first request and
 * cached in creation order. Login, bind, logout and friends requests go to that method's provider,
 * while lifecycle calls and activity results go to every cached provider. The activity seen in
 * onCreate is shared with providers built later. onDestroy drops that activity and the cache, so
 * the next request builds fresh providers.
 */
package com.obtarel.store.dstore.auth;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.interfaces.LoginProvider;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.facebook.FacebookLoginProvider;
import com.obtarel.store.dstore.auth.google.GoogleLoginProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outside account services the store signs in and binds with ("facebook", "google"), each
 * made on first use and then given the activity's lifecycle.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * A LinkedHashMap keeps the providers in creation order, so lifecycle calls reach them in that
     * order.
     */
    private final Map<String, LoginProvider> mProviders = new LinkedHashMap<>();
    /**
     * Set by onCreate and cleared by onDestroy; while it is set, a newly built provider is created
     * against it rather than against the caller's activity.
     */
    private Activity mActivity;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        for (LoginProvider provider : mProviders.values()) {
            provider.onCreate(activity);
        }
    }

    /**
     * The provider of a login method, or null when the method is not an outside account.
     */
    public LoginProvider getProvider(Activity activity, String loginMethod) {
        // A cached provider comes back without a second onCreate. For example, the first "google"
        // request builds a GoogleLoginProvider, calls onCreate and caches it, and later requests
        // return that same object.
        LoginProvider provider = mProviders.get(loginMethod);
        if (provider == null) {
            if ("facebook".equals(loginMethod)) {
                provider = new FacebookLoginProvider();
            } else if ("google".equals(loginMethod)) {
                provider = new GoogleLoginProvider();
            } else {
                // Any other method, such as "pwd" or null, yields null and nothing is cached.
                return null;
            }
            // Uses the caller's activity only when no onCreate has been seen since the last
            // onDestroy.
            provider.onCreate(mActivity != null ? mActivity : activity);
            mProviders.put(loginMethod, provider);
        }
        return provider;
    }

    /**
     * Matches only the two names getProvider can build, and creates no provider.
     */
    public boolean isProviderMethod(String loginMethod) {
        return "facebook".equals(loginMethod) || "google".equals(loginMethod);
    }

    /**
     * Signs in to the outside account; callBack gets its credential JSON.
     */
    public void login(Activity activity, String loginMethod, LoginCallBack callBack) {
        LoginProvider provider = getProvider(activity, loginMethod);
        // An unknown method fails at once with STORE_AUTH_ERROR, without reaching a provider.
        if (provider == null) {
            callBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        provider.login(activity, new LoginCallBack() {
            @Override
            public void onSuccess(String method, String credential) {
                callBack.onSuccess(method, credential);
            }

            @Override
            public void onError(DStoreError error) {
                // The provider learns of its own failure before the caller does.
                provider.onLoginFailure(error);
                callBack.onError(error);
            }

            /**
             * The login screen it was started from is still there to pick again.
             */
            @Override
            public void onCancel() {
                // callBack is not told of the cancel, so the caller gets neither onCancel nor
                // onError.
                StoreLog.d(loginMethod + " login cancelled.");
            }
        });
    }

    /**
     * Tells the provider of loginMethod, if it has one, how the store server took its credential.
     */
    public void onLoginResult(String loginMethod, DStoreError error) {
        // Reads only the cache, so a method whose provider has not been built yet, or which has
        // none, is ignored.
        LoginProvider provider = mProviders.get(loginMethod);
        if (provider == null) {
            return;
        }
        // A null error means the store server accepted the credential.
        if (error == null) {
            provider.onLoginSuccess();
        } else {
            provider.onLoginFailure(error);
        }
    }

    public void logout(String loginMethod, LogoutCallBack callBack) {
        // Goes through getProvider, so logging out of "facebook" or "google" builds the provider
        // if it is not cached. Any other method, including an empty one, reports success at once
        // with a message.
        LoginProvider provider = getProvider(mActivity, loginMethod);
        if (provider == null) {
            callBack.onSuccess(loginMethod + " logout success");
        } else {
            provider.logout(callBack);
        }
    }

    public void bind(Activity activity, String accountType, BindCallBack callBack) {
        LoginProvider provider = getProvider(activity, accountType);
        if (provider == null) {
            // The error carries STORE_AUTH_ERROR's code and a message naming the rejected type.
            callBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode(),
                    "Accounts of type " + accountType + " can't be bound", DStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        provider.bind(activity, callBack);
    }

    public void getFriendsList(Activity activity, boolean refresh, OnGetFriends callback) {
        // "facebook" always yields a provider, so there is no null check here; friends come only
        // from the Facebook provider.
        getProvider(activity, "facebook").getFriendsList(refresh, callback);
    }

    public void onStart() {
        for (LoginProvider provider : mProviders.values()) {
            provider.onStart();
        }
    }

    public void onRestart() {
        for (LoginProvider provider : mProviders.values()) {
            provider.onRestart();
        }
    }

    public void onResume() {
        for (LoginProvider provider : mProviders.values()) {
            provider.onResume();
        }
    }

    public void onPause() {
        for (LoginProvider provider : mProviders.values()) {
            provider.onPause();
        }
    }

    /**
     * The providers go with the activity they were made for; the next use makes them anew.
     */
    public void onDestroy() {
        // Each provider gets onDestroy before the cache is emptied.
        for (LoginProvider provider : mProviders.values()) {
            provider.onDestroy();
        }
        mProviders.clear();
        mActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is filtered here: every cached provider gets every result, whatever its
        // requestCode.
        for (LoginProvider provider : mProviders.values()) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
