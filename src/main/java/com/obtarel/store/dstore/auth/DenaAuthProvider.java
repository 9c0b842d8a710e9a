package com.obtarel.store.dstore.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.callback.LogoutCallBack;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.MobileAuthManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store account of this device: signs in (again with the kept token, else through the login
 * screens), signs out, and makes the store server calls that need the account's token.
 */
public class DenaAuthProvider {
    /** The account of the login in progress, as LoginRequester reads it from the credential. */
    public static String mCurrentAccount;
    public static int mMobileAuthType;

    private static final String PREFS = "dena_store_auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_METHOD = "loginMethod";
    private static final String KEY_HISTORY_ACCOUNT = "historyAccount";

    private final SharedPreferences prefs;

    public DenaAuthProvider(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The store id token of the signed-in account, or null. */
    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public String getAccount() {
        return prefs.getString(KEY_ACCOUNT, "");
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    /**
     * Signs in; result gets the store server's answer {"token", "account", "userId", ...}.
     */
    public void login(Activity activity, LoginCallBack result) {
        String token = getToken();
        if (token == null) {
            showLogin(activity, result);
            return;
        }
        try {
            JSONObject login = new JSONObject().put("loginMethod", "token")
                    .put("credential", new JSONObject().put("token", token));
            LoginRequester.instance.login(login.toString(), new LoginCallBack() {
                @Override
                public void onSuccess(String loginMethod, String answer) {
                    onLoggedIn(null, answer);
                    result.onSuccess(loginMethod, answer);
                }

                @Override
                public void onError(DStoreError error) {
                    if (error.getErrorType() == DStoreError.DErrorType.STORE_AUTH_SSO_TOKEN_ERROR) {
                        prefs.edit().remove(KEY_TOKEN).apply();
                        showLogin(activity, result);
                    } else {
                        result.onError(error);
                    }
                }

                @Override
                public void onCancel() {
                    result.onCancel();
                }
            });
        } catch (JSONException e) {
            result.onError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_ERROR));
        }
    }

    /**
     * Opens the login screens: the screen of the last form login with its account filled in, whose
     * back button leads to the others, or else the first method's screen.
     */
    private void showLogin(Activity activity, LoginCallBack result) {
        LoginEntryManager manager = LoginEntryManager.getInstance();
        LoginCallBack credentials = new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String credential) {
                requestLogin(activity, loginMethod, credential, result);
            }

            @Override
            public void onError(DStoreError error) {
                StoreLog.e("Login failed before reaching the store: " + error);
            }

            @Override
            public void onCancel() {
                result.onCancel();
            }
        };
        manager.reset();
        String lastMethod = prefs.getString(KEY_METHOD, null);
        String lastAccount = prefs.getString(KEY_HISTORY_ACCOUNT, null);
        if (lastAccount != null && manager.hasLoginMethod(lastMethod)) {
            manager.showLoginDialog(activity, lastMethod, lastAccount, credentials,
                    dialog -> manager.showEntryDialog(activity, null, manager.getDefaultLoginMethod(), credentials));
        } else {
            manager.showEntryDialog(activity, null, manager.getDefaultLoginMethod(), credentials);
        }
    }

    private void requestLogin(Activity activity, String loginMethod, String credential, LoginCallBack result) {
        LoginRequester.instance.login(credential, new LoginCallBack() {
            @Override
            public void onSuccess(String method, String answer) {
                onLoggedIn(loginMethod, answer);
                LoginEntryManager.getInstance().onLoginEnd(true);
                LoginManager.getInstance().onLoginResult(loginMethod, null);
                result.onSuccess(method, answer);
            }

            @Override
            public void onError(DStoreError error) {
                LoginEntryManager.getInstance().onLoginEnd(false);
                LoginManager manager = LoginManager.getInstance();
                if (manager.isProviderMethod(loginMethod)) {
                    manager.onLoginResult(loginMethod, error);
                } else if (error.getErrorType() == DStoreError.DErrorType.STORE_AUTH_ERROR) {
                    ToastUtils.showShortToast(activity, error.getErrorMsg());
                }
                if ("mobileAuth".equals(loginMethod)) {
                    MobileAuthManager.getInstance().mobileAuthLoginFailure(error);
                }
            }

            @Override
            public void onCancel() {
                LoginEntryManager.getInstance().onLoginEnd(false);
            }
        });
    }

    /**
     * Keeps the account of the answer; a form login (pwd, mobile, mobileAuth) is also kept as the
     * one to offer next time.
     */
    private void onLoggedIn(String loginMethod, String answer) {
        JSONObject json;
        try {
            json = new JSONObject(answer);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putString(KEY_TOKEN, json.optString("token"))
                .putString(KEY_ACCOUNT, json.optString("account"))
                .putString(KEY_USER_ID, json.optString("userId"));
        if (loginMethod != null) {
            editor.putString(KEY_METHOD, loginMethod);
            boolean form = "pwd".equals(loginMethod) || "mobile".equals(loginMethod) || "mobileAuth".equals(loginMethod);
            if (form && mCurrentAccount != null) {
                editor.putString(KEY_HISTORY_ACCOUNT, mCurrentAccount);
            } else {
                editor.remove(KEY_HISTORY_ACCOUNT);
            }
        }
        editor.apply();
    }

    /**
     * Ends the store session: the token is dropped and the outside account signed in with, if any,
     * is signed out too.
     */
    public void logout(LogoutCallBack callBack) {
        String method = prefs.getString(KEY_METHOD, "");
        prefs.edit().remove(KEY_TOKEN).remove(KEY_ACCOUNT).remove(KEY_USER_ID).apply();
        LoginManager.getInstance().logout(method, callBack);
    }

    /**
     * Posts params and the account's token to a store server address.
     */
    public void post(String url, Map<String, Object> params, IHttpCallBack callBack) {
        Map<String, Object> body = new HashMap<>(params);
        body.put("token", getToken());
        HttpHelper.obtain().post(url, body, callBack);
    }
}
