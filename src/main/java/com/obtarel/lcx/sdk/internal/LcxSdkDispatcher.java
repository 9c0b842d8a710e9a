/*
 * Routes SDK calls for sign-in, purchases, sharing, push and logging to pluggable provider objects
 * held in per-feature registries on a lazily created singleton. initModules sets SessionStore's
 * storeProviderEnabled flag. That flag sends sign-in, sign-out, account binding, friends and token
 * checks either to one store provider or to auth providers looked up per sign-in type. Payment
 * calls are routed by store type instead: a store type that PaymentProviderType knows goes to the
 * payment provider, and any other goes to the store provider. The public post* methods queue the
 * private implementations on the main looper. A missing provider is mostly reported through the
 * callback as SYSTEM_ERROR.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.AuthInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.PaymentInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.ShareInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LcxSdkDispatcher {
    /**
     * Shared instance, created on the first getInstance call.
     */
    public static LcxSdkDispatcher instance;
    /**
     * The registries are built once in the constructor. Provider fields inside them, such as the
     * store provider and the log provider, are set later by initModules and initLogProvider.
     */
    public final AdManager2 adRegistry;
    public final AuthProviderRegistry authRegistry;
    public final LogRegistry logRegistry;
    public final PaymentManager2 paymentRegistry;
    public final PushManager2 pushManager;
    public final ShareFlow shareRegistry;
    public final StoreManager2 storeRegistry;
    public final UpdateProviderHolder updateRegistry;
    public ModuleConfigEntity moduleConfig;
    public final ReferrerManager referrerRegistry;

    public LcxSdkDispatcher() {
        this.adRegistry = new AdManager2();
        this.authRegistry = new AuthProviderRegistry();
        this.logRegistry = new LogRegistry();
        this.paymentRegistry = new PaymentManager2();
        this.pushManager = new PushManager2();
        this.shareRegistry = new ShareFlow();
        this.storeRegistry = new StoreManager2();
        this.updateRegistry = new UpdateProviderHolder();
        this.referrerRegistry = new ReferrerManager();
    }

    public static LcxSdkDispatcher getInstance() {
        if (instance == null) {
            instance = new LcxSdkDispatcher();
        }
        return instance;
    }

    /**
     * Each branch returns after delegating or after reporting SYSTEM_ERROR, so at most one
     * provider handles the call. A null callback with a missing provider is silently ignored.
     */
    private void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> functionalCallback2) {
        if (PaymentProviderType.isKnownName(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentInterface = this.paymentRegistry.paymentProvider;
            if (paymentInterface != null) {
                paymentInterface.getSubscriptionInfo(activity, functionalCallback2);
                return;
            } else if (functionalCallback2 != null) {
                functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
                return;
            } else {
                return;
            }
        }
        StoreInterface storeInterface = this.storeRegistry.storeProvider;
        if (storeInterface != null) {
            storeInterface.getSubscriptionInfo(activity, functionalCallback2);
        } else if (functionalCallback2 != null) {
            functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * Both providers take plain product ids, so the Product list is reduced to its getProductId
     * values in input order. An empty list yields an empty id list, which is still passed on.
     */
    private void getProductList(Activity activity, List<Product> list, boolean isSubscription, FunctionalCallback2<LCXCommonError, List<StoreProduct>> functionalCallback2) {
        if (PaymentProviderType.isKnownName(CommonCapabilities.getInstance().getStoreType())) {
            PaymentManager2 paymentManager = this.paymentRegistry;
            if (paymentManager.paymentProvider != null) {
                ArrayList productIds = new ArrayList();
                for (Product product : list) {
                    productIds.add(product.getProductId());
                }
                paymentManager.paymentProvider.getProductList(activity, productIds, isSubscription, functionalCallback2);
                return;
            } else if (functionalCallback2 != null) {
                functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
                return;
            } else {
                return;
            }
        }
        StoreManager2 storeManager = this.storeRegistry;
        if (storeManager.storeProvider != null) {
            ArrayList productIds = new ArrayList();
            for (Product product : list) {
                productIds.add(product.getProductId());
            }
            storeManager.storeProvider.getProductList(activity, productIds, isSubscription, functionalCallback2);
        } else if (functionalCallback2 != null) {
            functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * A null shareObject makes this a no-op, and the callback is never invoked. The provider is
     * chosen by shareObject.shareType, and its result reaches the caller through a
     * ShareResultCallbackAdapter. A missing provider is reported with an InitError carrying the
     * public LCXErrorCode, which is logged before being returned.
     */
    private void share(Activity activity, ShareObject shareObject, LCXSDK.ShareResultCallback shareResultCallback) {
        ShareFlow shareFlow = this.shareRegistry;
        if (shareObject != null) {
            ShareInterface shareInterface = shareFlow.getShareProvider(activity, shareObject.shareType);
            if (shareInterface != null) {
                shareInterface.share(activity, shareObject, new ShareResultCallbackAdapter(shareFlow, shareResultCallback));
            } else if (shareResultCallback != null) {
                InitError initError = new InitError(LCXErrorCode.SYSTEM_ERROR, "ShareProvider not found");
                LCXLog.e("Share failed: " + initError);
                shareResultCallback.onComplete(initError, null);
            }
        }
    }

    /**
     * Friends come only from the store provider. Outside store mode nothing runs and the callback
     * is not called.
     */
    private void getFriends(Activity activity, boolean refresh, LCXSDK.OnGetFriendCallback onGetFriendCallback) {
        if (SessionStore.getInstance().storeProviderEnabled) {
            this.storeRegistry.getFriends(activity, refresh, onGetFriendCallback);
        }
    }

    /**
     * signInType is consulted only outside store mode, to look up the auth provider for that type.
     */
    private void signOut(Activity activity, FunctionalCallback functionalCallback, String signInType) {
        if (SessionStore.getInstance().storeProviderEnabled) {
            StoreInterface storeInterface = this.storeRegistry.storeProvider;
            if (storeInterface != null) {
                storeInterface.signOut(activity, functionalCallback);
                return;
            } else if (functionalCallback != null) {
                functionalCallback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
                return;
            } else {
                return;
            }
        }
        AuthInterface authProvider = this.authRegistry.getAuthProvider(activity, signInType);
        if (authProvider != null) {
            authProvider.signOut(activity, functionalCallback);
        } else if (functionalCallback != null) {
            functionalCallback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
        }
    }

    /**
     * The two paths send different shapes. The payment provider gets the subscription flag, the
     * extra params and the product detail. The store provider gets the whole product as the JSON
     * string of a StoreProduct copied from its fields. product must be non-null on either path,
     * since its getters are called before delegating.
     */
    private void purchase(Activity activity, String externalUserId, String extraParams, boolean isSubscription, Product product, String developerPayload, FunctionalCallback2<LCXCommonError, StorePurchaseResult> functionalCallback2) {
        if (PaymentProviderType.isKnownName(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentInterface = this.paymentRegistry.paymentProvider;
            if (paymentInterface != null) {
                paymentInterface.purchase(activity, isSubscription, externalUserId, extraParams, product.getProductDetail(), developerPayload, functionalCallback2);
                return;
            } else if (functionalCallback2 != null) {
                functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
                return;
            } else {
                return;
            }
        }
        StoreManager2 storeManager = this.storeRegistry;
        if (storeManager.storeProvider != null) {
            StoreProduct storeProduct = new StoreProduct(product.getProductId(), product.getTitle(), product.getPrice(), product.getPriceCode(), product.getDisplayPrice(), product.getDescription(), product.getProductDetail());
            storeManager.storeProvider.purchase(activity, externalUserId, JsonUtil.toJSONString(storeProduct), developerPayload, functionalCallback2);
        } else if (functionalCallback2 != null) {
            functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * Same routing as getSubscriptionInfo: the payment provider for known payment store types,
     * otherwise the store provider.
     */
    private void getIncompletePurchases(Activity activity, boolean isSubscription, FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> functionalCallback2) {
        if (PaymentProviderType.isKnownName(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentInterface = this.paymentRegistry.paymentProvider;
            if (paymentInterface != null) {
                paymentInterface.getIncompletePurchases(activity, isSubscription, functionalCallback2);
                return;
            } else if (functionalCallback2 != null) {
                functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
                return;
            } else {
                return;
            }
        }
        StoreInterface storeInterface = this.storeRegistry.storeProvider;
        if (storeInterface != null) {
            storeInterface.getIncompletePurchases(activity, isSubscription, functionalCallback2);
        } else if (functionalCallback2 != null) {
            functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * The list is passed unchanged to whichever provider is chosen.
     */
    private void finishPurchase(Activity activity, boolean isSubscription, String externalUserId, String extraParams, List<String> list, FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> functionalCallback2) {
        if (PaymentProviderType.isKnownName(CommonCapabilities.getInstance().getStoreType())) {
            PaymentInterface paymentInterface = this.paymentRegistry.paymentProvider;
            if (paymentInterface != null) {
                paymentInterface.finishPurchaseTransaction(activity, isSubscription, externalUserId, extraParams, list, functionalCallback2);
                return;
            } else if (functionalCallback2 != null) {
                functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "PaymentProvider not found"), null);
                return;
            } else {
                return;
            }
        }
        StoreInterface storeInterface = this.storeRegistry.storeProvider;
        if (storeInterface != null) {
            storeInterface.finishPurchaseTransaction(activity, isSubscription, externalUserId, extraParams, list, functionalCallback2);
        } else if (functionalCallback2 != null) {
            functionalCallback2.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
        }
    }

    /**
     * Binding is supported only in store mode. Otherwise the callback receives a SYSTEM_ERROR with
     * the message "Unsupported operation".
     */
    private void bindAccount(Activity activity, String tag, FunctionalCallback functionalCallback) {
        if (SessionStore.getInstance().storeProviderEnabled) {
            StoreInterface storeInterface = this.storeRegistry.storeProvider;
            if (storeInterface != null) {
                storeInterface.bindAccount(activity, tag, functionalCallback);
                return;
            } else if (functionalCallback != null) {
                functionalCallback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
            return;
        }
        functionalCallback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"));
    }

    /**
     * Chooses between store mode and auth mode, initialises the matching providers and records the
     * choice in SessionStore for every later routing decision. Store mode loads one store provider
     * by reflection. Auth mode looks up an auth provider per module type and sets up one payment
     * provider.
     */
    public final void initModules(Activity activity, List<ModuleEntity> list, List<ModuleEntity> paymentModules) {
        String providerClassName;
        // Store provider mode, unless none of the listed modules maps to type 0
        boolean storeMode = true;
        // A null or empty list, or store type code 14, keeps store mode without scanning. For
        // example, module codes [3, 0] hit the break and keep store mode, while [3, 5] exhaust the
        // iterator and switch to auth mode.
        if (list != null && !list.isEmpty() && 14 != StoreTypeMapper.toStoreTypeCode(CommonCapabilities.getInstance().getStoreType())) {
            Iterator<ModuleEntity> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    storeMode = false;
                    break;
                }
                String type = it.next().getType();
                // Entries with an empty type are skipped, so they can never keep store mode on.
                if (!TextUtils.isEmpty(type) && ModuleTypeMapper.toModuleTypeCode(type) == 0) {
                    break;
                }
            }
        }
        SessionStore.getInstance().storeProviderEnabled = storeMode;
        if (storeMode) {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            StoreManager2 storeManager = this.storeRegistry;
            JSONObject jSONObject = new JSONObject();
            int storeTypeCode = StoreTypeMapper.toStoreTypeCode(storeType);
            try {
                providerClassName = StoreTypeMapper.toProviderClassName(storeTypeCode);
                // The class name comes from the store type code, and the class is loaded through
                // the activity's class loader and built with its no-arg constructor. If loading or
                // construction fails, the exception is logged and storeProvider stays null, so
                // later calls report "StoreProvider not found".
                storeManager.storeProvider = (StoreInterface) activity.getClassLoader().loadClass(providerClassName).getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                ExceptionLogger.logException(e, LogMessageBuilder.create("Get store provider failed: "));
                storeManager.storeProvider = null;
            }
            StoreInterface storeInterface = storeManager.storeProvider;
            if (storeInterface != null) {
                // The provider gets an empty JSON config, then the agreement, customer-service,
                // verification-token and debug-tool hooks. The last two wrap the store registry.
                storeInterface.init(activity, jSONObject);
                storeManager.storeProvider.setAgreementInterface(activity, AgreementManager.agreementInterface);
                storeManager.storeProvider.setCustomerServiceInterface(activity, CustomerServiceProvider2.getInstance());
                storeManager.storeProvider.setVerificationTokenInterface(activity, new VerificationTokenBridge(storeManager));
                storeManager.storeProvider.setDebugToolInterface(activity, new DebugToolBridge(storeManager));
            }
            // A payment provider is also set up in store mode when the store type is a known
            // payment provider name. This matches how the payment methods route their calls.
            if (PaymentProviderType.isKnownName(storeType)) {
                this.paymentRegistry.initProvider(activity, storeType, new JSONObject());
                return;
            }
            return;
        }
        // A null or empty list always keeps store mode, so list is non-null and non-empty here.
        ArrayList moduleTypes = new ArrayList();
        Iterator<ModuleEntity> it2 = list.iterator();
        while (it2.hasNext()) {
            moduleTypes.add(it2.next().getType());
        }
        AuthProviderRegistry authProviderRegistry = this.authRegistry;
        Iterator it3 = moduleTypes.iterator();
        while (it3.hasNext()) {
            // The returned provider is not kept here. getAuthProvider is called once per module
            // type, duplicates included, and the same lookup is repeated later by signIn, signOut
            // and isStoreIdTokenEqual.
            authProviderRegistry.getAuthProvider(activity, (String) it3.next());
        }
        // Only the first payment module is used: [X, Y] initialises X. A null or empty list falls
        // back to "GOOGLE".
        this.paymentRegistry.initProvider(activity, (paymentModules == null || paymentModules.isEmpty()) ? "GOOGLE" : paymentModules.get(0).getType(), new JSONObject());
    }

    /**
     * A null or empty list initialises nothing. Each module type is resolved through the share
     * registry, and types without a provider are skipped. This is the same lookup that share()
     * uses later.
     */
    public final void initShare(Activity activity, List<ModuleEntity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ArrayList shareTypes = new ArrayList();
        Iterator<ModuleEntity> it = list.iterator();
        while (it.hasNext()) {
            shareTypes.add(it.next().getType());
        }
        ShareFlow shareFlow = this.shareRegistry;
        Iterator it2 = shareTypes.iterator();
        while (it2.hasNext()) {
            ShareInterface shareInterface = shareFlow.getShareProvider(activity, (String) it2.next());
            if (shareInterface != null) {
                shareInterface.init(activity);
            }
        }
    }

    /**
     * Each log method does nothing until initLogProvider has set a log provider. Any exception
     * thrown inside the try is caught and only its message is logged, so provider failures do not
     * reach the caller.
     */
    public void logEvent(LogEvent logEvent) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logEvent(logEvent.getTopic(), logEvent.getAction());
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    public void logEventWithParams(LogEvent logEvent, String params) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logEvent(logEvent.getTopic(), logEvent.getAction(), params);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    public void logPurchaseEvent(LogEvent logEvent, String params) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logPurchaseEvent(logEvent.getTopic(), logEvent.getAction(), params);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Game events take a raw name and parameter string instead of a LogEvent topic and action.
     */
    public void logGameEvent(String gameEventName, String gameEventParam) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logGameEvent(gameEventName, gameEventParam);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }


    public void logRestrictedEvent(LogEvent logEvent) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction());
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Restricted events go to separate provider methods but use the same null check and error
     * handling as the other log calls.
     */
    public void logRestrictedEventWithParam(LogEvent logEvent, String params) {
        LogInterface logInterface = this.logRegistry.logProvider;
        if (logInterface != null) {
            try {
                logInterface.logRestrictedEvent(logEvent.getTopic(), logEvent.getAction(), params);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * This has an effect only in store mode. Any exception from the store provider call, including
     * one caused by a provider that never loaded, is caught and logged.
     */
    public void setLogEnable(boolean enable) {
        if (SessionStore.getInstance().storeProviderEnabled) {
            StoreManager2 storeManager = this.storeRegistry;
            try {
                storeManager.storeProvider.setLogEnable(enable);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }


    /**
     * The callback order here is result first, error second. GUEST completes at once with an empty
     * string and no error, without touching any provider. signInType must be non-null, since
     * equals is called on it.
     */
    public void signIn(Activity activity, String signInType, FunctionalCallback2<String, LCXCommonError> functionalCallback2) {
        if (signInType.equals(SignInStoreType.GUEST.name())) {
            functionalCallback2.onComplete("", null);
            return;
        }
        if (SessionStore.getInstance().storeProviderEnabled) {
            StoreInterface storeInterface = this.storeRegistry.storeProvider;
            if (storeInterface != null) {
                storeInterface.signIn(activity, functionalCallback2);
                return;
            } else {
                functionalCallback2.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
                return;
            }
        }
        AuthInterface authProvider = this.authRegistry.getAuthProvider(activity, signInType);
        if (authProvider != null) {
            authProvider.signIn(activity, functionalCallback2);
        } else {
            functionalCallback2.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "AuthProvider not found"));
        }
    }

    /**
     * When pushType is empty: outside store mode it becomes FCM; in store mode with a store code
     * other than 14 it becomes BAIDU in the CN region and FCM elsewhere; in store mode with code
     * 14 the method returns without setting a push type or starting a provider. A non-empty
     * pushType is used as given and recorded in CommonCapabilities before the provider starts.
     */
    public final void initPush(Activity activity, String pushType, PushInterface.PushListener pushListener) {
        if (TextUtils.isEmpty(pushType)) {
            if (!SessionStore.getInstance().storeProviderEnabled) {
                CommonCapabilities.getInstance().setPushType("FCM");
                this.pushManager.initPushProvider(activity, "FCM", pushListener);
                return;
            } else if (StoreTypeMapper.toStoreTypeCode(CommonCapabilities.getInstance().getStoreType()) != 14) {
                pushType = CommonCapabilities.getInstance().isRegionCN() ? "BAIDU" : "FCM";
            } else {
                return;
            }
        }
        CommonCapabilities.getInstance().setPushType(pushType);
        this.pushManager.initPushProvider(activity, pushType, pushListener);
    }

    /**
     * Uses the first id from ModuleIdResolver.resolve(1), or 0 when there is none, and 0 means no
     * log provider. Otherwise the telemetry reporter is selected and prepared for that id, and a
     * log provider is loaded reflectively from a fixed class name. On failure it is logged and
     * left null. A loaded provider is initialised and then handed to LCXEventLogger.
     */
    public void initLogProvider(Context context) {
        LogRegistry logRegistry = this.logRegistry;
        int[] moduleIds = ModuleIdResolver.resolve(1);
        int moduleId;
        if (moduleIds.length > 0) {
            moduleId = moduleIds[0];
            TelemetryReporter.select(moduleId);
        } else {
            moduleId = 0;
        }
        LogInterface logInterface = null;
        if (moduleId != 0) {
            try {
                TelemetryReporter.prepare(moduleId);
                logRegistry.logProvider = (LogInterface) context.getClassLoader().loadClass("com.obtarel.lcx.log.aliyun.AliyunLogProvider").getConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (Exception e) {
                ExceptionLogger.logException(e, LogMessageBuilder.create("Get log provider failed: "));
                logRegistry.logProvider = null;
            }
            logInterface = logRegistry.logProvider;
        }
        if (logInterface != null) {
            logInterface.init(context);
            LCXEventLogger.init(logInterface);
        }
    }

    /**
     * Returns false when the selected provider is missing. Otherwise the result is the provider's
     * own comparison of the two tokens.
     */
    public boolean isStoreIdTokenEqual(Activity activity, String signInType, String storeIdToken, String otherIdToken) {
        if (SessionStore.getInstance().storeProviderEnabled) {
            StoreInterface storeInterface = this.storeRegistry.storeProvider;
            return storeInterface != null && storeInterface.isStoreIdTokenEqual(storeIdToken, otherIdToken);
        }
        AuthInterface authProvider = this.authRegistry.getAuthProvider(activity, signInType);
        return authProvider != null && authProvider.isStoreIdTokenEqual(storeIdToken, otherIdToken);
    }

    /**
     * Each post* method queues the private call on the main looper and returns at once. The work
     * then runs on the main thread even when the caller is on another thread, and results arrive
     * only through the callbacks.
     */
    public void postSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> functionalCallback2) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.getSubscriptionInfo(activity, functionalCallback2));
    }

    public void postBindAccount(Activity activity, String tag, FunctionalCallback<LCXCommonError> functionalCallback) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.bindAccount(activity, tag, functionalCallback));
    }

    public void postPurchase(Activity activity, String externalUserId, String extraParams, boolean isSubscription, Product product, String developerPayload, FunctionalCallback2<LCXCommonError, StorePurchaseResult> functionalCallback2) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.purchase(activity, externalUserId, extraParams, isSubscription, product, developerPayload, functionalCallback2));
    }

    public void postProductList(Activity activity, List<Product> list, boolean isSubscription, FunctionalCallback2<LCXCommonError, List<StoreProduct>> functionalCallback2) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.getProductList(activity, list, isSubscription, functionalCallback2));
    }

    public void postShare(Activity activity, ShareObject shareObject, LCXSDK.ShareResultCallback shareResultCallback) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.share(activity, shareObject, shareResultCallback));
    }

    public void postFriends(Activity activity, boolean refresh, LCXSDK.OnGetFriendCallback onGetFriendCallback) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.getFriends(activity, refresh, onGetFriendCallback));
    }

    public void postIncompletePurchases(Activity activity, boolean isSubscription, FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> functionalCallback2) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.getIncompletePurchases(activity, isSubscription, functionalCallback2));
    }

    public void postFinishPurchase(Activity activity, boolean isSubscription, String externalUserId, String extraParams, List<String> list, FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> functionalCallback2) {
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.finishPurchase(activity, isSubscription, externalUserId, extraParams, list, functionalCallback2));
    }

    public void postSignOut(Activity activity, String signInType, FunctionalCallback<LCXCommonError> functionalCallback) {
        // Note the argument order: signOut takes the callback before signInType.
        new Handler(Looper.getMainLooper()).post(() -> LcxSdkDispatcher.this.signOut(activity, functionalCallback, signInType));
    }
}
