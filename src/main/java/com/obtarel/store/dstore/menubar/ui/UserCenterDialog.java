/*
 * Shows the signed-in account's name and user id, with a sign-out button that runs the caller's
 * hook and a transfer-code button. The transfer-code button posts to the inherit-code API through
 * the auth provider. A reply with "account" and "code" is shown in an AccountInheritMessageDialog.
 * A reply that cannot be parsed, or lacks either key, gives a generic error toast. A failed
 * request gives a toast with the message DStoreError builds for a store-auth error.
 */
package com.obtarel.store.dstore.menubar.ui;

import android.app.Activity;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.settings.inherit.AccountInheritMessageDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in store account: its name and id, a transfer code to take it to another device,
 * and signing out.
 */
public class UserCenterDialog extends LCXAlertDialog {

    public UserCenterDialog(Activity activity, DenaAuthProvider auth, Runnable signOut) {
        super(activity);
        LCXResources r = LCXResources.getInstance(activity);
        setTitleText(r.getString("dena_store_user_center_title"));
        // The message format takes the account first and the user id second, both read once when
        // the dialog is built.
        setMessageText(r.getString("dena_store_user_center_account", auth.getAccount(), auth.getUserId()));
        setNegativeButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_user_center_sign_out"),
                v -> signOut.run());
        setPositiveButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_user_center_transfer_code"),
                v -> requestTransferCode(activity, auth));
        setCloseButton(null);
    }

    /**
     * Asks the store server for a one-time transfer code and shows it with the account's id.
     */
    private static void requestTransferCode(Activity activity, DenaAuthProvider auth) {
        LCXResources r = LCXResources.getInstance(activity);
        // The request carries no parameters.
        auth.post(AuthApi.getInheritCodeApi(), new HashMap<>(), new IHttpCallBack() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // getString throws JSONException when "account" or "code" is missing, so a
                    // reply without either ends in the unknown-error toast, not in a dialog.
                    new AccountInheritMessageDialog(activity, r.getString("dena_store_user_center_transfer_code"),
                            r.getString("dena_store_user_center_transfer_code_message", json.getString("account"),
                                    json.getString("code")),
                            r.getString("lcx_common_text_ok")).show();
                } catch (JSONException e) {
                    ToastUtils.showShortToast(activity, r.getString("dena_store_common_unknown_error"));
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // The HTTP error is wrapped as a store-auth error so the toast shows that type's
                // message.
                ToastUtils.showShortToast(activity,
                        new DStoreError(error, DStoreError.DErrorType.STORE_AUTH_ERROR).getErrorMsg());
            }
        });
    }
}
