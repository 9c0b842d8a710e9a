package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;

import org.json.JSONObject;

import java.util.List;

/**
 * The store plug-in: the store's sign-in, account, purchase and UI services. The SDK hands it the
 * nested interfaces so that the store's screens can reach the SDK's agreement, customer service,
 * verification token and debug tool.
 */
public interface StoreInterface extends LifecycleInterface {
    void init(Activity activity, JSONObject extra);

    void setAgreementInterface(Activity activity, AgreementInterface agreementInterface);

    void setCustomerServiceInterface(Activity activity, CustomerServiceInterface customerServiceInterface);

    void setVerificationTokenInterface(Activity activity, VerificationTokenInterface verificationTokenInterface);

    void setDebugToolInterface(Activity activity, DebugToolInterface debugToolInterface);

    /**
     * Completes with the store id token, or with an error.
     */
    void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback);

    boolean isStoreIdTokenEqual(String idToken, String storeIdToken);

    void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback);

    /**
     * The listener is called when the user signs out from the store's own screens.
     */
    void setSignOutListener(Activity activity, FunctionalCallback<String> listener);

    /**
     * Completes with a JSON array of LCXAccountBindInfo.
     */
    void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback);

    void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback);

    void getProductList(Activity activity, List<String> productIds, boolean isSubscription,
                        FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback);

    /**
     * @param storeProductJson the JSON of a StoreProduct.
     */
    void purchase(Activity activity, String lcxTransactionId, String storeProductJson, String purchaseInfo,
                  FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback);

    void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId, String receipt,
                                   List<String> ids, FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback);

    void getIncompletePurchases(Activity activity, boolean isSubscription,
                                FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback);

    void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback);

    /**
     * @param roleInfoJson the JSON of the event's InGameUserInfo.RoleInfo.
     */
    void setExtra(Activity activity, String eventName, String roleInfoJson);

    /**
     * @param position a MenuBarPosition's position.
     */
    void showMenuBar(Activity activity, int position);

    void hideMenuBar(Activity activity);

    void showUserCenter(Activity activity);

    void scanCode(Activity activity);

    /**
     * Completes with {"user": {id, name}, "friends": [{id, name}, ...]}.
     */
    void getFriendsList(Activity activity, boolean refresh, FunctionalCallback2<LCXCommonError, JSONObject> callback);

    void setLogEnable(boolean enabled);

    /**
     * Completes with true when the store's quit screen let the game quit.
     */
    void quit(Activity activity, FunctionalCallback<Boolean> callback);

    void showAchievements(Activity activity, int requestCode);

    void unlockAchievement(Activity activity, String achievementId);

    void achievementIncrement(Activity activity, String achievementId, int steps);

    void requestAppReview(Activity activity);

    interface AgreementInterface {
        boolean agreementAvailable();

        /**
         * @param type an AgreementType's type.
         */
        void showAgreement(Context context, int type);

        void showAgreement(Context context, String url);
    }

    interface CustomerServiceInterface {
        String getCustomerServiceUrl();

        boolean customerServiceAvailable();

        void showCustomerService(Context context);

        void showAccountCancellation(Context context);
    }

    interface VerificationTokenInterface {
        /**
         * @return The current TOTP verification token, or null.
         */
        String getVerificationToken();
    }

    interface DebugToolInterface {
        boolean isDebugMode();

        void openDebugTool(Activity activity);
    }
}
