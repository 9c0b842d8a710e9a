/*
 * Decides whether the user must accept new service terms and keeps the SDK's accepted flag in
 * step. check stores the entity and listener, then checkAgreement takes one of three paths. It
 * reports an error for missing data, honours a disabled agreement using the stored flag, or
 * compares the server version with stored versions and shows a native or web dialog when none
 * matches. Acceptance saves the version and reports success, while declining exits the app. The
 * singleton also forwards lifecycle and configuration events to the open dialog, opens agreement
 * pages in the in-app browser and logs that browser's load errors.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.AgreementType;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AgreementProvider implements StoreInterface.AgreementInterface, LCXWebBrowserActivity.WebViewClientCallback {

    /**
     * Each call to check replaces the entity and listener. The dialog reference is non-null only
     * from showing a dialog until the user answers.
     */
    private AgreementModuleEntity mAgreementEntity;
    private CheckAgreementListener mListener;
    private AgreementInterface mAgreementDialog;

    public static AgreementProvider getInstance() {
        return provider;
    }

    public void check(Activity activity, AgreementModuleEntity mAgreementEntity, CheckAgreementListener mListener) {
        this.mAgreementEntity = mAgreementEntity;
        this.mListener = mListener;
        checkAgreement(activity);
    }

    private void checkAgreement(Activity activity) {
        if (null == mAgreementEntity) {
            LCXErrorImpl error = new LCXErrorImpl(LCXErrorCode.INITIALIZATION_ERROR,
                    "agreement data is empty.");
            LCXLog.e("Failed to check agreement: " + error);
            // Missing data is reported as an initialization error rather than treated as
            // acceptance.
            mListener.onChecked(error);
            return;
        }

        if (mAgreementEntity.isDisable()) {
            LCXLog.i("LCX agreement is disabled.");
            // 重置用户协议的接受状态
            boolean accepted = LocalDataStore.getInstance().isAgreementAccepted();
            CommonCapabilities.getInstance().setAgreementAccepted(accepted);
            mListener.onChecked(null);
            return;
        }

        // 是否存在没有同意过的新条款
        if (hasNewAgreement()) {
            showAgreementDialog(activity);
        } else {
            onChecked();
        }
    }

    private void showAgreementDialog(Activity activity) {
        LCXLog.d("show agreement dialog.");
        // The SDK flag stays false until the user answers.
        LCXSDK.setAgreementAccepted(false);
        mAgreementDialog = getAgreementDialog(activity);
        mAgreementDialog.setListener(accepted -> {
            // Cleared first so lifecycle forwarding stops once the dialog has answered.
            mAgreementDialog = null;
            if (accepted) {
                LCXLog.i("User accepted the agreement.");
                String version = mAgreementEntity.getVersion();
                // A server entry without a version is stored under a generated timestamp, so a
                // later empty server version does not match it and the dialog is shown again.
                if (TextUtils.isEmpty(version)) {
                    LocalDataStore.getInstance().saveAgreementVersion(generateVersion());
                } else {
                    LocalDataStore.getInstance().saveAgreementVersion(version);
                }
                onChecked();
            } else {
                // The exit waits 500 ms on a Handler bound to the calling thread's looper, so
                // check must run on a thread that has one, normally the main thread.
                new Handler().postDelayed(() -> {
                    LCXLog.i("User declined the agreement.");
                    AppUtil.exitApp(activity);
                }, 500);
            }
        });
        mAgreementDialog.show();
    }

    private void onChecked() {
        LCXSDK.setAgreementAccepted(true);
        if (null != mListener) {
            mListener.onChecked(null);
        }
    }

    private boolean hasNewAgreement() {
        String version = mAgreementEntity.getVersion();
        // Any stored match means no dialog. With server version "3" and stored "1" and "3", the
        // loop returns false; with only "1" and "2", or an empty list, it returns true.
        for (String local : LocalDataStore.getInstance().getAgreementVersion()) {
            if (TextUtils.equals(version, local)) {
                return false;
            }
        }
        return true;
    }

    private boolean agreementAccepted() {
        return CommonCapabilities.getInstance().isAgreementAccepted();
    }

    private String generateVersion() {
        // Produces a 14-digit yyyyMMddHHmmss string from the device clock. It is used only when
        // the server sends no version.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date date = new Date();
        return format.format(date);
    }

    public void onConfigurationChanged(Configuration config) {
        if (null != mAgreementDialog) {
            mAgreementDialog.onConfigurationChanged(config);
        }
    }

    public void onResume() {
        if (null != mAgreementDialog) {
            mAgreementDialog.onResume();
        }
    }

    public void onPause() {
        if (null != mAgreementDialog) {
            mAgreementDialog.onPause();
        }
    }

    public void onDestroy() {
        if (null != mAgreementDialog) {
            mAgreementDialog.onDestroy();
        }
    }

    /**
     * Returns the URL of the first agreement whose type matches, or null when there is no entity,
     * no list or no match.
     */
    private String getAgreementUrl(int type) {
        if (null != mAgreementEntity && null != mAgreementEntity.getAgreement()) {
            for (AgreementModuleEntity.Agreement agreement : mAgreementEntity.getAgreement()) {
                if (agreement.getType() == type) {
                    return agreement.getUrl();
                }
            }
        }
        return null;
    }

    private AgreementInterface getAgreementDialog(Context context) {
        // Native UI splits by region: the CN region gets AgreementDialog and others get
        // AgreementAPDialog. Otherwise the whole agreement is a web dialog on the entity's main
        // URL.
        if (mAgreementEntity.isNative()) {
            LCXLog.d("Show the agreement with native UI");
            if (CommonCapabilities.getInstance().isRegionCN()) {
                return new AgreementDialog(context, mAgreementEntity);
            } else {
                return new AgreementAPDialog(context, mAgreementEntity);
            }
        } else {
            LCXLog.d("Show the agreement with web UI");
            return new AgreementWebDialog(context, mAgreementEntity.getMainUrl());
        }
    }

    /**
     * 检查用户协议是否可用
     *
     * @return true | false
     */
    @Override
    public boolean agreementAvailable() {
        // Answers from CommonCapabilities' flag, which the disabled branch of checkAgreement
        // writes directly from local storage.
        return agreementAccepted();
    }

    /**
     * 显示用户协议
     *
     * @param context 上下文
     * @param type    协议类型 {@link AgreementType}
     */
    @Override
    public void showAgreement(Context context, int type) {
        String agreementUrl = getAgreementUrl(type);
        // The type is looked up in the last checked entity, so nothing opens before check has run.
        // Non-http URLs also stop here.
        if (TextUtils.isEmpty(agreementUrl) || !agreementUrl.startsWith("http")) {
            LCXLog.d("Failed to show the agreement, the url is empty.");
            return;
        }

        if (type == AgreementType.PERSONAL_INFO_COLLECTION.getType()) {
            // The personal-information page needs the signed-in user's ID token appended after
            // "&", so the stored URL is expected to carry a query string already. The token is
            // fetched asynchronously, and a null token is sent as an empty value.
            if (DataContainer.getInstance().isSignedIn()) {
                LCXSDK.getIdToken((error, idToken) -> startLCXWebBrowser(context,
                        agreementUrl + "&idToken=" + (null == idToken ? "" : idToken)));
            } else {
                LCXLog.d("Failed to show the user personal info collection inform, please sign-in first.");
            }
        } else {
            startLCXWebBrowser(context, agreementUrl);
        }
    }

    /**
     * 显示用户协议
     *
     * @param context 上下文
     * @param url     协议地址链接
     */
    @Override
    public void showAgreement(Context context, String url) {
        startLCXWebBrowser(context, url);
    }

    private void startLCXWebBrowser(Context context, String agreementUrl) {
        if (!TextUtils.isEmpty(agreementUrl) && agreementUrl.startsWith("http")) {
            int orientation = context.getResources().getConfiguration().orientation;
            // Registering this singleton as the browser's static callback routes page load errors
            // to onError below.
            LCXWebBrowserActivity.setWebViewClientCallback(this);
            Intent intent = new Intent(context, LCXWebBrowserActivity.class);
            intent.putExtra("url", agreementUrl);
            intent.putExtra("orientation", orientation);
            context.startActivity(intent);
        }
    }

    @Override
    public void onError(int errorCode, String description, String url) {
        try {
            // The details are packed as a JSON object with url, code and msg keys and logged as a
            // restricted agreement-view event. Any exception while logging is caught and printed.
            Map<String, Object> map = new HashMap<>();
            map.put("url", url);
            map.put("code", errorCode);
            map.put("msg", description);
            String data = new JSONObject(map).toString();
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_VIEW_ERROR, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CheckAgreementListener {
        void onChecked(LCXError error);
    }

    /**
     * Created when the class loads. Together with the private constructor, this is the single
     * instance that getInstance returns.
     */
    private static final AgreementProvider provider = new AgreementProvider();

    private AgreementProvider() {
    }
}
