// Stand-in for the alliance store plug-in, which wraps a partner store's own sign-in and billing
// SDKs (ALLIANCE and every store type StoreType does not list, such as HUAWEI); those SDKs can't be
// had here. Sign-in is AccountSignIn's plain dialog, named after the configured store type: the
// account as entered is the store id token. Billing and the calls a partner store has no
// counterpart for answer as DenaStoreProvider does (nothing is paid); those that need the store's
// own account service report that the store does not support them.
package com.obtarel.lcx.store.alliance;

import android.app.Activity;

import com.obtarel.lcx.auth.AccountSignIn;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.store.dstore.DenaStoreProvider;

import org.json.JSONObject;

import java.util.List;

public class DeNAAllianceStoreProvider extends AccountSignIn implements StoreInterface {

    private final DenaStoreProvider dstore = new DenaStoreProvider();

    public DeNAAllianceStoreProvider() {
        super(CommonCapabilities.getInstance().getStoreType());
    }

    @Override
    public void init(Activity activity, JSONObject extra) {
    }

    /**
     * The partner store has no screens of its own to hand the SDK's services to.
     */
    @Override
    public void setAgreementInterface(Activity activity, AgreementInterface agreementInterface) {
    }

    @Override
    public void setCustomerServiceInterface(Activity activity, CustomerServiceInterface customerServiceInterface) {
    }

    @Override
    public void setVerificationTokenInterface(Activity activity, VerificationTokenInterface verificationTokenInterface) {
    }

    @Override
    public void setDebugToolInterface(Activity activity, DebugToolInterface debugToolInterface) {
    }

    @Override
    public void setSignOutListener(Activity activity, FunctionalCallback<String> listener) {
    }

    @Override
    public void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback) {
        callback.onComplete(unsupported(), null);
    }

    @Override
    public void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback) {
        callback.onComplete(unsupported());
    }

    @Override
    public void getProductList(Activity activity, List<String> productIds, boolean isSubscription,
                               FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        dstore.getProductList(activity, productIds, isSubscription, callback);
    }

    @Override
    public void purchase(Activity activity, String lcxTransactionId, String storeProductJson, String purchaseInfo,
                         FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        dstore.purchase(activity, lcxTransactionId, storeProductJson, purchaseInfo, callback);
    }

    @Override
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId,
                                          String receipt, List<String> ids,
                                          FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        dstore.finishPurchaseTransaction(activity, isSubscription, transactionId, receipt, ids, callback);
    }

    @Override
    public void getIncompletePurchases(Activity activity, boolean isSubscription,
                                       FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
        dstore.getIncompletePurchases(activity, isSubscription, callback);
    }

    @Override
    public void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback) {
        dstore.getSubscriptionInfo(activity, callback);
    }

    @Override
    public void setExtra(Activity activity, String eventName, String roleInfoJson) {
    }

    @Override
    public void showMenuBar(Activity activity, int position) {
        unsupported(activity);
    }

    @Override
    public void hideMenuBar(Activity activity) {
    }

    @Override
    public void showUserCenter(Activity activity) {
        unsupported(activity);
    }

    @Override
    public void scanCode(Activity activity) {
        unsupported(activity);
    }

    @Override
    public void getFriendsList(Activity activity, boolean refresh, FunctionalCallback2<LCXCommonError, JSONObject> callback) {
        callback.onComplete(unsupported(), null);
    }

    @Override
    public void setLogEnable(boolean enabled) {
    }

    @Override
    public void quit(Activity activity, FunctionalCallback<Boolean> callback) {
        dstore.quit(activity, callback);
    }

    @Override
    public void showAchievements(Activity activity, int requestCode) {
        unsupported(activity);
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId) {
        unsupported(activity);
    }

    @Override
    public void achievementIncrement(Activity activity, String achievementId, int steps) {
        unsupported(activity);
    }

    @Override
    public void requestAppReview(Activity activity) {
        dstore.requestAppReview(activity);
    }

    private LCXCommonError unsupported() {
        return new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "The " + service + " store does not support this.");
    }

    private void unsupported(Activity activity) {
        ToastUtils.showShortToast(activity, unsupported().errorMessage);
    }
}
