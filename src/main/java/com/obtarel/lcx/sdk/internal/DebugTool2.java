/*
 * Turns on the SDK's debug mode and shows the debug tool dialog, keeping debug flags both in
 * CommonCapabilities and in the "lcx_debug_tool" preferences. initDebugMode is the per-Activity
 * entry point: it opens the tool when debug mode is already on or when the launching Intent asks
 * for it. setupDebugTool also reads stored debug feature JSON and uses reflection to replace the
 * static sdkInternal field of LCXSDK and fields of the ServiceHolder singleton with debug
 * implementations. setDebugModeEnabled(false) resets the stored settings: logging, environments,
 * store sandbox and feature data.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugTool2 {

    /**
     * Every one of these language codes must appear in the default locale list for
     * hasSupportedLocale to return true.
     */
    public static final String[] languageCodes = {"da", "et", "fi", "pl"};

    /**
     * The cached dialog and the Activity it was built for; setupDebugTool compares the Activity by
     * identity and builds a new dialog when a different Activity calls in.
     */
    public static DebugToolDialog debugDialog;
    private static Activity debugDialogActivity;

    /**
     * Reads the development-settings flag as an int with default 0. Any non-zero value counts as
     * enabled, and any exception is logged and treated as disabled.
     */
    public static boolean isDeveloperSettingsEnabled(Context context) {
        try {
            int settings = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            return settings != 0;
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            return false;
        }
    }

    /**
     * Debug mode is switched on and persisted first, on every call, before the dialog or any
     * override is touched.
     */
    public static void setupDebugTool(Activity activity) {
        setDebugModeEnabled(activity, true);
        // One dialog is cached statically and reused while the Activity stays the same; a new
        // Activity gets a new one.
        if (debugDialog == null || debugDialogActivity != activity) {
            debugDialog = new DebugToolDialog(activity);
            debugDialogActivity = activity;
        }
        // The popup event is logged and a show is posted only when the dialog is not already
        // showing, so repeated calls while it is open neither log nor show again.
        if (!debugDialog.isShowing()) {
            // Without an accepted agreement the event goes through the restricted logging path
            // instead of the normal one.
            if (CommonCapabilities.getInstance().isAgreementAccepted()) {
                LcxSdkDispatcher.getInstance().logEvent(LogEvent.DEBUG_TOOL_POPUP);
            } else {
                LcxSdkDispatcher.getInstance().logRestrictedEvent(LogEvent.DEBUG_TOOL_POPUP);
            }
            // Showing is posted to the decor view's queue rather than done inline, so it runs
            // later on the UI thread.
            activity.getWindow().getDecorView().post(new ShowDebugDialogTask(debugDialog, activity));
        }
        // Overrides apply only when the debug feature flag is on and the stored feature data
        // parses as a JSON object; empty data or a JSONException leaves json null and skips every
        // override.
        if (AppPreferences.getInstance().isDebugFeatureEnabled()) {
            JSONObject json = null;
            if (AppPreferences.getInstance().isDebugFeatureEnabled()) {
                String data = AppPreferences.getInstance().getDebugFeatureData();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        LCXLog.d("Debug feature data: " + data);
                        json = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (json != null) {
                // Swap internal implementations for debug overrides driven by the feature data
                if (json.has("init") || json.has("preAnn") || json.has("postAnn") || json.has("update")) {
                    try {
                        // sdkInternal is static, so set gets a null target; a missing field or an
                        // access failure is printed and the remaining keys are still checked.
                        Field overrideField = LCXSDK.class.getDeclaredField("sdkInternal");
                        overrideField.setAccessible(true);
                        overrideField.set(null, new DebugSdkOverride(activity, json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("auth")) {
                    try {
                        // Here the target is the ServiceHolder instance, and its field named a is
                        // overwritten with an AuthDebugOverride built from the same JSON.
                        Field overrideField = ServiceHolder.class.getDeclaredField("a");
                        overrideField.setAccessible(true);
                        overrideField.set(ServiceHolder.getInstance(), new AuthDebugOverride(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("payment")) {
                    try {
                        // The "payment" key works the same way and writes a DebugPurchaseFlow into
                        // field b; each key is checked on its own, so one JSON object can trigger
                        // all three swaps.
                        Field overrideField = ServiceHolder.class.getDeclaredField("b");
                        overrideField.setAccessible(true);
                        overrideField.set(ServiceHolder.getInstance(), new DebugPurchaseFlow(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true only on API 24 (N) or later, and only if each entry of languageCodes matches,
     * ignoring case, the language of some locale in the default LocaleList. For example, locales
     * da, et, fi, pl pass, while da, fi, pl fail once "et" finds no match.
     */
    public static boolean hasSupportedLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                LocaleList localeList = LocaleList.getDefault();
                for (final String languageCode : languageCodes) {
                    boolean isCodeExists = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        for (int i = 0; i < localeList.size(); i++) {
                            Locale locale = localeList.get(i);
                            if (locale != null) {
                                final String language = locale.getLanguage();
                                if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase(languageCode)) {
                                    isCodeExists = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The first code with no match ends the search with false.
                    if (!isCodeExists) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // An exception is logged and falls through to the final false.
                LCXLog.e(e.getMessage());
            }
        }
        return false;
    }


    /**
     * In debug mode it clears log files (passing false), starts the file log writer when debug
     * logging is on, and opens the tool.
     */
    public static void initDebugMode(final Activity activity) {
        boolean debugMode = CommonCapabilities.getInstance().isDebugMode();
        if (debugMode) {
            LCXLog.clearFiles(activity, false);
            if (CommonCapabilities.getInstance().isDebugLog()) {
                LcxSdkDispatcher.getInstance().setLogEnable(true);
                LCXLog.initWriter(activity);
            }
            setupDebugTool(activity);
        } else {
            // Outside debug mode, a launching Intent whose boolean extra "debugModel" is true
            // opens the tool and returns at once, so the store popup below is not posted.
            boolean handled = false;
            Intent intent = activity.getIntent();
            if (intent != null && intent.getBooleanExtra("debugModel", false)) {
                setupDebugTool(activity);
                handled = true;
            }
            if (handled) {
                return;
            }
            // Otherwise a StorePopupTask is posted to the decor view, but only when the configured
            // store type converts to code 14.
            if (WhenceUtils.toStoreCode(Capabilities.getInstance().getStoreType()) == 14) {
                activity.getWindow().getDecorView().post(new StorePopupTask(activity));
            }
        }
    }

    /**
     * Sets the debug-log flag in CommonCapabilities, the "DebugLogEnabled" preference and the
     * dispatcher together. Enabling opens the log writer; disabling closes it, and close also
     * clears the log files (passing true).
     */
    public static void setDebugLogEnabled(Context context, boolean enabled, boolean close) {
        CommonCapabilities.getInstance().setDebugLog(enabled);
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("DebugLogEnabled", enabled);
        editor.apply();
        LcxSdkDispatcher.getInstance().setLogEnable(enabled);
        if (enabled) {
            LCXLog.initWriter(context);
        } else {
            LCXLog.closeWriter();
            if (close) {
                LCXLog.clearFiles(context, true);
            }
        }
    }

    /**
     * Enabling only sets and stores the debug-mode flag. Disabling also turns logging off with
     * file clearing, clears the debug server and store environments, stores false for debug mode
     * and for the debug feature flag, and clears the feature data.
     */
    public static void setDebugModeEnabled(Context context, boolean enabled) {
        if (enabled) {
            CommonCapabilities.getInstance().setDebugMode(true);
            SharedPreferences preferences = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("DebugModeEnabled", true);
            editor.apply();
        } else {
            setDebugLogEnabled(context, false, true);

            CommonCapabilities.getInstance().setDebugEnv(null);
            SharedPreferences prefs = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
            SharedPreferences.Editor editor1 = prefs.edit();
            // Per the SharedPreferences contract, putString with null removes the "DebugLcxEnv"
            // key.
            editor1.putString("DebugLcxEnv", null);
            editor1.apply();

            // Passing null also forces the store sandbox flag to false, because null never equals
            // "sandbox".
            setDebugStoreEnv(null);

            CommonCapabilities.getInstance().setDebugMode(false);
            SharedPreferences preferences = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("DebugModeEnabled", false);
            editor.apply();

            SharedPreferences featurePrefs = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
            SharedPreferences.Editor featureEditor = featurePrefs.edit();
            featureEditor.putBoolean("DebugFeatureEnabled", false);
            featureEditor.apply();
            AppPreferences.getInstance().setDebugFeatureData(null);
        }
    }

    /**
     * Stores the store environment and derives the sandbox flag from it, writing both to memory
     * and to the "lcx_debug_tool" preferences with apply.
     */
    public static void setDebugStoreEnv(String env) {
        CommonCapabilities.getInstance().setDebugStoreEnv(env);
        SharedPreferences preferences = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
        SharedPreferences.Editor editor1 = preferences.edit();
        editor1.putString("DebugStoreEnv", env);
        editor1.apply();
        // Only the exact, case-sensitive string "sandbox" gives true; "Sandbox", "prod" or null
        // all give false.
        boolean sandbox = "sandbox".equals(env);
        CommonCapabilities.getInstance().setStoreSandBox(sandbox);
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences("lcx_debug_tool");
        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putBoolean("DebugStoreSandBox", sandbox);
        editor2.apply();
    }

}
