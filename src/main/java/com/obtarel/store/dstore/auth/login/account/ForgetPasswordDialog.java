package com.obtarel.store.dstore.auth.login.account;

import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.store.dstore.menubar.MenuBarController;

/**
 * How to get back into an account whose password is lost: a phone login, or customer service,
 * which it opens when the SDK offers one.
 */
public class ForgetPasswordDialog extends LCXAlertDialog {
    public ForgetPasswordDialog(Context context) {
        super(context);
        LCXResources r = LCXResources.getInstance(context);
        setTitleText(r.getString("dena_store_auth_account_forget_password"));
        setMessageText(r.getString("dena_store_auth_forgot_password_message"));
        setNegativeButton(LCXStyle.ButtonStyle.SHORT, r.getString("lcx_common_text_back"), null);
        StoreInterface.CustomerServiceInterface customerService = MenuBarController.getCustomerServiceInterface();
        if (customerService != null && customerService.customerServiceAvailable()) {
            setPositiveButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_menubar_customer_service"),
                    v -> customerService.showCustomerService(context));
        }
    }
}
