/*
 * Shows at most one agreement-choice dialog at a time from the menu bar. show closes any dialog it
 * opened before, then builds and shows a new one. The left button asks for agreement type 0 and
 * the right for type 1. Each request is passed to the agreement interface held by
 * MenuBarController, and only when that interface is set and available at the moment of the click.
 */
package com.obtarel.store.dstore.menubar.ui;

import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.store.dstore.menubar.MenuBarController;

/**
 * The menu bar's choice of agreement to read: the privacy policy or the terms of service.
 */
public class MenuBarAgreementDialog extends LCXAlertDialog {
    /**
     * The dialog that show last opened, kept so that close can dismiss it; null when none is open.
     */
    private static MenuBarAgreementDialog sShowing;

    private MenuBarAgreementDialog(Context context) {
        super(context);
        LCXResources r = LCXResources.getInstance(context);
        setTitleText(r.getString("dena_store_menubar_agreement"));
        setNegativeButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_auth_agreement_confirm_text_1"),
                v -> showAgreement(context, 0));
        setPositiveButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_auth_agreement_confirm_text_3"),
                v -> showAgreement(context, 1));
        setCloseButton(null);
    }

    private static void showAgreement(Context context, int type) {
        StoreInterface.AgreementInterface agreement = MenuBarController.getAgreementInterface();
        if (agreement != null && agreement.agreementAvailable()) {
            agreement.showAgreement(context, type);
        }
    }

    public static void show(Context context) {
        close();
        sShowing = new MenuBarAgreementDialog(context);
        sShowing.show();
    }

    public static void close() {
        if (sShowing != null) {
            sShowing.dismiss();
            // Cleared so a second close, or the next show, does not dismiss the same dialog again.
            sShowing = null;
        }
    }
}
