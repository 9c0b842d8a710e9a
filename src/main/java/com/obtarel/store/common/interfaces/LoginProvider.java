/*
 * Declares what each outside account service gives the store: sign-in, logout, binding a
 * credential, a friends list, a token check and tagged extras, each answering through its own
 * callback type. Activity lifecycle calls and activity results are passed through it, and
 * onLoginSuccess and onLoginFailure report how a sign-in ended.
 */
package com.obtarel.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnExtrasCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.utils.DStoreError;

/**
 * An outside account service the store signs in and binds with. onCreate comes first: it hands
 * the provider its activity.
 */
public interface LoginProvider {
    boolean isInstalledApp();

    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * A failure arrives on the callback's onError and a cancel on onCancel, while success carries
     * the login method and its credential JSON.
     */
    void login(Activity activity, LoginCallBack callBack);

    void logout(LogoutCallBack callBack);

    void bind(Activity activity, BindCallBack callBack);

    void onLoginSuccess();

    void onLoginFailure(DStoreError error);

    void doExtras(String tag, OnExtrasCallBack callBack);

    void getFriendsList(boolean refresh, OnGetFriends callback);

    void checkToken(CheckTokenCallBack callback);
}
