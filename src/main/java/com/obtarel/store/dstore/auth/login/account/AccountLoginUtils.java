/*
 * Checks the account screen's input and hands a login JSON to the sign-in in progress. startLogin
 * stops with a toast when the trimmed account or the password is empty, and stops with a log line
 * when LoginEntryManager holds no callback. Otherwise it builds the login JSON, runs the caller's
 * progress hook, and reports success to that callback. getInstance builds a new helper on every
 * call, so nothing is kept between logins.
 */
package com.obtarel.store.dstore.auth.login.account;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the account screen's input into the credential of a "pwd" or "inherit" login:
 * {"loginMethod", "credential": "{\"account\", \"password\"}"}.
 */
public class AccountLoginUtils {
    /**
     * Used only to look up the empty-input toast's text and to show that toast.
     */
    private final Context mContext;

    private AccountLoginUtils(Context context) {
        mContext = context;
    }

    public static AccountLoginUtils getInstance(Context context) {
        return new AccountLoginUtils(context);
    }

    public void startLogin(String loginMethod, String account, String password, Runnable showProgress) {
        // Only the account is trimmed; the password is checked and sent exactly as typed, so
        // leading or trailing spaces in it count.
        String name = account == null ? "" : account.trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(mContext,
                    LCXResources.getInstance(mContext).getString("dena_store_auth_account_error_empty"));
            return;
        }
        LoginCallBack callBack = LoginEntryManager.getInstance().getLoginCallBack();
        if (callBack == null) {
            StoreLog.e("No sign-in in progress for the " + loginMethod + " login.");
            return;
        }
        try {
            JSONObject credential = new JSONObject().put("account", name).put("password", password);
            // The credential goes in as a string rather than a nested object, so the receiver gets
            // one escaped JSON text under "credential".
            JSONObject login = new JSONObject().put("loginMethod", loginMethod).put("credential", credential.toString());
            showProgress.run();
            callBack.onSuccess(loginMethod, login.toString());
        } catch (JSONException e) {
            StoreLog.e("Failed to build the " + loginMethod + " credential: " + e);
        }
    }
}
