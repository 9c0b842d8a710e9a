/*
 * Base for agreement dialogs: it holds the entity, resource access and listener, and turns accept
 * and reject into listener calls plus event logs. Every show() logs a display event, and web view
 * load failures reported through onError are logged as JSON. getString reads texts from the plain
 * resources in the CN region, and elsewhere from the language directory for the entity's language.
 * The lifecycle and configuration hooks are empty here, for subclasses to override.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AgreementBaseDialog extends Dialog implements AgreementInterface, LCXWebBrowserActivity.WebViewClientCallback {
    public AgreementModuleEntity entity;
    public final LCXResources mResources;
    public final String mLanguagePath;
    private Listener mListener;

    public AgreementBaseDialog(Context context, AgreementModuleEntity entity, int themeResId) {
        super(context, themeResId);
        this.mResources = LCXResources.getInstance(getContext());
        // The resource directory is read once at construction and reused by getString.
        this.mLanguagePath = LocalDataStore.getInstance().getResourcesDirectory();
        this.entity = entity;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The listener call and the acceptance log happen only when a listener is set. This method
     * does not dismiss the dialog, so callers must close it themselves.
     */
    public void onAgreementAccepted() {
        if (mListener != null) {
            mListener.onChecked(true);
            logAgreementAccepted();
        }
    }

    public void onAgreementRejected() {
        // Dismisses before notifying, so the listener sees the dialog already closed. With no
        // listener set, it only closes the dialog.
        dismiss();
        if (mListener != null) {
            mListener.onChecked(false);
            logAgreementRejected();
        }
    }

    private void logAgreementDisplay() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_INIT);
        PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    private void logAgreementAccepted() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_AGREE);
        PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
    }

    private void logAgreementRejected() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_DISAGREE);
        PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
    }

    public void showDisagreeReminderDialog() {
        LCXAlertDialog dialog = new LCXAlertDialog(getContext(), LCXStyle.DialogStyle.C);
        dialog.setTitleText(this.getString("lcx_agreement_reminder_tips"));
        dialog.setMessageText(this.getString("lcx_agreement_reminder_content"));
        // "Back" closes only the reminder and leaves the agreement dialog open. The reject button
        // rejects, which closes the agreement dialog, and then closes the reminder.
        dialog.setPositiveButton(LCXStyle.ButtonStyle.SHORT, this.getString("lcx_common_text_back"), v -> {
            dialog.dismiss();
        });
        dialog.setNegativeButton(LCXStyle.ButtonStyle.B, this.getString("lcx_agreement_reminder_reject_btn"), v -> {
            onAgreementRejected();
            dialog.dismiss();
        });
        dialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        dialog.setMessageTextGravity(Gravity.CENTER);
        dialog.setMessageLineSpacing(12);
        dialog.show();
    }

    public String getString(String key) {
        String string = "";
        if (CommonCapabilities.getInstance().isRegionCN()) {
            string = this.mResources.getString(key);
        } else {
            // Outside the CN region this reads entity's language, so a non-null entity is needed
            // here.
            string = this.mResources.getLangString(mLanguagePath, entity.getLanguage(), key);
        }
        return string;
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        try {
            // Builds a JSON object with the keys url, code and msg from the failure report.
            Map<String, Object> items = new HashMap<>();
            items.put("url", failingUrl);
            items.put("code", errorCode);
            items.put("msg", description);
            String json = new JSONObject(items).toString();
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_VIEW_ERROR, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        super.show();
        // Logs after super.show on every call, so showing the dialog again logs another display
        // event.
        logAgreementDisplay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
