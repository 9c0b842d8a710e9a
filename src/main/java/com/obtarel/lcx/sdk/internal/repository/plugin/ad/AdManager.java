/*
 * Creates ad and attribution providers by reflection from the type names in a configuration map,
 * keeps one instance per AdType in a map, and forwards event tracking and Activity lifecycle calls
 * to every cached instance. Only getProvider fills the map, so providers receive trackEvent or
 * lifecycle calls only after init has created them. Keys that AdType does not know, and classes
 * that fail to load or construct, are skipped and only logged. Because a HashMap backs the cache,
 * providers are called in no defined order.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.AdInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdManager {

    /**
     * Keyed by the AdType's canonical type name, not the caller's key, so "appsflyer" and
     * "AppsFlyer" resolve to the same single instance.
     */
    private final Map<String, AdInterface> mProviders;

    public AdManager() {
        mProviders = new HashMap<>();
    }

    /**
     * Each key is matched to an AdType ignoring case, and each value is the config handed to that
     * provider's own init. Calling this again re-runs init on providers already cached, with the
     * new config.
     */
    public void init(Activity activity, Map<String, JSONObject> aAdExtras) {
        for (Map.Entry<String, JSONObject> e : aAdExtras.entrySet()) {
            AdInterface adInterface = getProvider(activity, e.getKey());
            // Null means an unknown type or a class that could not be created; the failure was
            // already logged or needs no log.
            if (adInterface == null) {
                continue;
            }
            adInterface.init(activity, e.getValue());
        }
    }

    /**
     * Returns the internal map itself, so a caller that changes it also changes which providers
     * get later callbacks.
     */
    public Map<String, AdInterface> getProviders() {
        return mProviders;
    }

    public void trackEvent(Activity activity, String aEventName, JSONObject aData) {
        // One try surrounds the whole loop, so an exception from one provider ends the loop and
        // providers not yet reached miss this event.
        try {
            for (Map.Entry<String, AdInterface> e : mProviders.entrySet()) {
                e.getValue().trackEvent(activity, aEventName, aData);
            }
        } catch (Exception ex) {
            LCXLog.e("Failed to track event '" + aEventName + "': " + ex.getMessage());
        }
    }

    private AdInterface getProvider(Activity activity, String type) {
        AdType adType = AdType.find(type);
        if (adType == null) {
            return null;
        }
        // A cached instance is reused, so each type is constructed at most once per manager.
        AdInterface adInterface = mProviders.get(adType.getTypeName());
        if (adInterface != null) {
            return adInterface;
        }
        try {
            String classPath = adType.getClassName();
            // The provider class is looked up through the activity's class loader; if its module
            // is not packaged, this throws and the type is skipped.
            Class<?> clazz = activity.getClassLoader().loadClass(classPath);
            // Needs a public no-argument constructor. A class that does not implement AdInterface
            // fails here with a ClassCastException, which the catch below handles.
            adInterface = (AdInterface) clazz.getConstructor().newInstance();
            // Caching happens only after construction succeeds, so a failed type is tried again on
            // the next call.
            mProviders.put(adType.getTypeName(), adInterface);
            return adInterface;
        } catch (Exception e) {
            LCXLog.e("Failed to get ad provider: " + e.getMessage());
        }
        return null;
    }

    //lifecycle delegate

    public void onCreate(Activity activity) {
        // Every lifecycle delegate below follows this pattern: one try around the loop, so the
        // first provider that throws stops delivery to the rest, and only the exception message is
        // logged.
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onCreate(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());

        }
    }

    public void onStop(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onDestroy(Activity activity) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    /**
     * Request codes are not filtered, so every provider sees every result and must ignore codes it
     * did not start.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            for (Map.Entry<String, AdInterface> entry : mProviders.entrySet()) {
                entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            LCXLog.e(ex.getMessage());
        }
    }

}
