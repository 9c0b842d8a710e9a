/*
 * Builds a list dialog of login methods, one line per LoginTypeBean with its label and icon taken
 * from the SDK resources. Tapping a line asks LoginEntryManager to open that method's screen, with
 * currentMethod recorded as the way back. Cancelling reopens currentMethod's screen with the
 * callback of the sign-in in progress.
 */
package com.obtarel.store.dstore.auth.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.ActivityStackManager;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.login.bean.LoginTypeBean;
import com.obtarel.store.dstore.auth.utils.LoginUtils;

import java.util.List;
import java.util.Locale;

/**
 * The login methods that did not fit the entry row, one line each. Closing it goes back to the
 * screen it was opened from.
 */
public class LoginEntryMethodsDialog extends Dialog {

    public LoginEntryMethodsDialog(Context context, List<LoginTypeBean> methods, String currentMethod) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        LCXResources r = LCXResources.getInstance(context);
        // 12dp converted to pixels, used both for the icon gap and for all four paddings.
        int padding = DeviceUtil.dip2px(context, 12);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(r.getDrawableId("lcx_panel_bg"));
        for (LoginTypeBean type : methods) {
            String method = type.getLoginMethod();
            TextView line = new TextView(context, null, 0, r.getStyleId("DenaStyleContentC1"));
            // The label key is built from the lowercased method, so "inherit" gives
            // "dena_store_auth_login_type_inherit". Locale.ROOT keeps the lowercasing the same in
            // every device language.
            line.setText(r.getString("dena_store_auth_login_type_" + method.toLowerCase(Locale.ROOT)));
            line.setCompoundDrawablesRelativeWithIntrinsicBounds(LoginUtils.getLoginIconId(r, method), 0, 0, 0);
            line.setCompoundDrawablePadding(padding);
            line.setPadding(padding, padding, padding, padding);
            line.setOnClickListener(v -> {
                LoginEntryManager manager = LoginEntryManager.getInstance();
                // The callback is read at click time rather than when the dialog was built, so it
                // belongs to the sign-in current at that moment.
                LoginCallBack callBack = manager.getLoginCallBack();
                // showEntryDialog returns false for any method other than "mobileAuth", "pwd",
                // "inherit" or "mobile", and opens nothing for it.
                if (!manager.showEntryDialog(context, currentMethod, method, callBack)) {
                    // an outside account: its screen is the provider's, over the one left here
                    manager.showEntryDialog(context, null, currentMethod, callBack);
                    // Started on the top activity of the stack with the same callback, so the
                    // provider's credential goes to the sign-in in progress.
                    LoginManager.getInstance().login(ActivityStackManager.getInstance().getTopActivity(), method,
                            callBack);
                }
            });
            list.addView(line);
        }
        setContentView(list);
        // currentMethod is passed as the screen to open and null as the screen it came from, so no
        // new back entry is recorded.
        setOnCancelListener(dialog -> LoginEntryManager.getInstance().showEntryDialog(context, null, currentMethod,
                LoginEntryManager.getInstance().getLoginCallBack()));
    }
}
