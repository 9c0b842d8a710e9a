/*
 * Adapts Google sign-in to the LoginProvider contract, with GoogleLoginHelper doing the sign-in
 * work. Login and logout use the helper from getInstance, registering the callback before
 * starting. Bind builds a separate helper via newInstance, keeps it in mLoginHelper until the next
 * activity result, and turns the login credential JSON into a bind map. onResume checks Google
 * Play Services and may show a repair dialog, doExtras reads the advertising ID on a background
 * thread, and the friends and token checks answer at once with fixed values.
 */
package com.obtarel.store.dstore.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.NetworkUtils;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.utils.UnderageHelper;
import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.CheckTokenCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.callback.OnExtrasCallBack;
import com.obtarel.store.common.callback.OnGetFriends;
import com.obtarel.store.common.interfaces.LoginProvider;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleLoginProvider implements LoginProvider {
    private Activity mActivity;
    /**
     * Non-null only between bind and the next onActivityResult; while set, results go to this bind
     * helper instead of the one from getInstance.
     */
    private GoogleLoginHelper mLoginHelper;
    @Override
    public boolean isInstalledApp() {
        return true;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        GoogleLoginHelper.getInstance(activity).init();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so the repair dialog can reappear until Play Services is usable.
        checkGooglePlayService(mActivity);
    }

    private void checkGooglePlayService(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        switch (resultCode) {
            case ConnectionResult.SUCCESS:
                StoreLog.d("Google Play Service APK is available. resultCode: " + resultCode);
                return;
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_INVALID:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
                StoreLog.d("Google Play Service APK needs to be installed or updated. resultCode: " + resultCode);
                // Only these four result codes get the library's repair dialog, opened with
                // request code 1001.
                GoogleApiAvailability.getInstance().getErrorDialog(activity, 1001, resultCode).show();
                break;
            default:
                // Any other code is only logged and no dialog is shown.
                StoreLog.d("Google Play Service APK is unavailable. resultCode: " + resultCode);
                break;
        }
    }

    @Override
    public void onPause() {

    }


    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no bind pending, the result goes to the helper from getInstance.
        if (mLoginHelper == null) {
            GoogleLoginHelper.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
        } else {
            mLoginHelper.onActivityResult(requestCode, resultCode, data);
            // Cleared after one result so that later results, e.g. from a subsequent login, go
            // back to the helper from getInstance.
            mLoginHelper = null;
        }
    }
    @Override
    public void login(Activity activity, LoginCallBack callBack) {
        if (!NetworkUtils.isOnline(mActivity)) {
            ToastUtils.toast(mActivity.getApplicationContext(), LCXResources.getInstance(mActivity).getString("dena_store_common_net_error"));
            return;
        }
        // The callback is registered before login() so the helper has somewhere to deliver the
        // result.
        GoogleLoginHelper.getInstance(mActivity).setLoginCallBack(callBack);
        GoogleLoginHelper.getInstance(mActivity).login();
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        GoogleLoginHelper.getInstance(mActivity).setLogoutCallBack(logoutCallBack);
        GoogleLoginHelper.getInstance(mActivity).logout();
    }

    @Override
    public void bind(Activity activity, BindCallBack bindCallBack) {
        StoreLog.d("bind google");
        if (!NetworkUtils.isOnline(activity)) {
            ToastUtils.toast(activity.getApplicationContext(), LCXResources.getInstance(activity).getString("dena_store_common_net_error"));
            return;
        }

        // A separate helper bound to the given activity, so the bind callback is kept apart from
        // the callback that login sets on the getInstance helper.
        mLoginHelper = GoogleLoginHelper.newInstance(activity);
        mLoginHelper.init();
        mLoginHelper.setLoginCallBack(new LoginCallBack() {
            @Override
            public void onSuccess(String authType, String credential) {
                try {
                    // Expects the login credential JSON with a nested credential object; only its
                    // google_idToken is kept, plus the package name and a fixed SDK version
                    // string.
                    JSONObject credentialJson = new JSONObject(credential);
                    JSONObject credetialValue = credentialJson.optJSONObject("credential");
                    Map<String, Object> credentialInfo = new HashMap<>();
                    credentialInfo.put("google_idToken", credetialValue.optString("google_idToken"));
                    credentialInfo.put("bundleId", activity.getPackageName());
                    credentialInfo.put("sdkVersion", "RC9.9.4");

                    bindCallBack.onSuccess(authType, credentialInfo, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    bindCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
                }
            }

            @Override
            public void onError(DStoreError error) {
                StoreLog.e("bind google error:" + error.getErrorCode()+"|"+error.getErrorMsg());
                // Errors from the helper are passed through unchanged after logging.
                bindCallBack.onError(error);
            }

            @Override
            public void onCancel() {
                StoreLog.e("bind google canceled");
                // As with Facebook bind, a cancel is delivered as an error of type
                // STORE_AUTH_CANCEL.
                bindCallBack.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_CANCEL));
            }
        });
        mLoginHelper.login();
    }



    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(DStoreError error) {
        StoreLog.e(error.toString());
        // Only STORE_AUTH_ERROR shows the login-error toast; other error types are only logged.
        if (error.getErrorCode() == DStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
            ToastUtils.toast(mActivity.getApplicationContext(),
                    LCXResources.getInstance(mActivity).getString("settings_store_auth_login_error"));
        }
    }

    @Override
    public void doExtras(String tag, OnExtrasCallBack callBack) {
        // The advertising ID lookup blocks, so it runs on a new thread, and callBack is therefore
        // invoked off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String advertisingId;
                    // Underage users get an empty advertising ID instead of the real one, still
                    // reported with status 0.
                    if(UnderageHelper.isUnderage(mActivity)){
                        advertisingId = "";
                    }else{
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                        advertisingId = adInfo.getId();
                    }
                    StoreLog.i("advertisingId=" + advertisingId);
                    Bundle resourceData = new Bundle();
                    // status 0 marks success; the failure branches use status -1 with errorCode
                    // 504 and an errorMessage, under the same "google" source and tag.
                    resourceData.putInt("status", 0);
                    resourceData.putString("advertisingId",advertisingId);
                    callBack.onCallBack("google",tag, resourceData);
                } catch (IOException e) {
                    // Each of the three failure branches builds the same error bundle and differs
                    // only in errorMessage.
                    e.printStackTrace();
                    String errorMessage = "signaling connection to Google Play Services failed.";
                    StoreLog.e(errorMessage);
                    Bundle resourceData = new Bundle();
                    resourceData.putInt("status", -1);
                    resourceData.putInt("errorCode",504);
                    resourceData.putString("errorMessage",errorMessage);
                    callBack.onCallBack("google",tag,resourceData);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    String errorMessage = "Google Play is not installed on this device.";
                    StoreLog.e(errorMessage);
                    Bundle resourceData = new Bundle();
                    resourceData.putInt("status",-1);
                    resourceData.putInt("errorCode",504);
                    resourceData.putString("errorMessage",errorMessage);
                    callBack.onCallBack("google",tag,resourceData);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    String errorMessage = "there was a recoverable error connecting to Google Play Services.";
                    StoreLog.e(errorMessage);
                    Bundle resourceData = new Bundle();
                    resourceData.putInt("status",-1);
                    resourceData.putInt("errorCode",504);
                    resourceData.putString("errorMessage",errorMessage);
                    callBack.onCallBack("google",tag,resourceData);
                }
            }
        }.start();
    }

    @Override
    public void getFriendsList(boolean isRefresh, OnGetFriends callback) {
        // No friends list for Google: the callback is answered at once with two nulls.
        callback.onGetFriends(null,null);
    }

    @Override
    public void checkToken(CheckTokenCallBack callback) {
        // Reports the token as valid without any check.
        callback.onChecked(true);
    }
}
