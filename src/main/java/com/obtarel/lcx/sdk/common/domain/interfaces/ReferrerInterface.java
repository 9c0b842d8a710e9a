package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;

import org.json.JSONObject;

/**
 * An install-referrer plug-in. It completes with null while no referrer is known.
 */
public interface ReferrerInterface {
    void getData(Activity activity, FunctionalCallback<JSONObject> callback);
}
