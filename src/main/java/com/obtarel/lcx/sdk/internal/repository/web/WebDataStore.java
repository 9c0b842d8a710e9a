/*
 * Wraps the SDK's calls to its backend services: environment and config lookups, sign-in and
 * account transfer, linking, purchases and subscriptions, balances, real-name checks, analytics
 * and account cancellation. Each method builds its query parameters or JSON body from its
 * arguments and from shared state in DataContainer, CommonCapabilities and Capabilities. It then
 * sends the request through a newly created HTTP client and parses the response text with JsonUtil
 * into an entity, a Product list or a PurchaseResult, which it hands to the caller's callback. The
 * only state held here is the singleton instance. getAccessTokenSync is the one method that writes
 * shared state, storing the fetched token in DataContainer. Several paths and bodies take the user
 * id, zone id or notification filters from DataContainer as they stand at call time.
 */
package com.obtarel.lcx.sdk.internal.repository.web;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.InGameUserInfo;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.AESUtil;
import com.obtarel.lcx.sdk.common.utils.Base64Algo;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.http.LCXAntiFraudHttpClient;
import com.obtarel.lcx.sdk.internal.common.http.LCXCommonHttpClient;
import com.obtarel.lcx.sdk.internal.common.http.LCXCustomerServiceHttpClient;
import com.obtarel.lcx.sdk.internal.common.utils.LCXEndpointType;
import com.obtarel.lcx.sdk.internal.common.utils.PriceUtil;
import com.obtarel.lcx.sdk.internal.common.utils.Totp;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountCancelEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferCredentialSuggestionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferRegisterResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AgeLimitedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.DeactivateUserRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetIdTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GetLinkStateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GovPolicyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PostAnnouncementEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PreSignInEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.RealNameInfoEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.cs.CSUpdateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.EnvironmentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.RequestQueueEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ResourcesConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchaseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompleteSubscriptionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PaymentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerSubscriptionProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeFailedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is independent and keeps no per-request state on this object. Most callbacks take
 * the error first and the payload second. purchaseVerify and retryPurchaseVerify reverse that
 * order, so callers must check which slot holds the error.
 */
public class WebDataStore {
    /**
     * Set lazily by getInstance on its first call and never cleared or replaced by any code in
     * this class.
     */
    private static WebDataStore instance;

    /**
     * The constructor is private, so instances come only through getInstance.
     */
    private WebDataStore() {
    }

    /**
     * The first call creates the instance. Every later call returns that same object, so all
     * callers share one WebDataStore.
     */
    public static WebDataStore getInstance() {
        if (instance == null) {
            instance = new WebDataStore();
        }
        return instance;
    }

    /**
     * Asks the request-queue service for its threshold settings for this product. Unlike the other
     * methods, it builds its own HttpRequest instead of using an endpoint constant and default
     * headers.
     */
    public void getRequestThreshold(FunctionalCallback2<LCXError, RequestQueueEntity> resultCb) {
        String productId = CommonCapabilities.getInstance().getProductId();
        // The URL is the queue domain, a slash, then the product id; for product id "p1" the path
        // ends in "/p1". DNS handling is turned off, and both the connect and read timeouts are
        // set to 5.
        HttpRequest request = new HttpRequest.Builder()
                .url(ServerConstant.getRequestQueueServerDomain() + "/" + productId)
                .dnsEnable(false)
                .connectTimeout(5)
                .readTimeout(5)
                .build();
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        // A transport error goes straight to the callback with a null entity. A body that parses
        // to null still reports success, through the fallback below.
        client.get(request, (error, result) -> {
            if (error != null) {
                resultCb.onComplete(error, null);
            } else {
                RequestQueueEntity entity = JsonUtil.toObject(result, RequestQueueEntity.class);
                // Falls back to an empty entity when the response can't be parsed
                resultCb.onComplete(null, (null == entity) ? new RequestQueueEntity() : entity);
            }
        });
    }

    /**
     * Fetches the environment description with no headers and no parameters. If JsonUtil returns
     * null, the callback gets a system "parse error" together with the null entity, so a caller
     * never receives a null error with a null payload.
     */
    public void getEnvironment(FunctionalCallback2<LCXError, EnvironmentEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        client.get(LCXEndpointType.GET_ENVIRONMENT.getString(), null, null, (error, result) -> {
            if (error != null) {
                resultCb.onComplete(error, null);
            } else {
                EnvironmentEntity environmentEntity = JsonUtil.toObject(result, EnvironmentEntity.class);
                LCXError lcxError = (null == environmentEntity) ? LCXErrorImpl.systemError("parse error") : null;
                resultCb.onComplete(lcxError, environmentEntity);
            }
        });
    }

    /**
     * The client is built on the domain passed in and requests an empty path, so the GET goes to
     * serverDomain itself. A body that cannot be parsed turns into a system "parse error".
     */
    public void getResourcesConfig(String serverDomain, FunctionalCallback2<LCXError, ResourcesConfigEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient(serverDomain);
        client.get("", null, null, (error, result) -> {
            if (error != null) {
                resultCb.onComplete(error, null);
            } else {
                ResourcesConfigEntity resourceConfigEntity = JsonUtil.toObject(result, ResourcesConfigEntity.class);
                LCXError lcxError = (null == resourceConfigEntity) ? LCXErrorImpl.systemError("parse error") : null;
                resultCb.onComplete(lcxError, resourceConfigEntity);
            }
        });
    }

    /**
     * Fetches the module configuration using the default headers plus a time-based verification
     * token built from CommonCapabilities. The context argument is not read in this method.
     */
    public void getModuleConfig(Context context, FunctionalCallback2<LCXError, ModuleConfigEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        // If building the token throws one of the three caught exceptions, the stack trace is
        // printed and the map stays empty. The GET still goes out, just without a
        // verificationToken parameter.
        try {
            parameters.put("verificationToken",
                    Totp.getVerificationToken(CommonCapabilities.getInstance()));
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        // The headers come from the same client instance that will send the request.
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_MODULE_CONFIG.getString(), headers, parameters, (error, result) -> {
            if (error != null) {
                resultCb.onComplete(error, null);
            } else {
                ModuleConfigEntity moduleConfigEntity = JsonUtil.toObject(result, ModuleConfigEntity.class);
                LCXError lcxError = (null == moduleConfigEntity) ? LCXErrorImpl.systemError("parse error") : null;
                resultCb.onComplete(lcxError, moduleConfigEntity);
            }
        });
    }

    /**
     * Asks the anti-fraud service to recheck the risk result for a sequence id, using its own
     * client type and header builder rather than the default headers.
     */
    public void antiFraudRecheck(Context context, String sequenceId, FunctionalCallback2<LCXError, RiskRecheckEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("sequenceId", sequenceId);
        LCXAntiFraudHttpClient client = new LCXAntiFraudHttpClient();
        // sequenceId is put into the map before makeAntiFraudHeaders is called, because that call
        // receives the same map that is later sent as the query parameters.
        Map<String, Object> headers = client.makeAntiFraudHeaders(context, parameters);
        client.get(LCXEndpointType.ANTI_FRAUD_RECHECK.getString(), headers, parameters, (error, result) -> {
            if (error != null) {
                resultCb.onComplete(error, null);
            } else {
                RiskRecheckEntity entity = JsonUtil.toObject(result, RiskRecheckEntity.class);
                LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                resultCb.onComplete(lcxError, entity);
            }
        });
    }

    /**
     * Posts the store account token, the verification token and the store type to get pre-sign-in
     * details. A body that parses to null is passed on with a null error, so the caller must check
     * the entity itself.
     */
    public void getPreSignInInfo(String storeAccountIdToken, String verificationToken, String storeType, FunctionalCallback2<LCXError, PreSignInEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("storeAccountIdToken", storeAccountIdToken);
        parameters.put("verificationToken", verificationToken);
        parameters.put("store", storeType);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.GET_PRE_SIGN_IN_INFO_ENDPOINT.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        PreSignInEntity entity = JsonUtil.toObject(result, PreSignInEntity.class);
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Swaps the store account token, verification token, store type and activation code for a
     * verified token. A null parse result becomes a system "parse error".
     */
    public void getVerifiedToken(String storeAccountIdToken, String verificationToken, String activationCode, String storeType, FunctionalCallback2<LCXError, VerifiedTokenEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("storeAccountIdToken", storeAccountIdToken);
        parameters.put("verificationToken", verificationToken);
        parameters.put("store", storeType);
        parameters.put("activationCode", activationCode);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.VERIFICATION_TOKEN_ENDPOINT.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        VerifiedTokenEntity entity = JsonUtil.toObject(result, VerifiedTokenEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Ends the server-side session for the given session token. On success the response body is
     * dropped and the callback receives a fixed confirmation text instead.
     */
    public void signOut(String signInSessionToken, FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("signInSessionToken", signInSessionToken);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.SIGN_OUT_ENDPOINT.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, "sign out from the server successfully.");
                    }
                });
    }

    /**
     * Requests a new access token for the session. This call passes null headers, so none of the
     * default headers are attached. A null parse result is reported as a "parse error".
     */
    public void getAccessToken(String signInSessionToken, String verificationToken, FunctionalCallback2<LCXError, AccessTokenEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("signInSessionToken", signInSessionToken);
        parameters.put("verificationToken", verificationToken);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        client.post(LCXEndpointType.GET_ACCESS_TOKEN_ENDPOINT.getString(), null, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AccessTokenEntity entity = JsonUtil.toObject(result, AccessTokenEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * A blocking twin of getAccessToken. It builds the token and reads the session token itself,
     * then returns the new access token, or null on any failure, instead of using a callback.
     */
    public String getAccessTokenSync() {
        String accessToken = null;
        try {
            String verificationToken = Totp.getVerificationToken(CommonCapabilities.getInstance());
            String signInSessionToken = DataContainer.getInstance().getSignInSessionToken();
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("signInSessionToken", signInSessionToken);
            parameters.put("verificationToken", verificationToken);

            LCXCommonHttpClient client = new LCXCommonHttpClient();
            // This overload of post returns the response body as a String, so the calling thread
            // waits here until the request completes.
            String response = client.post(LCXEndpointType.GET_ACCESS_TOKEN_ENDPOINT.getString(), null, parameters);

            AccessTokenEntity entity = JsonUtil.toObject(response, AccessTokenEntity.class);
            // Only a parsed entity updates DataContainer. On a null parse the stored token is left
            // unchanged and the method returns null.
            if (null != entity) {
                DataContainer.getInstance().setAccessToken(entity.getAccessToken());
                accessToken = entity.getAccessToken();
            }
        } catch (Exception e) {
            // Every exception is caught here, including those thrown while building the
            // verification token or sending the request. Each one is logged, and the method falls
            // through to return null.
            LCXLog.e("Failed to get access token: " + e.getMessage());
        }
        return accessToken;
    }

    /**
     * Fetches the id token for a user. The user id is appended straight after the endpoint string,
     * with no separator added here, so the endpoint constant must supply any slash.
     */
    public void getIdToken(String lcxUserId, FunctionalCallback2<LCXError, GetIdTokenEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_USER_ID_TOKEN_ENDPOINT.getString() + lcxUserId, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        GetIdTokenEntity entity = JsonUtil.toObject(result, GetIdTokenEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Links a store account to the signed-in user. The response body is ignored.
     */
    public void linkStoreAccount(String storeAccountIdToken, String store, FunctionalCallback<LCXError> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("storeAccountIdToken", storeAccountIdToken);
        parameters.put("store", store);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        // Only the error, which may be null, reaches the caller, so success carries no data.
        client.post(LCXEndpointType.LINK_ENDPOINT.getString(), headers, parameters,
                (error, result) -> resultCb.onComplete(error));
    }

    /**
     * Reads which store accounts are linked for the given user, whose id is appended directly to
     * the endpoint. A null parse result becomes a "parse error".
     */
    public void getLinkState(String lcxUserId, FunctionalCallback2<LCXError, GetLinkStateEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_LINK_STATE_ENDPOINT.getString() + lcxUserId, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        GetLinkStateEntity entity = JsonUtil.toObject(result, GetLinkStateEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Fetches the OAID settings from the common-service domain, keyed by this app's package name
     * as bundleId. A body that parses to null reaches the caller with no error.
     */
    public void getOAIDConfig(Context context, FunctionalCallback2<LCXError, OAIDConfigEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("bundleId", context.getPackageName());
        LCXCommonHttpClient client = new LCXCommonHttpClient(ServerConstant.getCommonServiceDomain());
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_OAID_CONFIG.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        OAIDConfigEntity entity = JsonUtil.toObject(result, OAIDConfigEntity.class);
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Fetches the current announcement. As with the OAID config, a null parse result is passed
     * through with a null error rather than turned into a parse error.
     */
    public void getPostAnnouncement(FunctionalCallback2<LCXError, PostAnnouncementEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_POST_ANNOUNCEMENT.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        PostAnnouncementEntity entity = JsonUtil.toObject(result, PostAnnouncementEntity.class);
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Registers a push token with the server. No callback is taken: the outcome is only logged, so
     * callers cannot tell whether the call succeeded.
     */
    public void sendPushDeviceToken(String store, String token, String provider) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("store", store);
        parameters.put("token", token);
        parameters.put("provider", provider);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        // The user id is read from DataContainer when the call is made and appended directly to
        // the path. If it has not been set yet, the path carries whatever value the container
        // returns.
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        client.post(LCXEndpointType.NOTIFICATION_SEND_DEVICE_TOKEN_ENDPOINT.getString() + lcxUserId, headers, parameters,
                (error, result) -> {
                    if (error == null) {
                        LCXLog.d("Send push device token succeed. token: " + token);
                    } else {
                        LCXLog.e("Send push device token failed: " + error.getErrorMessage());
                    }
                });
    }

    /**
     * Asks the server for suggested account-transfer credentials. A null parse result is reported
     * as a "parse error".
     */
    public void getAccountTransferCredentialSuggestion(FunctionalCallback2<LCXError, AccountTransferCredentialSuggestionEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_ACCOUNT_TRANSFER_CREDENTIAL_SUGGESTION_ENDPOINT.getString(),
                headers, null, (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AccountTransferCredentialSuggestionEntity entity = JsonUtil.toObject(result, AccountTransferCredentialSuggestionEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Registers an id and password pair that can later be used to move the account to another
     * device through signInViaAccountTransfer.
     */
    public void registerAccountTransferCredential(String id, String password, FunctionalCallback2<LCXError, AccountTransferRegisterResponseEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", id);
        parameters.put("password", password);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AccountTransferRegisterResponseEntity entity = JsonUtil.toObject(result, AccountTransferRegisterResponseEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Signs in using transfer credentials. The id travels only in the path, while the password and
     * a fresh verification token go in the POST parameters.
     */
    public void signInViaAccountTransfer(String id, String password, FunctionalCallback2<LCXError, AccountTransferExecuteResponseEntity> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("password", password);
        // If token generation fails, the stack trace is printed and the request is sent with the
        // password alone.
        try {
            parameters.put("verificationToken",
                    Totp.getVerificationToken(CommonCapabilities.getInstance()));
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        // For id "abc" the path becomes the account-transfer endpoint followed by "/abc/execute".
        client.post(LCXEndpointType.ACCOUNT_TRANSFER_ENDPOINT.getString() + "/" + id + "/execute",
                headers, parameters, (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AccountTransferExecuteResponseEntity entity = JsonUtil.toObject(result, AccountTransferExecuteResponseEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Serializes the in-game user info to JSON and sends it with PUT. On success the raw response
     * text is handed back without parsing.
     */
    public void putInGameUserInfo(InGameUserInfo inGameUserInfo, FunctionalCallback2<LCXError, String> resultCb) {
        JSONObject jsonObject = JsonUtil.toJSONObject(inGameUserInfo);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.put(LCXEndpointType.IN_GAME_USER_INFO.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Reads the stored in-game user info and returns the raw response text unparsed. The same
     * endpoint is used for the PUT above.
     */
    public void getInGameUserInfo(FunctionalCallback2<LCXError, String> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.IN_GAME_USER_INFO.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Deactivates the signed-in user. The body carries the game-server notification URL filters
     * currently held in DataContainer.
     */
    public void deactivateUser(FunctionalCallback<LCXError> resultCb) {
        String[] filters = DataContainer.getInstance().getGameServerNotificationUrlFilters();
        DeactivateUserRequestEntity deactivateBody = new DeactivateUserRequestEntity(filters);
        JSONObject jsonObject = JsonUtil.toJSONObject(deactivateBody);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.DEACTIVATE_USER.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error);
                    } else {
                        resultCb.onComplete(null);
                    }
                });
    }

    /**
     * Fetches the store's one-time products and turns each server entry into a Product. A body
     * that cannot be parsed yields an empty list with no error.
     */
    public void getServerProductList(String store, FunctionalCallback2<LCXError, List<Product>> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("store", store);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_PRODUCT_LIST.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // An anonymous TypeToken subclass keeps the generic element type, so the
                        // list is parsed into ServerProductEntity objects.
                        List<ServerProductEntity> productEntityList = JsonUtil.toList(result, new TypeToken<ArrayList<ServerProductEntity>>() {
                        });

                        List<Product> productList = new ArrayList<>();
                        if (null != productEntityList) {
                            for (ServerProductEntity productEntity : productEntityList) {
                                // exchangedInfo stays null when the server sends no exchanged
                                // block. When the block is present, its currency name and its paid
                                // and free amounts are copied.
                                Product.ExchangedInfo exchangedInfo = null;
                                if (productEntity.getExchanged() != null) {
                                    exchangedInfo = new Product.ExchangedInfo(
                                            productEntity.getExchanged().getInGameCurrencyName(),
                                            productEntity.getExchanged().getAmountDetail().getPaidAmount(),
                                            productEntity.getExchanged().getAmountDetail().getFreeAmount());
                                }
                                String productId = productEntity.getStoreProduct().getId();
                                String title = productEntity.getTitle();
                                BigDecimal tierPrice = productEntity.getTierPrice();
                                String productPayload = productEntity.getProductPayload();
                                String currencyCode = productEntity.getCurrencyCode();
                                // An empty or null currency code falls back by region. For
                                // example, with no code and a CN region the code becomes "CNY"; in
                                // any other region it becomes "USD".
                                if (TextUtils.isEmpty(currencyCode)) {
                                    currencyCode = (CommonCapabilities.getInstance().isRegionCN()) ? "CNY" : "USD";
                                }
                                // The display string is built from the tier price and the resolved
                                // currency code, so it always reflects the fallback above.
                                String displayPrice = PriceUtil.getDisplayPrice(tierPrice, currencyCode);
                                // The same tierPrice value is passed in two argument positions.
                                // The trailing nulls and the 0 are left unset for one-time
                                // products; the subscription list fills those positions instead.
                                Product product = new Product(productId, title, tierPrice, currencyCode,
                                        tierPrice,
                                        displayPrice,
                                        exchangedInfo,
                                        null,
                                        productPayload,
                                        null, null, null, 0);
                                productList.add(product);
                            }
                        }
                        resultCb.onComplete(null, productList);
                    }
                });
    }

    /**
     * Sends the user's minor flag and birthday, with the user id appended directly to the
     * endpoint. On success the raw response text is returned.
     */
    public void bindUserMinorityInfo(String userId, boolean isMinor, String birthday,
                                     FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("isMinor", isMinor);
        parameters.put("birthday", birthday);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.JP_MINORITY_BIND.getString() + userId,
                headers, parameters, (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Opens a purchase transaction on the server before the store flow begins. The body combines
     * store and product id, price and currency, the caller's payload, the notification filters and
     * the zone id.
     */
    public void createPurchaseTransaction(Product product, String purchasePayload, FunctionalCallback2<LCXError, CreatePurchaseResponseEntity> resultCb) {
        CreatePurchaseRequestEntity body = new CreatePurchaseRequestEntity();
        body.setStoreProduct(new StoreProductEntity(CommonCapabilities.getInstance().getStoreType(), product.getProductId()));
        // A null product price is sent as 0; otherwise the BigDecimal is turned into a double, so
        // 1.99 is sent as the double 1.99.
        body.setPayment(new PaymentEntity(product.getPriceCode(), (product.getPrice() == null ? 0 : product.getPrice().doubleValue())));
        body.setPurchasePayload(purchasePayload);
        body.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        body.setZoneId(DataContainer.getInstance().getZoneId());
        JSONObject jsonObject = JsonUtil.toJSONObject(body);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.CREATE_PURCHASE_TRANSACTION.getString(), headers, jsonObject,
                (error, content) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // A null parse result becomes a "parse error", so a successful callback
                        // always carries a response entity.
                        CreatePurchaseResponseEntity response = JsonUtil.toObject(content, CreatePurchaseResponseEntity.class);
                        LCXError lcxError = (null == response) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, response);
                    }
                });
    }

    /**
     * Asks the server to verify an existing transaction again, using an empty JSON body and the
     * transaction id appended to the path. Note the callback's order: the response comes first and
     * the error second.
     */
    public void retryPurchaseVerify(String transactionId, FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> verifyFinishedCb) {
        JSONObject jsonObject = new JSONObject();
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.PURCHASE_VERIFY_RETRY.getString() + transactionId, headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        verifyFinishedCb.onComplete(null, error);
                    } else {
                        PurchaseVerifyResponseEntity purchaseVerifyResponseEntity = JsonUtil.toObject(result, PurchaseVerifyResponseEntity.class);
                        // The parsed entity may be null on a bad body, and it is still delivered
                        // with a null error.
                        verifyFinishedCb.onComplete(purchaseVerifyResponseEntity, null);
                    }
                });
    }

    /**
     * Sends a completed store purchase for server verification: price, currency, store type,
     * receipt, store order id, user id, filters and zone id. The callback uses the same
     * response-first, error-second order as retryPurchaseVerify.
     */
    public void purchaseVerify(Product product, String storeOrderId, String receipt, String userId, String transactionId,
                               FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> verifyFinishedCb) {
        String store = Capabilities.getInstance().getStoreType();

        PurchaseVerifyRequestEntity purchaseVerifyRequestEntity = new PurchaseVerifyRequestEntity();
        // A null price is sent as 0 here too, matching createPurchaseTransaction.
        purchaseVerifyRequestEntity.setPrice((product.getPrice() == null ? 0 : product.getPrice().doubleValue()));
        purchaseVerifyRequestEntity.setCurrencyCode(product.getPriceCode());
        purchaseVerifyRequestEntity.setStore(store);
        purchaseVerifyRequestEntity.setReceipt(receipt);
        purchaseVerifyRequestEntity.setStoreOrderId(storeOrderId);
        purchaseVerifyRequestEntity.setUserId(userId);
        purchaseVerifyRequestEntity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        purchaseVerifyRequestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        JSONObject jsonObject = JsonUtil.toJSONObject(purchaseVerifyRequestEntity);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        // The transaction id returned by createPurchaseTransaction is appended directly to the
        // endpoint.
        client.post(LCXEndpointType.PURCHASE_VERIFY.getString() + transactionId, headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        verifyFinishedCb.onComplete(null, error);
                    } else {
                        PurchaseVerifyResponseEntity responseEntity = JsonUtil.toObject(result, PurchaseVerifyResponseEntity.class);
                        verifyFinishedCb.onComplete(responseEntity, null);
                    }
                });
    }

    /**
     * Re-verifies a batch of purchases that failed earlier. It then maps the server's per-order
     * results back onto the original transactions to build a PurchaseResult.
     */
    public void retryIncompletePurchases(IncompletePurchasesEntity incompletePurchasesEntity,
                                         FunctionalCallback2<LCXError, PurchaseResult> resultCb) {
        /*
         * Store order ids waiting for being verified.
         * */
        List<String> storeOrderIds = new ArrayList<>();
        List<IncompletePurchaseEntity> incompletePurchases = new ArrayList<>();
        // The order-id list and the purchase list are filled in the same loop, so they hold the
        // transactions in the same order and with the same count.
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            storeOrderIds.add(transaction.getStoreOrderId());
            incompletePurchases.add(new IncompletePurchaseEntity(transaction.getUserId(),
                    transaction.getTransactionId(),
                    transaction.getStoreOrderId()));
        }
        RetryIncompletePurchasesRequestEntity retryIncompletePurchasesRequestEntity = new RetryIncompletePurchasesRequestEntity();
        retryIncompletePurchasesRequestEntity.setStore(Capabilities.getInstance().getStoreType());
        // One receipt string covers the whole batch. It comes from the incomplete-purchases entity
        // rather than from each transaction.
        retryIncompletePurchasesRequestEntity.setReceipt(incompletePurchasesEntity.getReceiptJsonListString());
        retryIncompletePurchasesRequestEntity.setStoreOrderIds(storeOrderIds);
        retryIncompletePurchasesRequestEntity.setPurchases(incompletePurchases);
        retryIncompletePurchasesRequestEntity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        retryIncompletePurchasesRequestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        JSONObject jsonObject = JsonUtil.toJSONObject(retryIncompletePurchasesRequestEntity);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.PURCHASE_RETRY.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // A null parse result skips both loops below. The caller then gets an
                        // empty PurchaseResult with a null error instead of a parse error.
                        RetryIncompletePurchasesResponseEntity response = JsonUtil.toObject(result, RetryIncompletePurchasesResponseEntity.class);
                        List<PurchaseResult.PurchaseSucceedTransaction> succeedTransactions = new ArrayList<>();
                        List<PurchaseResult.PurchaseFailedTransaction> failedTransactions = new ArrayList<>();

                        if (null != response) {
                            // Each server result is matched to local transactions by store order
                            // id. For example, if transactions A and B were sent and the server
                            // lists A under success, A becomes a succeeded transaction. A store
                            // order id shared by two local transactions would produce two entries.
                            for (RetryIncompletePurchasesResponseEntity.PurchaseVerifiedEntity purchaseVerifiedEntity : response.getSuccess()) {
                                for (PurchaseTransaction purchaseTransaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (purchaseVerifiedEntity.storeOrderId.equals(purchaseTransaction.getStoreOrderId())) {
                                        succeedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(
                                                purchaseVerifiedEntity.storeOrderId,
                                                purchaseTransaction.getProductId(),
                                                purchaseTransaction.getOriginalOrderId()
                                        ));
                                    }
                                }
                            }
                            for (RetryIncompletePurchasesResponseEntity.PurchaseFailedEntity purchaseFailedEntity : response.getError()) {
                                for (PurchaseTransaction purchaseTransaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (purchaseFailedEntity.storeOrderId.equals(purchaseTransaction.getStoreOrderId())) {
                                        LCXErrorImpl lcxError;
                                        // The reason text selects the error.
                                        // "PURCHASE_RECEIPT_INVALID", in any case, maps to the
                                        // receipt-invalid code. An empty reason gets a generic
                                        // purchase error with a fixed message, and any other
                                        // reason becomes the message of a generic purchase error.
                                        if ("PURCHASE_RECEIPT_INVALID".equalsIgnoreCase(purchaseFailedEntity.reason)) {
                                            lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_RECEIPT_INVALID,
                                                    "failed RetryIncompletePurchases in LCX server.");
                                        } else if (TextUtils.isEmpty(purchaseFailedEntity.reason)) {
                                            lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                                                    "failed RetryIncompletePurchases in LCX server.");
                                        } else {
                                            lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                                                    purchaseFailedEntity.reason);
                                        }
                                        failedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                                purchaseFailedEntity.storeOrderId,
                                                purchaseTransaction.getProductId(),
                                                PurchaseResult.PurchaseState.FAILED,
                                                lcxError,
                                                purchaseTransaction.getOriginalOrderId()
                                        ));
                                    }
                                }
                            }
                        }
                        // A server result with no matching local transaction is dropped, so the
                        // two lists hold only orders that were in the request.
                        PurchaseResult purchaseResult = new PurchaseResult(succeedTransactions, failedTransactions);
                        resultCb.onComplete(null, purchaseResult);
                    }
                });
    }

    /**
     * Fetches the wallet balance. A null parse result becomes a "parse error".
     */
    public void getWalletBalance(FunctionalCallback2<LCXError, WalletBalanceResponseEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_WALLET_BALANCE.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        WalletBalanceResponseEntity entity = JsonUtil.toObject(result, WalletBalanceResponseEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Fetches the store balance, optionally for one expiration value. The zone id is added as a
     * query parameter only when it is non-empty.
     */
    public void getUserBalance(long expirationDate, FunctionalCallback2<LCXError, StoreBalanceResponseEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        String zoneId = DataContainer.getInstance().getZoneId();
        // For zone "z1" with no expiration, the path is the balance endpoint followed by
        // "?zoneId=z1". For an empty zone it is the bare endpoint.
        String endpoint = LCXEndpointType.GET_BALANCE_ENDPOINT.getString()
                + (!TextUtils.isEmpty(zoneId) ? "?zoneId=" + zoneId : "");
        // -1 means no expiration date was given
        if (expirationDate != -1L) {
            // For expirationDate 42 and zone "z1", the path becomes the expiration endpoint
            // followed by "/42?zoneId=z1". The plain endpoint built above is then discarded.
            endpoint = LCXEndpointType.GET_BALANCE_WITH_EXPIRATION_DATE_ENDPOINT.getString()
                    + "/"
                    + expirationDate
                    + (!TextUtils.isEmpty(zoneId) ? "?zoneId=" + zoneId : "");
        }
        client.get(endpoint, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        StoreBalanceResponseEntity entity = JsonUtil.toObject(result, StoreBalanceResponseEntity.class);
                        LCXError lcxError = (entity == null) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Fetches purchase summaries for a user between two values. The user id, the from marker and
     * value, and the to marker and value are concatenated in that order; for example "u1", 10 and
     * 20 give the summary endpoint, then "u1", the from marker, "10", the to marker and "20".
     */
    public void getPurchaseSummary(String lcxUserId, long from, long to,
                                   FunctionalCallback2<LCXError, List<ServerPurchaseSummaryEntity>> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.IAP_PURCHASE_SUMMARY.getString() + lcxUserId
                        + LCXEndpointType.IAP_PURCHASE_SUMMARY_FROM.getString() + from
                        + LCXEndpointType.IAP_PURCHASE_SUMMARY_TO.getString() + to,
                headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        List<ServerPurchaseSummaryEntity> entity = JsonUtil.toList(result, new TypeToken<ArrayList<ServerPurchaseSummaryEntity>>() {
                        });
                        // An unparsable body is replaced with an empty list, so callers never
                        // receive a null list on success.
                        if (entity == null) {
                            entity = new ArrayList<>();
                        }
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Fetches subscription products for a store, which is placed in the query string by hand
     * rather than passed as a parameter map.
     */
    public void getSubscriptionProductList(String store, FunctionalCallback2<LCXError, List<Product>> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_SUBSCRIPTION_PRODUCT_LIST.getString() + "?store=" + store, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        List<ServerSubscriptionProductEntity> productEntityList = JsonUtil.toList(result, new TypeToken<ArrayList<ServerSubscriptionProductEntity>>() {
                        });

                        List<Product> productList = new ArrayList<>();
                        if (null != productEntityList) {
                            for (ServerSubscriptionProductEntity productEntity : productEntityList) {
                                // Null entries in the parsed list are skipped, so the result can
                                // be shorter than the server's array.
                                if (null != productEntity) {
                                    Product.ExchangedInfo exchangedInfo = null;
                                    if (productEntity.getExchanged() != null) {
                                        exchangedInfo = new Product.ExchangedInfo(
                                                productEntity.getExchanged().getInGameCurrencyName(),
                                                productEntity.getExchanged().getAmountDetail().getPaidAmount(),
                                                productEntity.getExchanged().getAmountDetail().getFreeAmount());
                                    }
                                    String productId = productEntity.getStoreProduct().getId();
                                    String title = productEntity.getTitle();
                                    BigDecimal tierPrice = productEntity.getTierPrice();
                                    String productPayload = productEntity.getProductPayload();
                                    // valueOf needs the server's period text to exactly match a
                                    // SubscriptionPeriod constant name. An unknown or null value
                                    // throws inside this callback, and resultCb is then not
                                    // called.
                                    Product.SubscriptionPeriod period = Product.SubscriptionPeriod.valueOf(productEntity.getPeriod());
                                    String groupId = productEntity.getGroupId();
                                    int priority = productEntity.getPriority();
                                    // Compared with one-time products, the currency code and
                                    // display price are left null here, while the period, group id
                                    // and priority fill the trailing positions.
                                    Product product = new Product(productId,
                                            title,
                                            tierPrice,
                                            null,
                                            tierPrice,
                                            null,
                                            exchangedInfo,
                                            null,
                                            productPayload,
                                            null,
                                            period,
                                            groupId,
                                            priority);
                                    productList.add(product);
                                }
                            }
                        }
                        resultCb.onComplete(null, productList);
                    }
                });
    }

    /**
     * Verifies a subscription receipt. The body is built as a plain map with store type, receipt,
     * currency code and price, original order id, filters and zone id.
     */
    public void subscribeVerify(String originalOrderId, String receipt, BigDecimal currencyPrice, String currencyCode,
                                FunctionalCallback2<LCXError, SubscribeVerifyEntity> resultCb) {
        Map<String, Object> purchaseReceipt = new HashMap<>();
        purchaseReceipt.put("store", CommonCapabilities.getInstance().getStoreType());
        purchaseReceipt.put("receipt", receipt);
        purchaseReceipt.put("currencyCode", currencyCode);
        // currencyPrice must not be null, since doubleValue is called on it directly.
        purchaseReceipt.put("currencyPrice", currencyPrice.doubleValue());
        purchaseReceipt.put("originalOrderId", originalOrderId);
        // The filters array goes into the map as-is, and JsonUtil serializes it along with the
        // other fields.
        purchaseReceipt.put("gameServerNotificationUrlFilters", DataContainer.getInstance().getGameServerNotificationUrlFilters());
        purchaseReceipt.put("zoneId", DataContainer.getInstance().getZoneId());

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        JSONObject jsonObject = JsonUtil.toJSONObject(purchaseReceipt);
        client.post(LCXEndpointType.SUBSCRIBE_VERIFY.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // A null parse result is passed on with a null error.
                        SubscribeVerifyEntity entity = JsonUtil.toObject(result, SubscribeVerifyEntity.class);
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Fetches a user's subscription records. The id sits between the head and tail endpoint
     * strings, which are joined with no separator added here.
     */
    public void getSubscriptionRecords(String lcxUserId,
                                       FunctionalCallback2<LCXError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_SUBSCRIPTION_RECORD_HEAD.getString() + lcxUserId + LCXEndpointType.GET_SUBSCRIPTION_RECORD_TAIL.getString(),
                headers, null,
                (error, result) -> {
                    if (null != error) {
                        resultCb.onComplete(error, null);
                    } else {
                        List<SubscribeVerifyEntity.SubscriptionRecordEntity> entity = JsonUtil.toList(result, new TypeToken<ArrayList<SubscribeVerifyEntity.SubscriptionRecordEntity>>() {
                        });
                        // Unlike getPurchaseSummary, a body that cannot be parsed gives a null
                        // list with no error.
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Re-verifies failed subscriptions. The store and receipt come from the caller, unlike
     * retryIncompletePurchases, which reads them from Capabilities and the entity.
     */
    public void retryIncompleteSubscriptions(String store, String receipt,
                                             IncompletePurchasesEntity incompletePurchasesEntity,
                                             FunctionalCallback2<LCXError, PurchaseResult> resultCb) {
        List<String> originalOrderIds = new ArrayList<>();
        List<IncompleteSubscriptionEntity> incompleteSubscriptions = new ArrayList<>();
        // Transactions are keyed by original order id here, not by store order id, and the two
        // lists are filled in matching order.
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            originalOrderIds.add(transaction.getOriginalOrderId());
            incompleteSubscriptions.add(new IncompleteSubscriptionEntity(transaction.getUserId(),
                    transaction.getTransactionId(),
                    transaction.getOriginalOrderId()
            ));
        }
        String[] filters = DataContainer.getInstance().getGameServerNotificationUrlFilters();
        RetryIncompleteSubscriptionsRequestEntity retryIncompleteSubscriptionsRequestEntity = new RetryIncompleteSubscriptionsRequestEntity();
        retryIncompleteSubscriptionsRequestEntity.setStore(store);
        retryIncompleteSubscriptionsRequestEntity.setReceipt(receipt);
        retryIncompleteSubscriptionsRequestEntity.setOriginalOrderIds(originalOrderIds);
        retryIncompleteSubscriptionsRequestEntity.setSubscriptions(incompleteSubscriptions);
        retryIncompleteSubscriptionsRequestEntity.setGameServerNotificationUrlFilters(filters);
        retryIncompleteSubscriptionsRequestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        JSONObject jsonObject = JsonUtil.toJSONObject(retryIncompleteSubscriptionsRequestEntity);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.SUBSCRIBE_RETRY.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        RetryIncompleteSubscriptionsResponseEntity entity = JsonUtil.toObject(result, RetryIncompleteSubscriptionsResponseEntity.class);

                        List<PurchaseResult.PurchaseSucceedTransaction> succeedTransactions = new ArrayList<>();
                        List<PurchaseResult.PurchaseFailedTransaction> failedTransactions = new ArrayList<>();

                        if (null != entity) {
                            // Matching uses the original order id. The store order id in the
                            // result comes from the local transaction rather than from the
                            // server's entry.
                            for (SubscribeVerifiedEntity subscribeVerifiedEntity : entity.getSuccess()) {
                                for (PurchaseTransaction purchaseTransaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (subscribeVerifiedEntity.getOriginalOrderId().equals(purchaseTransaction.getOriginalOrderId())) {
                                        succeedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(
                                                purchaseTransaction.getStoreOrderId(),
                                                purchaseTransaction.getProductId(),
                                                purchaseTransaction.getOriginalOrderId()
                                        ));
                                    }
                                }
                            }
                            for (SubscribeFailedEntity subscribeFailedEntity : entity.getError()) {
                                for (PurchaseTransaction purchaseTransaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (subscribeFailedEntity.getOriginalOrderId().equals(purchaseTransaction.getOriginalOrderId())) {
                                        LCXErrorImpl lcxError;
                                        // Only two cases exist here: an empty reason gets a fixed
                                        // message, and any other reason becomes the message. There
                                        // is no separate receipt-invalid code as in
                                        // retryIncompletePurchases.
                                        if (TextUtils.isEmpty(subscribeFailedEntity.getReason())) {
                                            lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                                                    "failed RetryIncompleteSubscriptions in LCX server.");
                                        } else {
                                            lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                                                    subscribeFailedEntity.getReason());
                                        }
                                        failedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                                purchaseTransaction.getStoreOrderId(),
                                                purchaseTransaction.getProductId(),
                                                PurchaseResult.PurchaseState.FAILED,
                                                lcxError,
                                                purchaseTransaction.getOriginalOrderId()
                                        ));
                                    }
                                }
                            }
                        }
                        // A null parse result leaves both lists empty, so the caller gets an empty
                        // PurchaseResult with no error.
                        PurchaseResult result1 = new PurchaseResult(succeedTransactions, failedTransactions);
                        resultCb.onComplete(null, result1);
                    }
                });
    }

    /**
     * Asks the server to restore subscriptions from a receipt, using the store type from
     * Capabilities together with the filters and zone id from DataContainer.
     */
    public void recoverSubscriptions(String receipt,
                                     FunctionalCallback2<LCXError, RecoverSubscriptionsResponseEntity> resultCb) {
        RecoverSubscriptionsRequestEntity requestEntity = new RecoverSubscriptionsRequestEntity();
        requestEntity.setStore(Capabilities.getInstance().getStoreType());
        requestEntity.setReceipt(receipt);
        requestEntity.setGameServerNotificationUrlFilters(DataContainer.getInstance().getGameServerNotificationUrlFilters());
        requestEntity.setZoneId(DataContainer.getInstance().getZoneId());
        JSONObject jsonObject = JsonUtil.toJSONObject(requestEntity);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.SUBSCRIBE_RECOVER.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // A null parse result is delivered with a null error.
                        RecoverSubscriptionsResponseEntity entity = JsonUtil.toObject(result, RecoverSubscriptionsResponseEntity.class);
                        resultCb.onComplete(null, entity);
                    }
                });
    }

    /**
     * Polls the customer-service client for updates. The only header sent is the given token; none
     * of the default headers are attached.
     */
    public void getCustomerServiceUpdate(String token, FunctionalCallback2<LCXError, CSUpdateEntity> resultCb) {
        LCXCustomerServiceHttpClient client = new LCXCustomerServiceHttpClient();
        Map<String, Object> headers = new HashMap<>();
        headers.put("token", token);
        client.get(LCXEndpointType.GET_CS_UPDATE.getString(),
                headers, null, (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        CSUpdateEntity entity = JsonUtil.toObject(result, CSUpdateEntity.class);
                        // A null parse result becomes a "parse error", like most entity fetches.
                        LCXError lcxError = (entity == null) ?
                                LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Sends a heartbeat whose body is a JSON object with event set to "UPDATE". On success the raw
     * response text is returned.
     */
    public void requestTicktock(final FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("event", "UPDATE");
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        JSONObject jsonObject = JsonUtil.toJSONObject(parameters);
        client.post(LCXEndpointType.POST_HEART_BEAT.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Fetches the government policy entity. A null parse result is passed on with no error.
     */
    public void requestGovPolicy(final FunctionalCallback2<LCXError, GovPolicyEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_GOV_POLICY.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        GovPolicyEntity govPolicyEntity = JsonUtil.toObject(result, GovPolicyEntity.class);
                        resultCb.onComplete(null, govPolicyEntity);
                    }
                });
    }

    /**
     * Fetches the age-limited content settings. An unparsable body yields a null entity and a null
     * error.
     */
    public void requestAgeLimitedContent(final FunctionalCallback2<LCXError, AgeLimitedEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_AGE_LIMIT_INFO.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AgeLimitedEntity ageLimitedEntity = JsonUtil.toObject(result, AgeLimitedEntity.class);
                        resultCb.onComplete(null, ageLimitedEntity);
                    }
                });
    }

    /**
     * Fetches the real-name information entity, with the same null-entity-without-error handling
     * as the two calls above.
     */
    public void requestRealNameContent(final FunctionalCallback2<LCXError, RealNameInfoEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_GOV_REAL_NAME_INFO.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        RealNameInfoEntity realNameInfoEntity = JsonUtil.toObject(result, RealNameInfoEntity.class);
                        resultCb.onComplete(null, realNameInfoEntity);
                    }
                });
    }

    /**
     * Submits a name and certificate id for rating verification. Both are encoded to Base64 and
     * sent as POST parameters, and neither argument may be null.
     */
    public void requestRatingVerification(String name, String certId, final FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        // getBytes uses the platform's default charset, so the encoded text depends on that
        // setting.
        parameters.put("realName", Base64Algo.encode(name.getBytes()));
        parameters.put("certificate", Base64Algo.encode(certId.getBytes()));
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.GOV_REAL_NAME_RATING_VERIFY.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Same encoding and parameter names as requestRatingVerification, but posted to the
     * secondary-verification endpoint.
     */
    public void requestSecondaryVerification(String name, String certId, final FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("realName", Base64Algo.encode(name.getBytes()));
        parameters.put("certificate", Base64Algo.encode(certId.getBytes()));
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.post(LCXEndpointType.GOV_REAL_NAME_SECOND_VERIFY.getString(), headers, parameters,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Sends real-name data wrapped in an extra step. The Base64 fields are serialized to JSON,
     * encrypted with the product key, and posted as the single field "value".
     */
    public void sendRealNameInfo(String realName, String certificate, final FunctionalCallback2<LCXError, String> resultCb) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("realName", Base64Algo.encode(realName.getBytes()));
        parameters.put("certificate", Base64Algo.encode(certificate.getBytes()));
        // The JSON string is built first because AESUtil.encrypt operates on the serialized text,
        // not on the map.
        String data = JsonUtil.toJSONString(parameters);
        try {
            String productKey = CommonCapabilities.getInstance().getProductKey();
            // The product key is passed as both of encrypt's trailing arguments. If encrypt
            // throws, the stack trace is printed and data keeps the JSON string built above.
            data = AESUtil.encrypt(data, productKey, productKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        // The body is a one-field object, for example {"value": <data>}, whatever data holds at
        // this point.
        map.put("value", data);
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        JSONObject jsonObject = JsonUtil.toJSONObject(map);
        client.post(LCXEndpointType.GOV_REAL_NAME.getString(), headers, jsonObject,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        resultCb.onComplete(null, result);
                    }
                });
    }

    /**
     * Reads whether analytics collection is permitted for the user. A null parse result becomes a
     * "parse error".
     */
    public void getAnalyticsPermission(FunctionalCallback2<LCXError, AnalyticsPermissionEntity> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.ANALYTICS_PERMISSION.getString(), headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        // Both this GET and the PUT below use the same endpoint and the same
                        // AnalyticsPermissionEntity shape.
                        AnalyticsPermissionEntity entity = JsonUtil.toObject(result, AnalyticsPermissionEntity.class);
                        LCXError lcxError = (null == entity) ? LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Stores the analytics permission flag with PUT. Only the error, which may be null, is
     * reported back.
     */
    public void putAnalyticsPermission(boolean isPermitted, FunctionalCallback<LCXError> resultCb) {
        AnalyticsPermissionEntity entity = new AnalyticsPermissionEntity(isPermitted);

        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        JSONObject jsonObject = JsonUtil.toJSONObject(entity);
        client.put(LCXEndpointType.ANALYTICS_PERMISSION.getString(), headers, jsonObject,
                (error, result) -> resultCb.onComplete(error));
    }

    /**
     * Posts a batch of user events and reports only the error, which may be null, to the caller.
     */
    public void sendUserEvents(SendUserEventsRequestEntity entity, FunctionalCallback<LCXError> resultCb) {
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        // This adds a gzip Content-Encoding header to the default headers. How the body is encoded
        // to match depends on the client.
        headers.put("Content-Encoding", "gzip".toLowerCase());
        JSONObject jsonObject = JsonUtil.toJSONObject(entity);
        client.post(LCXEndpointType.SEND_USER_EVENT.getString(), headers, jsonObject,
                (error, result) -> {
                    resultCb.onComplete(error);
                });
    }

    /**
     * Files an account-cancellation request for the user id currently in DataContainer, sent as
     * PUT with an empty JSON body.
     */
    public void applyAccountCancellation(FunctionalCallback<LCXError> resultCb) {
        String userId = DataContainer.getInstance().getLCXUserId();
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        JSONObject parameterObj = new JSONObject();
        // The user id is appended directly to the endpoint, so the request is made for whichever
        // user is stored at call time.
        client.put(LCXEndpointType.APPLY_ACCOUNT_CANCELLATION.getString() + userId, headers, parameterObj,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error);
                    } else {
                        resultCb.onComplete(null);
                    }
                });
    }

    /**
     * Reads the cancellation status for the current user. A null parse result becomes a "parse
     * error".
     */
    public void checkAccountCancellationStatus(FunctionalCallback2<LCXError, AccountCancelEntity> resultCb) {
        String userId = DataContainer.getInstance().getLCXUserId();
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.GET_ACCOUNT_CANCELLATION_STATUS.getString() + userId, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error, null);
                    } else {
                        AccountCancelEntity entity = JsonUtil.toObject(result, AccountCancelEntity.class);
                        LCXError lcxError = (null == entity) ?
                                LCXErrorImpl.systemError("parse error") : null;
                        resultCb.onComplete(lcxError, entity);
                    }
                });
    }

    /**
     * Withdraws a pending cancellation request, sent as a GET with the current user id appended.
     * Success carries no data.
     */
    public void revokeAccountCancellationRequest(FunctionalCallback<LCXError> resultCb) {
        String userId = DataContainer.getInstance().getLCXUserId();
        LCXCommonHttpClient client = new LCXCommonHttpClient();
        Map<String, Object> headers = client.makeDefaultHeaders();
        client.get(LCXEndpointType.REVOKE_ACCOUNT_CANCELLATION_REQUEST.getString() + userId, headers, null,
                (error, result) -> {
                    if (error != null) {
                        resultCb.onComplete(error);
                    } else {
                        resultCb.onComplete(null);
                    }
                });
    }

    /**
     * The client is built on the full URL and downloads from an empty path into dir. Progress and
     * completion are reported through FileCallBack, not an LCXError callback.
     */
    public void download(String url, String dir, FileCallBack callback) {
        LCXCommonHttpClient client = new LCXCommonHttpClient(url);
        client.download("", dir, callback);
    }
}
