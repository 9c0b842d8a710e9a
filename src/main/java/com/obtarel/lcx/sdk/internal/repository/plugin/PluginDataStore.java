/*
 * Routes the SDK's plugin features (ads, auth, payment, push, share, store, update, logging and
 * referrer reporting) to one manager each, held by a single lazily created instance. init must run
 * first: it decides from the module config whether a store plugin handles sign-in, records that
 * flag in DataContainer, and then sets up payment, push, share and ads to match. Later calls read
 * that flag, or the store type from CommonCapabilities, to choose between the store manager and
 * the auth or payment manager. Many calls are posted to the main looper, and the Activity
 * lifecycle methods fan each event out to the managers in a fixed order.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.MenuBarPosition;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.interfaces.UpdateInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.ad.AdManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.auth.AuthManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.auth.AuthType;
import com.obtarel.lcx.sdk.internal.repository.plugin.log.LogManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.log.LogType;
import com.obtarel.lcx.sdk.internal.repository.plugin.payment.PaymentManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.payment.PaymentType;
import com.obtarel.lcx.sdk.internal.repository.plugin.push.PushManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.push.PushType;
import com.obtarel.lcx.sdk.internal.repository.plugin.referrer.ReferrerProvider;
import com.obtarel.lcx.sdk.internal.repository.plugin.share.ShareManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreManager;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;
import com.obtarel.lcx.sdk.internal.repository.plugin.update.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginDataStore {
    /**
     * Created on the first getInstance call and reused for the life of the process; there is no
     * way to reset it.
     */
    private static PluginDataStore mInstance;
    private final AdManager adManager;
    private final AuthManager authManager;
    private final LogManager logManager;
    private final PaymentManager paymentManager;
    private final PushManager pushManager;
    private final ShareManager shareManager;
    private final StoreManager storeManager;
    private final UpdateManager updateManager;
    private final ReferrerProvider referrerProvider;
    /**
     * Null until init runs, and stays null if init was given no config; getSignInStoreTypes falls
     * back to fixed defaults in that case.
     */
    private ModuleConfigEntity moduleConfig;

    /**
     * Lazily builds the instance on first use, so every caller shares the same manager objects and
     * the same moduleConfig.
     */
    public static PluginDataStore getInstance() {
        if (mInstance == null) {
            mInstance = new PluginDataStore();
        }
        return mInstance;
    }

    /**
     * Only constructs the managers; none is usable until init (or initLog for the log manager) has
     * set it up with an Activity.
     */
    private PluginDataStore() {
        adManager = new AdManager();
        authManager = new AuthManager();
        logManager = new LogManager();
        paymentManager = new PaymentManager();
        pushManager = new PushManager();
        shareManager = new ShareManager();
        storeManager = new StoreManager();
        updateManager = new UpdateManager();
        referrerProvider = new ReferrerProvider();
    }

    /**
     * The config is kept before anything else so that getSignInStoreTypes can read it later.
     * initAuthAndPayment has to run before initPush, because it stores the hasStore flag in
     * DataContainer and initPush reads that flag to choose a push provider.
     */
    public void init(Activity activity, ModuleConfigEntity moduleConfig, PushInterface.PushListener pushListener) {
        this.moduleConfig = moduleConfig;

        // With no config, every helper gets null: hasStore(null) is true, so the store path is
        // taken, and push is chosen from the store type alone.
        if (moduleConfig == null) {
            initAuthAndPayment(activity, null, null);
            initPush(activity, null, pushListener);
            initShare(activity, null);
        } else {
            initAuthAndPayment(activity, moduleConfig.getAuth(), moduleConfig.getPayment());
            initPush(activity, moduleConfig.getPush(), pushListener);
            initShare(activity, moduleConfig.getShare());
            // Ads are set up only when the config has an ad list; otherwise adManager is never
            // initialised, though trackAdEvent and putInGameUserInfo still call it.
            if (moduleConfig.getAd() != null) {
                printAdTypes(moduleConfig.getAd());
                adManager.init(activity, convertToMap(moduleConfig.getAd()));
            }
        }

        // 上报来源渠道id
        referrerProvider.logReferrerEvent(activity);
    }

    /**
     * Collects only the type of each ad module for a single log line; the params are not logged.
     */
    private void printAdTypes(List<ModuleEntity> adModuleList) {
        List<String> adTypes = new ArrayList<>();
        for (ModuleEntity module : adModuleList) {
            adTypes.add(module.getType());
        }
        LCXLog.i_a("已配置广告：" + adTypes);
    }

    /**
     * Independent of init and fixed to the ALIYUN log type, so logging can be set up before the
     * module config is known.
     */
    public void initLog(Context context) {
        logManager.init(context, LogType.ALIYUN.getTypeName());
    }

    public void logEvent(LogEvent logEvent) {
        logManager.logEvent(logEvent);
    }

    public void logEvent(LogEvent logEvent, boolean important) {
        logManager.logEvent(logEvent, important);
    }

    public void logEvent(LogEvent logEvent, String additionInfo) {
        logManager.logEvent(logEvent, additionInfo);
    }

    public void logGameEvent(String eventName, String value) {
        logManager.logGameEvent(eventName, value);
    }

    public void logPurchaseEvent(LogEvent logEvent, String additionInfo) {
        logManager.logPurchaseEvent(logEvent, additionInfo);
    }

    public void logRequestEvent(String url) {
        logManager.logRequestEvent(url);
    }

    public void logHeartbeatEvent() {
        logManager.logHeartbeatEvent();
    }

    public void logRestrictedEvent(LogEvent logEvent) {
        logManager.logRestrictedEvent(logEvent);
    }

    public void logRestrictedEvent(LogEvent logEvent, boolean important) {
        logManager.logRestrictedEvent(logEvent, important);
    }

    public void logRestrictedEvent(LogEvent logEvent, String additionInfo) {
        logManager.logRestrictedEvent(logEvent, additionInfo);
    }

    // 判断是否是联运包
    public boolean isAllianceStore() {
        // Reads the store type from Capabilities, while the helpers below read it from
        // CommonCapabilities.
        StoreType storeType = StoreType.find(Capabilities.getInstance().getStoreType());
        return storeType == StoreType.ALLIANCE;
    }

    /**
     * True for a non-empty type that AuthType.find does not recognise, so any module type outside
     * the known auth types is taken to mean a store plugin.
     */
    private boolean hasStore(String type) {
        return type != null && !TextUtils.isEmpty(type) && AuthType.find(type) == null;
    }

    /**
     * Decides whether the store plugin handles sign-in. A null or empty auth list, or an ALLIANCE
     * store type, counts as a store straight away. Otherwise one unrecognised entry is enough:
     * with two auth modules where AuthType.find knows the first but returns null for the second,
     * the result is true.
     */
    private boolean hasStore(List<ModuleEntity> authModule) {
        if (authModule == null || authModule.isEmpty()) {
            return true;
        }

        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (StoreType.ALLIANCE == StoreType.find(storeType)) {
            return true;
        }

        for (ModuleEntity module : authModule) {
            if (hasStore(module.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Store mode: the store manager is always set up with the CommonCapabilities store type and an
     * empty JSON config, and the payment manager too when PaymentType lists that type. Auth mode:
     * the auth manager gets every configured auth type, and the payment manager gets one payment
     * type.
     */
    private void initAuthAndPayment(Activity activity, List<ModuleEntity> authModule, List<ModuleEntity> paymentModule) {
        boolean hasStore = hasStore(authModule);
        DataContainer.getInstance().setHasStore(hasStore);
        if (hasStore) {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            storeManager.init(activity, storeType, new JSONObject());
            if (PaymentType.contains(storeType)) {
                paymentManager.init(activity, storeType, new JSONObject());
            }
        } else {
            // authModule is non-null and non-empty here, because hasStore returns true for a null
            // or empty list.
            List<String> authTypes = new ArrayList<>();
            for (ModuleEntity module : authModule) {
                authTypes.add(module.getType());
            }
            authManager.init(activity, authTypes);
            // Falls back to the GOOGLE payment type when no payment module is configured; when
            // several are configured, only the first entry is used.
            String payment = PaymentType.GOOGLE.getTypeName();
            if (paymentModule != null && !paymentModule.isEmpty()) {
                payment = paymentModule.get(0).getType();
            }
            paymentManager.init(activity, payment, new JSONObject());
        }
    }

    /**
     * A configured push type is always used as given. Without one, store mode picks BAIDU in the
     * CN region and FCM elsewhere, an ALLIANCE store gets no push setup and no recorded push type,
     * and auth mode always uses FCM. Each chosen type is saved in CommonCapabilities before the
     * push manager is set up.
     */
    private void initPush(Activity activity, String pushType, PushInterface.PushListener pushListener) {
        if (TextUtils.isEmpty(pushType)) {
            if (DataContainer.getInstance().hasStore()) {
                StoreType storeType = StoreType.find(CommonCapabilities.getInstance().getStoreType());
                if (storeType != StoreType.ALLIANCE) {
                    pushType = CommonCapabilities.getInstance().isRegionCN() ?
                            PushType.BAIDU.getTypeName() : PushType.FCM.getTypeName();
                    CommonCapabilities.getInstance().setPushType(pushType);
                    pushManager.init(activity, pushType, pushListener);
                }
            } else {
                pushType = PushType.FCM.getTypeName();
                CommonCapabilities.getInstance().setPushType(pushType);
                pushManager.init(activity, pushType, pushListener);
            }
        } else {
            CommonCapabilities.getInstance().setPushType(pushType);
            pushManager.init(activity, pushType, pushListener);
        }
    }

    /**
     * Without share modules the share manager is never initialised, and getShareTypes and share
     * still reach it.
     */
    private void initShare(Activity activity, List<ModuleEntity> shareModule) {
        if (shareModule == null || shareModule.isEmpty()) return;
        List<String> shareTypes = new ArrayList<>();
        for (ModuleEntity module : shareModule) {
            shareTypes.add(module.getType());
        }
        shareManager.init(activity, shareTypes);
    }

    /**
     * Keyed by module type, so if two modules share a type, the params of the later one replace
     * the earlier.
     */
    private Map<String, JSONObject> convertToMap(List<ModuleEntity> modules) {
        Map<String, JSONObject> map = new HashMap<>();
        for (ModuleEntity module : modules) {
            JSONObject params = new JSONObject(module.getParams());
            map.put(module.getType(), params);
        }
        return map;
    }

    // 获取支持登录的渠道
    // 使用了 Store 返回{SignInStoreType.CN, SignInStoreType.GUEST}
    // 未使用的话根据配置文件返回
    public void getSignInStoreTypes(LCXSDK.GetSignInStoreTypesCallback callback) {
        // Store mode always offers CN and GUEST and ignores the configured auth list.
        List<SignInStoreType> stores = new ArrayList<>();
        if (DataContainer.getInstance().hasStore()) {
            stores.add(SignInStoreType.CN);
            stores.add(SignInStoreType.GUEST);
        } else {
            // 获取配置
            if (moduleConfig == null || moduleConfig.getAuth() == null || moduleConfig.getAuth().isEmpty()) {
                // No config, default to google, apple and guest
                stores.add(SignInStoreType.GOOGLE);
                stores.add(SignInStoreType.APPLE);
                stores.add(SignInStoreType.GUEST);
            } else {
                // Null entries are skipped; each other entry adds whatever SignInStoreType.find
                // returns for its type, in config order.
                for (ModuleEntity entity : moduleConfig.getAuth()) {
                    if (entity != null) {
                        stores.add(SignInStoreType.find(entity.getType()));
                    }
                }
            }
        }
        // The error argument is always null, so this callback reports success, and a null callback
        // simply gets nothing.
        if (callback != null) {
            callback.onComplete(null, stores);
        }
    }

    public void trackAdEvent(Activity activity, String eventName, JSONObject params) {
        adManager.trackEvent(activity, eventName, params);
    }

    public void quit(Activity activity, FunctionalCallback<Boolean> callback) {
        storeManager.quit(activity, callback);
    }

    /**
     * storeType must be non-null because equals is called on it. It is compared against the enum
     * constant's name, so GUEST completes at once with an empty token and no error, and no plugin
     * is called.
     */
    public void signIn(Activity activity, String storeType, FunctionalCallback2<String, LCXCommonError> callback) {
        if (storeType.equals(SignInStoreType.GUEST.name())) {
            callback.onComplete("", null);
            return;
        }
        if (DataContainer.getInstance().hasStore())
            storeManager.signIn(activity, callback);
        else
            authManager.signIn(activity, storeType, callback);
    }

    /**
     * In store mode the token comparison ignores activity and storeType; only the auth manager
     * uses them.
     */
    public boolean isStoreIdTokenEqual(Activity activity, String storeType, String storeIdToken, String storedIdToken) {
        if (DataContainer.getInstance().hasStore())
            return storeManager.isStoreIdTokenEqual(storeIdToken, storedIdToken);
        else
            return authManager.isStoreIdTokenEqual(activity, storeType, storeIdToken, storedIdToken);
    }

    /**
     * Posted to the main looper, so the work runs later even when called from the main thread, and
     * hasStore is read when the task runs rather than when signOut is called.
     */
    public void signOut(Activity activity, String storeType, FunctionalCallback<LCXCommonError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DataContainer.getInstance().hasStore())
                storeManager.signOut(activity, callback);
            else
                authManager.signOut(activity, storeType, callback);
        });
    }

    /**
     * Without a store the listener is dropped and will never fire.
     */
    public void setSignOutListener(Activity activity, FunctionalCallback<String> callback) {
        if (DataContainer.getInstance().hasStore())
            storeManager.setSignOutListener(activity, callback);
    }

    /**
     * Only the store plugin supports bind info; in auth mode the callback fires at once on the
     * calling thread with a SYSTEM_ERROR.
     */
    public void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback) {
        if (DataContainer.getInstance().hasStore())
            storeManager.getAccountBindInfo(callback);
        else
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"), null);
    }

    /**
     * Unlike getAccountBindInfo, even the unsupported error is delivered from the posted task, so
     * it always arrives on the main thread.
     */
    public void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DataContainer.getInstance().hasStore())
                storeManager.bindAccount(activity, accountType, callback);
            else
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Unsupported operation"));
        });
    }

    /**
     * Adapts the SDK callback to the manager's callback type; callback must be non-null, as it is
     * called without a check when the types arrive.
     */
    public void getShareTypes(LCXSDK.GetShareTypeCallback callback) {
        shareManager.getShareTypes(new FunctionalCallback<List<String>>() {
                    @Override
                    public void onComplete(List<String> value) {
                        callback.onComplete(value);
                    }
                }
        );
    }

    public void share(Activity activity, ShareObject shareObject, LCXSDK.ShareResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> shareManager.share(activity, shareObject, callback));
    }

    /**
     * The purchase methods choose their manager by store type, not by the hasStore flag: a store
     * type listed by PaymentType goes to the payment manager and any other goes to the store
     * manager. All of them are posted to the main looper.
     */
    public void getProductList(Activity activity, List<Product> productList, boolean isSubscription,
                               FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (PaymentType.contains(storeType)) {
                paymentManager.getProductList(activity, productList, isSubscription, callback);
            } else {
                storeManager.getProductList(activity, productList, isSubscription, callback);
            }
        });
    }

    public void purchase(Activity activity, String lcxTransactionId, String payload, boolean isSubscription, Product product, String purchaseInfo,
                         FunctionalCallback2<LCXCommonError, StorePurchaseResult> onFinish) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (PaymentType.contains(storeType)) {
                paymentManager.purchase(activity, lcxTransactionId, payload, isSubscription, product, purchaseInfo, onFinish);
            } else {
                // The store manager's purchase takes no payload or isSubscription; those are used
                // only by the payment manager.
                storeManager.purchase(activity, lcxTransactionId, product, purchaseInfo, onFinish);
            }
        });
    }

    /**
     * Uses the same store-type routing as purchase, so a transaction is finished by the manager
     * that should have created it, as long as the store type has not changed in between.
     */
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId, String receipt, List<String> purchaseIds,
                                          FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (PaymentType.contains(storeType)) {
                paymentManager.finishPurchaseTransaction(activity, isSubscription, transactionId, receipt, purchaseIds, callback);
            } else {
                storeManager.finishPurchaseTransaction(activity, isSubscription, transactionId, receipt, purchaseIds, callback);
            }
        });
    }

    // 查询未完成订单
    public void getIncompletePurchases(Activity activity, boolean isSubscription,
                                       FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> onFinish) {
        // isSubscription is passed to both managers, so either one can limit the query to
        // subscriptions or to one-time products.
        new Handler(Looper.getMainLooper()).post(() -> {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (PaymentType.contains(storeType)) {
                paymentManager.getIncompletePurchases(activity, isSubscription, onFinish);
            } else {
                storeManager.getIncompletePurchases(activity, isSubscription, onFinish);
            }
        });
    }

    // 订阅查询
    public void getSubscriptionInfo(Activity activity,
                                    FunctionalCallback2<LCXCommonError, String> onFinish) {
        // Posted like the other purchase calls; the result reaches onFinish as a String from
        // whichever manager handles the store type.
        new Handler(Looper.getMainLooper()).post(() -> {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (PaymentType.contains(storeType)) {
                paymentManager.getSubscriptionInfo(activity, onFinish);
            } else {
                storeManager.getSubscriptionInfo(activity, onFinish);
            }
        });
    }

    // 设置订单变化监听
    public void setPurchasesUpdateCallback(Activity activity,
                                           FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        // 只给部分支付渠道调用
        String storeType = CommonCapabilities.getInstance().getStoreType();
        // Runs right away on the calling thread, not through the main looper; for other store
        // types the callback is dropped and never fires.
        if (PaymentType.contains(storeType)) {
            paymentManager.setPurchasesUpdateCallback(activity, callback);
        }
    }

    // 上报游戏信息
    public void putInGameUserInfo(Activity activity, InGameUserInfo inGameUserInfo) {
        // For role events the store manager gets the info before the payload is parsed, so an
        // invalid payload still reaches the store, but it stops the create_role ad event.
        try {
            if (inGameUserInfo.isRoleInfoEvent()) {
                storeManager.putInGameUserInfo(activity, inGameUserInfo);
                if (inGameUserInfo.isCreateRoleEvent()) {
                    // The payload must be a JSON object string; its fields become the ad event's
                    // parameters.
                    adManager.trackEvent(activity, "create_role", new JSONObject(inGameUserInfo.getPayload()));
                }
            } else {
                // 自定义事件
                adManager.trackEvent(activity, inGameUserInfo.getEventName(), new JSONObject(inGameUserInfo.getPayload()));
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the caller gets no signal and no ad event is sent.
            LCXLog.i("putInGameUserInfo failed, message: " + e.getMessage());
        }
    }

    /**
     * The menu bar, achievement and review calls go to the store manager whether or not hasStore
     * is set.
     */
    public void showMenuBar(Activity activity, MenuBarPosition menuBarPosition) {
        storeManager.showMenuBar(activity, menuBarPosition);
    }

    public void hideMenuBar(Activity activity) {
        storeManager.hideMenuBar(activity);
    }

    public void showUserCenter(Activity activity) {
        // The user center is the one UI call with a fallback: in auth mode the auth manager shows
        // its own.
        if (DataContainer.getInstance().hasStore()) {
            storeManager.showUserCenter(activity);
        } else {
            authManager.showUserCenter(activity);
        }
    }

    /**
     * A no-op without a store, like setLogEnable below.
     */
    public void scanCode(Activity activity) {
        if (DataContainer.getInstance().hasStore())
            storeManager.scanCode(activity);
    }

    public void setLogEnable(boolean enable) {
        if (DataContainer.getInstance().hasStore())
            storeManager.setLogEnable(enable);
    }

    public void showAchievements(Activity activity, int requestCode) {
        storeManager.showAchievements(activity, requestCode);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        storeManager.unlockAchievement(activity, achievementId);
    }

    /**
     * numSteps is passed through unchanged; any range check is left to the store manager.
     */
    public void achievementIncrement(Activity activity, String achievementId, int numSteps) {
        storeManager.achievementIncrement(activity, achievementId, numSteps);
    }

    public void requestAppReview(Activity activity) {
        storeManager.requestAppReview(activity);
    }

    /**
     * In auth mode nothing happens inside the posted task, so the callback is never called.
     */
    public void getFriendsList(Activity activity, boolean refresh, LCXSDK.OnGetFriendCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DataContainer.getInstance().hasStore()) {
                storeManager.getFriendsList(activity, refresh, callback);
            }
        });
    }

    /**
     * The update manager needs no init here; it is reached only through this call.
     */
    public void update(Activity activity, UpdateInterface.UpdateCallback updateCallback) {
        updateManager.update(activity, updateCallback);
    }

    /**
     * 这里讲所有注册的插件life进行调度
     **/
    public void onCreate(Activity activity) {
        // Each lifecycle method visits the managers in the same order (ad, auth, payment, push,
        // store, share). The update manager, log manager and referrer provider do not receive
        // lifecycle events.
        adManager.onCreate(activity);
        authManager.onCreate(activity);
        paymentManager.onCreate(activity);
        pushManager.onCreate(activity);
        storeManager.onCreate(activity);
        shareManager.onCreate(activity);
    }

    public void onStart(Activity activity) {
        adManager.onStart(activity);
        authManager.onStart(activity);
        paymentManager.onStart(activity);
        pushManager.onStart(activity);
        storeManager.onStart(activity);
        shareManager.onStart(activity);
    }

    /**
     * Forwarded to every manager just like onStart, so each one sees a restart even if it was
     * never initialised.
     */
    public void onRestart(Activity activity) {
        adManager.onRestart(activity);
        authManager.onRestart(activity);
        paymentManager.onRestart(activity);
        pushManager.onRestart(activity);
        storeManager.onRestart(activity);
        shareManager.onRestart(activity);
    }

    /**
     * Every manager is called here whatever init set up, including the auth manager in store mode.
     */
    public void onResume(Activity activity) {
        adManager.onResume(activity);
        authManager.onResume(activity);
        paymentManager.onResume(activity);
        pushManager.onResume(activity);
        storeManager.onResume(activity);
        shareManager.onResume(activity);
    }

    /**
     * Runs in the same order as onResume rather than the reverse.
     */
    public void onPause(Activity activity) {
        adManager.onPause(activity);
        authManager.onPause(activity);
        paymentManager.onPause(activity);
        pushManager.onPause(activity);
        storeManager.onPause(activity);
        shareManager.onPause(activity);
    }

    /**
     * Managers are stopped in the same fixed order they were started.
     */
    public void onStop(Activity activity) {
        adManager.onStop(activity);
        authManager.onStop(activity);
        paymentManager.onStop(activity);
        pushManager.onStop(activity);
        storeManager.onStop(activity);
        shareManager.onStop(activity);
    }

    /**
     * The log manager is released between the store and share managers, so share's onDestroy runs
     * after logging has been released.
     */
    public void onDestroy(Activity activity) {
        adManager.onDestroy(activity);
        authManager.onDestroy(activity);
        paymentManager.onDestroy(activity);
        pushManager.onDestroy(activity);
        storeManager.onDestroy(activity);
        logManager.release();
        shareManager.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        adManager.onNewIntent(activity, intent);
        authManager.onNewIntent(activity, intent);
        paymentManager.onNewIntent(activity, intent);
        pushManager.onNewIntent(activity, intent);
        storeManager.onNewIntent(activity, intent);
        shareManager.onNewIntent(activity, intent);
    }

    /**
     * All six managers get every result whatever its requestCode, so each has to ignore codes it
     * did not start.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        adManager.onActivityResult(activity, requestCode, resultCode, data);
        authManager.onActivityResult(activity, requestCode, resultCode, data);
        paymentManager.onActivityResult(activity, requestCode, resultCode, data);
        pushManager.onActivityResult(activity, requestCode, resultCode, data);
        storeManager.onActivityResult(activity, requestCode, resultCode, data);
        shareManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Every manager receives the same Configuration object.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        adManager.onConfigurationChanged(activity, newConfig);
        authManager.onConfigurationChanged(activity, newConfig);
        paymentManager.onConfigurationChanged(activity, newConfig);
        pushManager.onConfigurationChanged(activity, newConfig);
        storeManager.onConfigurationChanged(activity, newConfig);
        shareManager.onConfigurationChanged(activity, newConfig);
    }

    /**
     * As with activity results, every permission result goes to all six managers, not just the one
     * that asked.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        adManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        authManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        paymentManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        pushManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        storeManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        shareManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
