// Stand-in for the Google Play billing plug-in. Play billing can't be reached from this device and
// nobody pays: a purchase ends in the store's cancel. Product queries answer for the ids the SDK
// asks, with no title or price of their own, so the server's stay. A test alone may switch it to
// paid (setPaid): a purchase then hands over a receipt {"orderId","productId","purchaseState":0},
// which stays unfinished, as Play keeps it, until the SDK finishes it (in-app products are
// consumed, subscriptions kept for the subscription info). The SDK calls it on the main thread.
package com.obtarel.lcx.payment.google;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PaymentInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GooglePaymentProvider implements PaymentInterface {

    private static boolean paid;
    /** The account's unfinished purchases, and its finished subscriptions. */
    private static final List<StorePurchaseResult> held = new ArrayList<>();
    private static final List<StorePurchaseResult> subscriptions = new ArrayList<>();

    /**
     * For tests only: true lets purchases be paid. The account starts empty again.
     */
    public static void setPaid(boolean value) {
        paid = value;
        held.clear();
        subscriptions.clear();
    }

    @Override
    public void init(Activity activity, JSONObject params) {
    }

    @Override
    public void getProductList(Activity activity, List<String> productIds, boolean isSubscription,
                               FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        List<StoreProduct> products = new ArrayList<>();
        for (String id : productIds) {
            String detail = "{\"productId\":" + JSONObject.quote(id) + ",\"type\":\"" + (isSubscription ? "subs" : "inapp") + "\"}";
            products.add(new StoreProduct(id, null, null, null, null, null, detail));
        }
        callback.onComplete(null, products);
    }

    @Override
    public void purchase(Activity activity, boolean isSubscription, String lcxTransactionId, String payload,
                         String productDetail, String purchaseInfo,
                         FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        if (!paid) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.USER_CANCEL, "Purchase canceled: no payment was made"), null);
            return;
        }
        try {
            String productId = new JSONObject(productDetail).getString("productId");
            String orderId = "GPA." + UUID.randomUUID();
            String receipt = new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseState", 0).toString();
            StorePurchaseResult result = new StorePurchaseResult(null, lcxTransactionId, orderId, orderId,
                    productId, receipt, isSubscription);
            held.add(result);
            callback.onComplete(null, result);
        } catch (JSONException e) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unknown product: " + productDetail), null);
        }
    }

    /**
     * @param orderIds the original order ids of the purchases to finish.
     */
    @Override
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String productId,
                                          String transactionId, List<String> orderIds,
                                          FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        List<StoreIncompletePurchases.Transaction> done = new ArrayList<>();
        for (String orderId : orderIds) {
            StorePurchaseResult purchase = find(held, orderId);
            if (purchase == null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Item not owned: " + orderId), null);
                return;
            }
            held.remove(purchase);
            if (purchase.isSubscription()) {
                subscriptions.add(purchase);
            }
            done.add(purchase);
        }
        callback.onComplete(null, new StoreFinishPurchaseResult(done));
    }

    @Override
    public void getIncompletePurchases(Activity activity, boolean isSubscription,
                                       FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
        List<StorePurchaseResult> open = new ArrayList<>();
        for (StorePurchaseResult purchase : held) {
            if (purchase.isSubscription() == isSubscription) {
                open.add(purchase);
            }
        }
        callback.onComplete(null, new StoreIncompletePurchases(receipts(open), new ArrayList<>(open)));
    }

    /**
     * Completes with the receipts of every subscription the account holds, as a JSON array.
     */
    @Override
    public void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback) {
        List<StorePurchaseResult> all = new ArrayList<>(subscriptions);
        for (StorePurchaseResult purchase : held) {
            if (purchase.isSubscription()) {
                all.add(purchase);
            }
        }
        callback.onComplete(null, receipts(all));
    }

    /**
     * Nothing is bought outside purchase(), so no update is ever reported.
     */
    @Override
    public void setPurchasesUpdateCallback(Activity activity, FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
    }

    /** The receipts as one JSON array. */
    private static String receipts(List<StorePurchaseResult> purchases) {
        List<String> receipts = new ArrayList<>();
        for (StorePurchaseResult purchase : purchases) {
            receipts.add(purchase.getReceipt());
        }
        return "[" + String.join(",", receipts) + "]";
    }

    private static StorePurchaseResult find(List<StorePurchaseResult> purchases, String orderId) {
        for (StorePurchaseResult purchase : purchases) {
            if (purchase.getOriginalOrderId().equals(orderId)) {
                return purchase;
            }
        }
        return null;
    }
}
