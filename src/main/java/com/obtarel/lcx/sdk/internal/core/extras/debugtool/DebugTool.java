/*
 * Decides, on each activity lifecycle check, whether to show a floating debug menu bar. It keeps
 * the debug flags in step in two places: CommonCapabilities in memory and LocalDataStore in
 * storage. checkState is the entry point. In debug mode it clears log files, starts the log writer
 * if debug logging is on, and shows the bar. Otherwise the bar appears only through an intent
 * extra or, for the alliance store, when developer settings are on and the locale list holds all
 * listed languages. checkClipboard opens it when copied text matches a passcode. Showing the bar
 * forces debug mode on and runs DebugFeature, while hiding it turns every debug setting off.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.DebugFeature;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui.DebugMenuBar;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.util.PasscodeVerifier;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.Locale;

public class DebugTool {

    /**
     * Single bar shared across activities; it is rebuilt when its view belongs to a different
     * activity and set to null on hide.
     */
    private static DebugMenuBar mDebugMenuBar;

    /**
     * Every one of these language codes must be in the device locale list for checkLocaleList to
     * pass; order does not matter and matching ignores case.
     */
    private static final String[] KEY_LANG_LIST = {"da", "et", "fi", "pl"};

    /**
     * check debug menu state by activity life cycle
     */
    public static void checkState(final Activity activity) {

        if (CommonCapabilities.getInstance().isDebugMode()) {
            // Log files are cleared before the writer is opened below, with false here where
            // disabling debug logging passes true.
            LCXLog.clearFiles(activity, false);
            if (CommonCapabilities.getInstance().isDebugLog()) {
                PluginDataStore.getInstance().setLogEnable(true);
                LCXLog.initWriter(activity);
            }
            showDebugMenuBar(activity);
        } else {
            // Outside debug mode the intent extra is tried first; when it opens the bar, the
            // local-config check is skipped.
            if (checkIntentExtras(activity)) return;
            if (PluginDataStore.getInstance().isAllianceStore()) {
                checkLocalConfig(activity);
            }
        }

    }

    private static boolean checkIntentExtras(Activity activity) {
        Intent intent = activity.getIntent();
        // A missing extra defaults to false, so only an explicit true value opens the bar.
        if (null != intent && intent.getBooleanExtra("debugModel", false)) {
            showDebugMenuBar(activity);
            return true;
        }
        return false;
    }

    public static void checkLocalConfig(final Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Posted to the decor view so the check runs on the UI thread after pending view work; the
        // bar opens only when developer options are on and the locale check passes.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (checkDevMode(activity) && checkLocaleList()) {
                    showDebugMenuBar(activity);
                }
            }
        });

    }

    /**
     * stop check cycle
     */
    public static void stopChecking() {
        // Only closes the log writer; the bar and the debug flags are left as they are.
        LCXLog.closeWriter();
    }

    private static boolean checkDevMode(Context context) {
        try {
            // Reads the global development-settings flag through the Secure table with default 0,
            // so any nonzero value means enabled; a failed read is logged and counts as disabled.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
        return false;
    }

    /**
     * True when any locale in the list has a non-empty language equal to key ignoring case, e.g.
     * en-US and pl-PL match "pl"; below API 24 the result is always false.
     */
    private static boolean contains(LocaleList list, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (int i = 0; i < list.size(); i++) {
                Locale locale = list.get(i);
                if (null != locale) {
                    String language = locale.getLanguage();
                    if (!TextUtils.isEmpty(language) && language.equalsIgnoreCase(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first missing code returns false, so a list holding da, et and fi but not pl fails;
     * below API 24, or when reading the default list throws, the result is false.
     */
    private static boolean checkLocaleList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                LocaleList list = LocaleList.getDefault();
                for (String key : KEY_LANG_LIST) {
                    if (!contains(list, key)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
        return false;
    }

    /**
     * check clipboard content
     */
    public static void checkClipboard(final Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Posted to the decor view so the clipboard is read once the window is attached.
        decorView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String clipboardText = AppUtil.getClipboardText(activity);
                    LCXLog.d("Check clipboard text");
                    // On a match the clipboard is cleared before the bar opens, so the same copied
                    // text is no longer there on a later check.
                    if (PasscodeVerifier.getPasscode().equals(clipboardText)) {
                        AppUtil.clearClipboard(activity);
                        showDebugMenuBar(activity);
                    }
                } catch (Exception e) {
                    // Any failure while reading, comparing or clearing is only logged as a warning
                    // and leaves the bar closed.
                    LCXLog.w("Check clipboard error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the flag to memory, storage and the plugin log switch in that order. Enabling then
     * opens the writer, while disabling closes it and deletes log files only when clearLogs is
     * true.
     */
    public static void setDebugLog(Context context, boolean debugLog, boolean clearLogs) {
        CommonCapabilities.getInstance().setDebugLog(debugLog);
        LocalDataStore.getInstance().setDebugLog(debugLog);
        PluginDataStore.getInstance().setLogEnable(debugLog);
        if (debugLog) {
            LCXLog.initWriter(context);
        } else {
            LCXLog.closeWriter();
            if (clearLogs) {
                LCXLog.clearFiles(context, true);
            }
        }
    }

    public static void setDebugEnv(String env) {
        CommonCapabilities.getInstance().setDebugEnv(env);
        LocalDataStore.getInstance().setDebugEnv(env);
    }

    public static void setDebugStoreEnv(String storeEnv) {
        CommonCapabilities.getInstance().setDebugStoreEnv(storeEnv);
        LocalDataStore.getInstance().setDebugStoreEnv(storeEnv);
        // Only the exact value "sandbox" selects the sandbox; null or any other value stores false
        // in both places.
        boolean sandBox = "sandbox".equals(storeEnv);
        CommonCapabilities.getInstance().setStoreSandBox(sandBox);
        LocalDataStore.getInstance().setDebugStoreSandbox(sandBox);
    }

    public static boolean isDebugMode() {
        return CommonCapabilities.getInstance().isDebugMode();
    }

    /**
     * turn debug mode on or off
     */
    public static void setDebugMode(Context context, boolean debug) {
        // Turning on only sets the two flags. Turning off clears logging with file deletion, then
        // both environments, then the flags, and finally the stored feature data.
        if (debug) {
            CommonCapabilities.getInstance().setDebugMode(true);
            LocalDataStore.getInstance().setDebugMode(true);
        } else {
            setDebugLog(context, false, true);
            setDebugEnv(null);
            setDebugStoreEnv(null);
            CommonCapabilities.getInstance().setDebugMode(false);
            LocalDataStore.getInstance().setDebugMode(false);
            DebugFeature.stopDebugMode();
        }
    }

    /**
     * show debug menu
     */
    public static void showDebugMenuBar(final Activity activity) {
        // Opening the bar always forces debug mode on, so a later checkState takes the debug-mode
        // branch.
        setDebugMode(activity, true);

        // The bar's view is built with its activity; a new activity gets a new bar.
        if (mDebugMenuBar == null || mDebugMenuBar.getContentView().getContext() != activity) {
            mDebugMenuBar = new DebugMenuBar(activity);
        }

        // The popup event is logged only when the bar is not already showing, and the restricted
        // logger is used until the agreement is accepted.
        if (!mDebugMenuBar.isShowing()) {
            if (CommonCapabilities.getInstance().isAgreementAccepted()) {
                PluginDataStore.getInstance().logEvent(LogEvent.DEBUG_TOOL_POPUP);
            } else {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.DEBUG_TOOL_POPUP);
            }
            mDebugMenuBar.show(activity);
        }

        // Runs on every call, even when the bar was already showing.
        DebugFeature.check(activity);
    }

    /**
     * hide debug menu
     */
    public static void hideDebugMenuBar(Context context) {
        // Every debug setting is turned off before dismissing; dropping the reference makes the
        // next show build a new bar.
        setDebugMode(context, false);

        if (mDebugMenuBar != null) {
            mDebugMenuBar.dismiss();
            mDebugMenuBar = null;
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Does nothing when no bar exists.
        if (mDebugMenuBar != null) {
            mDebugMenuBar.onConfigurationChanged(activity, newConfig);
        }
    }
}
