/*
 * Base for the agreement dialogs. It holds the entity, the resource helper and the result
 * listener, logs display, accept, reject and web-view error events, and supplies the reminder
 * shown before a refusal. Subclasses call onAgreed when the user accepts, and a refusal runs
 * through showReminderDialog and then onDisagreeClicked; both report to the listener set through
 * setListener.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseAgreementDialog extends Dialog implements AgreementView, LCXWebBrowserActivity.ErrorListener {

    /**
     * Field initializers run after the Dialog constructor, so getContext already returns the
     * dialog's context here.
     */
    public final LCXResources resources = LCXResources.getInstance(getContext());
    public final String languageKey = AppPreferences.getInstance().getResourcesDirectory();
    public AgreementView.AgreementListener callback;
    public AgreementModuleEntity entity;

    public void onAgreed() {
        // With no listener set, neither the result nor the two accept events are sent.
        if (callback != null) {
            callback.onResult(true);
            LcxSdkDispatcher.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_AGREE);
            LcxSdkDispatcher.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
        }
    }

    /**
     * Closes the agreement dialog before reporting false, then closes the reminder itself.
     */
    private void onDisagreeClicked(LCXAlertDialog alertDialog, View confirmButton) {
        dismiss();
        if (callback != null) {
            callback.onResult(false);
            LcxSdkDispatcher.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_DISAGREE);
            LcxSdkDispatcher.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
        }
        alertDialog.dismiss();
    }


    @Override
    public void show() {
        // The display events are logged only after the dialog is shown.
        super.show();
        LcxSdkDispatcher.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_INIT);
        LcxSdkDispatcher.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    @Override
    public void setListener(AgreementView.AgreementListener listener) {
        this.callback = listener;
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        // Packs the failing URL, error code and description into a JSON object for the
        // AGREEMENT_VIEW_ERROR event; any exception while building or logging it is printed and
        // swallowed.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", failingUrl);
            params.put("code", errorCode);
            params.put("msg", description);
            JSONObject jsonObj = new JSONObject(params);
            LcxSdkDispatcher.getInstance().logRestrictedEventWithParam(LogEvent.AGREEMENT_VIEW_ERROR, jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onShown() {

    }

    public void showReminderDialog() {
        LCXAlertDialog alertDialog = new LCXAlertDialog(getContext(), LCXStyle.DialogStyle.C);
        alertDialog.setTitleText(getLocalizedString("lcx_agreement_reminder_tips"));
        alertDialog.setMessageText(getLocalizedString("lcx_agreement_reminder_content"));
        // The back button closes only the reminder, leaving the agreement dialog open for another
        // choice.
        alertDialog.setPositiveButton(LCXStyle.ButtonStyle.SHORT, getLocalizedString("lcx_common_text_back"), v -> alertDialog.dismiss());
        alertDialog.setNegativeButton(LCXStyle.ButtonStyle.B, getLocalizedString("lcx_agreement_reminder_reject_btn"),
                v -> onDisagreeClicked(alertDialog, v));
        alertDialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        alertDialog.setMessageTextGravity(Gravity.CENTER);
        alertDialog.setMessageLineSpacing(12);
        alertDialog.show();
    }

    public BaseAgreementDialog(Context context, AgreementModuleEntity entity, int styleId) {
        super(context, styleId);
        this.entity = entity;
    }

    /**
     * In the CN region this returns the plain resource string. Elsewhere it looks the key up in
     * the language directory under the entity's language, so entity must be non-null on that path.
     */
    public String getLocalizedString(String key) {
        if (CommonCapabilities.getInstance().isRegionCN()) {
            return resources.getString(key);
        }
        return resources.getLangString(languageKey, entity.getLanguage(), key);

    }

}
