/*
 * Every asynchronous method reports through a FunctionalCallback2 whose first value is the error
 * and whose second is the result. getProductList gives StoreProduct values whose product detail
 * purchase takes back. Purchases, including those the store reports outside a purchase call,
 * arrive as StorePurchaseResult. getIncompletePurchases and finishPurchaseTransaction cover
 * purchases the store still holds.
 */
package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import org.json.JSONObject;

import java.util.List;

/**
 * A billing plug-in. isSubscription tells subscriptions from in-app products.
 */
public interface PaymentInterface extends LifecycleInterface {
    void init(Activity activity, JSONObject params);

    /**
     * Completes with the store's products for the given ids, or with an error.
     */
    void getProductList(Activity activity, List<String> productIds, boolean isSubscription,
                        FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback);

    /**
     * @param productDetail the StoreProduct's product detail that getProductList gave.
     */
    void purchase(Activity activity, boolean isSubscription, String lcxTransactionId, String payload,
                  String productDetail, String purchaseInfo,
                  FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback);

    /**
     * Completes with one StoreFinishPurchaseResult entry per finished purchase, each carrying its
     * own error code.
     */
    void finishPurchaseTransaction(Activity activity, boolean isSubscription, String productId, String transactionId,
                                   List<String> purchaseTokens,
                                   FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback);

    /**
     * The result's isIncompletePurchaseExist tells whether any purchase is pending.
     */
    void getIncompletePurchases(Activity activity, boolean isSubscription,
                                FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback);

    /**
     * Completes with the subscription info as a string, or with an error.
     */
    void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback);

    /**
     * Registers the callback for purchases the store reports outside a purchase call.
     */
    void setPurchasesUpdateCallback(Activity activity, FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback);
}
