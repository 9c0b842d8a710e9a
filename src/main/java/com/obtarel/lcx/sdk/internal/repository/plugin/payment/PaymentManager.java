package com.obtarel.lcx.sdk.internal.repository.plugin.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PaymentInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Manages payment operations, including product listing, purchases, and subscription handling.
 */
public class PaymentManager {

    /** The payment type injected by SDK client */
    private String mType;

    /** The payment plugin provider */
    private PaymentInterface mProvider;

    /**
     * Initializes the payment manager with the specified activity, payment type, and options.
     *
     * @param activity           The activity.
     * @param type               The payment type.
     * @param options            The payment configuration options.
     */
    public void init(Activity activity, String type, JSONObject options){
        // As in the log manager, getProvider writes mProvider itself. A failed load clears an
        // earlier provider, while an unknown type keeps it.
        PaymentInterface provider = getProvider(activity, type);
        if(provider != null) {
            // mType is set before provider.init. If init throws, the exception propagates and the
            // manager still holds the new provider and type.
            mType = type;
            provider.init(activity, options);
        }
    }

    /**
     * Gets the current payment provider.
     *
     * @return The payment provider interface.
     */
    public PaymentInterface getProvider() {
        // Null until a provider has been created, and null again after a failed load.
        return mProvider;
    }

    /**
     * Returns the current payment type.
     *
     * @return The payment type.
     */
    public String getPaymentType() {
        return mType;
    }

    /**
     * Gets the payment provider for the specified type.
     *
     * @param activity           The activity.
     * @param type               The payment type.
     * @return The payment provider interface.
     */
    private PaymentInterface getProvider(Activity activity, String type) {
        // Lookup is case-insensitive by typeName, so Huawei needs "HUAWEI_HW", not "HUAWEI".
        PaymentType paymentType = PaymentType.find(type);
        if(paymentType == null) {
            return null;
        }

        try {
            String className = paymentType.getClassName();
            // Loaded through the Activity's class loader. The class needs a public no-argument
            // constructor and must implement PaymentInterface; otherwise the catch below clears
            // mProvider.
            mProvider = (PaymentInterface) activity.getClassLoader().loadClass(className).getConstructor().newInstance();
        } catch (Exception e) {
            LCXLog.e("Get payment provider failed: " + e.getMessage());
            mProvider = null;
        }
        return mProvider;
    }

    /**
     * Retrieves a list of products available for purchase.
     *
     * @param activity The activity context.
     * @param productList The list of products to retrieve.
     * @param isSubscription Whether the products are subscriptions.
     * @param callback The callback to receive the result.
     */
    public void getProductList(Activity activity,
                               List<Product> productList, boolean isSubscription,
                               FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        // Unlike the lifecycle methods, the store calls are not wrapped in try, so an exception
        // from the provider reaches the caller.
        if(mProvider != null){
            // Only product ids are forwarded, in list order with duplicates kept. productList and
            // its entries must not be null.
            List<String> productIds = new ArrayList<>();
            for(Product product : productList){
                productIds.add(product.getProductId());
            }
            // The callback is passed on unchanged; completing it is up to the provider.
            mProvider.getProductList(activity, productIds, isSubscription, callback);
        } else {
            // Without a provider and with a null callback, the request is dropped with no signal
            // at all.
            if(callback != null){
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR,
                        "PaymentProvider not found"), null);
            }
        }
    }

    /**
     * Initiates a purchase request.
     *
     * @param activity The activity context.
     * @param lcxTransactionId The LCX transaction id.
     * @param developerPayload Additional developer-specific data.
     * @param isSubscription Whether the product is a subscription.
     * @param product The product to be purchased.
     * @param purchaseInfo The purchase info of the LCX transaction.
     * @param callback The callback to receive the result.
     */
    public void purchase(Activity activity, String lcxTransactionId, String developerPayload, boolean isSubscription,
                         Product product, String purchaseInfo,
                         FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        if(mProvider != null) {
            // The provider takes isSubscription before lcxTransactionId and receives the product
            // detail, not the Product. product must not be null.
            mProvider.purchase(activity, isSubscription, lcxTransactionId, developerPayload, product.getProductDetail(), purchaseInfo, callback);
        } else {
            if(callback != null){
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR,
                        "PaymentProvider not found"), null);
            }
        }
    }

    /**
     * Completes a purchase transaction.
     *
     * @param activity The activity context.
     * @param isSubscription Whether the product is a subscription.
     * @param productId The ID of the product being purchased.
     * @param transactionId The ID of the transaction.
     * @param purchaseToken The tokens for the purchase.
     * @param callback The callback to receive the result.
     */
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription,
                                          String productId, String transactionId,
                                          List<String> purchaseToken,
                                          FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        if(mProvider != null) {
            // purchaseToken is passed through exactly as given, whether null, empty or holding
            // several tokens.
            mProvider.finishPurchaseTransaction(activity, isSubscription, productId, transactionId, purchaseToken, callback);
        } else {
            if(callback != null){
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR,
                        "PaymentProvider not found"), null);
            }
        }
    }

    /**
     * Retrieves a list of incomplete purchases.
     *
     * @param activity The activity context.
     * @param isSubscription Whether the products are subscriptions.
     * @param callback The callback to receive the result.
     */
    public void getIncompletePurchases(Activity activity,
                                       boolean isSubscription,
                                       FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback){
        if(mProvider != null){
            mProvider.getIncompletePurchases(activity, isSubscription, callback);
        } else {
            if(callback != null){
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR,
                        "PaymentProvider not found"), null);
            }
        }
    }

    /**
     * Retrieves subscription information for the user.
     *
     * @param activity The activity context.
     * @param callback The callback to receive the result.
     */
    public void getSubscriptionInfo(Activity activity,
                                    FunctionalCallback2<LCXCommonError, String> callback) {
        if(mProvider != null){
            mProvider.getSubscriptionInfo(activity, callback);
        } else {
            if(callback != null){
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR,
                        "PaymentProvider not found"), null);
            }
        }
    }

    /**
     * Sets a callback for purchase updates.
     *
     * @param activity The activity context.
     * @param callback The callback to receive purchase update results.
     */
    public void setPurchasesUpdateCallback(Activity activity,
                                           FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback){
        // Without a provider the callback is silently not registered. Unlike the other store
        // calls, there is no error path here.
        if(mProvider != null) {
            mProvider.setPurchasesUpdateCallback(activity, callback);
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param activity The activity that is being created.
     */
    public void onCreate(Activity activity) {
        // Lifecycle forwards are wrapped so that an exception from the provider is logged instead
        // of escaping to the caller. Without a provider they do nothing.
        try {
            if(mProvider != null) {
                mProvider.onCreate(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is started.
     *
     * @param activity The activity that is being started.
     */
    public void onStart(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is restarted.
     *
     * @param activity The activity that is being restarted.
     */
    public void onRestart(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is resumed.
     *
     * @param activity The activity that is being resumed.
     */
    public void onResume(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is paused.
     *
     * @param activity The activity that is being paused.
     */
    public void onPause(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is stopped.
     *
     * @param activity The activity that is being stopped.
     */
    public void onStop(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the activity is destroyed.
     *
     * @param activity The activity that is being destroyed.
     */
    public void onDestroy(Activity activity) {
        try {
            if(mProvider != null) {
                mProvider.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when a new intent is received.
     *
     * @param activity The current activity.
     * @param intent   The new intent being delivered.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        try {
            if(mProvider != null) {
                mProvider.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when an activity result is received.
     *
     * @param activity     The activity that receives the result.
     * @param requestCode  The integer request code originally supplied to
     *                     startActivityForResult(), allowing you to identify who this
     *                     result came from.
     * @param resultCode   The integer result code returned by the child activity
     *                     through its setResult().
     * @param data         An Intent, which can return result data to the caller
     *                     (various data can be attached to this Intent).
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if(mProvider != null) {
                // requestCode, resultCode and data are forwarded untouched; interpreting them is
                // left to the provider.
                mProvider.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when the configuration of the activity changes.
     *
     * @param activity        The root activity context.
     * @param configuration   The new configuration.
     */
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        try {
            if(mProvider != null) {
                mProvider.onConfigurationChanged(activity, configuration);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called when a request to grant permissions has been made.
     *
     * @param activity     The activity that is requesting permissions.
     * @param requestCode  The integer request code originally supplied to
     *                     requestPermissions(), allowing you to identify who this
     *                     result came from.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions, which is either
     *                     PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if(mProvider != null) {
                // Both arrays are forwarded as given. grantResults lines up index by index with
                // permissions.
                mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
