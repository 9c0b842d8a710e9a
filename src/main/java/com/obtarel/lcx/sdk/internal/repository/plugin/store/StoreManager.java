/*
 * Routes store, account, purchase, social and lifecycle calls from the SDK to one store provider,
 * chosen by a type string and created by reflection. init resolves the type through StoreType and
 * instantiates the provider class through the activity's class loader. It stores the result in
 * mProvider, then hands the provider agreement, customer-service, verification-token and
 * debug-tool hooks. Most later methods forward to mProvider, so init must run first. Most calls
 * with result callbacks report a SYSTEM_ERROR "StoreProvider not found" when no provider is
 * loaded, while fire-and-forget calls either skip the call or catch and log the resulting
 * exception.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.store;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.FacebookUser;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.MenuBarPosition;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.extras.agreement.AgreementProvider;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreManager {

    /**
     * Loads the provider for type and, only when loading succeeded, records the type and wires the
     * hooks. A failed load leaves mProvider null and leaves mType at whatever an earlier
     * successful init set. The hooks are installed only after provider.init has returned with
     * extra.
     */
    public void init(Activity activity, String type, JSONObject extra) {
        final var provider = getProvider(activity, type);
        if (provider != null) {
            mType = type;
            provider.init(activity, extra);

            provider.setAgreementInterface(activity, AgreementProvider.getInstance());
            provider.setCustomerServiceInterface(activity, CustomerServiceProvider.getInstance());
            // The token is computed afresh each time the provider asks for one. Any exception is
            // logged and turned into a null token instead of propagating into the provider.
            provider.setVerificationTokenInterface(activity, new StoreInterface.VerificationTokenInterface() {
                @Override
                public String getVerificationToken() {
                    try {
                        return Totp.getVerificationToken(CommonCapabilities.getInstance());
                    } catch (Exception e) {
                        LCXLog.e("Failed to get verification token: " + e.getMessage());
                    }
                    return null;
                }
            });
            // The debug hooks delegate to DebugTool, so the provider can query debug mode and
            // trigger the local config check with whatever activity it passes in.
            provider.setDebugToolInterface(activity, new StoreInterface.DebugToolInterface() {
                @Override
                public boolean isDebugMode() {
                    return DebugTool.isDebugMode();
                }

                @Override
                public void openDebugTool(Activity activity) {
                    DebugTool.checkLocalConfig(activity);
                }
            });
        }
    }

    /**
     * Returns the provider created by the last init, or null if that load failed or init never
     * ran.
     */
    public StoreInterface getProvider() {
        return mProvider;
    }

    public String getStoreType() {
        return mType;
    }

    /**
     * Assigned as a side effect of getProvider(Activity, String), including to null on failure. It
     * is shared by every forwarding method below.
     */
    private StoreInterface mProvider;
    /**
     * Set only when init obtains a non-null provider.
     */
    private String mType;

    /**
     * Resolves type through StoreType.find, which falls back to ALLIANCE for unknown names, then
     * creates the named class with its public no-argument constructor. Any reflection failure,
     * such as an unknown class, no such constructor or a failed cast, is logged and sets mProvider
     * to null. This overwrites any provider loaded earlier.
     */
    private StoreInterface getProvider(Activity activity, String type) {
        final StoreType storeType = StoreType.find(type);

        if (storeType == null) {
            return null;
        }

        try {
            final var className = storeType.getClassName();
            final var classLoader = activity.getClassLoader();
            mProvider = (StoreInterface) classLoader.loadClass(className).getConstructor().newInstance();
        } catch (Exception e) {
            LCXLog.e("Get store provider failed: " + e.getMessage());
            mProvider = null;
        }
        return mProvider;
    }

    /**
     * Here the error is the second callback argument, unlike the product and purchase callbacks
     * below, where it comes first.
     */
    public void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback) {
        if (mProvider != null) {
            mProvider.signIn(activity, callback);
        } else {
            if (callback != null) {
                callback.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
        }
    }

    /**
     * The comparison is left entirely to the provider. Without one, the tokens are reported
     * unequal even when the two strings are identical.
     */
    public boolean isStoreIdTokenEqual(String idToken, String storeIdToken) {
        if (mProvider != null) {
            return mProvider.isStoreIdTokenEqual(idToken, storeIdToken);
        }

        return false;
    }

    public void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback) {
        if (mProvider != null) {
            mProvider.signOut(activity, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
        }
    }

    /**
     * This call and the next one do nothing without a provider, and their callbacks are never
     * invoked.
     */
    public void setSignOutListener(Activity activity, FunctionalCallback<String> callback) {
        if (mProvider != null) {
            mProvider.setSignOutListener(activity, callback);
        }
    }

    public void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback) {
        if (mProvider != null) {
            mProvider.getAccountBindInfo(callback);
        }
    }

    /**
     * The account type string is passed through unchanged; this layer does not check it.
     */
    public void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback) {
        if (mProvider != null) {
            mProvider.bindAccount(activity, accountType, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"));
            }
        }
    }

    /**
     * Only the product IDs reach the provider, in the same order as products; the other Product
     * fields are dropped here. For example, two products "a" and "b" become the list ["a", "b"].
     */
    public void getProductList(Activity activity, List<Product> products, boolean isSubscription, FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        if (mProvider != null) {
            List<String> productIds = new ArrayList<>();
            for (Product product : products) {
                productIds.add(product.getProductId());
            }
            mProvider.getProductList(activity, productIds, isSubscription, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    /**
     * product must be non-null when a provider is loaded. Its fields are serialized to JSON for
     * the provider.
     */
    public void purchase(Activity activity, String lcxTransactionId, Product product, String purchaseInfo, FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        if (mProvider != null) {
            StoreProduct storeProduct = new StoreProduct(
                product.getProductId(),
                product.getTitle(),
                product.getPrice(),
                product.getPriceCode(),
                product.getDisplayPrice(),
                product.getDescription(),
                product.getProductDetail()
            );
            // The provider receives the product as a JSON string rather than as an object.
            mProvider.purchase(activity, lcxTransactionId, JsonUtil.toJSONString(storeProduct), purchaseInfo, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    /**
     * The receipt and identifiers are passed through untouched; no validation happens at this
     * layer.
     */
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId, String receipt, List<String> identifiers, FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        if (mProvider != null) {
            mProvider.finishPurchaseTransaction(activity, isSubscription, transactionId, receipt, identifiers, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    public void getIncompletePurchases(Activity activity, boolean isSubscription, FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
        if (mProvider != null) {
            mProvider.getIncompletePurchases(activity, isSubscription, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    public void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback) {
        if (mProvider != null) {
            mProvider.getSubscriptionInfo(activity, callback);
        } else {
            if (callback != null) {
                callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "StoreProvider not found"), null);
            }
        }
    }

    /**
     * Unlike the callback methods, this has no provider check. With no provider, or a null
     * userInfo, the resulting exception is caught and logged, so the call quietly does nothing.
     * The role info is serialized to JSON and handed to setExtra together with the event name.
     */
    public void putInGameUserInfo(Activity activity, InGameUserInfo userInfo) {
        try {
            mProvider.setExtra(activity, userInfo.getEventName(), JsonUtil.toJSONString(userInfo.getRoleInfo()));
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * A null position likewise ends in a caught and logged exception.
     */
    public void showMenuBar(Activity activity, MenuBarPosition position) {
        try {
            mProvider.showMenuBar(activity, position.getPosition());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Same catch-and-log pattern as above; a missing provider is never reported back to the
     * caller.
     */
    public void hideMenuBar(Activity activity) {
        try {
            mProvider.hideMenuBar(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void showUserCenter(Activity activity) {
        try {
            mProvider.showUserCenter(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void scanCode(Activity activity) {
        try {
            mProvider.scanCode(activity);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Provider errors are converted with LCXErrorFactory. An exception thrown while starting the
     * request, including one caused by a missing provider, is reported instead as SYSTEM_ERROR
     * carrying the exception message. The callback is used without a null check on every path.
     */
    public void getFriendsList(Activity activity, boolean refresh, LCXSDK.OnGetFriendCallback callback) {
        try {
            mProvider.getFriendsList(activity, refresh, (error, friendList) -> {
                if (error != null) {
                    callback.onComplete(LCXErrorFactory.fromCommonError(error), null, null);
                } else {
                    // The provider result holds optional "user" and "friends" entries, and a
                    // missing entry yields null for that part rather than an error. So a result
                    // that has only "friends" produces a null user alongside a parsed list.
                    final JSONObject userObject = friendList.optJSONObject("user");
                    final JSONArray friendsArray = friendList.optJSONArray("friends");
                    final FacebookUser user = userObject == null ? null : JsonUtil.toObject(userObject.toString(), FacebookUser.class);
                    final List<FacebookUser> friends= friendsArray == null ? null : JsonUtil.toList(friendsArray.toString(), new TypeToken<ArrayList<FacebookUser>>() {});
                    LCXLog.d("Request facebook friend success, facebook user: " + userObject);
                    LCXLog.d("Request facebook friend success, friend list: " + friendsArray);
                    callback.onComplete(null, user, friends);
                }
            });
        } catch (Exception e) {
            final var error = new LCXErrorImpl(LCXErrorCode.SYSTEM_ERROR, e.getMessage());
            LCXLog.e("Failed to get friend list: " + error);
            callback.onComplete(error, null, null);
        }
    }

    /**
     * Toggles logging inside the provider only. A missing provider is caught and logged like the
     * other calls without a provider check.
     */
    public void setLogEnable(boolean enabled) {
        try {
            mProvider.setLogEnable(enabled);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The lifecycle hooks from here on check for a provider first and also catch any exception the
     * provider throws, so provider failures do not propagate into the host activity's lifecycle
     * methods.
     */
    public void onCreate(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onCreate(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * This is the only lifecycle-style call that answers. false is sent when there is no provider
     * or when the provider throws synchronously; otherwise the provider alone decides when to call
     * back.
     */
    public void quit(Activity activity, FunctionalCallback<Boolean> callback) {
        if (mProvider != null) {
            try {
                mProvider.quit(activity, callback);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        } else {
            if (callback != null) {
                callback.onComplete(false);
            }
        }
    }

    public void onDestroy(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            if (mProvider != null) {
                mProvider.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * No request-code filtering happens here, so every activity result reaches the provider,
     * whichever component started the request.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (mProvider != null) {
                mProvider.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            if (mProvider != null) {
                mProvider.onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The permission arrays are forwarded as received, without length or content checks.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (mProvider != null) {
                mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The achievement and review calls follow the same pattern: skip when no provider is loaded,
     * log on exception.
     */
    public void showAchievements(Activity activity, int requestCode) {
        try {
            if (mProvider != null) {
                mProvider.showAchievements(activity, requestCode);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        try {
            if (mProvider != null) {
                mProvider.unlockAchievement(activity, achievementId);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * steps is passed on as given, without any range check, so zero or negative values reach the
     * provider unchanged.
     */
    public void achievementIncrement(Activity activity, String achievementId, int steps) {
        try {
            if (mProvider != null) {
                mProvider.achievementIncrement(activity, achievementId, steps);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void requestAppReview(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.requestAppReview(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
