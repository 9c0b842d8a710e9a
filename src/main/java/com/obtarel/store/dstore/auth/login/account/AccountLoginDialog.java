/*
 * Login dialog that collects an account and password for one login method and hands them to
 * AccountLoginUtils. The two-argument constructor has no login entry and uses the plain layout;
 * the other uses the entry layout and the parent's entry views. onCreate builds the views, then
 * styles them. The "inherit" method swaps the input hints and hides the forgot-password button.
 * That button closes this dialog while a ForgetPasswordDialog is open, and shows it again when
 * that one is dismissed.
 */
package com.obtarel.store.dstore.auth.login.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.dstore.auth.PaddedTextBuilder;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;
import com.obtarel.store.dstore.auth.utils.AuthUtils;
import com.obtarel.store.dstore.auth.utils.ClickUtils;

public class AccountLoginDialog extends LoginEntryDialog {

    private final String loginMethod;

    /**
     * Read once in each constructor from the app's manifest meta-data; it defaults to false when
     * the key is absent.
     */
    private final boolean accountIconHidden;

    private ViewGroup dialogLayout;

    private ImageView titleIcon;

    private TextView titleText;

    private EditText accountInput;

    private EditText passwordInput;

    private TextView submitButton;

    private TextView forgotPasswordButton;

    public AccountLoginDialog(Context context, LoginEntryInterface loginEntry, String loginMethod) {
        super(context, loginEntry, loginMethod);
        this.loginMethod = loginMethod;
        this.accountIconHidden = isAccountIconHidden(context);
    }

    public AccountLoginDialog(Context context, String loginMethod) {
        super(context);
        this.loginMethod = loginMethod;
        this.accountIconHidden = isAccountIconHidden(context);
    }

    private void applySkin() {
        // With no skin available the layout's own styling stays; the parent's entry views are
        // styled first, then this dialog's views.
        if (!Skin.available(mContext)) {
            return;
        }
        applyEntrySkin();
        Skin.apply(mContext, new Skin.Styleable[] {
                new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(titleIcon, Skin.Style.ICON_ACCOUNT_LOGIN),
                new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                new Skin.Styleable(accountInput, Skin.Style.INPUT),
                new Skin.Styleable(passwordInput, Skin.Style.INPUT),
                new Skin.Styleable(forgotPasswordButton, Skin.Style.CONTENT_C2),
                new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG),
        });
    }

    private void initView() {
        // A null mLoginEntry, which is the two-argument constructor case, selects the layout
        // without the entry section.
        String layoutName = mLoginEntry == null ? "dena_store_auth_account_login_dialog"
                : "dena_store_auth_account_login_entry_dialog";
        setContentView(R.getLayout(layoutName), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleIcon = findViewById(R.getId("title_icon"));
        titleText = findViewById(R.getId("title_text"));
        // The title's string resource name is built from a fixed prefix plus the login method, so
        // each method needs a matching string resource.
        String loginTypeName = PaddedTextBuilder.pad("dena_store_auth_login_type_").append(this.loginMethod)
                .toString();
        titleText.setText(R.getString(loginTypeName));
        if (this.accountIconHidden) {
            titleIcon.setVisibility(View.GONE);
            // New wrap-content params with centre gravity replace those from the layout, which
            // centres the title once the icon is gone.
            LinearLayout.LayoutParams titleTextLayoutParam= new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextLayoutParam.gravity = Gravity.CENTER;
            titleText.setLayoutParams(titleTextLayoutParam);
        }
        initEntryView(dialogLayout);
        // The input fields and the forgot button are looked up here, so they exist before
        // applySkin and before onClick can compare ids.
        setAccountPasswordLayout();
        submitButton = findViewById(R.getId("submit_button"));
        submitButton.setOnClickListener(this);
    }

    private boolean isAccountIconHidden(Context context) {
        return AppUtil.getMetaDataBoolean(context, "lcx_account_icon_hidden", false);
    }

    private void onSubmitClicked() {

        // Login starts only after the agreement checkbox is ticked; the Runnable handed to
        // AccountLoginUtils shows this dialog's progress indicator.
        if (mAgreementChecked) {
            AccountLoginUtils.getInstance(mContext).startLogin(loginMethod,
                    accountInput.getText().toString(), passwordInput.getText().toString(),
                    new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
        } else {
            ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
        }
    }

    private void setAccountPasswordLayout() {
        accountInput = findViewById(R.getId("account_input"));
        // The account hint depends on whether mobile login is enabled; for "inherit" it is then
        // replaced below.
        String hintId = AuthUtils.isMobileLoginEnabled() ? "dena_store_auth_account_account_hint"
                : "dena_store_auth_account_account_hint_no_phone";
        accountInput.setHint(R.getString(hintId));
        passwordInput = findViewById(R.getId("password_input"));
        forgotPasswordButton = findViewById(R.getId("forgot_password_button"));
        forgotPasswordButton.setOnClickListener(this);
        if ("inherit".equals(loginMethod)) {
            accountInput.setHint(R.getString("dena_store_account_inherit_account_hint"));
            passwordInput.setHint(R.getString("dena_store_account_inherit_password_hint"));
            forgotPasswordButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first; this method then matches only the submit and
        // forgot-password buttons by id.
        super.onClick(v);
        final int submitId = submitButton.getId();
        final int forgotId = forgotPasswordButton.getId();
        int vid = v.getId();
        if (vid == submitId) {
            onSubmitClicked();
        } else if (vid == forgotId && ClickUtils.clickable(submitButton)) {
            Dialog forgotPasswordDialog = new ForgetPasswordDialog(mContext);
            forgotPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AccountLoginDialog.this.show();
                }
            });
            // This dialog is dismissed before the forgot-password dialog shows, and its dismiss
            // listener shows this dialog again.
            dismiss();
            forgotPasswordDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor an outside touch closes the dialog; it closes only through its own
        // buttons or code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initView must run before applySkin, because the skin styles the views it finds.
        initView();
        applySkin();
    }

    @Override
    public void setLoginAccount(String account) {
        // The input exists only after onCreate, so an account set earlier is dropped.
        if (accountInput != null) {
            accountInput.setText(account);
        }
    }
}
