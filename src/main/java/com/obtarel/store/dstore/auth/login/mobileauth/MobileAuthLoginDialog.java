/*
 * A phone-and-SMS-code login page that sends its input to MobileAuthUtils. onCreate loads the
 * layout, looks up its views, and titles the page after the login method. It hides the agreement
 * row when there is no login entry and routes both buttons to onClick. onClick asks for a code
 * with the phone and area code, passing timerManager along with the request. It starts the login
 * with the phone and code only when the agreement box is checked, and shows the progress dialog as
 * it does. setLoginAccount fills the phone field, but only after onCreate has found it.
 */
package com.obtarel.store.dstore.auth.login.mobileauth;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.utils.DenaStoreTimerManager;
import com.obtarel.store.dstore.auth.PaddedTextBuilder;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;

import java.util.Locale;

/**
 * The store's SMS login page: a phone number, the code texted to it, and the login. It serves
 * "mobile" and, when the one-click page can't be had, "mobileAuth".
 */
public class MobileAuthLoginDialog extends LoginEntryDialog {
    /**
     * Kept here as well as passed to super because onCreate builds the title from it and onClick
     * sends it with each request; both short constructors fix it to "mobileAuth".
     */
    private final String loginMethod;
    private ViewGroup dialogLayout;
    private TextView titleText;
    private TextView areaCode;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView submitButton;
    private DenaStoreTimerManager timerManager;

    public MobileAuthLoginDialog(Context context, LoginEntryInterface loginEntry) {
        this(context, loginEntry, "mobileAuth");
    }

    public MobileAuthLoginDialog(Context context, LoginEntryInterface loginEntry, String loginMethod) {
        super(context, loginEntry, loginMethod);
        this.loginMethod = loginMethod;
    }

    /**
     * Passes no login entry to super, so onCreate hides the agreement row whenever mLoginEntry
     * ends up null.
     */
    public MobileAuthLoginDialog(Context context) {
        super(context);
        this.loginMethod = "mobileAuth";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a tap outside closes the page, so it is left only through its
        // own controls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.getLayout("dena_store_auth_mobile_login_dialog"), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialogLayout = findViewById(R.getId("dialog_layout"));
        titleText = findViewById(R.getId("title_text"));
        // The title key ends in the lowercased method, so "mobileAuth" looks up the title ending
        // in "mobileauth". Locale.ROOT keeps that lowercasing the same on every device; a Turkish
        // locale would turn "I" into a dotless i.
        titleText.setText(R.getString(PaddedTextBuilder.pad("dena_store_auth_login_type_")
                .append(loginMethod.toLowerCase(Locale.ROOT)).toString()));
        areaCode = findViewById(R.getId("area_code_text"));
        phoneInput = findViewById(R.getId("phone_input"));
        codeInput = findViewById(R.getId("code_input"));
        sendCodeButton = findViewById(R.getId("send_code_button"));
        submitButton = findViewById(R.getId("submit_button"));
        // Bound to the send button and handed to getVerifyCode with each request for a code.
        timerManager = new DenaStoreTimerManager(sendCodeButton);
        if (mLoginEntry == null) {
            findViewById(R.getId("agreement_layout")).setVisibility(View.GONE);
        }
        initEntryView(dialogLayout);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The skin styles are applied only when Skin reports one for this context; otherwise the
        // layout's own styles stay.
        if (Skin.available(mContext)) {
            applyEntrySkin();
            Skin.apply(mContext, new Skin.Styleable[] {
                    new Skin.Styleable(dialogLayout, Skin.Style.DIALOG_B),
                    new Skin.Styleable(titleText, Skin.Style.TITLE_B1),
                    new Skin.Styleable(phoneInput, Skin.Style.INPUT),
                    new Skin.Styleable(codeInput, Skin.Style.INPUT),
                    new Skin.Styleable(sendCodeButton, Skin.Style.BUTTON_SHORT),
                    new Skin.Styleable(submitButton, Skin.Style.BUTTON_LONG),
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the checks below match only this page's two
        // buttons.
        super.onClick(v);
        MobileAuthUtils utils = MobileAuthUtils.getInstance(mContext);
        if (v == sendCodeButton) {
            utils.getVerifyCode(phoneInput.getText().toString(), areaCode.getText().toString(), loginMethod,
                    timerManager);
        } else if (v == submitButton) {
            // Sending a code needs no agreement, but logging in does; an unchecked box gives a
            // warning toast and makes no request.
            if (mAgreementChecked) {
                utils.startLogin(phoneInput.getText().toString(), codeInput.getText().toString(), loginMethod,
                        this::showProgressDialog);
            } else {
                ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_agreement_confirm_warning"));
            }
        }
    }

    @Override
    public void setLoginAccount(String account) {
        // phoneInput is null until onCreate runs, so an account set before the dialog is created
        // is dropped.
        if (phoneInput != null) {
            phoneInput.setText(account);
        }
    }
}
