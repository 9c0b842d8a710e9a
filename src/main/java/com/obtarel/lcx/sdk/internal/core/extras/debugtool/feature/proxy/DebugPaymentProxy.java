/*
 * PaymentService subclass that can fail purchases and subscriptions on purpose. Both read the
 * error under the payment key on each call. While debug-feature mode is on, they hand that error
 * straight to the caller's callback without calling the superclass; otherwise they delegate to it.
 * The product list is always fetched by the superclass.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.DebugFeature;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureType;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureUtil;
import com.obtarel.lcx.sdk.internal.core.payment.PaymentService;

import org.json.JSONObject;

public class DebugPaymentProxy extends PaymentService {

    private final JSONObject data;

    public DebugPaymentProxy(JSONObject data) {
        this.data = data;
    }

    @Override
    public void getProductList(Activity activity, LCXSDK.GetProductListCallback callback) {
        super.getProductList(activity, callback);
    }

    @Override
    public void purchase(Activity activity, Product product, String customData, FunctionalCallback<LCXError> callback) {

        // The error comes from data captured at construction, but the mode flag is read fresh each
        // call, so stopDebugMode turns the mock off at once.
        LCXError err = FeatureUtil.getDebugError(data, FeatureType.PAYMENT.getKey());
        if (err != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug purchase error: " + err);
            // The callback receives the error directly on the calling thread.
            callback.onComplete(err);
            return;
        }

        super.purchase(activity, product, customData, callback);
    }

    @Override
    public void subscribe(Activity activity, Product product, FunctionalCallback<LCXError> callback) {

        LCXError err = FeatureUtil.getDebugError(data, FeatureType.PAYMENT.getKey());
        if (err != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug subscribe error: " + err);
            callback.onComplete(err);
            return;
        }

        super.subscribe(activity, product, callback);
    }

    /**
     * Only the key's presence matters; a key whose value yields no error still installs the proxy,
     * which then just delegates.
     */
    public static boolean canDebug(JSONObject data) {
        return data.has(FeatureType.PAYMENT.getKey());
    }
}
