/*
 * Adapts Facebook sign-in to the store's LoginProvider contract. Lifecycle events, activity
 * results and login requests are forwarded to the FacebookLoginHelper singleton, and the
 * FacebookUserEntity it returns is reshaped into what the login and bind callbacks expect.
 * onCreate must run before logout, onLoginFailure and getFriendsList, because those use the stored
 * mActivity rather than a passed-in activity. Login and bind start the same helper login flow and
 * differ only in credential format and in how a cancel is reported. Token checks answer locally
 * when the token is expired and otherwise defer to the helper.
 */
package com.obtarel.store.dstore.auth.facebook;

import android.app.Activity;
import android.content.Intent;

import com.obtarel.facebook.sdk.FacebookInitializer;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.NetworkUtils;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnExtrasCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.interfaces.LoginProvider;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginProvider implements LoginProvider {

    /**
     * Set only in onCreate; methods that take no activity argument use it for context, toasts and
     * resources.
     */
    private Activity mActivity;
    @Override
    public boolean isInstalledApp() {
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        // Attaches the activity to the shared helper early; login and bind call with(...) again
        // with their own activity before starting.
        FacebookLoginHelper.get().with(activity);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


    @Override
    public void onDestroy() {
        FacebookLoginHelper.get().onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the helper without checking the request code here.
        FacebookLoginHelper.get().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void login(Activity activity, LoginCallBack callBack) {
        // The network check comes before any helper call; when offline the user sees a toast and
        // callBack is never invoked.
        if (!NetworkUtils.isOnline(activity)) {
            ToastUtils.toast(activity.getApplicationContext(), LCXResources.getInstance(activity).getString("dena_store_common_net_error"));
            return;
        }
        FacebookLoginHelper.get().with(activity).login(new FacebookLoginHelper.FacebookAuthCallback() {
            @Override
            public void onSuccess(FacebookUserEntity user) {
                // A null user is reported as an auth error, so onSuccess is only reached with a
                // user entity.
                if (user == null) {
                    callBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
                } else {
                    StoreLog.d("FaceBook:" + "login" + " credential-->" + user);
                    try {
                        // Wraps the flat credential under a loginMethod tag, e.g.
                        // {"loginMethod":"facebook","credential":{"f_id":..,"f_access_token":..,"f_access_expire":..}},
                        // and passes it on as a string.
                        JSONObject credential = new JSONObject();
                        credential.put("loginMethod", "facebook");
                        credential.put("credential", FacebookUtils.buildLoginCredential(user));
                        callBack.onSuccess("facebook", credential.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancel() {
                // In login a cancel stays a cancel, whereas bind reports it as a STORE_AUTH_CANCEL
                // error.
                callBack.onCancel();
            }

            @Override
            public void onError(Exception e) {
                // The exception detail is dropped; every helper failure maps to STORE_AUTH_ERROR.
                callBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
            }
        });
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        // Relies on the activity saved in onCreate.
        FacebookLoginHelper.get().with(mActivity).logout(logoutCallBack);
    }


    @Override
    public void bind(Activity activity, BindCallBack bindCallBack) {
        StoreLog.d("bind facebook");
        if (!NetworkUtils.isOnline(activity)) {
            ToastUtils.toast(activity.getApplicationContext(), LCXResources.getInstance(activity).getString("dena_store_common_net_error"));
            return;
        }
        FacebookLoginHelper.get().with(activity).login(new FacebookLoginHelper.FacebookAuthCallback() {
            @Override
            public void onSuccess(FacebookUserEntity user) {
                if (user == null) {
                    bindCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
                } else {
                    StoreLog.d("FaceBook:" + "bind" + " credential-->" + user);
                    // Bind hands over the raw map with facebookId, facebookAccessToken and
                    // facebookAccessExpire keys instead of a JSON string, with an empty third
                    // argument.
                    bindCallBack.onSuccess("facebook", FacebookUtils.buildBindCredential(user), "");
                }
            }

            @Override
            public void onCancel() {
                // BindCallBack gets no cancel call here, so a cancel travels as an error of type
                // STORE_AUTH_CANCEL.
                bindCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_CANCEL));
            }

            @Override
            public void onError(Exception e) {
                bindCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
            }
        });
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(DStoreError error) {
        StoreLog.e(error.toString());
        // Only STORE_AUTH_ERROR triggers the generic login-error toast; other types, including
        // STORE_AUTH_CANCEL, are only logged.
        if (error.getErrorCode() == DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()){
            ToastUtils.toast(mActivity.getApplicationContext(),
                    LCXResources.getInstance(mActivity).getString("settings_store_auth_login_error"));
        }
    }

    @Override
    public void doExtras(String tag, OnExtrasCallBack callBack) {
    }

    @Override
    public void getFriendsList(boolean isRefresh, OnGetFriends callback) {
        //初始化 FacebookSdk
        FacebookInitializer.initFacebookSdk(mActivity.getApplicationContext());
        // The SDK is initialised on each call before the helper is asked for friends, with
        // isRefresh passed through unchanged.
        FacebookLoginHelper.get().getFriendsList(isRefresh, callback);
    }

    @Override
    public void checkToken(CheckTokenCallBack callback) {
        // token过期，提示认证过期
        boolean expired = FacebookLoginHelper.get().isTokenExpired();
        // An expired token yields false without consulting the helper; only an unexpired token is
        // checked further by the helper.
        if (expired) {
            callback.onChecked(false);
        } else {
            FacebookLoginHelper.get().checkToken(callback);
        }
    }
}
