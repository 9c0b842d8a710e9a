/*
 * Handles the result of a module config fetch. Errors go straight back through
 * ModuleConfigLoader.notifyResult, and a config that arrives after initialization is applied
 * directly. Otherwise the config's agreement and a new AgreementCallback are stored on the shared
 * AgreementManager singleton, and the code decides whether the agreement dialog is needed. The
 * stored callback is completed with an error when agreement data is missing, and with null when
 * the agreement is disabled or its version was already accepted. The remaining case is handed to
 * showAgreementDialog without completing the callback here.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleConfigCallback implements FunctionalCallback2<LCXError, ModuleConfigEntity> {
    //<editor-fold desc="Fields">
    public final ModuleConfigLoader initializer;
    public final Activity activity;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ModuleConfigCallback(ModuleConfigLoader initializer, Activity activity) {
        this.initializer = initializer;
        this.activity = activity;
    }
    //</editor-fold>

    //<editor-fold desc="Callback">
    @Override
    public void onComplete(LCXError error, ModuleConfigEntity data) {
        if (error != null) {
            ErrorLogger.logError("Fetching module config failed: ", error);
            ModuleConfigLoader.notifyResult(initializer, error, null);
            return;
        }

        LCXLog.i("Module config fetched: " + JsonUtil.toJSONString(data));
        // When the loader is already initialized, the agreement check is skipped and the fetched
        // config is applied straight away.
        if (initializer.initialized) {
            ModuleConfigLoader.applyModuleConfig(initializer, activity, data);
            return;
        }

        AgreementManager manager = AgreementManager.instance;
        AgreementModuleEntity agreement = data.getAgreement();
        AgreementCallback agreementCallback = new AgreementCallback(this, data);
        // Both fields are set before branching because each branch below completes through
        // manager.callback rather than the local reference.
        manager.agreement = agreement;
        manager.callback = agreementCallback;
        if (agreement == null) {
            SdkError err = new SdkError(LCXErrorCode.INITIALIZATION_ERROR, "agreement data is empty.");
            LCXLog.e("Failed to check agreement: " + err);
            ((AgreementCallback) manager.callback).onComplete(err);
            return;
        }

        // A disabled agreement restores the last stored acceptance flag, which defaults to false,
        // instead of asking the user.
        if (agreement.isDisable()) {
            LCXLog.i("LCX agreement is disabled.");
            boolean accepted = PreferenceStore.getInstance().getPreferences("lcx_agreement")
                    .getBoolean("AgreementAccepted", false);
            CommonCapabilities.getInstance().setAgreementAccepted(accepted);
            ((AgreementCallback) manager.callback).onComplete(null);
            return;
        }

        String version = manager.agreement.getVersion();
        PreferenceStore store = PreferenceStore.getInstance();
        // Accepted versions are stored as one comma-separated string; for example "1.0,1.1" splits
        // into ["1.0", "1.1"], and a missing value gives an empty list.
        String savedVersions = store.getPreferences("lcx_agreement").getString("AgreementVersions", null);
        List<String> acceptedVersions = new ArrayList<>();
        List<String> versionList;
        if (savedVersions != null) {
            versionList = Arrays.asList(savedVersions.split(","));
        } else {
            versionList = new ArrayList<>();
        }
        // Also take the separately stored single version into account
        if (versionList.size() < 10) {
            String savedVersion = store.getPreferences("lcx_agreement").getString("AgreementVersion", null);
            if (!TextUtils.isEmpty(savedVersion)) {
                acceptedVersions.add(savedVersion);
            }
        }
        acceptedVersions.addAll(versionList);

        // An exact string match decides: a current version "2.0" checked against saved ["1.0",
        // "2.0"] sets needShow to false.
        boolean needShow = true;
        for (String accepted : acceptedVersions) {
            if (version.equals(accepted)) {
                needShow = false;
                break;
            }
        }
        if (needShow) {
            manager.showAgreementDialog(activity);
            return;
        }

        // A previously accepted version marks the agreement accepted without showing the dialog,
        // then completes the stored callback with no error.
        LCXSDK.setAgreementAccepted(true);
        AgreementManager.AgreementListener listener = manager.callback;
        if (listener != null) {
            ((AgreementCallback) listener).onComplete(null);
        }
    }
    //</editor-fold>
}
