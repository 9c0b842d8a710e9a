package com.obtarel.store.common.interfaces;

import android.content.Intent;

/**
 * What the one-click login bridge calls back into the store with.
 */
public interface MobileAuthInterface {
    void setMobileAuthDialogInterface(LoginEntryInterface.MobileAuthDialogInterface mobileAuthDialogInterface);

    void mobileAuthSdkInit();

    /**
     * Leaves the one-click page for the store's own SMS login page.
     */
    void switchSendMsgDialog(boolean isSdkInitError, boolean isLoginDialog);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onHistoryBackClick();

    void onAgreementClicked(int agreementType, String agreement);
}
