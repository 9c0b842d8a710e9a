package com.obtarel.lcx.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.cloud.CloudMessenger;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AdInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.AuthInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.PaymentInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.ShareInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.libs.http.LCXDnsResolver;
import com.obtarel.lcx.sdk.common.permission.MediaPermissionType;
import com.obtarel.lcx.sdk.common.permission.PermissionUtils;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.widgets.LCXPermissionInfoBaseDialog;
import com.obtarel.lcx.sdk.common.widgets.PermissionInfoDefaultDialog;
import com.obtarel.lcx.sdk.internal.CredentialSuggestionCallbackAdapter;
import com.obtarel.lcx.sdk.internal.RegisterCredentialCallbackAdapter;
import com.obtarel.lcx.sdk.internal.OaidCertManager;
import com.obtarel.lcx.sdk.internal.SignInViaTransferCallbackAdapter;
import com.obtarel.lcx.sdk.internal.SideMenuView;
import com.obtarel.lcx.sdk.internal.SignInStoreTypesCallback;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.obtarel.lcx.sdk.internal.PutInGameUserInfoCallback;
import com.obtarel.lcx.sdk.internal.DebugToolDialog;
import com.obtarel.lcx.sdk.internal.AdManager2;
import com.obtarel.lcx.sdk.internal.PaymentManager2;
import com.obtarel.lcx.sdk.internal.DeleteUserCallbackAdapter;
import com.obtarel.lcx.sdk.internal.FloatingMenuContent;
import com.obtarel.lcx.sdk.internal.ErrorConverter;
import com.obtarel.lcx.sdk.internal.MenuBarLayout;
import com.obtarel.lcx.sdk.internal.ErrorFactory;
import com.obtarel.lcx.sdk.internal.LcxSdkDispatcher;
import com.obtarel.lcx.sdk.internal.ServiceHolder;
import com.obtarel.lcx.sdk.internal.DebugTool2;
import com.obtarel.lcx.sdk.internal.PurchaseFlow;
import com.obtarel.lcx.sdk.internal.PushManager2;
import com.obtarel.lcx.sdk.internal.ShareFlow;
import com.obtarel.lcx.sdk.internal.IncompleteTransactionFetcher;
import com.obtarel.lcx.sdk.internal.AgreementView;
import com.obtarel.lcx.sdk.internal.RetryPurchaseHandler;
import com.obtarel.lcx.sdk.internal.LifecycleManager;
import com.obtarel.lcx.sdk.internal.BackPressHandler;
import com.obtarel.lcx.sdk.internal.AgreementHolder;
import com.obtarel.lcx.sdk.internal.SubscriptionProductFetcher;
import com.obtarel.lcx.sdk.internal.StoreManager2;
import com.obtarel.lcx.sdk.internal.RatingManager;
import com.obtarel.lcx.sdk.internal.AnnouncementHelper;
import com.obtarel.lcx.sdk.internal.AuthProviderRegistry;
import com.obtarel.lcx.sdk.internal.SubscriptionRecordsCallback;
import com.obtarel.lcx.sdk.internal.IncompleteSubscriptionsCallback;
import com.obtarel.lcx.sdk.internal.UpdateDialog;
import com.obtarel.lcx.sdk.internal.AppPreferences;
import com.obtarel.lcx.sdk.internal.AccountManager;
import com.obtarel.lcx.sdk.internal.CustomerService;
import com.obtarel.lcx.sdk.internal.AlarmScheduler;
import com.obtarel.lcx.sdk.internal.LocalNotificationRegistry;
import com.obtarel.lcx.sdk.internal.AnalyticsPermissionHandler;
import com.obtarel.lcx.sdk.internal.SubscriptionRecoveryHandler;
import com.obtarel.lcx.sdk.internal.EventDispatcher;
import com.obtarel.lcx.sdk.internal.AnalyticsPermissionPutHandler;
import com.obtarel.lcx.sdk.internal.IdTokenHandler;
import com.obtarel.lcx.sdk.internal.WalletBalanceHandler;
import com.obtarel.lcx.sdk.internal.UserBalanceHandler;
import com.obtarel.lcx.sdk.internal.PendingIntentFlags;
import com.obtarel.lcx.sdk.internal.AccountLinkHandler;
import com.obtarel.lcx.sdk.internal.PurchaseSummaryHandler;
import com.obtarel.lcx.sdk.internal.ServerApi;
import com.obtarel.lcx.sdk.internal.LinkStateHandler;
import com.obtarel.lcx.sdk.internal.SessionStore;
import com.obtarel.lcx.sdk.internal.DialogView;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
    private static OaidCertManager sdkInternal;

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
         * @param errorCode is that the error code of sign out action.
         */
        void onSignOutComplete(String errorCode);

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
            ServiceHolder.getInstance().accountManager.signIn(activity, storeType.getDetail());
        });
    }

    /**
     * Signs in with the last used store type, or with the store types available for sign in.
     *
     * @throws IllegalStateException when the SDK has not been initialized.
     */
    public static void lifecycleSignIn() {
        LCXLog.i("Start lifecycle sign-in.");
        // The field is copied into a local once, so the null check and the later activity lookup
        // use the same reference.
        OaidCertManager oaidCertManager = sdkInternal;
        if (oaidCertManager == null) {
            LCXLog.e("LCX SDK has not been initialized!");
            throw new IllegalStateException("LCX SDK has not been initialized!");
        }
        String storeDetail = AppPreferences.getInstance().getLastSignInStoreType();
        // A stored store type means the user signed in before, and that store type is reused
        // directly. An empty value falls back to asking for the available store types, and
        // SignInStoreTypesCallback then continues the sign-in with the same manager.
        if (!TextUtils.isEmpty(storeDetail)) {
            ServiceHolder.getInstance().accountManager.signIn(oaidCertManager.activity, storeDetail);
        } else {
            getSignInStoreTypes(new SignInStoreTypesCallback(oaidCertManager));
        }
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

            // Both guards run before DebugTool2 and CloudMessenger are initialized, so a repeated
            // or overlapping call returns without initializing them a second time. Both messages
            // go only to the log; the event handler is not told.
            if (SessionStore.getInstance().initInProgress) {
                LCXLog.e("SDK initialization is in progress.");
                return;
            }

            if (SessionStore.getInstance().initialized) {
                LCXLog.e("SDK has already been initialized.");
                return;
            }

            DebugTool2.init(activity);

            // Initialize cloud messenger
            CloudMessenger.getInstance().init(activity);

            // The flag is raised before initialize() starts, so a second init or initAndSignIn
            // queued on the main looper behind this one finds it set and backs off. The same
            // SessionStore flags guard both entry points.
            SessionStore.getInstance().initInProgress = true;

            // The handler is installed before initialize() runs, because the init result and later
            // events go out through EventDispatcher.
            EventDispatcher.instance.eventHandler = eventHandler;

            OaidCertManager oaidCertManager = sdkInternal;
            if (oaidCertManager == null) {
                oaidCertManager = new OaidCertManager(activity);
            }
            sdkInternal = oaidCertManager;
            // init and initAndSignIn differ only in this argument; initAndSignIn passes false.
            oaidCertManager.initialize(true);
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

            if (SessionStore.getInstance().initInProgress) {
                LCXLog.e("SDK initialization is in progress.");
                return;
            }

            if (SessionStore.getInstance().initialized) {
                LCXLog.e("SDK has already been initialized.");
                return;
            }

            DebugTool2.init(activity);

            // Initialize cloud messenger
            CloudMessenger.getInstance().init(activity);

            SessionStore.getInstance().initInProgress = true;

            EventDispatcher.instance.eventHandler = eventHandler;

            OaidCertManager oaidCertManager = sdkInternal;
            if (oaidCertManager == null) {
                oaidCertManager = new OaidCertManager(activity);
            }
            sdkInternal = oaidCertManager;
            // Same sequence as init, except that initialize receives false here. Keep the two
            // blocks in step when either one changes.
            oaidCertManager.initialize(false);
        });
    }

    /**
     * Signs in LCX SDK with the account transfer credential.
     * <p>
     * If the user is already signed in, the current user is notified by
     * {@link EventHandler#onSignInComplete(LCXError, LCXUser)}.
     *
     * @param activity is current activity.
     * @param pin is the PIN code.
     * @param passcode is the passcode.
     */
    public static void signInViaAccountTransfer(Activity activity, String pin,
                                                String passcode) {
        LCXLog.i("Signing in via account transfer.");
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        // A sign-in already in progress is only logged; no event reaches the handler for this
        // call.
        if (SessionStore.getInstance().signInInProgress) {
            LCXLog.e("Sign in is in progress");
        } else if (SessionStore.getInstance().isSignedIn()) {
            // An already signed-in user is reported again through the sign-in event instead of
            // signing in with the PIN and passcode.
            LCXLog.i("The user already signed in before.");
            LCXUser user = SessionStore.getInstance().lcxUser;
            EventDispatcher.instance.dispatchSignInComplete(activity, user);
        } else {
            // The flag is raised before the request goes out, so a second call made while the
            // server reply is pending takes the in-progress branch.
            SessionStore.getInstance().signInInProgress = true;
            ServerApi.getInstance().signInViaAccountTransfer(pin, passcode,
                    new SignInViaTransferCallbackAdapter(accountManager, activity));
        }
    }

    /**
     * Signs out of LCX SDK.
     *
     * @param activity is current activity.
     */
    public static void signOut(Activity activity) {
        LCXLog.i("Signing out.");
        ServiceHolder.getInstance().accountManager.signOut(activity);
    }

    /**
     * Gets the in-game user information.
     *
     * @param callback is that the callback of the in-game user info.
     */
    public static void getInGameUserInfo(GetInGameUserInfoResultCallback callback) {
        LCXLog.i("Fetching in-game user info.");
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        accountManager.getInGameUserInfo(callback);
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
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;

        LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
        try {
            // Events that are not role info go to the ad tracker with the payload parsed as JSON.
            // Role info events go to the store as extra data instead.
            if (!inGameUserInfo.isRoleInfoEvent()) {
                AdManager2 adManager = dispatcher.adManager;
                adManager.trackEvent(activity, inGameUserInfo.getEventName(), new JSONObject(inGameUserInfo.getPayload()));
            } else {
                StoreManager2 storeManager = dispatcher.storeManager;
                // The inner catch keeps a failing store call, for example a missing store
                // interface, from skipping the create_role tracking below.
                try {
                    storeManager.storeInterface.setExtra(activity, inGameUserInfo.getEventName(), JsonUtil.toJSONString(inGameUserInfo.getRoleInfo()));
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }

                if (inGameUserInfo.isCreateRoleEvent()) {
                    AdManager2 adManager = dispatcher.adManager;
                    adManager.trackEvent(activity, "create_role", new JSONObject(inGameUserInfo.getPayload()));
                }
            }
        } catch (JSONException e) {
            LCXLog.i("putInGameUserInfo failed, message: " + e.getMessage());
        }

        // Only role info events can reach the server. For a start play event, the manifest flag
        // isPutStartPlayEvent has to be true as well. Examples: role false → not sent; role true
        // and start play false → sent; role true, start play true and flag false → not sent; flag
        // true → sent.
        boolean isPermitted = false;
        // Get setting value from manifest(isPutStartPlayEvent)
        if (inGameUserInfo.isRoleInfoEvent()) {
            boolean isPutStartPlayEvent = AppUtil.getMetaDataBoolean(activity, "isPutStartPlayEvent", false);

            if (!inGameUserInfo.isStartPlayEvent() || isPutStartPlayEvent) {
                isPermitted = true;
            }
        }

        if (isPermitted) {
            ServerApi.getInstance().putInGameUserInfo(inGameUserInfo, new PutInGameUserInfoCallback(accountManager, callback));
        } else {
            // An event that is not sent still completes with a null error, so callers cannot tell
            // "skipped" from "stored". A null callback is allowed on this path.
            if(null != callback){
                callback.onComplete(null);
            }
        }
    }

    /**
     * Gets a list of products from LCX server asynchronously.
     *
     * @param activity current activity using lcx sdk.
     * @param callback is that the callback of product list.
     */
    public static void getProductList(Activity activity, GetProductListCallback callback) {
        LCXLog.i("Fetching product list.");
        ServiceHolder.getInstance().purchaseFlow.getProductList(activity, callback);
    }

    /**
     * Gets a list of subscription products from LCX server asynchronously.
     *
     * @param activity is current activity.
     * @param callback is that the callback of subscription product list.
     */
    public static void getSubscriptionProductList(Activity activity, GetSubscriptionProductListCallback callback) {
        LCXLog.i("Fetching subscription product list.");
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching subscription products.");
            String storeType = Capabilities.getInstance().getStoreType();
            ServerApi.getInstance().getSubscriptionProducts(storeType,
                    new SubscriptionProductFetcher(purchaseFlow, callback, activity));
        }
    }

    /**
     * Purchases the product.
     * <p>
     * Fails with {@link LCXErrorCode#PURCHASE_ERROR} when the parameters are invalid and with
     * {@link LCXErrorCode#PURCHASE_IN_PROGRESS} when another purchase is in progress.
     *
     * @param activity is current activity.
     * @param product is the product that will be purchased.
     * @param serverUrl is the server url to accept the Stripe payment result.
     * @param checkOutSessionId is the session id to specify the Stripe session.
     * @param callback is the callback to receive the result of purchase.
     */
    public static void purchase(Activity activity, Product product, String serverUrl, String checkOutSessionId, PurchaseResultCallback callback) {
        LCXLog.i("Start purchasing.");
        // On these early returns the callback is invoked directly, so a non-null callback is
        // required here. Only the completion path below tolerates null.
        if (activity == null || product == null) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }

        // purchase and subscribe share one purchaseInProgress flag, so a running subscription also
        // blocks a purchase and the other way round. The check and the set happen on the caller's
        // thread.
        if (SessionStore.getInstance().purchaseInProgress) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }
        // The flag is cleared only inside the completion callback below. It stays raised until
        // purchaseFlow reports a result.
        SessionStore.getInstance().purchaseInProgress = true;
        // The Stripe session id is not an argument to purchaseFlow.purchase; it travels through
        // SessionStore, so it must be stored before the flow starts.
        SessionStore.getInstance().setReferenceId(checkOutSessionId);

        ServiceHolder.getInstance().purchaseFlow.purchase(activity, product, serverUrl, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError result) {
                // The flag is cleared before the caller is notified, so a caller may start the
                // next purchase from inside its own callback.
                SessionStore.getInstance().purchaseInProgress = false;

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
     * @param offerToken is the offer token of the subscription.
     * @param callback is that this API call result of purchase.
     */
    public static void subscribe(Activity activity, Product product,
                                 String offerToken, SubscribeResultCallback callback) {
        LCXLog.i("Start subscribing.");
        // As in purchase, the callback is called here without a null check.
        if (activity == null || product == null) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.PURCHASE_ERROR, "Purchase parameter is invalid");
            LCXLog.e("Purchase failed: " + error);
            callback.onComplete(error);
            return;
        }

        if (SessionStore.getInstance().purchaseInProgress) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.PURCHASE_IN_PROGRESS, "Purchase is in progress");
            LCXLog.e("Subscription failed: " + error);
            callback.onComplete(error);
            return;
        }
        SessionStore.getInstance().purchaseInProgress = true;

        // For subscriptions the offer token takes the reference id slot in SessionStore; it is not
        // passed to purchaseFlow.subscribe.
        SessionStore.getInstance().setReferenceId(offerToken);

        ServiceHolder.getInstance().purchaseFlow.subscribe(activity, product, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError result) {
                SessionStore.getInstance().purchaseInProgress = false;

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
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching wallet balance.");
            ServerApi.getInstance().getWalletBalance(new WalletBalanceHandler(purchaseFlow, callback));
        }
    }

    /**
     * Checks the user balance.
     *
     * @param expireTimestamp is the timestamp of the balance to check, -1 for today.
     * @param referenceId is the reference ID to check user balance.
     * @param callback is that the callback of user balance, is {@link GetUserBalanceCallback}
     */
    public static void getUserBalance(long expireTimestamp, String referenceId, GetUserBalanceCallback callback) {
        LCXLog.i("Fetching user balance.");

        // The reference id is stored even when callback is null and no request is sent.
        SessionStore.getInstance().setReferenceId(referenceId);
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching user balance, expireTimestamp: " + expireTimestamp);
            ServerApi.getInstance().getUserBalance(expireTimestamp, new UserBalanceHandler(purchaseFlow, callback));
        }
    }

    /**
     * Checks the user balance for today.
     *
     * @param referenceId is the reference ID to check user balance.
     * @param callback is that the callback of user balance, is {@link GetUserBalanceCallback}
     * @see #getUserBalance(long, String, GetUserBalanceCallback)
     */
    public static void getUserBalance(String referenceId, GetUserBalanceCallback callback) {
        // -1 is the "today" value named in the javadoc of the three-argument overload.
        getUserBalance(-1L, referenceId, callback);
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

        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        // Without a callback nothing happens at all, including the sign-in check.
        if (callback != null) {
            LCXLog.i("Fetching purchase summary, from: " + fromTimestamp + ", to: " + toTimestamp);
            if (!SessionStore.getInstance().isSignedIn()) {
                ErrorFactory error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");
                // The log text says "subscription records" although this path serves the purchase
                // summary.
                LCXLog.e("Failed to fetch subscription records: " + error);
                callback.onComplete(error, null);
            } else {
                String sessionToken = SessionStore.getInstance().getSessionToken();
                ServerApi.getInstance().getPurchaseSummary(sessionToken, fromTimestamp, toTimestamp,
                        new PurchaseSummaryHandler(purchaseFlow, callback));
            }
        }
    }

    /**
     * Gets the information of purchases that were not completed.
     *
     * @param activity is current activity.
     * @param callback is the callback to get a list of incomplete purchases.
     */
    public static void getIncompletePurchases(Activity activity, GetIncompletePurchasesCallback callback) {
        LCXLog.i("Fetching incomplete purchases.");
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        // The wrapper tolerates a null callback; the query is still issued and its result dropped.
        FunctionalCallback2<LCXError, List<PurchaseTransaction>> resultCallback = (error, list) -> {
            if (callback != null) {
                callback.onComplete(error, list);
            }
        };
        LCXLog.i("Fetching incomplete transactions.");
        // false selects purchases; getIncompleteSubscriptions passes true for the same query.
        LcxSdkDispatcher.getInstance().queryIncompleteTransactions(activity, false,
                new IncompleteTransactionFetcher(purchaseFlow, resultCallback));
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
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        LCXLog.i("Fetching subscription records.");
        if (!SessionStore.getInstance().isSignedIn()) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");
            LCXLog.e("Failed to fetch subscription records: " + error);
            callback.onComplete(error, null);
        } else {
            String sessionToken = SessionStore.getInstance().getSessionToken();
            ServerApi.getInstance().getSubscriptionRecords(sessionToken, new SubscriptionRecordsCallback(purchaseFlow, callback));
        }
    }

    /**
     * Recovers the incomplete subscriptions.
     *
     * @param activity is current activity.
     * @param checkOutSessionId is the session id to specify the Stripe session.
     * @param callback is that result callback of available records.
     */
    public static void recoverSubscriptions(Activity activity, String checkOutSessionId,
                                            RecoverSubscriptionsResultCallback callback) {
        LCXLog.i("Recovering subscriptions.");
        // The reference id is stored before the callback check, so it changes even when callback
        // is null and nothing is fetched.
        SessionStore.getInstance().setReferenceId(checkOutSessionId);
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching incomplete subscriptions.");
            // true limits the fetch to subscriptions; SubscriptionRecoveryHandler receives the
            // result and the activity for the recovery step.
            purchaseFlow.fetchIncompleteTransactions(activity, true
                    , new SubscriptionRecoveryHandler(purchaseFlow, callback, activity));
        }
    }

    /**
     * Gets the incomplete subscriptions.
     *
     * @param activity is current activity.
     * @param callback is that result callback of incomplete product.
     */
    public static void getIncompleteSubscriptions(Activity activity, GetIncompleteSubscriptionsCallback callback) {
        LCXLog.i("Fetching incomplete subscriptions.");
        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        FunctionalCallback2<LCXError, List<PurchaseTransaction>> resultCallback = (error, list) -> {
            if (callback != null) {
                callback.onComplete(error, list);
            }
        };
        LCXLog.i("Fetching incomplete transactions.");
        // true selects subscriptions; getIncompletePurchases passes false.
        LcxSdkDispatcher.getInstance().queryIncompleteTransactions(activity, true,
                new IncompleteTransactionFetcher(purchaseFlow, resultCallback));
    }

    /**
     * Tries to complete the incomplete subscriptions asynchronously.
     *
     * @param activity is current activity.
     * @param checkOutSessionId of the specific Session.
     * @param callback is that result callback of incomplete product.
     */
    public static void retryIncompleteSubscriptions(Activity activity, String checkOutSessionId
            , RetryIncompleteSubscriptionsResultCallback callback) {
        LCXLog.i("Retrying incomplete subscriptions.");
        // The session id is handed over through SessionStore, as in recoverSubscriptions, and is
        // set even when callback is null.
        SessionStore.getInstance().setReferenceId(checkOutSessionId);

        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching incomplete subscriptions.");
            IncompleteSubscriptionsCallback incompleteCallback =
                    new IncompleteSubscriptionsCallback(purchaseFlow, callback, activity);
            // true limits the fetch to subscriptions; IncompleteSubscriptionsCallback then retries
            // them with the activity.
            purchaseFlow.fetchIncompleteTransactions(activity, true, incompleteCallback);
        }
    }

    /**
     * Tries to complete the incomplete purchases asynchronously.
     *
     * @param activity is current activity.
     * @param checkOutSessionId of the specific Session.
     * @param callback is that result callback of incomplete product.
     */
    public static void retryIncompletePurchases(Activity activity, String checkOutSessionId
            , RetryIncompletePurchasesCallback callback) {
        LCXLog.i("Retrying incomplete purchases.");
        SessionStore.getInstance().setReferenceId(checkOutSessionId);

        PurchaseFlow purchaseFlow = ServiceHolder.getInstance().purchaseFlow;
        if (callback != null) {
            LCXLog.i("Fetching incomplete transactions.");
            // false limits the fetch to one-time purchases; RetryPurchaseHandler performs the
            // retry.
            purchaseFlow.fetchIncompleteTransactions(activity, false
                    , new RetryPurchaseHandler(purchaseFlow, callback, activity));
        }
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
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        // The callback is called directly on this branch, so it must be non-null.
        if (!SessionStore.getInstance().isSignedIn()) {
            ErrorFactory error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            LCXLog.e("Getting id token failed: " + error);
            callback.onComplete(error, null);
        } else {
            String sessionToken = SessionStore.getInstance().getSessionToken();
            ServerApi.getInstance().getIdToken(sessionToken, new IdTokenHandler(accountManager, callback));
        }
    }

    /**
     * Gets an account transfer credential suggestion.
     *
     * @param callback is that callback of this API call, will get the account transfer credential.
     */
    public static void getAccountTransferCredentialSuggestion(CredentialSuggestionCallback callback) {
        LCXLog.i("Fetching account transfer credential.");
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        if (callback != null) {
            ServerApi.getInstance().getAccountTransferCredentialSuggestion(
                    new CredentialSuggestionCallbackAdapter(accountManager, callback));
        }
    }

    /**
     * Registers a new account transfer credential.
     *
     * @param passcode is the passcode to recover account.
     * @param pinCode is the PIN code.
     * @param callback receives the credential and its expire time.
     */
    public static void registerAccountTransferCredential(String passcode, String pinCode,
                                                         RegisterAccountTransferCredentialCallback callback) {
        LCXLog.i("Registering account transfer credential.");
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        if (callback != null) {
            // The PIN code goes both to the server and to the adapter, which keeps it for building
            // the result.
            ServerApi.getInstance().registerAccountTransferCredential(passcode, pinCode,
                    new RegisterCredentialCallbackAdapter(accountManager, callback, pinCode));
        }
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
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        // deleteUser accepts a null callback on both paths; the server call is still made when
        // signed in.
        if (!SessionStore.getInstance().isSignedIn()) {
            if (callback != null) {
                ErrorFactory error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                LCXLog.e("Deleting user failed: " + error);
                callback.onComplete(error);
            }
        } else {
            ServerApi.getInstance().deleteUser(new DeleteUserCallbackAdapter(accountManager, callback, activity));
        }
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
            AccountManager accountManager = ServiceHolder.getInstance().accountManager;
            // With a null callback the whole block is skipped, including the store account fetch.
            if (callback != null) {
                LCXError error;
                if (!SessionStore.getInstance().isSignedIn()) {
                    error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                } else {
                    // Any non-guest store type fetches the store account, and AccountLinkHandler
                    // reports the result, hence the early return. Guests fall through to an error.
                    if (storeType != SignInStoreType.GUEST) {
                        String detail = storeType.getDetail();
                        LCXLog.i("Fetching store account.");
                        LcxSdkDispatcher.getInstance().fetchStoreAccount(activity, detail,
                                new AccountLinkHandler(accountManager, callback, detail));
                        return;
                    }
                    error = ErrorFactory.of("Linking account isn't supported for guest user.");
                }
                LCXLog.e("Linking account failed: " + error);
                callback.onComplete(error);
            }
        });
    }

    /**
     * Checks if the user is linked to any platform account.
     *
     * @param callback is that the callback of this API call.
     */
    public static void hasAnyLink(HasAnyLinkAccountCallback callback) {
        LCXLog.i("Checking user link state.");
        AccountManager accountManager = ServiceHolder.getInstance().accountManager;
        if (callback != null) {
            if (!SessionStore.getInstance().isSignedIn()) {
                ErrorFactory error = new ErrorFactory(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                LCXLog.e("Checking link state failed: " + error);
                callback.onComplete(error, false);
            } else {
                String sessionToken = SessionStore.getInstance().getSessionToken();
                ServerApi.getInstance().hasAnyLink(sessionToken, new LinkStateHandler(accountManager, callback));
            }
        }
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
        LcxSdkDispatcher.getInstance().bindAccount(activity, storeType, (error) -> callback.onComplete(error == null ? null : ErrorConverter.toLcxError(error)));
    }

    /**
     * Gets a list of binding information from the store.
     * <p>
     * Only supported on the CN store; otherwise the callback receives an error.
     *
     * @param callback is to receive the result of this method call.
     */
    public static void getAccountBindInfo(GetAccountBindInfoCallback callback){
        LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
        FunctionalCallback2<LCXCommonError, String> bindInfoCallback = (error, infos) -> {
            if(null == error){
                // A body that parses to null is reported as an empty list, so success always
                // carries a non-null list.
                List<LCXAccountBindInfo> accountBindInfoList = JsonUtil.toList(infos, new TypeToken<ArrayList<LCXAccountBindInfo>>() {
                });
                callback.onComplete(null, accountBindInfoList == null ? new ArrayList<>() : accountBindInfoList);
            }else{
                callback.onComplete(ErrorConverter.toLcxError(error), null);
            }
        };
        if (SessionStore.getInstance().cnStore) {
            StoreInterface storeInterface = dispatcher.storeManager.storeInterface;
            // On the CN store without a store interface nothing is called back.
            if (storeInterface != null) {
                storeInterface.getAccountBindInfo(bindInfoCallback);
            }
        } else {
            // Outside the CN store the same callback reports SYSTEM_ERROR, so success and failure
            // share one conversion path.
            bindInfoCallback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"), null);
        }
    }

    /**
     * Gets the store types available for sign in.
     *
     * @param callback is to receive the available store types.
     */
    public static void getSignInStoreTypes(GetSignInStoreTypesCallback callback) {
        LCXLog.i("Get available sign in store types.");
        LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
        ArrayList<SignInStoreType> storeTypes = new ArrayList<>();
        // The CN store always offers CN and GUEST, whatever the module config says.
        if (SessionStore.getInstance().cnStore) {
            storeTypes.add(SignInStoreType.CN);
            storeTypes.add(SignInStoreType.GUEST);
        } else {
            ModuleConfigEntity moduleConfig = dispatcher.moduleConfig;
            // Configured auth modules decide the list, in config order. Null entries are skipped,
            // and the result of SignInStoreType.find is added as it is.
            if (moduleConfig != null && moduleConfig.getAuth() != null && !dispatcher.moduleConfig.getAuth().isEmpty()) {
                for (ModuleEntity entity : dispatcher.moduleConfig.getAuth()) {
                    if (entity != null) {
                        storeTypes.add(SignInStoreType.find(entity.getType()));
                    }
                }
            } else {
                // A missing or empty auth config falls back to Google, Apple and guest.
                storeTypes.add(SignInStoreType.GOOGLE);
                storeTypes.add(SignInStoreType.APPLE);
                storeTypes.add(SignInStoreType.GUEST);
            }
        }
        if (callback != null) {
            // The list is built synchronously and always delivered with a null error.
            callback.onComplete(null, storeTypes);
        }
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
        LocalNotificationRegistry.instance.addLocalNotification(activity, request, callback);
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
            PendingIntent broadcast = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntentFlags.getFlags());
            ((AlarmManager) activity.getSystemService("alarm")).cancel(broadcast);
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
        AlarmScheduler alarmScheduler = new AlarmScheduler(activity);
        synchronized (alarmScheduler) {
            LCXLog.d("remove all alarms");
            // Each stored entity's alarm is cancelled by its stored id before the rows are
            // deleted, so no alarm outlives its row.
            for (Object item : DBFetcher.queryAll(LocalNotificationEntity.class)) {
                LocalNotificationEntity entity = (LocalNotificationEntity) item;
                alarmScheduler.cancelAlarm(entity.getId());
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
        if(SessionStore.getInstance().isSignedIn()){
            final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
            boolean isCnStore = SessionStore.getInstance().cnStore;
            // A signed-in user outside the CN store gets nothing, not even a log line.
            if(isCnStore) {
                StoreManager2 storeManager = dispatcher.storeManager;
                try {
                    storeManager.storeInterface.scanCode(activity);
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
            }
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
        if(SessionStore.getInstance().isSignedIn()){
            final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
            boolean isCnStore = SessionStore.getInstance().cnStore;
            // As in scanCode, only the CN store reaches the store interface.
            if (isCnStore) {
                StoreManager2 storeManager = dispatcher.storeManager;
                try {
                    storeManager.storeInterface.showUserCenter(activity);
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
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
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            // A null position or a missing store interface throws inside the try and is only
            // logged.
            storeManager.storeInterface.showMenuBar(activity, menuBarPosition.getPosition());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Hides the menu bar of the store.
     *
     * @param activity is current activity.
     */
    public static void hideMenuBar(Activity activity) {
        LCXLog.i("Hide menu bar.");
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            storeManager.storeInterface.hideMenuBar(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Requests the in-app review of the store.
     *
     * @param activity current running activity.
     */
    public static void requestAppReview(Activity activity) {
        LCXLog.i("Request In-app reviews");
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.requestAppReview(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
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
        LcxSdkDispatcher.getInstance().share(activity, shareObject, callback);
    }

    /**
     * Gets the list of share types which are available.
     *
     * @param callback receive result, see in: {@link GetShareTypeCallback}
     */
    public static void getShareTypes(GetShareTypeCallback callback) {
        LCXLog.i("Get available share types.");
        ShareFlow shareFlow = LcxSdkDispatcher.getInstance().shareManager;
        ArrayList<String> shareTypes = new ArrayList<>();
        // Only share modules reporting themselves available with the common context are listed.
        // The callback is required and is invoked synchronously.
        for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
            Context context = CommonCapabilities.getInstance().getContext();
            if (entry.getValue().isAvailable(context)) {
                shareTypes.add(entry.getKey());
            }
        }
        callback.onComplete(shareTypes);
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
        LcxSdkDispatcher.getInstance().getFriendsList(activity, refresh, callback);
    }

    /**
     * Shows the achievement screen of the store.
     *
     * @param activity is current activity.
     * @param requestCode is the request code of the achievement screen.
     */
    public static void showAchievements(Activity activity, int requestCode){
        LCXLog.i("Show achievements.");
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.showAchievements(activity, requestCode);
            }
        } catch (Exception e) {
           LCXLog.e(e.getMessage());
        }
    }

    /**
     * Unlocks the achievement of the store.
     *
     * @param activity is current activity.
     * @param id is that achievement id.
     */
    public static void unlockAchievement(Activity activity, String id){
        LCXLog.i("Unlock achievement: " + id);
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.unlockAchievement(activity, id);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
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
        StoreManager2 storeManager = LcxSdkDispatcher.getInstance().storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.achievementIncrement(activity, id, numSteps);
            }
        } catch (Exception e) {
           LCXLog.e(e.getMessage());
        }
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

            final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

            AdManager2 adManager = dispatcher.adManager;
            // Each module group has its own try block: an exception stops the rest of that group's
            // map but not the later groups.
            try {
                for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                    entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            AuthProviderRegistry authManager = dispatcher.authManager;
            try {
                for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                    entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PaymentManager2 paymentManager = dispatcher.paymentManager;
            try {
                PaymentInterface paymentInterface = paymentManager.paymentInterface;
                if (paymentInterface != null) {
                    paymentInterface.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PushManager2 pushManager = dispatcher.pushManager;
            try {
                PushInterface pushInterface = pushManager.pushInterface;
                if (pushInterface != null) {
                    pushInterface.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            StoreManager2 storeManager = dispatcher.storeManager;
            try {
                StoreInterface storeInterface = storeManager.storeInterface;
                if (storeInterface != null) {
                    storeInterface.onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            ShareFlow shareFlow = dispatcher.shareManager;
            try {
                for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                    entry.getValue().onActivityResult(activity, requestCode, resultCode, data);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            // Result of the debug page: show the debug tool when debug mode was requested
            if (requestCode == 5300 && data != null && data.getBooleanExtra("debugModel", false)) {
                DebugTool2.showDebugTool(activity);
            }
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
            final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

            AdManager2 adManager = dispatcher.adManager;
            try {
                for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                    entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            AuthProviderRegistry authManager = dispatcher.authManager;
            try {
                for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                    entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PaymentManager2 paymentManager = dispatcher.paymentManager;
            try {
                PaymentInterface paymentInterface = paymentManager.paymentInterface;
                if (paymentInterface != null) {
                    paymentInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PushManager2 pushManager = dispatcher.pushManager;
            try {
                PushInterface pushInterface = pushManager.pushInterface;
                if (pushInterface != null) {
                    pushInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            StoreManager2 storeManager = dispatcher.storeManager;
            try {
                StoreInterface storeInterface = storeManager.storeInterface;
                if (storeInterface != null) {
                    storeInterface.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            ShareFlow shareFlow = dispatcher.shareManager;
            try {
                for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                    entry.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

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
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        final CustomerService customerServiceProvider = CustomerService.getInstance();
        // Polling starts with onStart only when customer service is enabled; onStop cancels it
        // with false and onDestroy with true.
        if (customerServiceProvider.enabled){
            customerServiceProvider.checkUpdates(false, activity);
        }
    }

    /**
     * Called on when the {@link Activity#onResume()} is called.
     *
     * @param activity is the resumed activity.
     */
    public static void onResume(Activity activity) {
        LCXLog.d("Activity is resumed.");
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }


        AgreementView agreementView = AgreementHolder.instance.agreementView;
        if (null != agreementView) {
            agreementView.onResume();
        }

        final LifecycleManager lifecycleManager = LifecycleManager.instance;
        // Started on every resume and stopped in onStop and onDestroy, so each resume needs a
        // matching stop.
        lifecycleManager.start(activity);
        DialogView dialog = lifecycleManager.dialogView;
        if (null != dialog) {
            dialog.onResume();
        }
    }

    /**
     * Called on when the {@link Activity#onPause()} is called.
     *
     * @param activity is the paused activity.
     */
    public static void onPause(Activity activity) {
        LCXLog.d("Activity is paused.");
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AgreementView agreementView = AgreementHolder.instance.agreementView;
        if (null != agreementView) {
            agreementView.onPause();
        }

        DialogView dialog = LifecycleManager.instance.dialogView;
        if (null != dialog) {
            dialog.onPause();
        }
    }

    /**
     * Called on when the {@link Activity#onStop()} is called.
     *
     * @param activity is the stopped activity.
     */
    public static void onStop(Activity activity) {
        LCXLog.d("Activity is stopped.");
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        // Pairs with lifecycleManager.start in onResume.
        LifecycleManager.instance.stop();

        CustomerService.getInstance().cancelUpdates(false);
    }

    /**
     * Called on when the {@link Activity#onRestart()} is called.
     *
     * @param activity is the restarted activity.
     */
    public static void onRestart(Activity activity) {
        LCXLog.d("Activity is restarted.");
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Called on when the {@link Activity#onNewIntent(Intent)} is called.
     *
     * @param activity is the activity receiving the intent.
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LCXLog.d("Activity has new intent.");
        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager2 = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager2.storeInterface;
            if (storeInterface != null) {
                storeInterface.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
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
        SessionStore.getInstance().setLcxUser((LCXUser) null);
        SessionStore.getInstance().initInProgress = false;
        SessionStore.getInstance().initialized = false;

        // The three fields above are reset on the current SessionStore before the shared reference
        // is dropped, so any code still holding that object sees a signed-out, uninitialized state
        // rather than stale flags.
        SessionStore.instance = null;

        final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
        AdManager2 adManager = dispatcher.adManager;
        try {
            for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AuthProviderRegistry authManager = dispatcher.authManager;
        try {
            for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PaymentManager2 paymentManager = dispatcher.paymentManager;
        try {
            PaymentInterface paymentInterface = paymentManager.paymentInterface;
            if (paymentInterface != null) {
                paymentInterface.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        PushManager2 pushManager = dispatcher.pushManager;
        try {
            PushInterface pushInterface = pushManager.pushInterface;
            if (pushInterface != null) {
                pushInterface.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        StoreManager2 storeManager = dispatcher.storeManager;
        try {
            StoreInterface storeInterface = storeManager.storeInterface;
            if (storeInterface != null) {
                storeInterface.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        // The log module has no lifecycle hooks here; it is only released on destroy.
        LogInterface logInterface = dispatcher.logManager.logInterface;
        if (logInterface != null) {
            try {
                logInterface.release();
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }

        ShareFlow shareFlow = dispatcher.shareManager;
        try {
            for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                entry.getValue().onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        AgreementView agreementView = AgreementHolder.instance.agreementView;
        if (null != agreementView) {
            // The agreement view is released but its holder keeps the reference.
            agreementView.release();
        }

        final LifecycleManager lifecycleManager = LifecycleManager.instance;
        lifecycleManager.stop();
        DialogView dialog = lifecycleManager.dialogView;
        if (null != dialog) {
            dialog.release();
        }

        CustomerService.getInstance().cancelUpdates(true);

        // Network monitoring was registered with an activity, so it is removed with this one.
        LCXDnsResolver.getInstance().unRegisterNetwork(activity);

        CloudMessenger.getInstance().release();

        // Rating, announcement and update dialogs are held in static fields, so they are dismissed
        // and the fields cleared to keep them from holding on to the destroyed activity.
        RatingManager.setActive(false);
        if(null != RatingManager.instance){
            RatingManager.instance.dismiss();
            RatingManager.instance = null;
        }
        if(null != AnnouncementHelper.instance) {
            if(AnnouncementHelper.instance.isShowing()){
                AnnouncementHelper.instance.dismiss();
            }
            AnnouncementHelper.instance = null;
        }
        if(null != UpdateDialog.instance) {
            if(UpdateDialog.instance.isShowing()){
                UpdateDialog.instance.dismiss();
            }
            UpdateDialog.instance = null;
        }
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
        BackPressHandler.instance.onBackPressed(activity);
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
        BackPressHandler.instance.onBackPressedWithQuit(activity, isQuit -> {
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
            final LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();

            AdManager2 adManager = dispatcher.adManager;
            try {
                for (Map.Entry<String, AdInterface> entry : adManager.adInterfaces.entrySet()) {
                    entry.getValue().onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            AuthProviderRegistry authManager = dispatcher.authManager;
            try {
                for (Map.Entry<String, AuthInterface> entry : authManager.authInterfaces.entrySet()) {
                    entry.getValue().onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PaymentManager2 paymentManager = dispatcher.paymentManager;
            try {
                PaymentInterface paymentInterface = paymentManager.paymentInterface;
                if (paymentInterface != null) {
                    paymentInterface.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            PushManager2 pushManager = dispatcher.pushManager;
            try {
                PushInterface pushInterface = pushManager.pushInterface;
                if (pushInterface != null) {
                    pushInterface.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            StoreManager2 storeManager = dispatcher.storeManager;
            try {
                StoreInterface storeInterface = storeManager.storeInterface;
                if (storeInterface != null) {
                    storeInterface.onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            ShareFlow shareFlow = dispatcher.shareManager;
            try {
                for (Map.Entry<String, ShareInterface> entry : shareFlow.shareInterfaces.entrySet()) {
                    entry.getValue().onConfigurationChanged(activity, newConfig);
                }
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            final AgreementView agreementView = AgreementHolder.instance.agreementView;
            if (null != agreementView) {
                agreementView.onConfigurationChanged(newConfig);
            }

            final AnnouncementHelper announcementHelper = AnnouncementHelper.instance;
            if(null != announcementHelper){
                announcementHelper.updateWindowSize(newConfig);
                AnnouncementHelper.instance.updateContentLayout(newConfig);
            }
            RatingManager ratingManager = RatingManager.instance;
            // An open rating dialog is dismissed and shown again at the same anchor, so it is laid
            // out for the new configuration.
            if(null != ratingManager && ratingManager.isShowing()) {
                ratingManager.dismiss();
                ratingManager.reshow(newConfig, ratingManager.anchor);
            }

            final DebugToolDialog debugToolDialog = DebugTool2.debugToolDialog;
            if(null != debugToolDialog){
                // The position is recomputed for the new screen before the dialog is moved there.
                debugToolDialog.updatePosition(activity);
                debugToolDialog.update(debugToolDialog.positionX, debugToolDialog.positionY, -1, -1, true);

                final FloatingMenuContent floatingMenuContent = debugToolDialog.floatingMenuContent;
                if(null != floatingMenuContent){
                    final MenuBarLayout menuBarView = floatingMenuContent.menuBarLayout;
                    if(null != menuBarView){
                        menuBarView.onConfigurationChanged(activity, newConfig);
                        final SideMenuView sideMenuView = menuBarView.sideMenuView;
                        if(null != sideMenuView){
                            sideMenuView.updateLayout(activity);
                        }
                    }
                }
            }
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

        final CustomerService customerServiceProvider =
                CustomerService.getInstance();
        // The wrapper tolerates a null listener and replaces any earlier one. checkUpdates runs at
        // once with true.
        customerServiceProvider.listener = number -> {
            if (null != listener) {
                listener.onUpdate(number);
            }
        };
        customerServiceProvider.checkUpdates(true, context);
    }

    /**
     * Sets the game server notification url filters.
     *
     * @param urlFilters is that the url filters of game server notifications.
     */
    public static void setGameServerNotificationUrlFilters(String[] urlFilters){
        LCXLog.i("Set game server notification url filters.");
        SessionStore.getInstance().gameServerNotificationUrlFilters = urlFilters;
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
        String countryCode = isSignIn ? SessionStore.getInstance().countryCode : AppPreferences.getInstance().getCountryCode();
        return countryCode;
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
            SessionStore.getInstance().countryCode = countryCode.toLowerCase();
            AppPreferences preferences = AppPreferences.getInstance();
            String lowerCaseCode = countryCode.toLowerCase();
            // The code shares the "lcx_agreement" preferences with the agreement flag. apply()
            // writes in the background, so a crash right after may lose it.
            SharedPreferences.Editor editor = preferences.getPreferences("lcx_agreement").edit();
            editor.putString("CountryCode", lowerCaseCode);
            editor.apply();
        }
    }

    /**
     * @return the current LCX user.
     */
    public static LCXUser getLCXUser() {
        LCXLog.i("Get LCX user.");
        return SessionStore.getInstance().lcxUser;
    }

    /**
     * Puts the analytics permission of the user.
     *
     * @param isOpen is that the value of the permission.
     */
    public static void putAnalyticsPermission(boolean isOpen, PutAnalyticsPermissionResultCallback callback){
        LCXLog.i("Putting analytics permission.");
        final ServerApi service = ServerApi.getInstance();
        service.putAnalyticsPermission(isOpen, new AnalyticsPermissionPutHandler(callback));
    }

    /**
     * Gets the analytics permission of the user.
     */
    public static void getAnalyticsPermission(GetAnalyticsPermissionResultCallback callback){
        LCXLog.i("Fetching analytics permission.");
        final ServerApi myService = ServerApi.getInstance();
        myService.getAnalyticsPermission(new AnalyticsPermissionHandler(callback));
    }

    /**
     * Shows the customer service page.
     *
     * @param activity current user activity situation.
     */
    public static void showCustomerService(Activity activity) {
        LCXLog.i("Show customer service page.");
        CustomerService.getInstance().showCustomerService(activity);
    }

    /**
     * Shows the account cancellation.
     *
     * @param activity current user activity situation.
     */
    public static void showAccountCancellation(Activity activity) {
        LCXLog.i("Show the account cancellation page.");
        CustomerService.getInstance().showAccountCancellation(activity);
    }

    /**
     * Shows the agreement of the given type.
     *
     * @param activity current user activity situation.
     * @param type which agreement type will show.
     */
    public static void showAgreement(Activity activity, int type) {
        LCXLog.i("Show agreement, type: " + type);
        AgreementHolder.instance.showAgreement(activity, type);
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
            AgreementHolder.instance.showAgreement(activity, type.getType());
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
        LcxSdkDispatcher.getInstance().reportEvent(event, payload);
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
        SharedPreferences.Editor editor = AppPreferences.getInstance().getPreferences("lcx_agreement").edit();
        editor.putBoolean("AgreementAccepted", agreed);
        editor.apply();
    }

    @Deprecated
    public static void showThirdPartyInfoSharingList(Activity activity){
        LCXLog.i("Show third-party info sharing list");
        AgreementHolder.instance.showAgreement(activity, AgreementType.THIRD_PARTY_INFO_SHARING.getType());
    }

    @Deprecated
    public static void showUserPersonalInfoCollectionList(Activity activity) {
        LCXLog.i("Show user personal info collection list");
        AgreementHolder.instance.showAgreement(activity, AgreementType.PERSONAL_INFO_COLLECTION.getType());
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
            LCXPermissionInfoBaseDialog dialog = PermissionInfoDefaultDialog.create(activity, icon, title, gameSettingTitle, gameSettingDesc);
            PermissionUtils.setPermissionInfoDialog(dialog);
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
