package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import org.json.JSONObject;

/**
 * An ad tracker plug-in.
 */
public interface AdInterface extends LifecycleInterface {
    /**
     * @param params the plug-in's params from the module config.
     */
    void init(Activity activity, JSONObject params);

    void trackEvent(Activity activity, String eventName, JSONObject data);
}
