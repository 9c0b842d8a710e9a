/*
 * Bridges the SDK's StoreInterface to the store's own sign-in, account binding, menu bar, friends
 * list and achievement services. init must run first: it creates the DenaAuthProvider that
 * sign-in, sign-out, bind-info, binding and achievement calls go through, and hands the activity
 * to LoginRequester and LoginManager. Store and HTTP failures reach the SDK through the two
 * toCommonError overloads, which map a cancel to USER_CANCEL and other failures to SERVER_ERROR or
 * SYSTEM_ERROR. Purchase and finish calls fail at once, and the product, incomplete-purchase and
 * subscription queries answer with fixed values without contacting any server. Activity lifecycle
 * calls are passed on to LoginManager.
 */
package com.obtarel.lcx.store.dstore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.store.common.callback.BindCallBack;
import com.obtarel.store.common.callback.LoginCallBack;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DStoreError;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.DenaAuthProvider;
import com.obtarel.store.dstore.auth.LoginManager;
import com.obtarel.store.dstore.auth.LoginRequester;
import com.obtarel.store.dstore.auth.login.MobileAuthManager;
import com.obtarel.store.dstore.menubar.MenuBarController;
import com.obtarel.store.dstore.menubar.ui.UserCenterDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store plug-in the SDK loads by class name for the store types of StoreType: it joins the
 * store's login code, menu bar and account services to the SDK. Payment through the store is a
 * billing service this project does not hold: its calls answer that nothing was paid.
 */
public class DenaStoreProvider implements StoreInterface {
    /**
     * Created in init; signIn, signOut, getAccountBindInfo, bindAccount and the achievement calls
     * dereference it, so they throw a NullPointerException if init has not run.
     */
    private DenaAuthProvider auth;
    /**
     * Set by setSignOutListener and read only by signOutFromStore, so sign-outs started through
     * signOut never reach it; it stays null until set, and a null listener is skipped.
     */
    private FunctionalCallback<String> signOutListener;

    @Override
    public void init(Activity activity, JSONObject extra) {
        auth = new DenaAuthProvider(activity);
        // The requester goes into a static field, so each init replaces the one in use for the
        // whole process.
        LoginRequester.instance = new LoginRequester(activity);
        LoginManager.getInstance().onCreate(activity);
        MobileAuthManager.getInstance();
    }

    @Override
    public void setAgreementInterface(Activity activity, AgreementInterface agreementInterface) {
        // The activity argument is not used here or in the two setters below; each interface is
        // handed to MenuBarController's static setters.
        MenuBarController.setAgreementInterface(agreementInterface);
    }

    @Override
    public void setCustomerServiceInterface(Activity activity, CustomerServiceInterface customerServiceInterface) {
        MenuBarController.setCustomerServiceInterface(customerServiceInterface);
    }

    /**
     * The store's login server asks for no verification token.
     */
    @Override
    public void setVerificationTokenInterface(Activity activity, VerificationTokenInterface verificationTokenInterface) {
    }

    @Override
    public void setDebugToolInterface(Activity activity, DebugToolInterface debugToolInterface) {
        MenuBarController.setDebugToolInterface(debugToolInterface);
    }

    @Override
    public void signIn(Activity activity, FunctionalCallback2<String, LCXCommonError> callback) {
        // The login answer is JSON, and only its "token" string is passed to the SDK as the id
        // token.
        auth.login(activity, new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String answer) {
                String token = null;
                try {
                    // With a null fallback, optString returns null when "token" is missing; an
                    // unreadable answer leaves token null as well.
                    token = new JSONObject(answer).optString("token", null);
                } catch (JSONException e) {
                    StoreLog.e("Unreadable login answer: " + answer);
                }
                // A missing, empty or unreadable token counts as a failure: an answer of
                // {"token":""} gives SERVER_ERROR "No store token" rather than an empty id token.
                if (token == null || token.isEmpty()) {
                    callback.onComplete(null, new LCXCommonError(LCXCommonErrorCode.SERVER_ERROR, "No store token"));
                } else {
                    callback.onComplete(token, null);
                }
            }

            @Override
            public void onError(DStoreError error) {
                callback.onComplete(null, toCommonError(error));
            }

            @Override
            public void onCancel() {
                // A cancel is wrapped as a STORE_AUTH_CANCEL error so that toCommonError turns it
                // into USER_CANCEL, the same code a cancelled bind gets.
                callback.onComplete(null, toCommonError(new DStoreError(DStoreError.DErrorType.STORE_AUTH_CANCEL)));
            }
        });
    }

    /**
     * The store token of an account stays the same, so equal tokens are the same account.
     */
    @Override
    public boolean isStoreIdTokenEqual(String idToken, String storeIdToken) {
        // Plain string equality: a null idToken is never equal, even to a null storeIdToken, and a
        // null storeIdToken makes equals return false.
        return idToken != null && idToken.equals(storeIdToken);
    }

    @Override
    public void signOut(Activity activity, FunctionalCallback<LCXCommonError> callback) {
        // The menu bar is hidden before the logout starts, so it is gone even while the logout is
        // still running.
        MenuBarController.hide();
        // The logout message is dropped and the SDK always receives a null error; the sign-out
        // listener is not told, unlike a sign-out from the user center.
        auth.logout(message -> callback.onComplete(null));
    }

    @Override
    public void setSignOutListener(Activity activity, FunctionalCallback<String> listener) {
        signOutListener = listener;
    }

    /**
     * A sign-out from the store's own screens: the SDK hears of it through its listener.
     */
    private void signOutFromStore() {
        MenuBarController.hide();
        // Here the logout message goes to the SDK's listener, which is how a sign-out made in the
        // user center dialog reaches the SDK.
        auth.logout(message -> {
            if (signOutListener != null) {
                signOutListener.onComplete(message);
            }
        });
    }

    @Override
    public void getAccountBindInfo(FunctionalCallback2<LCXCommonError, String> callback) {
        // Posts with no parameters and hands the raw body to the SDK unparsed; the callback takes
        // the error first, so success is (null, body).
        auth.post(AuthApi.getBindInfoApi(), Collections.emptyMap(), new IHttpCallBack() {
            @Override
            public void onSuccess(String body) {
                callback.onComplete(null, body);
            }

            @Override
            public void onFailure(HttpError error) {
                callback.onComplete(toCommonError(error), null);
            }
        });
    }

    /**
     * Signs in to the outside account of accountType ("google", "facebook") and binds it to the
     * store account.
     */
    @Override
    public void bindAccount(Activity activity, String accountType, FunctionalCallback<LCXCommonError> callback) {
        // Two steps: the outside provider signs in and returns a credential, then the store server
        // binds it. accountType is lower-cased before LoginManager sees it, and a null accountType
        // throws before anything starts.
        LoginManager.getInstance().bind(activity, accountType.toLowerCase(), new BindCallBack() {
            @Override
            public void onSuccess(String authType, Map<String, Object> credential, String extra) {
                Map<String, Object> params = new HashMap<>();
                params.put("type", authType);
                // The credential map is wrapped in a JSONObject so that it is posted as a nested
                // object under "credential", next to the provider's authType.
                params.put("credential", new JSONObject(credential));
                auth.post(AuthApi.getBindApi(), params, new IHttpCallBack() {
                    @Override
                    public void onSuccess(String body) {
                        callback.onComplete(null);
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        callback.onComplete(toCommonError(error));
                    }
                });
            }

            @Override
            public void onError(DStoreError error) {
                // A cancelled provider sign-in arrives here as STORE_AUTH_CANCEL and reaches the
                // SDK as USER_CANCEL.
                callback.onComplete(toCommonError(error));
            }
        });
    }

    /**
     * The store lists each product the SDK's server names, adding no details of its own.
     */
    @Override
    public void getProductList(Activity activity, List<String> productIds, boolean isSubscription,
                               FunctionalCallback2<LCXCommonError, List<StoreProduct>> callback) {
        // One product per id, in the given order, with duplicates kept and only the id set; the
        // callback runs before this method returns, and an empty id list gives an empty product
        // list.
        List<StoreProduct> products = new ArrayList<>();
        for (String id : productIds) {
            products.add(new StoreProduct(id, null, null, null, null, null, null));
        }
        callback.onComplete(null, products);
    }

    @Override
    public void purchase(Activity activity, String lcxTransactionId, String storeProductJson, String purchaseInfo,
                         FunctionalCallback2<LCXCommonError, StorePurchaseResult> callback) {
        // Every purchase fails at once with SYSTEM_ERROR and no result; no store screen is shown.
        callback.onComplete(unpaid(), null);
    }

    @Override
    public void finishPurchaseTransaction(Activity activity, boolean isSubscription, String transactionId,
                                          String receipt, List<String> ids,
                                          FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> callback) {
        callback.onComplete(unpaid(), null);
    }

    /**
     * Nothing was paid, so nothing waits to be finished.
     */
    @Override
    public void getIncompletePurchases(Activity activity, boolean isSubscription,
                                       FunctionalCallback2<LCXCommonError, StoreIncompletePurchases> callback) {
        // The list is empty rather than null, and the answer carries no error.
        callback.onComplete(null, new StoreIncompletePurchases(null, new ArrayList<>()));
    }

    @Override
    public void getSubscriptionInfo(Activity activity, FunctionalCallback2<LCXCommonError, String> callback) {
        // Answers success with an empty string rather than null or an error.
        callback.onComplete(null, "");
    }

    private static LCXCommonError unpaid() {
        // Shared by purchase and finishPurchaseTransaction so that both report the same code and
        // message.
        return new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Store payment is not available: nothing was paid.");
    }

    @Override
    public void setExtra(Activity activity, String eventName, String roleInfoJson) {
        // Only logged; the role info is not sent anywhere.
        StoreLog.d("extra " + eventName + ": " + roleInfoJson);
    }

    @Override
    public void showMenuBar(Activity activity, int position) {
        // The menu bar's action opens the user center on the same activity.
        MenuBarController.show(activity, position, () -> showUserCenter(activity));
    }

    @Override
    public void hideMenuBar(Activity activity) {
        MenuBarController.hide();
    }

    @Override
    public void showUserCenter(Activity activity) {
        // The dialog receives the shared auth provider and signOutFromStore, so a sign-out made
        // there hides the menu bar and notifies the listener set by setSignOutListener.
        new UserCenterDialog(activity, auth, this::signOutFromStore).show();
    }

    /**
     * The code is read by the camera; a device without one is told so.
     */
    @Override
    public void scanCode(Activity activity) {
        // FEATURE_CAMERA_ANY accepts a front, back or external camera; without one, a toast is
        // shown and no activity is started.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            ToastUtils.showShortToast(activity, LCXResources.getInstance(activity).getString("dena_store_scan_no_camera"));
            return;
        }
        activity.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    @Override
    public void getFriendsList(Activity activity, boolean refresh, FunctionalCallback2<LCXCommonError, JSONObject> callback) {
        // The method reference adapts the SDK callback's onComplete to the callback type
        // LoginManager takes, so results pass through as they come.
        LoginManager.getInstance().getFriendsList(activity, refresh, callback::onComplete);
    }

    @Override
    public void setLogEnable(boolean enabled) {
        StoreLog.setEnabled(enabled);
    }

    /**
     * The store has no quit screen of its own: the SDK shows its own.
     */
    @Override
    public void quit(Activity activity, FunctionalCallback<Boolean> callback) {
        callback.onComplete(false);
    }

    /**
     * Lists the account's achievements, as the store server keeps them.
     */
    @Override
    public void showAchievements(Activity activity, int requestCode) {
        LCXResources r = LCXResources.getInstance(activity);
        // StoreCall supplies the failure side: a failed request shows only a toast and no dialog.
        auth.post(AuthApi.getAchievementsApi(), Collections.emptyMap(), new StoreCall(activity) {
            @Override
            public void onSuccess(String body) {
                StringBuilder text = new StringBuilder();
                try {
                    // The body must be a JSON array of {id, unlocked, steps}:
                    // [{"id":"a1","unlocked":true},{"id":"a2","steps":3}] gives the line "a1: "
                    // plus the unlocked text and the line "a2: " plus the steps text formatted
                    // with 3.
                    JSONArray list = new JSONArray(body);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // A newline goes before every line but the first. An item without "id"
                        // throws, which ends the loop while keeping the lines built so far, and a
                        // missing steps value reads as 0.
                        text.append(i == 0 ? "" : "\n").append(item.getString("id")).append(": ")
                                .append(item.optBoolean("unlocked") ? r.getString("dena_store_achievement_unlocked")
                                        : r.getString("dena_store_achievement_steps", item.optInt("steps")));
                    }
                } catch (JSONException e) {
                    StoreLog.e("Unreadable achievements: " + body);
                }
                // Shown even when parsing failed; an empty text is replaced by the "none" message.
                new LCXAlertDialog(activity)
                        .setTitleText(r.getString("dena_store_achievement_title"))
                        .setMessageText(text.length() == 0 ? r.getString("dena_store_achievement_none") : text)
                        .setNegativeButton(LCXStyle.ButtonStyle.LONG, r.getString("lcx_common_text_ok"), null)
                        .show();
            }
        });
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId) {
        updateAchievement(activity, achievementId, 0, true);
    }

    @Override
    public void achievementIncrement(Activity activity, String achievementId, int steps) {
        updateAchievement(activity, achievementId, steps, false);
    }

    /**
     * Both achievement calls share this request: unlockAchievement sends steps 0 with unlock true,
     * and achievementIncrement sends its steps with unlock false. The server's answer, not the
     * request, decides which toast appears.
     */
    private void updateAchievement(Activity activity, String id, int steps, boolean unlock) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("steps", steps);
        params.put("unlock", unlock);
        auth.post(AuthApi.getAchievementApi(), params, new StoreCall(activity) {
            @Override
            public void onSuccess(String body) {
                LCXResources r = LCXResources.getInstance(activity);
                JSONObject item;
                try {
                    item = new JSONObject(body);
                } catch (JSONException e) {
                    // An unreadable answer becomes an empty object, so the toast falls back to the
                    // steps message with 0 steps instead of failing.
                    item = new JSONObject();
                }
                ToastUtils.showShortToast(activity, item.optBoolean("unlocked")
                        ? r.getString("dena_store_achievement_unlocked_toast", id)
                        : r.getString("dena_store_achievement_steps_toast", id, item.optInt("steps")));
            }
        });
    }

    /**
     * Asks for a rating and opens the game's page in the device's app store.
     */
    @Override
    public void requestAppReview(Activity activity) {
        LCXResources r = LCXResources.getInstance(activity);
        // Only the positive button leaves the app; the negative button just closes the dialog.
        new LCXAlertDialog(activity)
                .setTitleText(r.getString("dena_store_review_title"))
                .setMessageText(r.getString("dena_store_review_message"))
                .setNegativeButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_review_later"), null)
                .setPositiveButton(LCXStyle.ButtonStyle.SHORT, r.getString("dena_store_review_rate"), v -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no installed app handles market links; a toast is shown
                        // instead of the app crashing.
                        ToastUtils.showShortToast(activity, r.getString("dena_store_review_no_store"));
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Activity activity) {
        // The lifecycle calls here and below are forwarded to LoginManager; only onCreate passes
        // the activity itself, and onActivityResult passes the result values without it.
        LoginManager.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        LoginManager.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        LoginManager.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        LoginManager.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        LoginManager.getInstance().onPause();
    }

    @Override
    public void onDestroy(Activity activity) {
        LoginManager.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private static LCXCommonError toCommonError(DStoreError error) {
        // Only a cancel maps to USER_CANCEL; any other type, such as STORE_AUTH_SSO_TOKEN_ERROR,
        // becomes SYSTEM_ERROR with its message kept.
        boolean cancelled = error.getErrorType() == DStoreError.DErrorType.STORE_AUTH_CANCEL;
        return new LCXCommonError(cancelled ? LCXCommonErrorCode.USER_CANCEL : LCXCommonErrorCode.SYSTEM_ERROR,
                error.getErrorMsg());
    }

    private static LCXCommonError toCommonError(HttpError error) {
        // A network response means the server answered, so the result is SERVER_ERROR, and no
        // response gives SYSTEM_ERROR. The message comes from DStoreError, which prefers the
        // "message" field of a JSON error body.
        return new LCXCommonError(error.hasNetworkResponse() ? LCXCommonErrorCode.SERVER_ERROR
                : LCXCommonErrorCode.SYSTEM_ERROR,
                new DStoreError(error, DStoreError.DErrorType.STORE_AUTH_ERROR).getErrorMsg());
    }

    /**
     * A store server call whose failure is shown as a toast.
     */
    private abstract static class StoreCall implements IHttpCallBack {
        private final Activity activity;

        StoreCall(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(HttpError error) {
            // Failures are only shown as a toast; subclasses supply onSuccess and get no failure
            // hook of their own.
            ToastUtils.showShortToast(activity, toCommonError(error).errorMessage);
        }
    }
}
