// Stand-in for the sign-in services behind GoogleAuthProvider, AppleAuthProvider and the alliance
// store provider, which can't be reached from this device. A plain dialog asks which
// account signs in, and the account as entered is the store id token. The backend stand-in names
// the account by that token (a JWT's "sub", else the token itself), so entering the same account
// again reaches the same user. The store's Google sign-in helper and the Facebook login stand-in ask
// for their account in the same dialog.
package com.obtarel.lcx.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AuthInterface;

public abstract class AccountSignIn implements AuthInterface {

    protected final String service;

    protected AccountSignIn(String service) {
        this.service = service;
    }

    /**
     * Completes with the entered account, or with USER_CANCEL when the dialog closes otherwise.
     */
    @Override
    public void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback) {
        EditText account = new EditText(activity);
        account.setSingleLine();
        account.setHint("name@example.com");
        boolean[] chosen = {false};
        new AlertDialog.Builder(activity)
                .setTitle(service + " sign-in")
                .setMessage("Enter the " + service + " account to sign in with.")
                .setView(account)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    chosen[0] = true;
                    callback.onComplete(account.getText().toString().trim(), null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    if (!chosen[0]) {
                        callback.onComplete(null, new LCXCommonError(LCXCommonErrorCode.USER_CANCEL, service + " sign-in canceled"));
                    }
                })
                .show();
    }

    @Override
    public boolean isStoreIdTokenEqual(String idToken, String storeIdToken) {
        return idToken != null && idToken.equals(storeIdToken);
    }

    /**
     * The service keeps no session here, so signing out always succeeds.
     */
    @Override
    public void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback) {
        callback.onComplete(null);
    }
}
