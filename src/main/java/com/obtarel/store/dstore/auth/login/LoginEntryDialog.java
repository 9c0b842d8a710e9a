package com.obtarel.store.dstore.auth.login;

import android.app.Dialog;
import android.content.Context;

import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginEntryDialog;

/**
 * A login screen of the store: MobileAuthLoginEntryDialog holds its back button, agreement row,
 * entry row of other methods and progress spinner.
 */
public abstract class LoginEntryDialog extends MobileAuthLoginEntryDialog {

    public interface OnBackClickListener {
        /**
         * @param dialog the screen whose back button was pressed, or null.
         */
        void onBackClick(Dialog dialog);
    }

    public LoginEntryDialog(Context context) {
        super(context);
    }

    public LoginEntryDialog(Context context, LoginEntryInterface loginEntry, String loginMethod) {
        super(context, loginEntry, loginMethod);
    }
}
