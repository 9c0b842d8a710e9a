/*
 * Runs the SDK's account flows on top of shared singletons: store sign-in, session reuse,
 * pre-sign-in with optional risk handling and activation code, verified-token exchange, real-name
 * check, and the follow-up work after a successful sign-in. A sign-in starts in signIn, goes to
 * getStoreIdToken, then either establishSession or getPreSignInInfo, then getVerifiedToken, and
 * ends in onSignInSuccess or onSignInFail. Auth state (session token, access token, user, store
 * type, progress flag) lives in DataContainer; the raw store token is kept in LocalDataStore.
 * Results reach the app through SDKCallbackHandler, or through the callback passed to the public
 * query methods. Sign-out, account linking, ID tokens, account transfer, in-game user info and
 * user deletion reuse the same stores and the same banned-error mapping.
 */
package com.obtarel.lcx.sdk.internal.core.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXAccountTransfer;
import com.obtarel.lcx.sdk.LCXActivation;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.ActivityStackManager;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.AccountCancellationProvider;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.event.UserEventProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.GovernmentProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskControlProvider;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskScene;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetIdTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetLinkStateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.SignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declares no fields, so every instance works on the same singleton state, and a flow started by
 * one instance is seen by any other.
 */
public class AuthService {

    /**
     * Hands the callback straight to the plugin store, with no sign-in or null check.
     */
    public void getSignInStoreTypes(LCXSDK.GetSignInStoreTypesCallback callback) {
        PluginDataStore.getInstance().getSignInStoreTypes(callback);
    }

    /**
     * Gets a fresh access token from the stored session token, so a returning user skips
     * pre-sign-in and the verified-token exchange. An empty or null session token fails at once
     * with SIGN_IN_REQUIRED. On success the access token and a new LCXUser are stored before the
     * real-name check, and the callback gets the user only once that check passes. If the check
     * fails, the failure goes through onSignInFail and this callback is not called, so a caller's
     * fallback does not run.
     */
    private void establishSession(Activity activity, FunctionalCallback2<LCXError, LCXUser> callback) {
        LCXLog.i("Establishing session with session token.");
        String sessionToken = DataContainer.getInstance().getSignInSessionToken();
        if (sessionToken == null || sessionToken.length() == 0) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Session token is empty. Please sign in first.");
            LCXLog.e("Establishing session failed: " + lcxError);
            callback.onComplete(lcxError, null);
            return;
        }

        try {
            // A new Totp verification token is made for each request; an exception here or in the
            // request setup lands in the catch below.
            String totp = Totp.getVerificationToken(CommonCapabilities.getInstance());
            WebDataStore.getInstance().getAccessToken(sessionToken, totp, new FunctionalCallback2<LCXError, AccessTokenEntity>() {
                @Override
                public void onComplete(LCXError error, AccessTokenEntity result) {
                    if (error != null) {
                        // Blacklist codes from the server become the public banned error codes, so
                        // the caller can tell a frozen account from other failures.
                        error = handleUserBannedError(error);
                        LCXLog.e("Establishing session failed: " + error);
                        callback.onComplete(error, null);
                        return;
                    }

                    LCXLog.i("Session established.");
                    final LCXUser lcxUser = new LCXUser();
                    lcxUser.setLcxUserId(result.getUserId());
                    lcxUser.setSignInSessionId(result.getSignInSessionId());
                    // Registration time is not read from the access-token result on this path; 0
                    // is stored.
                    lcxUser.setRegisteredAt(0L);

                    DataContainer.getInstance().setAccessToken(result.getAccessToken());
                    DataContainer.getInstance().setLCXUser(lcxUser);

                    LCXLog.i("Checking user real-name state.");
                    // The real-name result arrives later through the listener, so nothing after
                    // this call may count on the check being finished.
                    GovernmentProvider.getInstance().checkRealNameState(activity, new GovernmentProvider.CheckRealNameListener() {
                        @Override
                        public void onChecked(boolean validRealName) {
                            if (validRealName) {
                                LCXLog.i("User real-name state checked.");
                                callback.onComplete(null, lcxUser);
                            } else {
                                LCXError error = new LCXErrorImpl(LCXErrorCode.REAL_NAME_REQUIRED, "Real name required");
                                onSignInFail(activity, error);
                                LCXLog.e("Checking real-name state failed: " + error);
                                DataContainer.getInstance().clearUserCache();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            LCXError error = LCXErrorImpl.systemError("Sign in via establish session failed: " + e.getMessage());
            LCXLog.e("Establishing session failed: " + error);
            callback.onComplete(error, null);
        }
    }

    /**
     * Refreshes only the access token in DataContainer and hands the new value to the callback,
     * which may be null. Unlike establishSession, it does not check that the session token is
     * empty first; that case is left to the server call.
     */
    public void getNewAccessToken(final FunctionalCallback2<LCXError, String> callback) {
        LCXLog.i("Fetching new access token.");
        try {
            String totp = Totp.getVerificationToken(CommonCapabilities.getInstance());
            String sessionToken = DataContainer.getInstance().getSignInSessionToken();
            WebDataStore.getInstance().getAccessToken(sessionToken, totp, new FunctionalCallback2<LCXError, AccessTokenEntity>() {
                @Override
                public void onComplete(LCXError error, AccessTokenEntity result) {
                    if (error != null) {
                        if (callback != null) {
                            error = handleUserBannedError(error);
                            LCXLog.e("Fetching new access token failed: " + error);
                            callback.onComplete(error, null);
                        }
                        return;
                    }

                    // The stored access token is replaced before the callback runs, so code that
                    // reads DataContainer from inside the callback already sees the new token.
                    DataContainer.getInstance().setAccessToken(result.getAccessToken());
                    LCXLog.i("Access token refreshed.");

                    if (callback != null) {
                        callback.onComplete(null, result.getAccessToken());
                    }
                }
            });
        } catch (Exception e) {
            LCXError error = LCXErrorImpl.systemError("Failed to get new access token: " + e.getMessage());
            LCXLog.e("Fetching new access token failed: " + error);
            if (callback != null) {
                callback.onComplete(error, null);
            }
        }
    }

    /**
     * Shows the age-rating reminder, but only when the region is CN, age-limit info exists and its
     * level is positive. For example, a level of 0 or an absent entity returns without showing
     * anything.
     */
    private void showRatingReminder(Activity activity) {
        if (!CommonCapabilities.getInstance().isRegionCN()) {
            return;
        }

        if (SDKInternal.getAgeLimitEntity() == null) {
            LCXLog.d("No age limit info.");
            return;
        }

        int levelAndHours = SDKInternal.getAgeLimitEntity().getLevel();
        if (levelAndHours > 0) {
            // Sets canShow before the delayed check below reads it.
            RatingReminder.setCanShow(true);
            RatingReminder ratingReminder = RatingReminder.getInstance(activity, levelAndHours);
            ratingReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
                    // Falls back to the sign-in activity when no usable top activity exists, so
                    // the detail dialog always gets an activity that is not finishing.
                    if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
                        topActivity = activity;
                    }
                    ratingReminder.showRatingReminderDetailDialog(topActivity);
                }
            });
            // The post runs after 1000 ms on the decor view's thread; at that time canShow and
            // isShown are checked again, so a reminder already shown is not shown twice.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RatingReminder.canShow() && !RatingReminder.isShown()) {
                        LCXLog.i("Show rating reminder.");
                        RatingReminder.show(null);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Entry point for store sign-in. If a sign-in is already running, the call returns with no
     * callback at all. If the user is already signed in, the cached user goes back through
     * onSignInResponse and no network request is made. Otherwise the progress flag is set before
     * any async work, so a second call made meanwhile hits the first guard.
     */
    public void signIn(Activity activity, String storeType) {
        LCXLog.i("Sign in with store type: " + storeType);

        if (DataContainer.getInstance().isSignInProgress()) {
            LCXLog.e("Sign in is in progress.");
            return;
        }
        if (DataContainer.getInstance().isSignedIn()) {
            LCXLog.i("The user already signed in before.");
            LCXUser user = DataContainer.getInstance().getLCXUser();
            SDKCallbackHandler.getInstance().onSignInResponse(activity, user);
            return;
        }

        DataContainer.getInstance().setSignInProgress(true);
        // Clears any risk-denial flag left from an earlier attempt; onSignInSuccess signs out when
        // this flag is set, so a stale value would end the new session.
        RiskControlProvider.getInstance().setSignInDenied(false);
        showRatingReminder(activity);
        getStoreIdToken(activity, storeType);
    }

    /**
     * Gets the store's ID token from the plugin, then picks a route. If the store type changed or
     * it is an alliance store, the new token is saved and pre-sign-in runs. If the store type is
     * the same and the token matches the saved one, the stored session is reused, with pre-sign-in
     * as a fallback on error. Otherwise the new token is saved and pre-sign-in runs.
     */
    private void getStoreIdToken(final Activity activity, final String storeType) {
        LCXLog.i("Fetching store id token.");
        // Logs LOGIN_INIT before the plugin sign-in, so the event is recorded even if the store
        // fails.
        PluginDataStore.getInstance().logEvent(LogEvent.LOGIN_INIT);
        try {
            PluginDataStore.getInstance().signIn(activity, storeType, new FunctionalCallback2<String, LCXCommonError>() {
                @Override
                public void onComplete(final String storeIdToken, LCXCommonError error) {
                    if (error != null) {
                        LCXLog.e("Fetching store id token failed: " + error);
                        onSignInFail(activity, LCXErrorFactory.fromCommonError(error));
                        return;
                    } else {
                        LCXLog.i("Store id token fetched.");
                    }

                    // The old token comes from LocalDataStore but the old store type from
                    // DataContainer; both must be read before anything below saves a new token.
                    String oldToken = LocalDataStore.getInstance().getStoreIdToken();
                    String oldStoreType = DataContainer.getInstance().getStoreTypeDetail();
                    // Compared through the plugin with the activity and store type, not by plain
                    // string equality; the result is used only when the first branch is skipped.
                    boolean isStoreIdTokenEqual = PluginDataStore.getInstance().isStoreIdTokenEqual(activity, storeType, storeIdToken, oldToken);
                    // Example: a user last on one store type who now signs in with another always
                    // gets a full pre-sign-in, even if the plugin says the tokens match.
                    if (!storeType.equals(oldStoreType) || PluginDataStore.getInstance().isAllianceStore()) {
                        LCXLog.i("Store type changed or it's alliance store.");
                        LocalDataStore.getInstance().saveStoreIdToken(storeIdToken);
                        getPreSignInInfo(activity, storeIdToken, storeType);
                        return;
                    }

                    if (isStoreIdTokenEqual) {
                        // Session reuse is tried only when the token is unchanged; the token is
                        // not saved again on this path because it already matches the stored one.
                        establishSession(activity, new FunctionalCallback2<LCXError, LCXUser>() {
                            @Override
                            public void onComplete(LCXError error, LCXUser result) {
                                if (error == null) {
                                    onSignInSuccess(activity, result, false);
                                } else {
                                    // Any error while reusing the session, such as an expired
                                    // session token, falls back to a full pre-sign-in with the
                                    // same store token.
                                    getPreSignInInfo(activity, storeIdToken, storeType);
                                }
                            }
                        });
                    } else {
                        // The saved token is updated before pre-sign-in, so the next sign-in
                        // compares against this token.
                        LocalDataStore.getInstance().saveStoreIdToken(storeIdToken);
                        getPreSignInInfo(activity, storeIdToken, storeType);
                    }
                }
            });
        } catch (Exception e) {
            // Only synchronous exceptions from starting the plugin sign-in reach here; errors
            // reported later arrive through the callback.
            LCXError error = LCXErrorImpl.systemError(e.getMessage());
            LCXLog.e("Failed to fetch and handle store id token: " + error);
            onSignInFail(activity, error);
        }
    }

    //risk control
    private void handlePreSignInError(final Activity activity, final String storeIdToken, final String storeTypeDetail, LCXError error) {
        // Only RISK_ERROR, matched by its numeric code, goes to RiskControlProvider. If the risk
        // step succeeds, pre-sign-in continues with a null entity, which onPreSignInSucceed treats
        // as having no activation announcement. Every other error ends the sign-in.
        if (error.getErrorCode() == LCXErrorCode.RISK_ERROR.getErrorCode()) {
            RiskControlProvider.getInstance().handleRiskError(activity, RiskScene.SIGN_IN, error, new FunctionalCallback2<LCXError, Object>() {
                @Override
                public void onComplete(LCXError error, Object other) {
                    if (error == null) {
                        onPreSignInSucceed(activity, null, storeIdToken, storeTypeDetail);
                    } else {
                        onSignInFail(activity, error);
                    }
                }
            });
        } else {
            onSignInFail(activity, error);
        }
    }

    /**
     * Asks the server for pre-sign-in info for this store token and store type, with a new Totp
     * token. It either hands off to onPreSignInSucceed or sends the error to the risk and failure
     * handling.
     */
    private void getPreSignInInfo(final Activity activity, final String storeIdToken, final String storeTypeDetail) {
        LCXLog.i("Fetching pre sign-in info.");
        try {
            String totp = Totp.getVerificationToken(CommonCapabilities.getInstance());
            WebDataStore.getInstance().getPreSignInInfo(storeIdToken, totp, storeTypeDetail, new FunctionalCallback2<LCXError, PreSignInEntity>() {
                @Override
                public void onComplete(LCXError error, PreSignInEntity entity) {
                    if (error != null) {
                        LCXLog.e("Fetching pre sign-in info failed: " + error);
                        handlePreSignInError(activity, storeIdToken, storeTypeDetail, error);
                    } else {
                        onPreSignInSucceed(activity, entity, storeIdToken, storeTypeDetail);
                    }
                }
            });
        } catch (Exception e) {
            LCXError error = LCXErrorImpl.systemError(e.getMessage());
            LCXLog.e("Failed to fetch and handle pre sign-in info: " + error);
            onSignInFail(activity, error);
        }
    }

    /**
     * A null entity or a missing activation announcement means no code is needed, so the
     * verified-token exchange runs at once. Otherwise the announcement's title and content go into
     * the SignInEntity that drives the activation dialog.
     */
    private void onPreSignInSucceed(final Activity activity, PreSignInEntity preSignInEntity, final String storeIdToken, final String storeTypeDetail) {
        if (preSignInEntity == null || preSignInEntity.getActivationCodeAnnouncement() == null) {
            getVerifiedToken(activity, new SignInEntity(storeIdToken, storeTypeDetail));
        } else {
            String title = preSignInEntity.getActivationCodeAnnouncement().getTitle();
            String content = preSignInEntity.getActivationCodeAnnouncement().getContent();
            signInWithActivationCode(activity, new SignInEntity(title, content, storeIdToken, storeTypeDetail));
        }
    }

    /**
     * Does not show UI itself: it builds an LCXActivation and gives it to the app through
     * onActivation. The app reports either a code or a cancel. A cancel fails the sign-in with
     * USER_CANCEL; a code is stored on the same entity and the verified-token exchange is tried
     * again.
     */
    private void signInWithActivationCode(final Activity activity, final SignInEntity entity) {
        LCXLog.i("Show activation code dialog.");
        LCXActivation lcxActivation = new LCXActivation(entity.getActivationTitle(), entity.getActivationContent(),
                new FunctionalCallback2<String, Boolean>() {
                    @Override
                    public void onComplete(String activationCode, Boolean userCancel) {
                        if (userCancel) {
                            LCXError error = new LCXErrorImpl(LCXErrorCode.USER_CANCEL, "User cancel sign in.");
                            LCXLog.e("User canceled the activation code dialog: " + error);
                            onSignInFail(activity, error);
                            return;
                        }
                        LCXLog.i("Activation code obtained: " + activationCode);
                        // The entity is changed in place; getVerifiedToken hands this same object
                        // back here when the server rejects the code, so the dialog keeps its
                        // title and content.
                        entity.setActivationCode(activationCode);
                        getVerifiedToken(activity, entity);
                    }
                });
        SDKCallbackHandler.getInstance().onActivation(lcxActivation);
    }

    /**
     * Maps the two server blacklist codes to USER_PERMANENTLY_BANNED and USER_TEMPORARILY_BANNED
     * with fixed messages. Any other code, a missing internal error, or a null error is returned
     * unchanged. For example, null in gives null out, which lets linkAccount treat the result as
     * success.
     */
    private LCXError handleUserBannedError(LCXError error) {
        if (null != error && null != error.getInternalError() && null != error.getInternalError().getErrorCode()) {
            switch (error.getInternalError().getErrorCode()) {
                case "USER_PERMANENTLY_BLACKLISTED":
                    error = new LCXErrorImpl(LCXErrorCode.USER_PERMANENTLY_BANNED, "Your account has been permanently frozen.");
                    break;
                case "USER_TEMPORARY_BLACKLISTED":
                    error = new LCXErrorImpl(LCXErrorCode.USER_TEMPORARILY_BANNED, "Your account has been temporarily frozen.");
                    break;
            }
        }

        return error;
    }

    /**
     * Exchanges the store token, Totp token, optional activation code and store type for a
     * verified token. A missing or invalid activation code sends the user back to the code dialog.
     * Other errors fail the sign-in after banned-error mapping. On success the session is stored
     * and the real-name check decides between success and failure.
     */
    private void getVerifiedToken(final Activity activity, final SignInEntity entity) {
        try {
            LCXLog.i("Fetching verified token.");
            String totp = Totp.getVerificationToken(CommonCapabilities.getInstance());
            WebDataStore.getInstance().getVerifiedToken(entity.getStoreIdToken(), totp, entity.getActivationCode(), entity.getStoreTypeDetail(),
                    new FunctionalCallback2<LCXError, VerifiedTokenEntity>() {
                        @Override
                        public void onComplete(LCXError error, VerifiedTokenEntity result) {
                            if (error != null) {
                                // Either activation error restarts the dialog with the same
                                // entity, so the user can retry until the code is accepted or they
                                // cancel; the sign-in stays in progress.
                                if (null != error.getInternalError() &&
                                        (("ACTIVATION_CODE_REQUIRED".equals(error.getInternalError().getErrorCode())) ||
                                                ("INVALID_ACTIVATION_CODE".equals(error.getInternalError().getErrorCode())))) {
                                    signInWithActivationCode(activity, entity);
                                    // The toast is shown after the activation object is handed to
                                    // the app, so the error message appears with the new dialog.
                                    Toast.makeText(activity, LCXResources.getInstance(activity).getString("lcx_activation_error"), Toast.LENGTH_SHORT).show();
                                } else {
                                    LCXLog.e("Fetching verified token failed: " + error);
                                    onSignInFail(activity, handleUserBannedError(error));
                                }
                                return;
                            }

                            LCXLog.i("Verified token fetched.");
                            final LCXUser user = new LCXUser();
                            user.setLcxUserId(result.getUser().getId());
                            user.setSignInSessionId(result.getSignInSessionId());
                            user.setRegisteredAt(result.getUser().getRegisteredAt());

                            // Auth info, user and access token are all written before the
                            // real-name check, so a failed check relies on onSignInFail to clear
                            // them.
                            DataContainer.getInstance().saveAuthInfo(result.getSignInSessionToken(), result.getUser().getId(), entity.getStoreTypeDetail());
                            DataContainer.getInstance().setLCXUser(user);
                            DataContainer.getInstance().setAccessToken(result.getAccessToken());

                            LCXLog.i("Checking user real-name state.");
                            GovernmentProvider.getInstance().checkRealNameState(activity, new GovernmentProvider.CheckRealNameListener() {
                                @Override
                                public void onChecked(boolean validRealName) {
                                    if (validRealName) {
                                        LCXLog.i("User real-name state checked.");
                                        // isUserRegister comes from the server result and decides
                                        // whether onSignInSuccess also tracks a register event.
                                        onSignInSuccess(activity, user, result.getUser().isUserRegister());
                                    } else {
                                        LCXError error = new LCXErrorImpl(LCXErrorCode.REAL_NAME_REQUIRED, "Real name required");
                                        LCXLog.e("Checking real-name state failed: " + error);
                                        onSignInFail(activity, error);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            LCXError error = LCXErrorImpl.systemError(e.getMessage());
            LCXLog.e("Failed to fetch and handle verified token: " + error);
            onSignInFail(activity, error);
        }
    }

    /**
     * Every sign-in failure ends here: the app is told first, then the user cache is cleared and
     * the store is signed out, so the store account does not stay signed in while the SDK has no
     * session.
     */
    private void onSignInFail(final Activity activity, LCXError error) {
        LCXLog.i("Sign in failed.");
        SDKCallbackHandler.getInstance().onSignInComplete(error, null);
        DataContainer.getInstance().clearUserCache();
        signOutFromStore(activity);
    }

    /**
     * Checks for account cancellation before anything else; a cancelled account is signed out and
     * onSignInComplete is never called. Otherwise the app is notified first, then the store
     * sign-out listener, analytics, push registration, purchase retry, session event and
     * customer-service updater are set up in that order. A risk denial raised during the flow
     * signs the user out again at the end.
     */
    private void onSignInSuccess(final Activity activity, final LCXUser user, final boolean isUserRegister) {
        AccountCancellationProvider.getInstance().checkStatus(activity, cancelled -> {
            if (cancelled) {
                signOut(activity);
                return;
            }

            LCXLog.i("Sign in succeeded, isUserRegister: " + isUserRegister + ", " + user.toString());
            SDKCallbackHandler.getInstance().onSignInComplete(null, user);

            setSignOutListener(activity);

            // The register event is sent before the login event, and only for a new registration.
            if (isUserRegister) {
                trackRegister(activity, user.getLcxUserId());
            }
            trackLogin(activity, user.getLcxUserId());
            PluginDataStore.getInstance().logEvent(LogEvent.LOGIN_SUCCESS);
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_LOGIN_IN.getAction(), null);

            String pushType = CommonCapabilities.getInstance().getPushType();
            // The device token is sent only when both a push type and a device token exist; an
            // empty value for either skips it.
            if (!TextUtils.isEmpty(pushType)) {
                String deviceToken = DataContainer.getInstance().getDeviceToken();
                String storeType = DataContainer.getInstance().getStoreTypeDetail();
                if (!TextUtils.isEmpty(deviceToken)) {
                    WebDataStore.getInstance().sendPushDeviceToken(storeType, deviceToken, pushType);
                }
            }

            // Incomplete purchases are retried only now, because they need a signed-in user.
            ServiceContainer.getInstance().getPaymentService().autoRetryIncompletePurchaseTransactions(activity);
            UserEventProvider.reportSessionEvent("START");
            CustomerServiceProvider.getInstance().startUpdater(true, activity);

            // The flag may have been set by RiskControlProvider while this flow ran. It is cleared
            // before signOut, so the next sign-in starts clean.
            if (RiskControlProvider.getInstance().isSignInDenied()) {
                RiskControlProvider.getInstance().setSignInDenied(false);
                signOut(activity);
            }
        });
    }

    /**
     * Sends an ad "login" event with a body of one key, for example {"userId":"u1"} for user u1.
     */
    private void trackLogin(Activity activity, String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        JSONObject jsonObject = new JSONObject(map);
        PluginDataStore.getInstance().trackAdEvent(activity, "login", jsonObject);
    }

    /**
     * Same format as trackLogin, but with the "register" event name.
     */
    private void trackRegister(Activity activity, String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        JSONObject jsonObject = new JSONObject(map);
        PluginDataStore.getInstance().trackAdEvent(activity, "register", jsonObject);
    }

    /**
     * Local part of sign-out: clears the user cache, stops the government timer and tells the app.
     * Callers run it before the server call, so the app sees the sign-out whatever the server
     * answers.
     */
    private void onSignOutSuccess() {
        DataContainer.getInstance().clearUserCache();
        GovernmentProvider.getInstance().cancelTimer();
        SDKCallbackHandler.getInstance().onSignOutComplete("The user sign out success");
    }

    /**
     * Does the full sign-out only when signed in; the session token is read first, before
     * clearUserCache runs inside onSignOutSuccess, so the server call gets the token held at
     * sign-out. The customer-service updater is stopped even when nobody is signed in.
     */
    public void signOut(Activity activity) {
        if (DataContainer.getInstance().isSignedIn()) {
            String sessionToken = DataContainer.getInstance().getSignInSessionToken();
            onSignOutSuccess();
            signOutFromServer(sessionToken);
            signOutFromStore(activity);
        }
        CustomerServiceProvider.getInstance().stopUpdater(true);
    }

    private void signOutFromServer(String sessionToken) {
        // Fire-and-forget: the server result is only logged, and local state has already been
        // cleared by the time it arrives.
        WebDataStore.getInstance().signOut(sessionToken, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError error, String result) {
                if (error != null) {
                    LCXLog.e("Sign out from server failed: " + error);
                    return;
                }
                LCXLog.i("Sign out from server succeeded.");
            }
        });
    }

    private void signOutFromStore(Activity activity) {
        // Uses whatever store type DataContainer holds when this runs; in onSignInFail that is
        // after clearUserCache has run.
        String storeType = DataContainer.getInstance().getStoreTypeDetail();
        PluginDataStore.getInstance().signOut(activity, storeType, new FunctionalCallback<LCXCommonError>() {
            @Override
            public void onComplete(LCXCommonError commonError) {
                if (commonError == null) {
                    LCXLog.i("Sign out from store succeeded.");
                } else {
                    LCXLog.e("Sign out from store failed: " + commonError);
                }
            }
        });
    }

    /**
     * Handles a sign-out started by the store: if the SDK still has a session, it does the local
     * and server sign-out. Unlike signOut, it neither signs out of the store again nor stops the
     * customer-service updater. Called once per successful sign-in in onSignInSuccess.
     */
    public void setSignOutListener(Activity activity) {
        PluginDataStore.getInstance().setSignOutListener(activity, new FunctionalCallback<String>() {
            @Override
            public void onComplete(String result) {
                if (DataContainer.getInstance().isSignedIn()) {
                    String sessionToken = DataContainer.getInstance().getSignInSessionToken();
                    onSignOutSuccess();
                    signOutFromServer(sessionToken);
                }
            }
        });
    }

    /**
     * Requires a signed-in user and asks the server for an ID token for the stored user ID.
     * Failures go through banned-error mapping; the token string from the result goes to the
     * callback.
     */
    public void getIdToken(final LCXSDK.GetIdTokenCallback callback) {
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            LCXLog.e("Getting id token failed: " + error);
            callback.onComplete(error, null);
            return;
        }
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getIdToken(lcxUserId, new FunctionalCallback2<LCXError, GetIdTokenEntity>() {
            @Override
            public void onComplete(LCXError lcxError, GetIdTokenEntity result) {
                if (lcxError != null) {
                    if (callback != null) {
                        lcxError = handleUserBannedError(lcxError);
                        LCXLog.e("Fetching id token failed: " + lcxError);
                        callback.onComplete(lcxError, null);
                    }
                    return;
                }
                LCXLog.i("User id token fetched.");
                if (callback != null) {
                    callback.onComplete(null, result.getLcxUserIdToken());
                }
            }
        });
    }

    /**
     * A null callback makes this a no-op. It requires sign-in and refuses GUEST as the target. It
     * signs in to the target store through the plugin to get the store account, then asks the
     * server to link that account to the current user.
     */
    public void linkAccount(final Activity activity, final SignInStoreType targetStore, final LCXSDK.LinkAccountCallback callback) {
        if (callback == null) {
            return;
        }
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            LCXLog.e("Linking account failed: " + error);
            callback.onComplete(error);
            return;
        }
        if (targetStore == SignInStoreType.GUEST) {
            LCXError error = LCXErrorImpl.systemError("Linking account isn't supported for guest user.");
            LCXLog.e("Linking account failed: " + error);
            callback.onComplete(error);
            return;
        }
        final String targetStoreDetail = targetStore.getDetail();
        LCXLog.i("Fetching store account.");
        PluginDataStore.getInstance().signIn(activity, targetStoreDetail, new FunctionalCallback2<String, LCXCommonError>() {
            @Override
            public void onComplete(String storeAccount, LCXCommonError commonError) {
                if (commonError != null) {
                    LCXError error = LCXErrorFactory.fromCommonError(commonError);
                    LCXLog.e("Fetching store account failed: " + error);
                    callback.onComplete(error);
                    return;
                }
                LCXLog.i("Linking store account.");
                WebDataStore.getInstance().linkStoreAccount(storeAccount, targetStoreDetail, new FunctionalCallback<LCXError>() {
                    @Override
                    public void onComplete(LCXError lcxError) {
                        // Runs before the null check because handleUserBannedError returns null
                        // for null, so success is unaffected.
                        lcxError = handleUserBannedError(lcxError);
                        if (lcxError == null) {
                            LCXLog.i("The store account has been linked to the user.");
                        } else {
                            LCXLog.e("Linking account failed: " + lcxError);
                        }
                        callback.onComplete(lcxError);
                    }
                });
            }
        });
    }

    /**
     * Reports whether the signed-in user has any linked account; on every error path the boolean
     * passed is false, so callers must check the error to tell "no link" from "failed".
     */
    public void hasAnyLink(LCXSDK.HasAnyLinkAccountCallback callback) {
        if (callback == null) {
            return;
        }
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            LCXLog.e("Checking link state failed: " + error);
            callback.onComplete(error, false);
            return;
        }
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getLinkState(lcxUserId, new FunctionalCallback2<LCXError, GetLinkStateEntity>() {
            @Override
            public void onComplete(LCXError lcxError, GetLinkStateEntity result) {
                if (lcxError != null) {
                    LCXLog.e("Checking link state failed: " + lcxError);
                    callback.onComplete(lcxError, false);
                } else {
                    LCXLog.i("User link state checked: " + result.isHasAnyLink());
                    callback.onComplete(null, result.isHasAnyLink());
                }
            }
        });
    }

    /**
     * Needs no sign-in check here; the server's suggested id and password are wrapped in an
     * LCXAccountTransfer. A null callback returns before any request.
     */
    public void getCredentialSuggestion(LCXSDK.CredentialSuggestionCallback callback) {
        if (callback == null) {
            return;
        }
        WebDataStore.getInstance().getAccountTransferCredentialSuggestion(new FunctionalCallback2<LCXError, AccountTransferCredentialSuggestionEntity>() {
            @Override
            public void onComplete(LCXError error, AccountTransferCredentialSuggestionEntity result) {
                if (error != null) {
                    LCXLog.e("Fetching account transfer credential failed: " + error);
                    callback.onComplete(error, null);
                    return;
                }
                LCXLog.i("Account transfer credential fetched.");
                LCXAccountTransfer lcxAccountTransfer = new LCXAccountTransfer(result.getId(), result.getPassword());
                callback.onComplete(null, lcxAccountTransfer);
            }
        });
    }

    /**
     * The id in the result comes from the server response, while the password is the one the
     * caller passed. On error the expiry is reported as 0.
     */
    public void registerAccountTransferCredential(String id, final String password, final LCXSDK.RegisterAccountTransferCredentialCallback callback) {
        if (callback == null) {
            return;
        }
        WebDataStore.getInstance().registerAccountTransferCredential(id, password, new FunctionalCallback2<LCXError, AccountTransferRegisterResponseEntity>() {
            @Override
            public void onComplete(LCXError error, AccountTransferRegisterResponseEntity result) {
                if (error != null) {
                    LCXLog.e("Register account transfer credential failed: " + error);
                    callback.onComplete(error, null, 0L);
                    return;
                }

                LCXLog.i("Register account transfer credential succeeded.");
                LCXAccountTransfer lcxAccountTransfer = new LCXAccountTransfer(result.getId(), password);
                callback.onComplete(null, lcxAccountTransfer, result.getExpiresAt());
            }
        });
    }

    /**
     * Signs in with a transfer id and password instead of a store. It uses the same in-progress
     * and already-signed-in guards as signIn. There is no store token, pre-sign-in or real-name
     * check on this path, and isUserRegister is always false.
     */
    public void signInViaAccountTransfer(final Activity activity, String id, String password) {
        if (DataContainer.getInstance().isSignInProgress()) {
            LCXLog.e("Sign in is in progress");
            return;
        }
        if (DataContainer.getInstance().isSignedIn()) {
            LCXLog.i("The user already signed in before.");
            LCXUser user = DataContainer.getInstance().getLCXUser();
            SDKCallbackHandler.getInstance().onSignInResponse(activity, user);
            return;
        }

        DataContainer.getInstance().setSignInProgress(true);
        WebDataStore.getInstance().signInViaAccountTransfer(id, password, new FunctionalCallback2<LCXError, AccountTransferExecuteResponseEntity>() {
            @Override
            public void onComplete(LCXError error, AccountTransferExecuteResponseEntity result) {
                if (error != null) {
                    error = handleUserBannedError(error);
                    LCXLog.e("Sign in via account transfer failed: " + error);
                    // Only the app is notified on this error path; onSignInFail is not used, so no
                    // cache clearing or store sign-out happens.
                    SDKCallbackHandler.getInstance().onSignInComplete(error, null);
                    return;
                }

                LCXUser user = new LCXUser();
                user.setLcxUserId(result.getUser().getId());
                user.setSignInSessionId(result.getSignInSessionId());
                user.setRegisteredAt(result.getUser().getRegisteredAt());

                // The store type is recorded as the GUEST enum name, since no store was used for
                // this sign-in.
                DataContainer.getInstance().saveAuthInfo(result.getSignInSessionToken(), result.getUser().getId(), SignInStoreType.GUEST.name());
                DataContainer.getInstance().setAccessToken(result.getAccessToken());
                DataContainer.getInstance().setLCXUser(user);
                onSignInSuccess(activity, user, false);
            }
        });
    }

    /**
     * Returns true only for role-info events, and for start-play events only when the
     * "isPutStartPlayEvent" manifest meta-data is true (default false). Example: a role-info event
     * that is also a start-play event, with the meta-data missing, returns false.
     */
    private boolean isPutRoleInfoToServer(Activity activity, InGameUserInfo info) {
        boolean result = false;
        if (info.isRoleInfoEvent()) {
            boolean isPutStartPlayEvent = AppUtil.getMetaDataBoolean(
                    activity,
                    "isPutStartPlayEvent",
                    false);
            if (!info.isStartPlayEvent() || isPutStartPlayEvent) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The plugin always receives the info; the server gets it only when isPutRoleInfoToServer
     * allows. Otherwise the callback, if any, is told success at once without a request.
     */
    public void putInGameUserInfo(Activity activity, InGameUserInfo inGameUserInfo, final LCXSDK.PutInGameUserInfoResultCallback callback) {
        PluginDataStore.getInstance().putInGameUserInfo(activity, inGameUserInfo);
        if (isPutRoleInfoToServer(activity, inGameUserInfo)) {
            WebDataStore.getInstance().putInGameUserInfo(inGameUserInfo, new FunctionalCallback2<LCXError, String>() {
                @Override
                public void onComplete(LCXError error, String result) {
                    if (error != null) {
                        LCXLog.e("Putting in-game user info failed: " + error);
                        if (callback != null) {
                            callback.onComplete(error);
                        }
                        return;
                    }
                    LCXLog.i("In-game user info pushed.");
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    /**
     * A null callback returns before any request. Server JSON is parsed into a list of
     * InGameUserInfo; a null parse result becomes an empty list, so callers never get null data on
     * success.
     */
    public void getInGameUserInfo(LCXSDK.GetInGameUserInfoResultCallback callback) {
        if (callback == null) {
            return;
        }

        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
            LCXLog.e("Getting in-game user info failed: " + error);
            callback.onComplete(error, null);
            return;
        }

        WebDataStore.getInstance().getInGameUserInfo((error, result) -> {
            if (error != null) {
                LCXLog.e("Fetching in-game user info failed: " + error);
                callback.onComplete(error, null);
                return;
            }
            LCXLog.i("In-game user info fetched.");
            List<InGameUserInfo> data = JsonUtil.toList(result, new TypeToken<ArrayList<InGameUserInfo>>() {
            });
            if (data == null) {
                data = new ArrayList<>();
            }
            callback.onComplete(null, data);
        });
    }

    /**
     * Deactivates the user on the server, then does the local and store sign-out; no server
     * sign-out request is sent. The callback is used only for errors; a successful deletion is
     * reported through onSignOutComplete in onSignOutSuccess.
     */
    public void deleteUser(final Activity activity, final LCXSDK.DeleteUserResultCallback callback) {
        if (!DataContainer.getInstance().isSignedIn()) {
            if (callback != null) {
                LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Please sign in first to user the API.");
                LCXLog.e("Deleting user failed: " + error);
                callback.onComplete(error);
            }
            return;
        }

        WebDataStore.getInstance().deactivateUser(new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError error) {
                if (error != null) {
                    LCXLog.e("Deleting user failed: " + error);
                    if (callback != null) {
                        callback.onComplete(error);
                    }
                    return;
                }
                LCXLog.i("The user is deleted.");
                onSignOutSuccess();
                signOutFromStore(activity);
            }
        });
    }
}
