package com.obtarel.lcx.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.cloud.CloudMessenger;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.libs.http.LCXDnsResolver;
import com.obtarel.lcx.sdk.common.permission.MediaPermissionType;
import com.obtarel.lcx.sdk.common.permission.PermissionUtils;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.widgets.LCXPermissionInfoBaseDialog;
import com.obtarel.lcx.sdk.common.widgets.PermissionInfoDefaultDialog;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.agreement.AgreementProvider;
import com.obtarel.lcx.sdk.internal.core.extras.announcement.AnnouncementDialog;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;
import com.obtarel.lcx.sdk.internal.core.extras.event.UserEventProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.GovernmentProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.core.extras.notification.LCXAlarmManager;
import com.obtarel.lcx.sdk.internal.core.extras.notification.LocalNotificationProvider;
import com.obtarel.lcx.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.obtarel.lcx.sdk.internal.core.extras.notification.util.Utils;
import com.obtarel.lcx.sdk.internal.core.extras.quit.QuitGameProvider;
import com.obtarel.lcx.sdk.internal.core.extras.update.UpdaterDialog;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the entry for accessing to SDK's functions.
 * <p>
 * All APIs of this SDK are static.
 */
public class LCXSDK {

    /**
     * Null until the main-looper block of init or initAndSignIn has run; those blocks are the only
     * writers. Nothing shown here clears it again, so onDestroy leaves it set, and a later init
     * reuses this instance with the activity it was first built with.
     */
    private static SDKInternal sdkInternal;

    public interface AccountTransferCallback {
        void onComplete(LCXError error, LCXUser user);
    }

    public interface LinkAccountCallback {
        void onComplete(LCXError error);
    }

    public interface HasAnyLinkAccountCallback {
        void onComplete(LCXError error, boolean hasAnyLink);
    }

    public interface GetIdTokenCallback {
        void onComplete(LCXError error, String idToken);
    }

    public interface DeleteUserResultCallback {
        void onComplete(LCXError error);
    }

    public interface CredentialSuggestionCallback {
        void onComplete(LCXError error, LCXAccountTransfer account);
    }

    public interface RegisterAccountTransferCredentialCallback {
        void onComplete(LCXError error, LCXAccountTransfer account, long expireTimestamp);
    }

    public interface GetInGameUserInfoResultCallback {
        void onComplete(LCXError error, List<InGameUserInfo> userInfoList);
    }

    public interface PutInGameUserInfoResultCallback {
        void onComplete(LCXError error);
    }

    public interface GetProductListCallback {
        void onComplete(LCXError error, List<Product> productList);
    }

    public interface PurchaseResultCallback {
        void onComplete(LCXError error);
    }

    public interface RetryIncompletePurchasesCallback {
        void onComplete(LCXError error, PurchaseResult result);
    }

    public interface GetIncompletePurchasesCallback {
        void onComplete(LCXError error, List<PurchaseTransaction> incompleteList);
    }

    public interface GetWalletBalanceCallback {
        void onComplete(LCXError error, List<WalletBalance> walletBalanceList);
    }

    public interface GetUserBalanceCallback {
        void onComplete(LCXError error, List<UserBalance> userBalanceList);
    }

    public interface GetPurchaseSummaryCallback {
        void onComplete(LCXError error, List<PurchaseSummary> purchaseSummaryList);
    }

    public interface GetSubscriptionProductListCallback {
        void onComplete(LCXError error, List<Product> productList);
    }

    public interface SubscribeResultCallback {
        void onComplete(LCXError error);
    }

    public interface GetSubscriptionRecordCallback {
        void onComplete(LCXError error, List<SubscriptionRecord> result);
    }

    public interface RecoverSubscriptionsResultCallback {
        void onComplete(LCXError error, List<SubscriptionStoreProduct> result);
    }

    public interface GetIncompleteSubscriptionsCallback {
        void onComplete(LCXError error, List<PurchaseTransaction> result);
    }

    public interface RetryIncompleteSubscriptionsResultCallback {
        void onComplete(LCXError error, PurchaseResult result);
    }

    public interface OnGetFriendCallback {
        void onComplete(LCXError lcxError, FacebookUser user, List<FacebookUser> friends);
    }

    public interface OnLocalNotificationCallback {
        void onComplete(LCXError lcxError);
    }

    public interface OnQuitListener {
        void onQuitComplete(boolean isQuit);
    }

    public interface OnRequestPermissionCallback {
        void onRegisterPermissionsComplete(String... unGrantedPermissions);
    }

    public interface GetSignInStoreTypesCallback {
        void onComplete(LCXError error, List<SignInStoreType> signInStoreTypes);
    }

    public interface CustomerServiceListener {
        void onUpdate(int number);
    }

    public interface GetAccountBindInfoCallback {
        void onComplete(LCXError error, List<LCXAccountBindInfo> lcxAccountBindInfoList);
    }

    public interface BindAccountCallback {
        void onComplete(LCXError error);
    }

    public interface ShareResultCallback {
        void onComplete(LCXError error, String result);
    }

    public interface GetShareTypeCallback {
        void onComplete(List<String> shareTypes);
    }

    public interface PutAnalyticsPermissionResultCallback {
        void onComplete(LCXError error);
    }

    public interface GetAnalyticsPermissionResultCallback {
        void onComplete(LCXError error, boolean permission);
    }

    /**
     * The handler of the SDK events:
     * <p>
     * {@link EventHandler#onInitComplete(LCXError, LCXInitializer)}: initialize result.
     * <p>
     * {@link EventHandler#onSignInComplete(LCXError, LCXUser)}: sign in result.
     * <p>
     * {@link EventHandler#onSignOutComplete(String)}: sign out result.
     * <p>
     * {@link EventHandler#onRemoteMessage(String, String)}: remote message result.
     * <p>
     * {@link EventHandler#onActivation(LCXActivation)}: activation result.
     * <p>
     * {@link EventHandler#onAnnouncement(LCXAnnouncement)}: announcement result.
     * <p>
     * {@link EventHandler#onUpdate(LCXUpdater)}: update result.
     */
    public interface EventHandler {
        /**
         * This callback receives the initialize result.
         *
         * @param error is that the error information of this callback.
         * @param result is that the initialization result of LCX SDK.
         */
        void onInitComplete(LCXError error, LCXInitializer result);

        /**
         * This callback receives the sign in result.
         *
         * @param error is that the error information of this callback.
         * @param result is the user information.
         */
        void onSignInComplete(LCXError error, LCXUser result);

        /**
         * This callback receives the sign out result.
         *
         * @param message is the message of the sign-out.
         */
        void onSignOutComplete(String message);

        /**
         * Notify hint message from Game Server.
         *
         * @param hintId is that the hint id.
         * @param payload is that the message content.
         */
        void onRemoteMessage(String hintId, String payload);

        /**
         * Notification of operation status.
         *
         * @param activation is that the activation information.
         */
        void onActivation(LCXActivation activation);

        /**
         * Notify the latest announcement.
         *
         * @param announcement is that the announcement information.
         */
        void onAnnouncement(LCXAnnouncement announcement);

        /**
         * Notification of update check.
         *
         * @param updater is that the update information.
         */
        void onUpdate(LCXUpdater updater);

        /**
         * This callback receives the result of automatically restored purchases.
         *
         * @param error is that the error information of this callback.
         * @param result is that the result of purchase function.
         */
        void onAutoRestorePurchases(LCXError error,PurchaseResult result);
    }

    /**
     * Checks the update synchronously and returns the result.
     *
     * @throws IllegalStateException when the SDK has not been initialized.
     */
    public static boolean checkUpdate() {
        LCXLog.i("Checking for updates.");
        // init posts its work to the main looper. A call made in the same main-thread turn as init
        // therefore still finds sdkInternal null and throws.
        if (sdkInternal == null) {
            LCXLog.e("LCX SDK has not been initialized!");
            throw new IllegalStateException("LCX SDK has not been initialized!");
        }
        return sdkInternal.checkUpdate();
    }

    /**
     * Checks the announcement synchronously.
     *
     * @throws IllegalStateException when the SDK has not been initialized.
     */
    public static boolean checkPreSignInAnnouncement() {
        LCXLog.i("Checking pre sign-in announcement.");
        if (sdkInternal == null) {
            LCXLog.e("LCX SDK has not been initialized!");
            throw new IllegalStateException("LCX SDK has not been initialized!");
        }

        return sdkInternal.checkPreSignInAnnouncement();
    }

    /**
     * Checks the announcement after sign in.
     *
     * @throws IllegalStateException when the SDK has not been initialized.
     */
    public static void checkPostSignInAnnouncement() {
        LCXLog.i("Checking post sign-in announcement.");
        if (sdkInternal == null) {
            LCXLog.e("LCX SDK has not been initialized!");
            throw new IllegalStateException("LCX SDK has not been initialized!");
        }
        sdkInternal.checkPostSignInAnnouncement();
    }

    /**
     * Signs in LCX SDK on the main thread.
     *
     * @param activity is the activity that using LCX SDK.
     * @param storeType is the type of store.
     */
    public static void signIn(Activity activity, SignInStoreType storeType) {
        // The sign-in runs later on the main thread, and storeType is read only inside the posted
        // block. A bad argument surfaces there, not at the call site.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Start signing in.");
            ServiceContainer.getInstance().getAuthService().signIn(activity, storeType.getDetail());
        });
    }

    /**
     * Signs in with the last used store type, or with the store types available for sign in.
     *
     * @throws IllegalStateException when the SDK has not been initialized.
     */
    public static void lifecycleSignIn() {
        LCXLog.i("Start lifecycle sign-in.");
        // The field is copied into a local once, so the null check and the sign-in use the same
        // reference.
        SDKInternal internal = sdkInternal;
        if (internal == null) {
            LCXLog.e("LCX SDK has not been initialized!");
            throw new IllegalStateException("LCX SDK has not been initialized!");
        }
        internal.lifecycleSignIn();
    }

    /**
     * Initializes the LCX SDK on the main thread.
     * <p>
     * The initialization result can be received from {@code eventHandler}.
     *
     * @param activity is current activity.
     * @param eventHandler is that the handler of SDK callback.
     */
    public static void init(Activity activity, EventHandler eventHandler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Start init SDK.");

            // Both guards run before DebugTool and CloudMessenger are initialized, so a repeated
            // or overlapping call returns without initializing them a second time. Both messages
            // go only to the log; the event handler is not told.
            if (DataContainer.getInstance().isInitializing()) {
                LCXLog.e("SDK initialization is in progress.");
                return;
            }

            if (DataContainer.getInstance().isSDKInitialized()) {
                LCXLog.e("SDK has already been initialized.");
                return;
            }

            DebugTool.checkState(activity);

            // Initialize cloud messenger
            CloudMessenger.getInstance().init(activity);

            // The flag is raised before init() starts, so a second init or initAndSignIn
            // queued on the main looper behind this one finds it set and backs off. The same
            // DataContainer flags guard both entry points.
            DataContainer.getInstance().setInitializing(true);

            // The handler is installed before init() runs, because the init result and later
            // events go out through SDKCallbackHandler.
            SDKCallbackHandler.getInstance().setEventHandler(eventHandler);

            SDKInternal internal = sdkInternal;
            if (internal == null) {
                internal = new SDKInternal(activity);
            }
            sdkInternal = internal;
            // init and initAndSignIn differ only in this argument; initAndSignIn passes false.
            internal.init(true);
        });
    }

    /**
     * Initializes LCX SDK and signs in.
     *
     * @param activity is current activity.
     * @param eventHandler is that the handler of SDK callback.
     * @see #signIn(Activity, SignInStoreType) signIn.
     */
    public static void initAndSignIn(Activity activity, EventHandler eventHandler) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Start init and sign-in.");

            if (DataContainer.getInstance().isInitializing()) {
                LCXLog.e("SDK initialization is in progress.");
                return;
            }

            if (DataContainer.getInstance().isSDKInitialized()) {
                LCXLog.e("SDK has already been initialized.");
                return;
            }

            DebugTool.checkState(activity);

            // Initialize cloud messenger
            CloudMessenger.getInstance().init(activity);

            DataContainer.getInstance().setInitializing(true);

            SDKCallbackHandler.getInstance().setEventHandler(eventHandler);

            SDKInternal internal = sdkInternal;
            if (internal == null) {
                internal = new SDKInternal(activity);
            }
            sdkInternal = internal;
            // Same sequence as init, except that init receives false here. Keep the two
            // blocks in step when either one changes.
            internal.init(false);
        });
    }

    /**
     * Signs in LCX SDK with the account transfer credential.
     * <p>
     * If the user is already signed in, the current user is notified by
     * {@link EventHandler#onSignInComplete(LCXError, LCXUser)}.
     *
     * @param activity is current activity.
     * @param id is the account transfer id.
     * @param password is the account transfer password.
     */
    public static void signInViaAccountTransfer(Activity activity, String id,
                                                String password) {
        LCXLog.i("Signing in via account transfer.");
        ServiceContainer.getInstance().getAuthService().signInViaAccountTransfer(activity, id, password);
    }

    /**
     * Signs out of LCX SDK.
     *
     * @param activity is current activity.
     */
    public static void signOut(Activity activity) {
        LCXLog.i("Signing out.");
        ServiceContainer.getInstance().getAuthService().signOut(activity);
    }

    /**
     * Gets the in-game user information.
     *
     * @param callback is that the callback of the in-game user info.
     */
    public static void getInGameUserInfo(GetInGameUserInfoResultCallback callback) {
        LCXLog.i("Fetching in-game user info.");
        ServiceContainer.getInstance().getAuthService().getInGameUserInfo(callback);
    }

    /**
     * Sets the latest in-game user information to LCX server.
     * <p>
     * Only role info events are reported to the server; start play events are reported only when the
     * manifest meta-data {@code isPutStartPlayEvent} is {@code true}.
     *
     * @param activity current activity using lcx sdk.
     * @param inGameUserInfo is that the new in-game user information.
     * @param callback is that the callback of the in-game user info.
     */
    public static void putInGameUserInfo(Activity activity, InGameUserInfo inGameUserInfo, PutInGameUserInfoResultCallback callback) {
        LCXLog.i("Putting in-game user info.");
        ServiceContainer.getInstance().getAuthService().putInGameUserInfo(activity, inGameUserInfo, callback);
    }

    /**
     * Gets a list of products from LCX server asynchronously.
     *
     * @param activity current activity using lcx sdk.
     * @param callback is that the callback of product list.
     */
    public static void getProductList(Activity activity, GetProductListCallback callback) {
        LCXLog.i("Fetching product list.");
        ServiceContainer.getInstance().getPaymentService().getProductList(activity, callback);
    }

    /**
     * Gets a list of subscription products from LCX server asynchronously.
     *
     * @param activity is current activity.
     * @param callback is that the callback of subscription product list.
     */
    public static void getSubscriptionProductList(Activity activity, GetSubscriptionProductListCallback callback) {
        LCXLog.i("Fetching subscription product list.");
        ServiceContainer.getInstance().getPaymentService().getSubscriptionProductList(activity, callback);
    }

    /**
     * Purchases the product.
     * <p>
     * Fails with {@link LCXErrorCode#PURCHASE_ERROR} when the parameters are invalid and with
     * {@link LCXErrorCode#PURCHASE_IN_PROGRESS} when another purchase is in progress.
     *
     * @param activity is current activity.
     * @param product is the product that will be purchased.
     * @param purchasePayload is the game's payload carried with the purchase.
     * @param zoneId is the game's zone id.
     * @param callback is the callback to receive the result of purchase.
     */
    public static void purchase(Activity activity, Product product, String purchasePayload, String zoneId, PurchaseResultCallback callback) {
        LCXLog.i("Start purchasing.");
        // On these early returns the callback is invoked directly, so a non-null callback is
        // required here. Only the completion path below tolerates null.
        if (activity == null || product == null) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }

        // purchase and subscribe share one purchaseInProgress flag, so a running subscription also
        // blocks a purchase and the other way round. The check and the set happen on the caller's
        // thread.
        if (DataContainer.getInstance().isPurchaseInProgress()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }
        // The flag is cleared only inside the completion callback below. It stays raised until
        // the payment service reports a result.
        DataContainer.getInstance().setPurchaseInProgress(true);
        // The game's zone id is not an argument to the payment service's purchase; it travels
        // through DataContainer, so it must be stored before the flow starts.
        DataContainer.getInstance().setZoneId(zoneId);

        ServiceContainer.getInstance().getPaymentService().purchase(activity, product, purchasePayload, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError result) {
                // The flag is cleared before the caller is notified, so a caller may start the
                // next purchase from inside its own callback.
                DataContainer.getInstance().setPurchaseInProgress(false);

                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Subscribes the product.
     * <p>
     * Fails with {@link LCXErrorCode#PURCHASE_ERROR} when the parameters are invalid and with
     * {@link LCXErrorCode#PURCHASE_IN_PROGRESS} when another purchase is in progress.
     *
     * @param activity is current activity.
     * @param product is the subscribing product.
     * @param zoneId is the game's zone id.
     * @param callback is that this API call result of purchase.
     */
    public static void subscribe(Activity activity, Product product,
                                 String zoneId, SubscribeResultCallback callback) {
        LCXLog.i("Start subscribing.");
        // As in purchase, the callback is called here without a null check.
        if (activity == null || product == null) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }

        if (DataContainer.getInstance().isPurchaseInProgress()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            LCXLog.e("Subscription failed: " + error);
            callback.onComplete(error);
            return;
        }
        DataContainer.getInstance().setPurchaseInProgress(true);

        // As in purchase, the id goes to DataContainer's zone id, not to the payment service.
        DataContainer.getInstance().setZoneId(zoneId);

        ServiceContainer.getInstance().getPaymentService().subscribe(activity, product, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError result) {
                DataContainer.getInstance().setPurchaseInProgress(false);

                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        });
    }

    /**
     * Gets the wallet balance from the LCX server.
     *
     * @param callback is that the callback of wallet balance.
     */
    public static void getWalletBalance(GetWalletBalanceCallback callback) {
        LCXLog.i("Fetching wallet balance.");
        ServiceContainer.getInstance().getPaymentService().getWalletBalance(callback);
    }

    /**
     * Checks the user balance.
     *
     * @param expireTimestamp is the timestamp of the balance to check, -1 for today.
     * @param zoneId is the game's zone id.
     * @param callback is that the callback of user balance, is {@link GetUserBalanceCallback}
     */
    public static void getUserBalance(long expireTimestamp, String zoneId, GetUserBalanceCallback callback) {
        LCXLog.i("Fetching user balance.");

        // The zone id is stored even when callback is null and no request is sent.
        DataContainer.getInstance().setZoneId(zoneId);
        ServiceContainer.getInstance().getPaymentService().getUserBalance(expireTimestamp, callback);
    }

    /**
     * Checks the user balance for today.
     *
     * @param zoneId is the game's zone id.
     * @param callback is that the callback of user balance, is {@link GetUserBalanceCallback}
     * @see #getUserBalance(long, String, GetUserBalanceCallback)
     */
    public static void getUserBalance(String zoneId, GetUserBalanceCallback callback) {
        // -1 is the "today" value named in the javadoc of the three-argument overload.
        getUserBalance(-1L, zoneId, callback);
    }

    /**
     * Checks the purchase summary from LCX server asynchronously.
     * <p>
     * The user should be signed in, otherwise the callback receives {@link LCXErrorCode#SIGN_IN_REQUIRED}.
     *
     * @param fromTimestamp is the starting date.
     * @param toTimestamp is the end date.
     * @param callback to get the result of this API.
     */
    public static void getPurchaseSummary(long fromTimestamp, long toTimestamp
            , GetPurchaseSummaryCallback callback) {
        LCXLog.i("Fetching purchase summary.");

        ServiceContainer.getInstance().getPaymentService().getPurchaseSummary(fromTimestamp, toTimestamp, callback);
    }

    /**
     * Gets the information of purchases that were not completed.
     *
     * @param activity is current activity.
     * @param callback is the callback to get a list of incomplete purchases.
     */
    public static void getIncompletePurchases(Activity activity, GetIncompletePurchasesCallback callback) {
        LCXLog.i("Fetching incomplete purchases.");
        // The wrapper tolerates a null callback; the query is still issued and its result dropped.
        FunctionalCallback2<LCXError, List<PurchaseTransaction>> resultCallback = (error, list) -> {
            if (callback != null) {
                callback.onComplete(error, list);
            }
        };
        // false selects purchases; getIncompleteSubscriptions passes true for the same query.
        ServiceContainer.getInstance().getPaymentService().getIncompleteTransaction(activity, false, resultCallback);
    }

    /**
     * Gets the subscription records from the LCX server.
     * <p>
     * The user should be signed in, otherwise the callback receives {@link LCXErrorCode#SIGN_IN_REQUIRED}.
     *
     * @param callback result list information of subscription records.
     */
    public static void getSubscriptionRecords(GetSubscriptionRecordCallback callback) {
        LCXLog.i("Fetching subscription records.");
        ServiceContainer.getInstance().getPaymentService().getSubscriptionRecords(callback);
    }

    /**
     * Recovers the incomplete subscriptions.
     *
     * @param activity is current activity.
     * @param zoneId is the game's zone id.
     * @param callback is that result callback of available records.
     */
    public static void recoverSubscriptions(Activity activity, String zoneId,
                                            RecoverSubscriptionsResultCallback callback) {
        LCXLog.i("Recovering subscriptions.");
        // The zone id is stored before the callback check, so it changes even when callback
        // is null and nothing is fetched.
        DataContainer.getInstance().setZoneId(zoneId);
        ServiceContainer.getInstance().getPaymentService().recoverSubscriptions(activity, callback);
    }

    /**
     * Gets the incomplete subscriptions.
     *
     * @param activity is current activity.
     * @param callback is that result callback of incomplete product.
     */
    public static void getIncompleteSubscriptions(Activity activity, GetIncompleteSubscriptionsCallback callback) {
        LCXLog.i("Fetching incomplete subscriptions.");
        FunctionalCallback2<LCXError, List<PurchaseTransaction>> resultCallback = (error, list) -> {
            if (callback != null) {
                callback.onComplete(error, list);
            }
        };
        // true selects subscriptions; getIncompletePurchases passes false.
        ServiceContainer.getInstance().getPaymentService().getIncompleteTransaction(activity, true, resultCallback);
    }

    /**
     * Tries to complete the incomplete subscriptions asynchronously.
     *
     * @param activity is current activity.
     * @param zoneId is the game's zone id.
     * @param callback is that result callback of incomplete product.
     */
    public static void retryIncompleteSubscriptions(Activity activity, String zoneId
            , RetryIncompleteSubscriptionsResultCallback callback) {
        LCXLog.i("Retrying incomplete subscriptions.");
        // The zone id is handed over through DataContainer, as in recoverSubscriptions, and is
        // set even when callback is null.
        DataContainer.getInstance().setZoneId(zoneId);
        ServiceContainer.getInstance().getPaymentService().retryIncompleteSubscriptions(activity, callback);
    }

    /**
     * Tries to complete the incomplete purchases asynchronously.
     *
     * @param activity is current activity.
     * @param zoneId is the game's zone id.
     * @param callback is that result callback of incomplete product.
     */
    public static void retryIncompletePurchases(Activity activity, String zoneId
            , RetryIncompletePurchasesCallback callback) {
        LCXLog.i("Retrying incomplete purchases.");
        DataContainer.getInstance().setZoneId(zoneId);
        ServiceContainer.getInstance().getPaymentService().retryIncompletePurchases(activity, callback);
    }

    /**
     * Obtains the id token of the user.
     * <p>
     * If current user is not signed in, {@code callback} receives an error whose
     * code is {@link LCXErrorCode#SIGN_IN_REQUIRED}.
     *
     * @param callback to get the result of this API.
     */
    public static void getIdToken(GetIdTokenCallback callback) {
        LCXLog.i("Fetching user id token.");
        ServiceContainer.getInstance().getAuthService().getIdToken(callback);
    }

    /**
     * Gets an account transfer credential suggestion.
     *
     * @param callback is that callback of this API call, will get the account transfer credential.
     */
    public static void getAccountTransferCredentialSuggestion(CredentialSuggestionCallback callback) {
        LCXLog.i("Fetching account transfer credential.");
        ServiceContainer.getInstance().getAuthService().getCredentialSuggestion(callback);
    }

    /**
     * Registers a new account transfer credential.
     *
     * @param id is the account transfer id.
     * @param password is the account transfer password.
     * @param callback receives the credential and its expire time.
     */
    public static void registerAccountTransferCredential(String id, String password,
                                                         RegisterAccountTransferCredentialCallback callback) {
        LCXLog.i("Registering account transfer credential.");
        ServiceContainer.getInstance().getAuthService().registerAccountTransferCredential(id, password, callback);
    }

    /**
     * Deletes the user.
     * <p>
     * If current user is not signed in, {@code callback} receives an error whose
     * code is {@link LCXErrorCode#SIGN_IN_REQUIRED}.
     *
     * @param activity current activity.
     * @param callback is that callback of this API call.
     */
    public static void deleteUser(Activity activity, DeleteUserResultCallback callback) {
        LCXLog.i("Deleting user.");
        ServiceContainer.getInstance().getAuthService().deleteUser(activity, callback);
    }

    /**
     * Links account by store type on the main thread.
     * <p>
     * Linking is not supported for guest users.
     *
     * @param activity is current activity.
     * @param storeType indicates the type of store.
     * @param callback is to receive the result of linking account.
     */
    public static void linkAccount(Activity activity, SignInStoreType storeType, LinkAccountCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Start linking account.");
            ServiceContainer.getInstance().getAuthService().linkAccount(activity, storeType, callback);
        });
    }

    /**
     * Checks if the user is linked to any platform account.
     *
     * @param callback is that the callback of this API call.
     */
    public static void hasAnyLink(HasAnyLinkAccountCallback callback) {
        LCXLog.i("Checking user link state.");
        ServiceContainer.getInstance().getAuthService().hasAnyLink(callback);
    }

    /**
     * Binds account by store type.
     *
     * @param activity is current activity.
     * @param storeType indicates the type of store, look {@link SignInStoreType#getDetail()}.
     * @param callback is to receive the result of bind account.
     */
    public static void bindAccount(Activity activity, String storeType, BindAccountCallback callback){
        LCXLog.i("Binding account.");
        // A null store type becomes an empty string and surrounding spaces are removed, so the
        // dispatcher never sees null. The callback itself is required.
        if(storeType == null){
            storeType = "";
        }
        storeType = storeType.trim();
        // A null common error stays null; only real errors are converted to LCXError.
        PluginDataStore.getInstance().bindAccount(activity, storeType, (error) -> callback.onComplete(error == null ? null : LCXErrorFactory.fromCommonError(error)));
    }

    /**
     * Gets a list of binding information from the store.
     * <p>
     * Only supported on the CN store; otherwise the callback receives an error.
     *
     * @param callback is to receive the result of this method call.
     */
    public static void getAccountBindInfo(GetAccountBindInfoCallback callback){
        FunctionalCallback2<LCXCommonError, String> bindInfoCallback = (error, infos) -> {
            if(null == error){
                // A body that parses to null is reported as an empty list, so success always
                // carries a non-null list.
                List<LCXAccountBindInfo> accountBindInfoList = JsonUtil.toList(infos, new TypeToken<ArrayList<LCXAccountBindInfo>>() {
                });
                callback.onComplete(null, accountBindInfoList == null ? new ArrayList<>() : accountBindInfoList);
            }else{
                callback.onComplete(LCXErrorFactory.fromCommonError(error), null);
            }
        };
        // On the CN store without a store interface nothing is called back. Outside the CN store
        // the same callback reports SYSTEM_ERROR, so success and failure share one conversion path.
        PluginDataStore.getInstance().getAccountBindInfo(bindInfoCallback);
    }

    /**
     * Gets the store types available for sign in.
     *
     * @param callback is to receive the available store types.
     */
    public static void getSignInStoreTypes(GetSignInStoreTypesCallback callback) {
        LCXLog.i("Get available sign in store types.");
        PluginDataStore.getInstance().getSignInStoreTypes(callback);
    }

    /**
     * Adds the local notification which is notified at the designated time.
     *
     * @param activity current running activity
     * @param request is that the notification request.
     * @param callback is callback to receive the result of local notification add action.
     */
    public static void addLocalNotification(Activity activity, LCXNotificationRequest request, OnLocalNotificationCallback callback){
        LCXLog.i("Add local notification");
        LocalNotificationProvider.getInstance().addLocalNotification(activity, request, callback);
    }

    /**
     * Removes local notification by ID and cancels its alarm.
     *
     * @param activity current running activity.
     * @param id is original ID of notification.
     * @see #addLocalNotification(Activity, LCXNotificationRequest, OnLocalNotificationCallback) addLocalNotification.
     */
    public static boolean removeLocalNotification(Activity activity, String id){
        LCXLog.i("Remove local notification, id: " + id);
        boolean isDelete = false;
        if(!TextUtils.isEmpty(id)){
            // The notification id is turned into an int request code with String.hashCode().
            // Example: "a" gives 97. Different ids can share a code ("Aa" and "BB" both give
            // 2112), and then they share one alarm slot and one database row.
            int requestCode = id.hashCode();
            LCXLog.d("remove alarm, id: " + requestCode);
            Intent intent = new Intent(activity, AlarmReceiver.class);
            intent.setAction("com.obtarel.lcx.notification.alarm.ACTION");
            // Cancelling only matches the PendingIntent that was scheduled if the receiver class,
            // the action string and the request code are all the same as when the alarm was set.
            // Changing any of them here means the alarm keeps firing even though the row is gone.
            PendingIntent broadcast = PendingIntent.getBroadcast(activity, requestCode, intent, Utils.getPendingIntentFlag());
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
            // The row is keyed by the same hash as the alarm, so removal by string id works only
            // while both sides use hashCode(). The return value reports the database delete alone;
            // an empty or null id returns false and touches neither alarm nor database.
            isDelete = DBFetcher.delete(LocalNotificationEntity.class, id.hashCode());
        }

        return isDelete;
    }

    /**
     * Removes all the local notifications. The notification delivery schedule is also cancelled.
     *
     * @see #addLocalNotification(Activity, LCXNotificationRequest, OnLocalNotificationCallback) addLocalNotification.
     */
    public static boolean removeAllLocalNotifications(Activity activity){
        LCXLog.i("Remove all local notifications");
        LCXAlarmManager alarmScheduler = new LCXAlarmManager(activity);
        synchronized (alarmScheduler) {
            LCXLog.d("remove all alarms");
            // Each stored entity's alarm is cancelled by its stored id before the rows are
            // deleted, so no alarm outlives its row.
            for (LocalNotificationEntity entity : DBFetcher.queryAll(LocalNotificationEntity.class)) {
                alarmScheduler.removeNotification(entity.getId());
            }
        }
        // The result reflects only the database delete.
        return DBFetcher.deleteAll(LocalNotificationEntity.class);
    }

    /**
     * Registers push notification permission.
     *
     * @param activity current running activity.
     * @param callback is the callback result of permission.
     */
    public static void registerNotificationPermission(Activity activity, OnRequestPermissionCallback callback){
        PermissionUtils.registerNotificationPermission(activity, new PermissionUtils.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... unGrantedPermissions) {
                if(null != callback) {
                    callback.onRegisterPermissionsComplete(unGrantedPermissions);
                }
            }
        });
    }

    /**
     * Checks whether the notification of this app is enabled.
     *
     * @param activity current running activity.
     * @return Whether the notification of this app is enabled.
     */
    public static boolean askPermissionToUseRemoteNotification(Activity activity){
        LCXLog.i("Request permission to use remote notification.");
        return AppUtil.isNotificationEnable(activity);
    }

    /**
     * Registers permission to read media from storage.
     *
     * @param activity current running activity.
     * @param type is the type of permission. You can look {@link MediaPermissionType}.
     * @param callback is the callback result of permission.
     */
    public static void registerReadStoragePermission(Activity activity, MediaPermissionType type, OnRequestPermissionCallback callback){
        PermissionUtils.registerReadMediaPermission(activity, type, new PermissionUtils.OnRegisterPermissionListener() {

            @Override
            public void onRegisterPermissionsComplete(String... unGrantedPermissions) {
                if(null != callback) {
                    callback.onRegisterPermissionsComplete(unGrantedPermissions);
                }
            }
        });
    }

    /**
     * Registers storage permission to write the data into external storage
     *
     * @param activity current running activity.
     * @param callback is the callback result of permission.
     */
    public static void registerWriteStoragePermission(Activity activity, OnRequestPermissionCallback callback){
        PermissionUtils.registerWriteStoragePermission(activity, new PermissionUtils.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... unGrantedPermissions) {
                if (null != callback) {
                    callback.onRegisterPermissionsComplete(unGrantedPermissions);
                }
            }
        });
    }

    /**
     * Requests the given permissions.
     *
     * @param activity is current running activity.
     * @param permissions in android os that will use in lcx sdk.
     * @param callback is that requests permissions result callback.
     */
    public static void requestPermission(Activity activity, String[] permissions, OnRequestPermissionCallback callback){
        PermissionUtils.registerPermissions(activity, permissions, new PermissionUtils.OnRegisterPermissionListener() {
            @Override
            public void onRegisterPermissionsComplete(String... unGrantedPermissions) {
                if (null != callback) {
                    callback.onRegisterPermissionsComplete(unGrantedPermissions);
                }
            }
        });
    }

    /**
     * Opens WebView based on url.
     *
     * @param context is current context using lcx sdk.
     * @param url is the address which support http or https.
     */
    public static void openWebPage(Context context, String url){
        LCXLog.i("Open web page: " + url);
        if(context == null){
            return;
        }

        if(!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://"))){
            int screenOrientation = context.getResources().getConfiguration().orientation;
            Intent intent = new Intent(context, LCXWebBrowserActivity.class);
            intent.putExtra("url", url);
            // The caller's current orientation is passed to the browser activity as the extra
            // "orientation".
            intent.putExtra("orientation", screenOrientation);
            context.startActivity(intent);
        }else{//URL is invalid.
            LCXLog.e("The given URL is invalid.");
        }
    }

    /**
     * Sets the app icon by enabling the given {@code activity-alias}.
     *
     * @param activity is current activity.
     * @param activityAlias is that the {@code <activity-alias>} defined in manifest.
     */
    public static void setAppIcon(Activity activity, String activityAlias){
        AppUtil.setAppIcon(activity, activityAlias);
    }

    /**
     * Shows the QR-code scanner of the store.
     * <p>
     * Only available for a signed in user on the CN store.
     *
     * @param activity current running activity.
     */
    public static void scanCode(Activity activity){
        LCXLog.i("Show scanning QR-code");
        if(DataContainer.getInstance().isSignedIn()){
            // A signed-in user outside the CN store gets nothing, not even a log line.
            PluginDataStore.getInstance().scanCode(activity);
        }else{
            LCXLog.i("Failed to show scanning code, please sign in first.");
        }
    }

    /**
     * Shows the user center of the store.
     * <p>
     * Only available for a signed in user on the CN store.
     *
     * @param activity is current activity.
     */
    public static void showUserCenter(Activity activity){
        LCXLog.i("Show user center of store.");
        if(DataContainer.getInstance().isSignedIn()){
            boolean isCnStore = DataContainer.getInstance().hasStore();
            // As in scanCode, only the CN store reaches the store interface.
            if (isCnStore) {
                PluginDataStore.getInstance().showUserCenter(activity);
            }
        }else{
            LCXLog.i("Failed to show user center, please sign in first.");
        }
    }

    /**
     * Shows menu bar of the store.
     *
     * @param activity is current activity.
     * @param menuBarPosition the position in the screen where the menu bar to be displayed.
     */
    public static void showMenuBar(Activity activity, MenuBarPosition menuBarPosition) {
        LCXLog.i("Show menu bar.");
        // A null position or a missing store interface throws inside the try and is only
        // logged.
        PluginDataStore.getInstance().showMenuBar(activity, menuBarPosition);
    }

    /**
     * Hides the menu bar of the store.
     *
     * @param activity is current activity.
     */
    public static void hideMenuBar(Activity activity) {
        LCXLog.i("Hide menu bar.");
        PluginDataStore.getInstance().hideMenuBar(activity);
    }

    /**
     * Requests the in-app review of the store.
     *
     * @param activity current running activity.
     */
    public static void requestAppReview(Activity activity) {
        LCXLog.i("Request In-app reviews");
        PluginDataStore.getInstance().requestAppReview(activity);
    }

    /**
     * Shares the content.
     *
     * @param activity current running activity.
     * @param shareObject is the content to share, inspect: {@link ShareObject}
     * @param callback receive result of share, inspect {@link ShareResultCallback}
     */
    public static void share(Activity activity, ShareObject shareObject, ShareResultCallback callback){
        LCXLog.i("Start sharing.");
        PluginDataStore.getInstance().share(activity, shareObject, callback);
    }

    /**
     * Gets the list of share types which are available.
     *
     * @param callback receive result, see in: {@link GetShareTypeCallback}
     */
    public static void getShareTypes(GetShareTypeCallback callback) {
        LCXLog.i("Get available share types.");
        // Only share modules reporting themselves available with the common context are listed.
        // The callback is required and is invoked synchronously.
        PluginDataStore.getInstance().getShareTypes(callback);
    }

    /**
     * Gets the friend list.
     *
     * @param activity current running activity.
     * @param refresh is passed through to the friend list request.
     * @param callback receives the user and the friends.
     */
    public static void getFriendsList(Activity activity, boolean refresh, OnGetFriendCallback callback) {
        LCXLog.i("Get friend list");
        PluginDataStore.getInstance().getFriendsList(activity, refresh, callback);
    }

    /**
     * Shows the achievement screen of the store.
     *
     * @param activity is current activity.
     * @param requestCode is the request code of the achievement screen.
     */
    public static void showAchievements(Activity activity, int requestCode){
        LCXLog.i("Show achievements.");
        PluginDataStore.getInstance().showAchievements(activity, requestCode);
    }

    /**
     * Unlocks the achievement of the store.
     *
     * @param activity is current activity.
     * @param id is that achievement id.
     */
    public static void unlockAchievement(Activity activity, String id){
        LCXLog.i("Unlock achievement: " + id);
        PluginDataStore.getInstance().unlockAchievement(activity, id);
    }

    /**
     * Increases the progress of the achievement of the store.
     *
     * @param activity is current activity.
     * @param id is that achievement id.
     * @param numSteps that will increase the achieving progress.
     */
    public static void achievementIncrement(Activity activity, String id, int numSteps){
        LCXLog.i("Increase achievement '" + id + "' by " + numSteps);
        PluginDataStore.getInstance().achievementIncrement(activity, id, numSteps);
    }

    /**
     * This function should be called on {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode is that request code which represent for the activity.
     * @param resultCode is that result code which represent for the activity.
     * @param data is that data information from {@link Activity#onActivityResult(int, int, Intent)}.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Posted to the main looper, so module hooks run after the current main-thread work, not
        // inside the caller's onActivityResult.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.d("Activity resulted, requestCode: " + requestCode + ", resultCode: " + resultCode);

            // Each module group has its own try block: an exception stops the rest of that group's
            // map but not the later groups.
            PluginDataStore.getInstance().onActivityResult(activity, requestCode, resultCode, data);

            // Result of the debug page: show the debug tool when debug mode was requested
            CustomerServiceProvider.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        });
    }

    /**
     * This function should be called on {@link Activity#onRequestPermissionsResult(int, String[], int[])}.
     *
     * @param requestCode is that request code which represent for the activity.
     * @param permissions is that the requested permissions.
     * @param grantResults is the grant results from
     *                     {@link Activity#onRequestPermissionsResult(int, String[], int[])}.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // Like onActivityResult, the hooks run later on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.d("Requesting permissions resulted, requestCode: " + requestCode);
            PluginDataStore.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

            // The SDK's own permission callbacks run after every module hook.
            PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        });
    }

    /**
     * Called on when the {@link Activity#onStart()} is called.
     *
     * @param activity is the started activity.
     */
    public static void onStart(Activity activity) {
        // Unlike onActivityResult, the lifecycle hooks run synchronously on the caller's thread.
        LCXLog.d("Activity is started.");
        PluginDataStore.getInstance().onStart(activity);

        // Polling starts with onStart only when customer service is enabled; onStop cancels it
        // with false and onDestroy with true.
        CustomerServiceProvider.getInstance().onStart(activity);
    }

    /**
     * Called on when the {@link Activity#onResume()} is called.
     *
     * @param activity is the resumed activity.
     */
    public static void onResume(Activity activity) {
        LCXLog.d("Activity is resumed.");
        PluginDataStore.getInstance().onResume(activity);

        AgreementProvider.getInstance().onResume();

        // Started on every resume and stopped in onStop and onDestroy, so each resume needs a
        // matching stop.
        GovernmentProvider.getInstance().onResume(activity);
    }

    /**
     * Called on when the {@link Activity#onPause()} is called.
     *
     * @param activity is the paused activity.
     */
    public static void onPause(Activity activity) {
        LCXLog.d("Activity is paused.");
        PluginDataStore.getInstance().onPause(activity);

        AgreementProvider.getInstance().onPause();

        GovernmentProvider.getInstance().onPause();
    }

    /**
     * Called on when the {@link Activity#onStop()} is called.
     *
     * @param activity is the stopped activity.
     */
    public static void onStop(Activity activity) {
        LCXLog.d("Activity is stopped.");
        PluginDataStore.getInstance().onStop(activity);

        // Pairs with the start in onResume.
        GovernmentProvider.getInstance().onStop();

        CustomerServiceProvider.getInstance().onStop();
    }

    /**
     * Called on when the {@link Activity#onRestart()} is called.
     *
     * @param activity is the restarted activity.
     */
    public static void onRestart(Activity activity) {
        LCXLog.d("Activity is restarted.");
        PluginDataStore.getInstance().onRestart(activity);
    }

    /**
     * Called on when the {@link Activity#onNewIntent(Intent)} is called.
     *
     * @param activity is the activity receiving the intent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LCXLog.d("Activity has new intent.");
        PluginDataStore.getInstance().onNewIntent(activity, intent);
    }

    /**
     * Called on when the {@link Activity#onDestroy()} is called.
     * <p>
     * Releases the SDK resources and exits the app.
     *
     * @param activity is the destroyed activity.
     */
    public static void onDestroy(Activity activity) {
        LCXLog.d("Activity is destroyed.");
        // Clearing the user and both init flags lets init's guards pass again if the SDK is set up
        // anew after this activity is destroyed.
        DataContainer.getInstance().setLCXUser(null);
        DataContainer.getInstance().setInitializing(false);
        DataContainer.getInstance().setSDKInitialized(false);

        // The three fields above are reset on the current DataContainer before the shared
        // reference is dropped, so any code still holding that object sees a signed-out,
        // uninitialized state rather than stale flags.
        DataContainer.clear();

        PluginDataStore.getInstance().onDestroy(activity);

        AgreementProvider.getInstance().onDestroy();

        GovernmentProvider.getInstance().onDestroy();

        CustomerServiceProvider.getInstance().onDestroy();

        // Network monitoring was registered with an activity, so it is removed with this one.
        LCXDnsResolver.getInstance().unRegisterNetwork(activity);

        CloudMessenger.getInstance().release();

        // Rating, announcement and update dialogs are held in static fields, so they are dismissed
        // and the fields cleared to keep them from holding on to the destroyed activity.
        RatingReminder.setCanShow(false);
        RatingReminder.onDestroy();
        AnnouncementDialog.onDestroy();
        UpdaterDialog.onDestroy();
        // The log writer is closed only after every module hook and release above, so errors they
        // log through LCXLog.e still have somewhere to go. Nothing after this line logs.
        LCXLog.closeWriter();

        // This stays the last step. The javadoc promises that the app exits here, so every release
        // and dismissal above has to run first.
        AppUtil.exitApp(activity);
    }

    /**
     * Called when the {@link Activity#onBackPressed()} is called.
     *
     * @param activity is current running activity in android.
     */
    public static void onBackPressed(Activity activity) {
        LCXLog.d("Activity back pressed.");
        QuitGameProvider.getInstance().quit(activity);
    }

    /**
     * Called on when the {@link Activity#onBackPressed()} is called.
     *
     * @param activity current running activity.
     * @param callback is the listener for observing the game to finish or not.
     */
    public static void onBackPressed(Activity activity, OnQuitListener callback) {
        LCXLog.d("Activity back pressed.");
        // The quit listener is optional; a null callback simply drops the result.
        QuitGameProvider.getInstance().quit(activity, isQuit -> {
            if (callback != null) {
                callback.onQuitComplete(isQuit);
            }
        });
    }

    /**
     * Called when the {@link Activity#onConfigurationChanged(Configuration)} is called.
     *
     * @param activity current running activity.
     * @param newConfig is that resources configuration information.
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Posted so the listed views are resized on the main thread after the configuration change
        // has been applied.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.d("Activity configuration changed, orientation: " + newConfig.orientation);
            PluginDataStore.getInstance().onConfigurationChanged(activity, newConfig);

            AgreementProvider.getInstance().onConfigurationChanged(newConfig);

            AnnouncementDialog.onConfigurationChanged(newConfig);
            // An open rating dialog is dismissed and shown again at the same anchor, so it is laid
            // out for the new configuration.
            RatingReminder.onConfigurationChanged(newConfig);

            // The position is recomputed for the new screen before the dialog is moved there.
            DebugTool.onConfigurationChanged(activity, newConfig);
        });
    }

    /**
     * Sets the listener to be called with the state of the customer service.
     *
     * @param context is using by LCX SDK.
     * @param listener is the callback method.
     */
    public static void setCustomerServiceListener(Context context, CustomerServiceListener listener){
        LCXLog.i("Set customer service listener.");

        // The wrapper tolerates a null listener and replaces any earlier one. The updater starts
        // at once with true.
        CustomerServiceProvider.getInstance().setListener(context, number -> {
            if (null != listener) {
                listener.onUpdate(number);
            }
        });
    }

    /**
     * Sets the game server notification url filters.
     *
     * @param urlFilters is that the url filters of game server notifications.
     */
    public static void setGameServerNotificationUrlFilters(String[] urlFilters){
        LCXLog.i("Set game server notification url filters.");
        DataContainer.getInstance().setGameServerNotificationUrlFilters(urlFilters);
    }

    /**
     * Get the version of LCX SDK.
     *
     * @return SDK version.
     */
    public static String getSDKVersion(){
       LCXLog.i("Get SDK version.");
        return Capabilities.getInstance().getSdkVersion();
    }

    /**
     * Get affCode of user.
     *
     * @return the affCode
     */
    public static String getAffCode() {
        LCXLog.i("Get aff code.");
        return CommonCapabilities.getInstance().getAffCode();
    }

    /**
     * Gets the country code.
     *
     * @param isSignIn when "true", it returns the country code of the user who logged in.
     *                 When "false", it returns the stored country code of the device and setting.
     * @return The country code.
     */
    public static String getCountryCode(boolean isSignIn) {
        // true returns the signed-in user's code from the session and may be null before it is
        // set; false reads the stored preference.
        return isSignIn ? DataContainer.getInstance().getCountryCode() : LocalDataStore.getInstance().getCountryCode();
    }

    /**
     * Sets the country code in lower case and stores it.
     *
     * @param countryCode is the country code; ignored when empty.
     */
    public static void setCountryCode(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            // Stored in lower case in both places, e.g. "US" becomes "us". Empty or null input
            // leaves both unchanged.
            DataContainer.getInstance().setCountryCode(countryCode.toLowerCase());
            // The code shares the "lcx_agreement" preferences with the agreement flag.
            LocalDataStore.getInstance().saveCountryCode(countryCode.toLowerCase());
        }
    }

    /**
     * @return the current LCX user.
     */
    public static LCXUser getLCXUser() {
        LCXLog.i("Get LCX user.");
        return DataContainer.getInstance().getLCXUser();
    }

    /**
     * Puts the analytics permission of the user.
     *
     * @param isOpen is that the value of the permission.
     */
    public static void putAnalyticsPermission(boolean isOpen, PutAnalyticsPermissionResultCallback callback){
        LCXLog.i("Putting analytics permission.");
        UserEventProvider.putAnalyticsPermission(isOpen, callback);
    }

    /**
     * Gets the analytics permission of the user.
     */
    public static void getAnalyticsPermission(GetAnalyticsPermissionResultCallback callback){
        LCXLog.i("Fetching analytics permission.");
        UserEventProvider.getAnalyticsPermission(callback);
    }

    /**
     * Shows the customer service page.
     *
     * @param activity current user activity situation.
     */
    public static void showCustomerService(Activity activity) {
        LCXLog.i("Show customer service page.");
        CustomerServiceProvider.getInstance().showCustomerService(activity);
    }

    /**
     * Shows the account cancellation.
     *
     * @param activity current user activity situation.
     */
    public static void showAccountCancellation(Activity activity) {
        LCXLog.i("Show the account cancellation page.");
        CustomerServiceProvider.getInstance().showAccountCancellation(activity);
    }

    /**
     * Shows the agreement of the given type.
     *
     * @param activity current user activity situation.
     * @param type which agreement type will show.
     */
    public static void showAgreement(Activity activity, int type) {
        LCXLog.i("Show agreement, type: " + type);
        AgreementProvider.getInstance().showAgreement(activity, type);
    }

    /**
     * Shows the agreement of the given type; does nothing when {@code type} is {@code null}.
     *
     * @param activity current user activity situation.
     * @param type which AgreementType will show.
     */
    public static void showAgreement(Activity activity, AgreementType type) {
        // The int overload passes any value through; only this overload guards against null.
        if(type != null) {
            AgreementProvider.getInstance().showAgreement(activity, type.getType());
        }
    }

    /**
     * Records an event.
     *
     * @param event is the event name.
     * @param payload is the payload of the event.
     */
    public static void reportEvent(String event, String payload){
        LCXLog.i("Reporting event: eventName:" + event + " payload:" + payload);
        PluginDataStore.getInstance().logGameEvent(event, payload);
    }

    /**
     * Sets whether the user accepted the agreement and stores it locally.
     *
     * @param agreed {@code true} to agree on agreement, {@code false} to revoke agree.
     */
    public static void setAgreementAccepted(boolean agreed) {
        CommonCapabilities.getInstance().setAgreementAccepted(agreed);
        // Kept in the same "lcx_agreement" file as the country code; the in-memory value is set
        // first, so it takes effect before the disk write finishes.
        LocalDataStore.getInstance().saveAgreementAccepted(agreed);
    }

    @Deprecated
    public static void showThirdPartyInfoSharingList(Activity activity){
        LCXLog.i("Show third-party info sharing list");
        AgreementProvider.getInstance().showAgreement(activity, AgreementType.THIRD_PARTY_INFO_SHARING.getType());
    }

    @Deprecated
    public static void showUserPersonalInfoCollectionList(Activity activity) {
        LCXLog.i("Show user personal info collection list");
        AgreementProvider.getInstance().showAgreement(activity, AgreementType.PERSONAL_INFO_COLLECTION.getType());
    }

    /**
     * Initializes the default permission description dialog.
     *
     * @param icon used to display the application icon at the top of the permission description dialog.
     * @param title represents the application title in the permission description dialog.
     * @param gameSettingTitle represents the application specification description in the permission description dialog.
     * @param gameSettingDesc represents the application specification description details in the permission description dialog.
     */
    public static void initPermissionDescriptionDialog(Activity activity, String icon, String title, String gameSettingTitle, String gameSettingDesc) {
        // The dialog is a UI object, so it is created on the main thread. The setting applies to
        // permission requests made after the block has run.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Init permission desc dialog");
            PermissionUtils.setPermissionInfoDialog(PermissionInfoDefaultDialog.create(activity, icon, title, gameSettingTitle, gameSettingDesc));
        });
    }

    /**
     * Initializes a custom permission description dialog.
     *
     * @param dialog is that the content user customized.
     */
    public static void initPermissionDescriptionDialog(LCXPermissionInfoBaseDialog dialog){
        // Posted like the other overload, so it takes effect only once the main looper reaches it.
        new Handler(Looper.getMainLooper()).post(() -> {
            LCXLog.i("Init permission desc dialog");
            PermissionUtils.setPermissionInfoDialog(dialog);
        });
    }
}
