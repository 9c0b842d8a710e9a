/*
 * Loads the referrer provider by reflection and asks it for referrer data until a non-null result
 * has been logged. That result is recorded in the "lcx_referrer_info" preferences, so later calls
 * skip the request.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.domain.interfaces.ReferrerInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class ReferrerManager {
    public ReferrerInterface provider;

    public ReferrerManager() {
        initProvider();
    }

    /**
     * If the provider class is absent or cannot be built, the exception is logged and provider
     * stays null, which makes requestReferrer do nothing.
     */
    public final void initProvider() {
        try {
            String className = "com.obtarel.lcx.referrer.google.GoogleReferrerProvider";
            Class<?> cls = Class.forName(className);
            Constructor<?> c = cls.getConstructor();
            Object instance = c.newInstance();
            provider = (ReferrerInterface) instance;
        } catch (Exception e) {
            ExceptionLogger.logException(e, LogMessageBuilder.of("Failed to init referrer provider: "));
        }
    }

    public void requestReferrer(Activity activity) {
        if (provider != null) {
            SharedPreferences preference = AppPreferences.getInstance()
                    .getPreferences("lcx_referrer_info");

            if (!preference.getBoolean("ReferrerInfoTracked", false)) {
                provider.getData(activity, ReferrerManager::trackInstallReferrer);
            }
        }
    }

    public static void trackInstallReferrer(JSONObject info) {
        // A null result leaves the flag unset, so the next requestReferrer call asks the provider
        // again; the flag is written before the event is logged.
        if (info != null) {
            SharedPreferences preference = AppPreferences.getInstance()
                    .getPreferences("lcx_referrer_info");
            SharedPreferences.Editor edit = preference.edit();
            edit.putBoolean("ReferrerInfoTracked", true);
            edit.apply();
            LCXEventLogger.logEvent(LogEvent.INSTALL_REFERRER, info.toString());
        }
    }
}
