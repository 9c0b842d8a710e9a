/*
 * Consumes queued debug entries from the mock-data JSON, one read at a time. getFirstJSONObject
 * pops the head of an array stored under a key, and getJSONObject takes a single object and drops
 * its key. Both then rewrite the whole changed root JSON to LocalDataStore through updateMockData,
 * so each entry is used once and stays used across restarts. getDebugError builds an LCXErrorImpl
 * from a popped entry's code and msg.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.DebugFeature;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureUtil {
    public static LCXError getDebugError(JSONObject jsonObject, String featureKey) {
        LCXError debugError = null;
        JSONObject firstJSONObject = getFirstJSONObject(jsonObject, featureKey);
        // The entry is popped before the debug-mode check, so it is consumed even when no error is
        // returned; a missing code field reads as 0.
        if (firstJSONObject != null && DebugFeature.isDebugMode()) {
            int code = firstJSONObject.optInt("code");
            String msg = firstJSONObject.optString("msg");
            LCXErrorCode errorCode = LCXErrorCode.find(code);
            debugError = new LCXErrorImpl(errorCode, msg);
        }

        return debugError;
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return null;
        }

        JSONObject first = jsonObject.optJSONObject(key);
        updateMockData(jsonObject, key, null);
        return first;
    }

    public static JSONObject getFirstJSONObject(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject first = jsonArray.optJSONObject(0);
                // Example: stored [a, b] returns a and persists [b]; after the last pop an empty
                // array stays under the key.
                jsonArray.remove(0);
                updateMockData(jsonObject, key, jsonArray);
                return first;
            }
        }

        return null;
    }

    private static <T> void updateMockData(JSONObject rootJson, String key, T t) {
        try {
            // In org.json a null value removes the key, which is how getJSONObject drops its
            // object; the caller's root object is changed in place.
            rootJson.put(key, t);
            LocalDataStore.getInstance().setDebugFeatureData(rootJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
