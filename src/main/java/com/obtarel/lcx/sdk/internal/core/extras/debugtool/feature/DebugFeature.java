/*
 * Applies debug-feature mocks by swapping SDK service instances through reflection. check parses a
 * JSON object stored in LocalDataStore. For each proxy whose canDebug finds its keys, it writes a
 * new proxy into a private field: the static sdkInternal field of LCXSDK, or the authService and
 * paymentService fields of the ServiceContainer instance. The proxies read isDebugMode on every
 * call. stopDebugMode clears the stored flag and data, so the proxies then fall through to their
 * superclass behaviour without being removed.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature;

import android.app.Activity;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy.DebugAuthProxy;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy.DebugInternalProxy;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy.DebugPaymentProxy;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugFeature {

    public static void check(Activity activity) {
        // Nothing is swapped unless the stored debug-feature flag is set.
        if (!LocalDataStore.getInstance().isDebugFeature()) {
            return;
        }

        JSONObject json = loadFeatureData();
        // Empty or malformed data stops here and leaves all services unchanged.
        if (json == null) {
            return;
        }

        // Each group is checked on its own, so data holding only the payment key swaps just the
        // payment service.
        if (DebugInternalProxy.canDebug(json)) {
            mockInternalService(activity, json);
        }
        if (DebugAuthProxy.canDebug(json)) {
            mockAuthService(json);
        }
        if (DebugPaymentProxy.canDebug(json)) {
            mockPaymentService(json);
        }
    }

    private static JSONObject loadFeatureData() {
        // Repeats the flag check so this method also returns null on its own when the feature is
        // off.
        if (!LocalDataStore.getInstance().isDebugFeature()) {
            return null;
        }
        String featureData = LocalDataStore.getInstance().getDebugFeatureData();
        if (!TextUtils.isEmpty(featureData)) {
            try {
                LCXLog.d("Debug feature data: " + featureData);
                return new JSONObject(featureData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void mockInternalService(Activity activity, JSONObject json) {
        try {
            // The field is static, so set receives null as the target; any reflection failure is
            // printed and the existing instance stays in place.
            final Field field = LCXSDK.class.getDeclaredField("sdkInternal");
            field.setAccessible(true);
            final DebugInternalProxy service = new DebugInternalProxy(activity, json);
            field.set(null, service);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void mockAuthService(JSONObject json) {
        try {
            // The field is set on the object returned by ServiceContainer.getInstance();
            // reflection failures are printed and leave the old service.
            final Field field = ServiceContainer.class.getDeclaredField("authService");
            field.setAccessible(true);
            final DebugAuthProxy service = new DebugAuthProxy(json);
            field.set(ServiceContainer.getInstance(), service);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void mockPaymentService(JSONObject json) {
        try {
            final Field field = ServiceContainer.class.getDeclaredField("paymentService");
            field.setAccessible(true);
            final DebugPaymentProxy service = new DebugPaymentProxy(json);
            field.set(ServiceContainer.getInstance(), service);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isDebugMode() {
        return LocalDataStore.getInstance().isDebugFeature();
    }

    public static void stopDebugMode() {
        LocalDataStore.getInstance().setDebugFeature(false);
        LocalDataStore.getInstance().setDebugFeatureData(null);
    }

}
