// Stand-in for the Facebook SDK's LoginManager. There is no Facebook app or SDK on this device, so a
// login asks for the Facebook account in a plain dialog (see AccountSignIn): the account as entered
// is the Facebook user id, a new access token for it becomes the current one, and the registered
// callback gets onSuccess on the main thread; Cancel answers onCancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.obtarel.lcx.auth.AccountSignIn;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setAuthType(String authType) {
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            this.callback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new AccountSignIn("Facebook") { }.signIn(activity, (account, error) -> {
            FacebookCallback<LoginResult> target;
            synchronized (this) {
                target = callback;
            }
            if (target == null) {
                return;
            }
            if (error != null) {
                target.onCancel();
            } else {
                AccessToken token = new AccessToken("fb." + UUID.randomUUID(), account,
                        new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
                AccessToken.setCurrentAccessToken(token);
                target.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
