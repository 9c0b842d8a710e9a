/*
 * Wraps PurchaseFlow with a setup check. Before a purchase or subscription it validates the
 * "payment" section of config, and only when that finds an error and the debug feature is enabled
 * does it report the error to the caller instead of starting the store flow. Product listing
 * passes straight through to the parent.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;

import org.json.JSONObject;

public class DebugPurchaseFlow extends PurchaseFlow {
    public final JSONObject config;

    public DebugPurchaseFlow(JSONObject config) {
        this.config = config;
    }

    @Override
    public void getProductList(Activity activity, LCXSDK.GetProductListCallback callback) {
        super.getProductList(activity, callback);
    }

    @Override
    public void purchaseWithPayload(final Activity activity, final Product product, final String payload, final FunctionalCallback<LCXError> callback) {
        LCXError buySetupError = ConfigValidator.validate(config, "payment");
        // Both conditions are needed; a validation error with the debug feature off still goes on
        // to the normal purchase.
        if (buySetupError != null && AppPreferences.getInstance().isDebugFeatureEnabled()) {
            LCXLog.d("debug purchase error: " + buySetupError);
            callback.onComplete(buySetupError);
            return;
        }
        super.purchaseWithPayload(activity, product, payload, callback);
    }

    @Override
    public void subscribe(final Activity activity, final Product product, final FunctionalCallback<LCXError> callback) {
        LCXError subscribeSetupError = ConfigValidator.validate(config, "payment");
        // Follows the same rule as purchaseWithPayload.
        if (subscribeSetupError != null && AppPreferences.getInstance().isDebugFeatureEnabled()) {
            LCXLog.d("debug subscribe error: " + subscribeSetupError);
            callback.onComplete(subscribeSetupError);
            return;
        }
        super.subscribe(activity, product, callback);
    }
}
