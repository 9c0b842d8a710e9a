/*
 * Auth service subclass that can fail sign-in on purpose. When the feature data yields an error
 * under the auth key and debug-feature mode is still on, it sends that error with a null result to
 * the sign-in callback and returns. Otherwise sign-in runs in the superclass.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.auth.AuthService;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.DebugFeature;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureType;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureUtil;

import org.json.JSONObject;

public class DebugAuthProxy extends AuthService {

    private final JSONObject data;

    public DebugAuthProxy(JSONObject data) {
        this.data = data;
    }

    @Override
    public void signIn(Activity activity, String token) {

        LCXError err = FeatureUtil.getDebugError(data, FeatureType.AUTH.getKey());
        if (err != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug sign-in error: " + err);
            SDKCallbackHandler.getInstance().onSignInComplete(err, null);
            return;
        }

        super.signIn(activity, token);
    }
    
    /**
     * Only the key's presence is checked here; the error itself is read from the data on each
     * sign-in.
     */
    public static boolean canDebug(JSONObject data) {
        return data.has(FeatureType.AUTH.getKey());
    }
}
