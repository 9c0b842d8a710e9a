package com.obtarel.store.dstore.auth.settings.inherit;

import android.content.Context;

import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

/**
 * A message about an account transfer, closed by its one button.
 */
public class AccountInheritMessageDialog extends LCXAlertDialog {
    public AccountInheritMessageDialog(Context context, String title, String message, String button) {
        super(context);
        setTitleText(title);
        setMessageText(message);
        setNegativeButton(LCXStyle.ButtonStyle.LONG, button, null);
    }
}
