package com.obtarel.store.common.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row of other login methods under a login screen. Its host is either a plain dialog or the
 * one-click login page, chosen by which init overload runs.
 */
public interface LoginEntryInterface {
    void init(Context context, Dialog dialog, String currentLoginMethod);

    void init(Context context, MobileAuthDialogInterface dialog, String currentLoginMethod);

    void setAgreementChecked(boolean checked);

    boolean canGoBack();

    void goBack();

    void initView(ViewGroup rootView);

    void applySkin();

    void onClick(View view);

    /**
     * The one-click login page, as its SDK bridge shows it.
     */
    interface MobileAuthDialogInterface {
        void onAliQuickDialogDismiss();

        void onAliQuickDialogDismissLoading();

        boolean isLoginAuthActivity(String simpleClassName);
    }
}
