/*
 * Hosts a phone-login entry screen in a full-screen dialog and links it to an optional
 * LoginEntryInterface that does the actual entry work. Subclasses set the layout, then call
 * initEntryView, which sets up the back button and the agreement row, passes the container to the
 * entry, makes the window full screen and hooks the rating view to the dialog's show event.
 * Agreement acceptance lives in mAgreementChecked and is copied to the entry on every change. The
 * checkbox and the first text span both toggle it through onCheckboxClicked. Clicks this dialog
 * does not handle go to the entry.
 */
package com.obtarel.store.dstore.auth.login.mobileauth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.RatingUtils;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.Span;
import com.obtarel.lcx.sdk.common.widgets.SpanTextView;
import com.obtarel.store.common.interfaces.LoginEntryInterface;
import com.obtarel.store.common.ui.CommonProgressDialog;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.PaddedTextBuilder;
import com.obtarel.store.dstore.auth.login.LoginEntryDialog;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class MobileAuthLoginEntryDialog extends Dialog implements View.OnClickListener {
    public final Context mContext;
    /**
     * Looks up resources by name; it is set in the constructor, so every method may use it.
     */
    public final LCXResources R;

    private LoginEntryDialog.OnBackClickListener mOnBackClickListener;
    private CheckBox checkbox;
    private SpanTextView agreementText;
    private ImageView backButton;
    private CommonProgressDialog mProgressDialog;
    /**
     * Set to true without a login entry or when the agreement row is hidden, and false when the
     * row is shown until the user ticks it.
     */
    public boolean mAgreementChecked;
    public LoginEntryInterface mLoginEntry;

    public MobileAuthLoginEntryDialog(Context context) {
        // The default theme is found by its style name through the resource helper rather than a
        // generated id.
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
    }

    public MobileAuthLoginEntryDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        R = LCXResources.getInstance(context);
    }

    public MobileAuthLoginEntryDialog(Context context, LoginEntryInterface loginEntry, String loginMethod) {
        // The chained constructor runs first, so mContext and R are ready before the entry's init
        // receives this dialog. A null entry leaves mLoginEntry unset, and every later use checks
        // for that.
        this(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        if (loginEntry != null) {
            mLoginEntry = loginEntry;
            mLoginEntry.init(context, this, loginMethod);
        }
    }

    public abstract void setLoginAccount(String account);

    /**
     * Builds the agreement sentence as four spans in display order: plain text that toggles the
     * checkbox, a featured link to the privacy agreement, plain joining text with no handler, and
     * a featured link to the user agreement.
     */
    private List<Span> getSpans() {
        ArrayList<Span> spans = new ArrayList<>();
        Span span0 = new Span(R.getString("dena_store_auth_agreement_confirm_text_0") + " ", Span.Type.NORMAL);
        span0.setOnClickListener(v -> {
            // The view is made non-clickable while the handler runs so a repeated tap cannot fire
            // it twice.
            v.setClickable(false);
            onCheckboxClicked();
            v.setClickable(true);
        });
        spans.add(span0);
        Span span1 = new Span(R.getString("dena_store_auth_agreement_confirm_text_1"), Span.Type.FEATURED);
        span1.setOnClickListener(v -> {
            v.setClickable(false);
            onAgreementClicked("com.obtarel.lcm.privacy_agreement");
            v.setClickable(true);
        });
        spans.add(span1);
        Span span2 = new Span(PaddedTextBuilder.pad(" ").append(R.getString("dena_store_auth_agreement_confirm_text_2")).append(" ").toString(), Span.Type.NORMAL);
        spans.add(span2);
        Span span3 = new Span(R.getString("dena_store_auth_agreement_confirm_text_3"), Span.Type.FEATURED);
        span3.setOnClickListener(v -> {
            v.setClickable(false);
            onAgreementClicked("com.obtarel.lcm.user_agreement");
            v.setClickable(true);
        });
        spans.add(span3);
        return spans;
    }

    private void onAgreementClicked(String which) {
        // Any agreement dialog already open from the menu bar is closed first. Then the id picks
        // index 0 for privacy or 1 for user agreement, and any other id does nothing. Only a
        // missing interface is logged; an unavailable agreement is skipped without a log.
        MenuBarAgreementDialog.close();
        if (MenuBarController.getAgreementInterface() != null) {
            if (MenuBarController.getAgreementInterface().agreementAvailable()) {
                if ("com.obtarel.lcm.privacy_agreement".equals(which)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 0);
                } else if ("com.obtarel.lcm.user_agreement".equals(which)) {
                    MenuBarController.getAgreementInterface().showAgreement(mContext, 1);
                }
            }
        } else {
            StoreLog.e("Failed to show agreement.");
        }
    }

    private void onCheckboxClicked() {
        // Relies on checkbox being assigned, which only happens when the agreement row is shown.
        // Both callers are reachable only in that case.
        setAgreementChecked(!mAgreementChecked);
        checkbox.setChecked(mAgreementChecked);
    }

    private void setAgreementChecked(boolean checked) {
        // The local flag is updated first, so the entry and this dialog always hold the same
        // value.
        mAgreementChecked = checked;
        if (mLoginEntry != null) {
            mLoginEntry.setAgreementChecked(checked);
        }
    }

    private void setAgreementLayout() {
        // A hidden row counts as accepted. INVISIBLE keeps the row's space in the layout. When
        // shown, the row resets to unchecked each time this runs.
        if (!showAgreementLayout()) {
            setAgreementChecked(true);
            findViewById(R.getId("agreement_layout")).setVisibility(View.INVISIBLE);
        } else {
            setAgreementChecked(false);
            checkbox = findViewById(R.getId("agreement_checkbox"));
            checkbox.setOnClickListener(this);
            checkbox.setChecked(mAgreementChecked);

            agreementText = findViewById(R.getId("agreement_text"));
            agreementText.setNormalTextStyle(getContext(), R.getStyleId("DenaStyleContentC1"));
            agreementText.setFeaturedTextStyle(getContext(), R.getStyleId("DenaStyleContentC2"));
            agreementText.setSpans(getSpans());
        }
    }

    private void setWindowFullscreen() {
        Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            // Sticky immersive mode hides the status and navigation bars; a swipe shows them for a
            // moment before they hide again.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private boolean showAgreementLayout() {
        // All four conditions must hold, so a missing entry, a region other than CN, or no
        // available agreement hides the row.
        return mLoginEntry != null
                && CommonCapabilities.getInstance().isRegionCN()
                && MenuBarController.getAgreementInterface() != null
                && MenuBarController.getAgreementInterface().agreementAvailable();
    }

    public void applyEntrySkin() {
        // The back button is always styled. The checkbox and the text are styled only when the row
        // is shown, because those fields are set only then. Call this after initEntryView.
        ArrayList<Skin.Styleable> views = new ArrayList<>();
        views.add(new Skin.Styleable(backButton, Skin.Style.ICON_BACK));
        if (showAgreementLayout()) {
            views.addAll(Arrays.asList(
                    new Skin.Styleable(checkbox, Skin.Style.CHECKBOX),
                    new Skin.Styleable(agreementText.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(agreementText.getFeaturedText(), Skin.Style.CONTENT_C2)));
        }
        Skin.apply(mContext, views);
        if (mLoginEntry != null) {
            mLoginEntry.applySkin();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the progress dialog was never created or is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public void initEntryView(ViewGroup containerLayout) {
        // The content view holding back_button, agreement_layout, agreement_checkbox and
        // agreement_text must be set before this call.
        backButton = findViewById(R.getId("back_button"));
        if (mLoginEntry == null) {
            // Without an entry, back goes through onClick, which dismisses and notifies
            // mOnBackClickListener.
            mAgreementChecked = true;
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        } else {
            if (mLoginEntry.canGoBack()) {
                // With an entry, back calls the entry's goBack and never reaches
                // mOnBackClickListener.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mLoginEntry.goBack();
                    }
                });
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            // The agreement state is set before initView, so the entry already holds it when it
            // builds its views.
            setAgreementLayout();
            mLoginEntry.initView(containerLayout);
        }
        setWindowFullscreen();

        // Show the rating screen after the login entry dialog is shown
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (RatingUtils.canShow()) {
                    Window window = ((Dialog)dialog).getWindow();
                    if (window != null) {
                        // Any rating view still open is closed before a new one is attached to
                        // this dialog's decor view.
                        RatingUtils.close();
                        RatingUtils.show(window.getDecorView());
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back button is checked first. The dialog is dismissed only when a listener is set,
        // and before that listener runs. The checkbox is compared only when non-null, because it
        // is assigned only with a visible agreement row.
        if (id == backButton.getId()) {
            if (mOnBackClickListener != null) {
                dismiss();
                mOnBackClickListener.onBackClick(this);
            }
        } else if (checkbox != null && id == checkbox.getId()) {
            checkbox.setClickable(false);
            onCheckboxClicked();
            checkbox.setClickable(true);
        } else if (mLoginEntry != null) {
            mLoginEntry.onClick(view);
        }
    }

    public void setOnBackClickListener(LoginEntryDialog.OnBackClickListener listener) {
        mOnBackClickListener = listener;
    }

    public void showProgressDialog() {
        // Created once, made non-cancelable so the user cannot close it, and reused on later
        // calls.
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

}
