package com.obtarel.store.dstore.auth.login;

import android.app.Activity;
import android.content.Context;

import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.dstore.auth.login.account.AccountLoginDialog;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginDialog;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginEntry2;
import com.obtarel.store.dstore.auth.login.mobileauth.MobileAuthLoginEntryDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the store's login screens and keeps the way back between them. Each screen hands its
 * credential JSON to the callback of the sign-in in progress.
 */
public class LoginEntryManager {
    /** The methods the store offers, in the order of its entry row; the first opens the sign-in. */
    private static final String[] LOGIN_METHODS = {"pwd", "mobileAuth", "inherit", "google", "facebook"};

    private static final LoginEntryManager INSTANCE = new LoginEntryManager();

    private final List<LoginTypeBean> mLoginTypes = new ArrayList<>();
    /** login method -> the method whose screen opened it */
    private final Map<String, String> mBackMethods = new HashMap<>();
    private LoginCallBack mLoginCallBack;
    private MobileAuthLoginEntryDialog mDialog;
    private LoginEntryMethodsDialog mEntryMethodsDialog;

    private LoginEntryManager() {
        for (String method : LOGIN_METHODS) {
            mLoginTypes.add(new LoginTypeBean(method));
        }
    }

    public static LoginEntryManager getInstance() {
        return INSTANCE;
    }

    public String getDefaultLoginMethod() {
        return LOGIN_METHODS[0];
    }

    public boolean hasLoginMethod(String loginMethod) {
        for (LoginTypeBean type : mLoginTypes) {
            if (type.getLoginMethod().equals(loginMethod)) {
                return true;
            }
        }
        return false;
    }

    public LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

    /**
     * Opens the screen of loginMethod with the row of the other methods. currentMethod, when not
     * null, is the screen the user came from, which its back button returns to.
     *
     * @return false when loginMethod has no screen.
     */
    public boolean showEntryDialog(Context context, String currentMethod, String loginMethod, LoginCallBack callBack) {
        mLoginCallBack = callBack;
        if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
            if (currentMethod != null && !isOnBackPath(currentMethod, loginMethod)) {
                mBackMethods.put(loginMethod, currentMethod);
            }
            // Null while the one-click page is up, or when its SMS page came through
            // switchSendMsgDialog, which set it here already.
            MobileAuthLoginEntryDialog dialog = MobileAuthManager.getInstance().showMobileAuthDialog(context, 2,
                    mLoginTypes, callBack);
            if (dialog != null) {
                setDialog(dialog);
            }
            return true;
        }
        MobileAuthLoginEntryDialog dialog;
        MobileAuthLoginEntry2 entry = new MobileAuthLoginEntry2(mLoginTypes);
        if ("pwd".equals(loginMethod) || "inherit".equals(loginMethod)) {
            dialog = new AccountLoginDialog(context, entry, loginMethod);
        } else if ("mobile".equals(loginMethod)) {
            dialog = new MobileAuthLoginDialog(context, entry, loginMethod);
        } else {
            return false;
        }
        if (currentMethod != null && !isOnBackPath(currentMethod, loginMethod)) {
            mBackMethods.put(loginMethod, currentMethod);
        }
        setDialog(dialog);
        dialog.show();
        return true;
    }

    /**
     * Opens the screen of a method signed in with before, its account filled in, without the
     * entry row; its back button calls backClickListener.
     */
    public void showLoginDialog(Activity activity, String loginMethod, String account, LoginCallBack callBack,
                                LoginEntryDialog.OnBackClickListener backClickListener) {
        mLoginCallBack = callBack;
        MobileAuthLoginEntryDialog dialog;
        if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
            dialog = MobileAuthManager.getInstance().showHistoryMobileAuth(activity, loginMethod, callBack,
                    backClickListener);
            if (dialog == null) {
                return;
            }
        } else if ("mobile".equals(loginMethod)) {
            dialog = new MobileAuthLoginDialog(activity, null, loginMethod);
            dialog.setOnBackClickListener(backClickListener);
        } else {
            dialog = new AccountLoginDialog(activity, loginMethod);
            dialog.setOnBackClickListener(backClickListener);
        }
        setDialog(dialog);
        dialog.show();
        dialog.setLoginAccount(account);
    }

    /**
     * Every screen has a way back: to the screen it was opened from, or out of the sign-in.
     */
    public boolean canEntryBack(String loginMethod) {
        return mBackMethods.containsKey(loginMethod) || mLoginCallBack != null;
    }

    /**
     * Opens again the screen that loginMethod's screen was opened from; from the first screen,
     * cancels the sign-in.
     */
    public boolean entryBack(Context context, String loginMethod, String account) {
        String previous = mBackMethods.get(loginMethod);
        if (previous == null) {
            LoginCallBack callBack = mLoginCallBack;
            mDialog = null;
            mLoginCallBack = null;
            if (callBack != null) {
                callBack.onCancel();
            }
            return true;
        }
        if (!showEntryDialog(context, null, previous, mLoginCallBack)) {
            return false;
        }
        if (account != null && mDialog != null) {
            mDialog.setLoginAccount(account);
        }
        return true;
    }

    public void setEntryMethodsDialog(LoginEntryMethodsDialog dialog) {
        mEntryMethodsDialog = dialog;
    }

    private void setDialog(MobileAuthLoginEntryDialog dialog) {
        if (mEntryMethodsDialog != null) {
            mEntryMethodsDialog.dismiss();
            mEntryMethodsDialog = null;
        }
        mDialog = dialog;
    }

    private boolean isOnBackPath(String from, String loginMethod) {
        for (String method = from; method != null; method = mBackMethods.get(method)) {
            if (method.equals(loginMethod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A sign-in starts: the way back of the last one is forgotten.
     */
    public void reset() {
        mBackMethods.clear();
    }

    /**
     * The store server answered a login: the spinner goes, and on success the screen too.
     */
    public void onLoginEnd(boolean succeeded) {
        if (mDialog != null) {
            mDialog.dismissProgressDialog();
            if (succeeded) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        if (succeeded) {
            setDialog(null);
            mLoginCallBack = null;
        }
    }
}
