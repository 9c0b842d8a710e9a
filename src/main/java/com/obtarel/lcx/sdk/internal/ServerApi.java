/*
 * Wraps the SDK's backend endpoints, one public method per call. Each method builds a path,
 * headers and either query/form parameters or a JSON body, sends the request asynchronously, then
 * turns the raw response string into an entity and passes an (error, result) pair to the caller's
 * callback. Session values such as zone id, user id and notification URL filters are read from
 * SessionStore when the request is built, so they must be set before any method that sends them
 * runs. Most calls go through ApiClient with its default headers. recheckRisk instead computes its
 * own HMAC-SHA1 signature from sorted parameters, a nonce and a timestamp, and sends it through
 * SignedRequest.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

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
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.utils.AESUtil;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Base64Algo;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method creates a fresh client and request map. Results arrive
 * only through the callbacks, on whatever thread the underlying client uses.
 */
public class ServerApi {
    /**
     * Shared instance, created on the first getInstance call. It is public and non-final, so other
     * code can also assign it.
     */
    public static ServerApi instance;
    /**
     * Sends sequenceId as a query parameter to the anti-fraud recheck endpoint through
     * SignedRequest. Instead of ApiClient's headers it uses a hand-built header set that carries a
     * signature, the nonce and the timestamp used to compute it. A successful response that fails
     * to parse is reported as an InitError "parse error" with a null entity.
     */
    public void recheckRisk(Context context, final String sequenceId, final FunctionalCallback2<LCXError, RiskRecheckEntity> callback){
        Map<String, String> params = new HashMap<>();
        params.put("sequenceId", sequenceId);

        BaseRequest signApiClient = new SignedRequest();

        //nonce
        String nonce = UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
        // Timestamp is whole seconds since the epoch, not milliseconds. Like the nonce, it goes
        // into the signed text, the key and a header.
        long timestamp = System.currentTimeMillis() / 1000;

        // paramsStr stays "" when there are no parameters. Here it never stays empty, because
        // sequenceId is always put, even when its value is null.
        String paramsStr = "";
        if (!params.isEmpty()) {
            ArrayList<Map.Entry<String, String>> list = new ArrayList(params.entrySet());
            // Entries are ordered with KeyComparator before they are concatenated, so the signed
            // text does not depend on HashMap iteration order.
            Collections.sort(list, new KeyComparator());

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> param : list) {
                // Each key is written directly before its value with no separator. For example,
                // {sequenceId=abc} becomes "sequenceIdabc".
                builder.append(param.getKey()).append(param.getValue());
            }
            paramsStr = builder.toString();
        }

        // The three pieces are joined in lexicographic order of their contents, not in a fixed
        // position order. For example, with a ten-digit timestamp starting with 1, nonce "9f3c…"
        // and paramsStr "sequenceIdabc", the order is timestamp, nonce, params, because '1' < '9'
        // < 's'.
        List<String> stringList = new ArrayList(Arrays.asList(paramsStr, nonce, String.valueOf(timestamp)));
        stringList.removeAll(Collections.singleton(null));
        Collections.sort(stringList);

        StringBuilder signText = new StringBuilder();
        for (String s : stringList) {
            signText.append(s);
        }

        // If key creation or hashing throws, the error is logged with the sign text and signature
        // stays "". The request below is still sent, with that empty value in the signature
        // header.
        String signature = "";
        try {
            // The HMAC key is a constant prefix followed by the timestamp and nonce, so the key is
            // different for every request. The receiver can rebuild it from the timestamp and
            // nonce headers.
            String secret = "YOUR_SIGNING_SECRET" + timestamp + nonce;
            byte[] keyBytes = secret.getBytes("utf-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            byte[] result = mac.doFinal(signText.toString().getBytes("utf-8"));
            // NO_WRAP keeps Base64 from inserting line breaks, which would otherwise corrupt the
            // header value.
            signature = new String(Base64.encode(result, android.util.Base64.NO_WRAP));

        } catch (Exception e) {
            LCXLog.e("sign text: " + signText.toString() + " error: " + e.getLocalizedMessage());
        }

        Map<String, String> header = new HashMap<>();
        // The session's country code takes precedence. TextUtils.isEmpty treats both null and ""
        // as missing and falls back to CommonCapabilities.
        String countryCode = SessionStore.getInstance().countryCode;
        header.put("countryCode", TextUtils.isEmpty(countryCode) ? CommonCapabilities.getInstance().getCountryCode() : countryCode);
        header.put("osType", "android");
        // bundleId is the app's package name, and deviceId and requestId come from AppUtil. These
        // go with the signature headers, but none of them is part of the signed text.
        header.put("bundleId", context.getPackageName());
        header.put("deviceId", AppUtil.getAndroidId(context));
        header.put("requestId", AppUtil.getRequestId(context));
        header.put("signature", signature);
        header.put("nonce", nonce);
        header.put("timestamp", String.valueOf(timestamp));


        // The header map built above goes in the second argument, and the parameters are sent as
        // the query.
        signApiClient.getWithParams("/limbo/anti-fraud/recheck", header, params, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                RiskRecheckEntity resp = JsonUtil.toObject(response, RiskRecheckEntity.class);
                LCXError lcxError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(lcxError, resp);
            }
        });
    }

    /**
     * Sends the session's notification URL filters as a JSON body. The callback receives only the
     * error, or null on success, and the response body is discarded.
     */
    public void deactivateUser(FunctionalCallback<LCXError> callback) {
        DeactivateUserRequestEntity payload = new DeactivateUserRequestEntity(SessionStore.getInstance().notificationUrlFilters);
        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/identity/deactivate-user", apiClient.getHeaders(), JsonUtil.toJSONObject(payload),
                (error, response) -> callback.onComplete(error));
    }

    /**
     * Reads the user's analytics permission. A response that does not parse becomes an InitError
     * "parse error" together with a null entity.
     */
    public void getAnalyticsPermission(FunctionalCallback2<LCXError, AnalyticsPermissionEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/analytics/permission", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AnalyticsPermissionEntity resp = JsonUtil.toObject(response, AnalyticsPermissionEntity.class);
                LCXError lcxError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(lcxError, resp);
            }
        });
    }

    /**
     * Passes null instead of apiClient.getHeaders(), so this request carries none of the headers
     * the other ApiClient calls attach explicitly. That fits a call made before a session exists.
     */
    public void getEnvironment(FunctionalCallback2<LCXError, EnvironmentEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/environment", null, null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                EnvironmentEntity resp = JsonUtil.toObject(response, EnvironmentEntity.class);
                LCXError lcxError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(lcxError, resp);
            }
        });
    }

    /**
     * Returns the raw response string without parsing it. Callers must decode the in-game user
     * info themselves.
     */
    public void getInGameUserInfo(FunctionalCallback2<LCXError, String> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/in-game-user-info", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * The callback is a raw FunctionalCallback2, so it gets an LCXError and a ModuleConfigEntity
     * as untyped objects. If building the verification token throws, the stack trace is printed,
     * the parameter is left out, and the request is still sent without it.
     */
    public void initModule(FunctionalCallback2 callback) {
        Map<String,String> params = new HashMap<>();
        try {
            params.put("verificationToken", TokenProvider.getVerificationToken(CommonCapabilities.getInstance()));
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/module/init", apiClient.getHeaders(), params, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                ModuleConfigEntity resp = JsonUtil.toObject(response, ModuleConfigEntity.class);
                LCXError lcxError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(lcxError, resp);
            }
        });
    }

    /**
     * Unlike the methods that report "parse error", a parse failure here reaches the callback as
     * (null, null). Callers must null-check the entity.
     */
    public void postAnnouncement(FunctionalCallback2<LCXError, PostAnnouncementEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/announcement/post", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, PostAnnouncementEntity.class));
            }
        });
    }

    /**
     * The store type comes from Capabilities, and the zone id and notification filters come from
     * SessionStore, all read now when the request is built. A parse failure arrives as (null,
     * null).
     */
    public void recoverSubscriptions(String receipt, FunctionalCallback2<LCXError, RecoverSubscriptionsResponseEntity> callback) {
        RecoverSubscriptionsRequestEntity requestEntity = new RecoverSubscriptionsRequestEntity();
        requestEntity.setStore(Capabilities.getInstance().getStoreType());
        requestEntity.setReceipt(receipt);
        requestEntity.setGameServerNotificationUrlFilters(SessionStore.getInstance().notificationUrlFilters);
        requestEntity.setZoneId(SessionStore.getInstance().getZoneId());

        JSONObject payload = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/subs/recover", apiClient.getHeaders(), payload, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, RecoverSubscriptionsResponseEntity.class));
            }
        });
    }

    /**
     * Same shape as the other GET wrappers. An unparsable body is reported as "parse error" rather
     * than as a null result.
     */
    public void getWalletBalance(FunctionalCallback2<LCXError, WalletBalanceResponseEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/currency-exchange/wallet/user-balance", apiClient.getHeaders(), null, (httpError, response) -> {
            if (httpError != null) {
                callback.onComplete(httpError, null);
            } else {
                WalletBalanceResponseEntity resp = JsonUtil.toObject(response, WalletBalanceResponseEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Returns the age-limit info entity. A parse failure reaches the callback as (null, null),
     * with no error.
     */
    public void getAgeLimit(FunctionalCallback2<LCXError, AgeLimitedEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/gov/age-limit/info", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, AgeLimitedEntity.class));
            }
        });
    }

    /**
     * Returns the government policy entity. Parse failures are not turned into an error.
     */
    public void getGovPolicy(FunctionalCallback2<LCXError, GovPolicyEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/gov/policy", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, GovPolicyEntity.class));
            }
        });
    }

    /**
     * Returns the real-name info entity. As with the other /gov reads, a parse failure is passed
     * as (null, null).
     */
    public void getRealNameInfo(FunctionalCallback2<LCXError, RealNameInfoEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/gov/real-name/info", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, RealNameInfoEntity.class));
            }
        });
    }

    /**
     * The heartbeat body is always {"event":"UPDATE"}, and the raw response string is passed back
     * unparsed.
     */
    public void sendHeartbeat(FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "UPDATE");

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/heartbeat", apiClient.getHeaders(), JsonUtil.toJSONObject(params), (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * anotherUserId is appended to the path as-is. A null id becomes the literal segment "null"
     * through string concatenation.
     */
    public void getLinkState(String anotherUserId, FunctionalCallback2<LCXError, GetLinkStateEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/identity/link-state/" + anotherUserId, apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                GetLinkStateEntity resp = JsonUtil.toObject(response, GetLinkStateEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Both fields are encoded with the platform default charset and then Base64, and sent as form
     * parameters. A null realName or certificate throws NullPointerException before any request is
     * made.
     */
    public void verifyRealName(String realName, String certificate, FunctionalCallback2<LCXError, String> callback) {
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("realName", Base64Algo.encode(realName.getBytes()));
        dataParams.put("certificate", Base64Algo.encode(certificate.getBytes()));
        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/gov/real-name/verify", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * The store is put directly into the query string rather than passed through the params map.
     * Null list entries are skipped. Each product uses tierPrice for both price slots and leaves
     * the currency code and price string null. The period, group id and priority fields are filled
     * only here, not in getProducts.
     */
    public void getSubscriptionProducts(String store, FunctionalCallback2<LCXError, List<Product>> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/subs/product?store=" + store, apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                List<ServerSubscriptionProductEntity> resp =
                        JsonUtil.toList(response, new TypeToken<ArrayList<ServerSubscriptionProductEntity>>() {
                        });
                List<Product> products = new ArrayList<>();
                if (resp != null) {
                    for (ServerSubscriptionProductEntity e : resp) {
                        if (e != null) {
                            // Exchange info is built only when the server sends an exchanged
                            // block. Paid and free amounts are read from its amount detail.
                            Product.ExchangedInfo exchangedInfo = (e.getExchanged() != null) ? new Product.ExchangedInfo(e.getExchanged().getInGameCurrencyName(),
                                    e.getExchanged().getAmountDetail().getPaidAmount(),
                                    e.getExchanged().getAmountDetail().getFreeAmount()) : null;


                            String productId = e.getStoreProduct().getId();
                            String title = e.getTitle();
                            BigDecimal tierPrice = e.getTierPrice();
                            String payload = e.getProductPayload();
                            Product.SubscriptionPeriod period = Product.SubscriptionPeriod.valueOf(e.getPeriod());
                            String groupId = e.getGroupId();
                            int priority = e.getPriority();
                            products.add(new Product(productId, title, tierPrice, null,
                                    tierPrice, null, exchangedInfo, null, payload, null, period, groupId, priority));
                        }
                    }
                }
                // The error is always null here. An unparsable or empty body gives an empty
                // product list, not an error.
                callback.onComplete(null, products);
            }
        });
    }

    /**
     * The parsed list is passed through unchanged, so a body that does not parse reaches the
     * callback as a null list with a null error.
     */
    public void getSubscriptionRecords(String subscriptionId, FunctionalCallback2<LCXError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/subs/" + subscriptionId + "/record", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                List<SubscribeVerifyEntity.SubscriptionRecordEntity> resp =
                        JsonUtil.toList(response,
                                new TypeToken<ArrayList<SubscribeVerifyEntity.SubscriptionRecordEntity>>() {
                                });
                callback.onComplete(null, resp);
            }
        });
    }

    /**
     * The callback's type parameters are reversed: the result comes first and the error second.
     * Callers must read the arguments in that order. The POST body is an empty JSON object, and
     * the purchase id travels only in the path.
     */
    public void verifyPurchase(String purchaseId, FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> callback) {
        JSONObject payload = new JSONObject();

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/iap/purchase/verify/" + purchaseId, apiClient.getHeaders(), payload, (error, response) -> {
            if (error != null) {
                callback.onComplete(null, error);
            } else {
                callback.onComplete(JsonUtil.toObject(response, PurchaseVerifyResponseEntity.class), null);
            }
        });
    }

    /**
     * On success the callback gets a fixed confirmation string, not the server's response.
     */
    public void signOut(String signInSessionToken, FunctionalCallback2<LCXError, String> callback) {
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("signInSessionToken", signInSessionToken);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/sign-out", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, "sign out from the server successfully.");
            }
        });
    }

    /**
     * Fetches suggested transfer credentials. An unparsable body is reported as "parse error".
     */
    public void getTransferSuggestion(FunctionalCallback2<LCXError, AccountTransferCredentialSuggestionEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/identity/transfer/suggest", apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AccountTransferCredentialSuggestionEntity resp =
                        JsonUtil.toObject(response, AccountTransferCredentialSuggestionEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Encodes the fields the same way as verifyRealName: default-charset bytes, then Base64. The
     * server's response string is returned unparsed.
     */
    public void verifyAgeLimit(String realName, String certificate, FunctionalCallback2<LCXError, String> callback) {
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("realName", Base64Algo.encode(realName.getBytes()));
        dataParams.put("certificate", Base64Algo.encode(certificate.getBytes()));
        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/gov/age-limit/verify", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * The store is sent through the params map as a query parameter. Each product's price string
     * is formatted from tierPrice and the resolved currency code.
     */
    public void getProducts(String store, FunctionalCallback2<LCXError, List<Product>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("store", store);

        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/iap/product", apiClient.getHeaders(), params, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                List<ServerProductEntity> resp =
                        JsonUtil.toList(response, new TypeToken<ArrayList<ServerProductEntity>>() {
                        });
                List<Product> products = new ArrayList<>();

                if (resp != null) {
                    for (ServerProductEntity e : resp) {
                        Product.ExchangedInfo exchangedInfo =
                                (e.getExchanged() != null) ? new Product.ExchangedInfo(e.getExchanged().getInGameCurrencyName(),
                                        e.getExchanged().getAmountDetail().getPaidAmount(),
                                        e.getExchanged().getAmountDetail().getFreeAmount()) :
                                        null;

                        String productId = e.getStoreProduct().getId();
                        String title = e.getTitle();
                        BigDecimal tierPrice = e.getTierPrice();
                        String payload = e.getProductPayload();
                        String currencyCode = e.getCurrencyCode();
                        // A missing currency code falls back by region. For example, an empty code
                        // with isRegionCN() true gives "CNY", and PriceFormatter then formats
                        // tierPrice with it. Otherwise "USD" is used.
                        if (TextUtils.isEmpty(currencyCode)) {
                            currencyCode = CommonCapabilities.getInstance().isRegionCN() ? "CNY" : "USD";
                        }
                        String priceString = PriceFormatter.formatPrice(tierPrice, currencyCode);
                        // Subscription-only fields (period, group id) are null and priority is 0,
                        // which sets these apart from the items returned by
                        // getSubscriptionProducts.
                        products.add(new Product(productId, title, tierPrice, currencyCode,
                                tierPrice, priceString, exchangedInfo, null, payload, null, null, null, 0));
                    }
                }
                // As in the subscription list, a missing or unparsable list yields an empty list
                // with no error.
                callback.onComplete(null, products);
            }
        });
    }

    /**
     * The PIN is sent as the "password" form field. If the verification token cannot be built, the
     * exception is printed and the request goes ahead without that field.
     */
    public void executeAccountTransfer(String transferId, String pin, FunctionalCallback2<LCXError, AccountTransferExecuteResponseEntity> callback) {
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("password", pin);
        try {
            dataParams.put("verificationToken", TokenProvider.getVerificationToken(CommonCapabilities.getInstance()));
        } catch (NoSuchAlgorithmException | JSONException | InvalidKeyException e) {
            e.printStackTrace();
        }

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/transfer/" + transferId + "/execute", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AccountTransferExecuteResponseEntity resp =
                        JsonUtil.toObject(response, AccountTransferExecuteResponseEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * The target user id is put into the path. A body that does not parse is reported as "parse
     * error".
     */
    public void getIdToken(String anotherUserId, FunctionalCallback2<LCXError, GetIdTokenEntity> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/identity/user-id-token/" + anotherUserId, apiClient.getHeaders(), null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                GetIdTokenEntity resp = JsonUtil.toObject(response, GetIdTokenEntity.class);
                LCXError parseError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Uses the current session's user id, so it must run after sign-in has set it. The callback
     * receives only the error.
     */
    public void relocateDeactivatedAccount(FunctionalCallback<LCXError> callback) {
        String userId = SessionStore.getInstance().getUserId();
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/alibaba/identity/deactivate/relocate/" + userId, apiClient.getHeaders(), null, ((error, response) -> {
            if (error != null) {
                callback.onComplete(error);
            } else {
                callback.onComplete(null);
            }
        }));
    }

    /**
     * Builds a JSON object of the two Base64 fields and AES-encrypts it, passing the product key
     * for both the key and the last argument. The result is sent as {"value": ciphertext}.
     */
    public void submitEncryptedRealName(String realName, String certificate, FunctionalCallback2<LCXError, String> callback) {
        Map<String, String> realNamePayload = new HashMap<>();
        realNamePayload.put("realName", Base64Algo.encode(realName.getBytes()));
        realNamePayload.put("certificate", Base64Algo.encode(certificate.getBytes()));

        String payloadString = JsonUtil.toJSONString(realNamePayload);
        try {
            String productKey = CommonCapabilities.getInstance().getProductKey();
            payloadString = AESUtil.encrypt(payloadString, productKey, productKey);
        } catch (Exception e) {
            e.printStackTrace();
            // An encryption failure ends the call here with "encrypt error", and no request is
            // sent. The callback is invoked once and the method returns.
            callback.onComplete(InitError.create("encrypt error"), null);
            return;
        }

        Map<String, String> valuePayload = new HashMap<>();
        valuePayload.put("value", payloadString);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/gov/real-name/encryption", apiClient.getHeaders(), JsonUtil.toJSONObject(valuePayload), (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * Registers a transfer id and PIN as form fields. The response entity must parse, or the
     * callback receives "parse error".
     */
    public void registerAccountTransfer(String id, String pin, FunctionalCallback2<LCXError, AccountTransferRegisterResponseEntity> callback) {
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("id", id);
        dataParams.put("password", pin);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/transfer", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AccountTransferRegisterResponseEntity resp =
                        JsonUtil.toObject(response, AccountTransferRegisterResponseEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * PUT with an empty JSON body to a path keyed by the session user id. Only the error is
     * reported.
     */
    public void deactivateAccount(FunctionalCallback<LCXError> callback) {
        String userId = SessionStore.getInstance().getUserId();
        ApiClient apiClient = new ApiClient();
        apiClient.putJson("/alibaba/identity/deactivate/" + userId, apiClient.getHeaders(), new JSONObject(), ((error, response) -> {
            if (error != null) {
                callback.onComplete(error);
            } else {
                callback.onComplete(null);
            }
        }));
    }

    /**
     * The map holds Objects so that isMinor stays a boolean rather than becoming a string. The raw
     * response string is returned.
     */
    public void bindMinority(String anotherUserId, boolean isMinor, String birthday, FunctionalCallback2<LCXError, String> callback) {
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("isMinor", isMinor);
        dataParams.put("birthday", birthday);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/minority/bind/" + anotherUserId, apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * GET on the same path that deactivateAccount uses for its PUT. The body is parsed as
     * AccountCancelEntity, and a failed parse is reported as "parse error".
     */
    public void cancelAccount(FunctionalCallback2<LCXError, AccountCancelEntity> callback) {
        String userId = SessionStore.getInstance().getUserId();
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/alibaba/identity/deactivate/" + userId, apiClient.getHeaders(), null, ((error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AccountCancelEntity resp = JsonUtil.toObject(response, AccountCancelEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        }));
    }

    /**
     * The store type here comes from CommonCapabilities. A null product price is sent as 0.00, and
     * a set price is converted to a double, which may lose BigDecimal precision.
     */
    public void createPurchase(Product product, String payload, FunctionalCallback2<LCXError, CreatePurchaseResponseEntity> callback) {
        CreatePurchaseRequestEntity requestEntity = new CreatePurchaseRequestEntity();
        requestEntity.setStoreProduct(new StoreProductEntity(CommonCapabilities.getInstance().getStoreType(), product.getProductId()));
        requestEntity.setPayment(new PaymentEntity(product.getPriceCode(), (product.getPrice() == null) ? 0.00 : product.getPrice().doubleValue()));
        requestEntity.setPurchasePayload(payload);
        requestEntity.setGameServerNotificationUrlFilters(SessionStore.getInstance().notificationUrlFilters);
        requestEntity.setZoneId(SessionStore.getInstance().getZoneId());

        // The session's zone id and notification filters are serialized together with the product
        // and caller payload into a single JSON body.
        JSONObject data = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/iap/purchase", apiClient.getHeaders(), data, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                CreatePurchaseResponseEntity resp = JsonUtil.toObject(response,
                        CreatePurchaseResponseEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Each call re-initializes the shared LCXHttpClient with a new AuthResponseDelegate before
     * downloading. Progress and completion go only to the given FileCallBack.
     */
    public void downloadFile(String url, String filePath, FileCallBack fileCallBack) {
        LCXHttpClient.obtain().init(new AuthResponseDelegate());
        HttpRequest downloadRequest = new HttpRequest.Builder()
                .downloadFilePath(filePath)
                .url(url + "")
                .headers(null)
                .body(null)
                .build();
        LCXHttpClient.obtain().download(downloadRequest, fileCallBack);
    }

    /**
     * Sent with null headers. The session token and verification token go as form fields, and an
     * access token entity is expected back.
     */
    public void getAccessToken(String signInSessionToken, String verificationToken, FunctionalCallback2<LCXError, AccessTokenEntity> callback) {
        Map<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("signInSessionToken", signInSessionToken);
        dataParams.put("verificationToken", verificationToken);

        new ApiClient().postWithParams("/auth/user-access-token", null, dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                AccessTokenEntity resp = JsonUtil.toObject(response, AccessTokenEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }
    //poll cs
    public void pollCsNotice(String token, FunctionalCallback2<LCXError, CSUpdateEntity> callback) {
        // Uses PollRequest rather than ApiClient. The map holding the token goes in the second
        // argument, the one other calls fill with headers, and no query parameters are passed.
        BaseRequest pollRequestClient = new PollRequest();

        Map<String, String> params = new HashMap<>();
        params.put("token", token);

        pollRequestClient.getWithParams("/ct/notice/poll", params, null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                CSUpdateEntity resp = JsonUtil.toObject(response, CSUpdateEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Sends to the common service domain rather than the default one, with the app's package name
     * as the bundleId parameter. A parse failure arrives as (null, null).
     */
    public void getOaidConfig(Context context, FunctionalCallback2<LCXError, OAIDConfigEntity> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("bundleId", context.getPackageName());

        ApiClient apiClient = new ApiClient(ServerConstant.getCommonServiceDomain());
        apiClient.getWithParams("/getOAID", apiClient.getHeaders(), params, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, OAIDConfigEntity.class));
            }
        });
    }

    //before auth, pre signin
    public void preSignIn(String storeAccountIdToken, String verificationToken, String store, FunctionalCallback2<LCXError,PreSignInEntity> callback){
        // Posts the store token, verification token and store as form fields. A parse failure is
        // not turned into an error.
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("storeAccountIdToken", storeAccountIdToken);
        dataParams.put("verificationToken", verificationToken);
        dataParams.put("store", store);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/pre-sign-in" , apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, PreSignInEntity.class));
            }
        });
    }

    /**
     * The user id and time range go straight into the path and query, with from and to as plain
     * long values. A missing or unparsable list becomes an empty list, so callers never receive
     * null on success.
     */
    public void getPurchaseSummary(String userId, long from, long to, FunctionalCallback2<LCXError, List<ServerPurchaseSummaryEntity>> callback) {
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams("/iap/purchase-summary/" + userId + "?from=" + from + "&to=" + to,
                        apiClient.getHeaders(), null, (error, response) -> {
                            if (error != null) {
                                callback.onComplete(error, null);
                            } else {
                                List<ServerPurchaseSummaryEntity> resp =
                                        JsonUtil.toList(response,
                                                new TypeToken<ArrayList<ServerPurchaseSummaryEntity>>() {
                                                });
                                callback.onComplete(null, (resp == null) ? new ArrayList<>() : resp);
                            }
                        }
        );
    }

    /**
     * A version of -1 selects the plain balance path. Any other value adds a "/ts/{version}"
     * segment. The zone query is added only when a zone id is set.
     */
    public void getStoreBalance(long version, FunctionalCallback2<LCXError, StoreBalanceResponseEntity> callback) {
        ApiClient apiClient = new ApiClient();
        String zoneId = SessionStore.getInstance().getZoneId();
        String path = "/currency-exchange/user-balance" + ((!TextUtils.isEmpty(zoneId)) ? ("?zoneId=" + zoneId) : "");
        // For example, version 42 with zone "z1" gives
        // "/currency-exchange/user-balance/ts/42?zoneId=z1". Version -1 with no zone gives
        // "/currency-exchange/user-balance".
        if (version != -1) {
            path = "/currency-exchange/user-balance" + "/ts" + "/" + version + (
                    (!TextUtils.isEmpty(zoneId)) ? ("?zoneId=" + zoneId) : ""
            );
        }
        apiClient.getWithParams(path,
                apiClient.getHeaders(), null, (error, response) -> {
                    if (error != null) {
                        callback.onComplete(error, null);
                    } else {
                        StoreBalanceResponseEntity resp =
                                JsonUtil.toObject(response, StoreBalanceResponseEntity.class);
                        LCXError parseError = resp == null ? InitError.create("parse error") : null;
                        callback.onComplete(parseError, resp);
                    }
                }
        );
    }

    /**
     * Like preSignIn, but it also carries activationCode, which may be null and is still put in
     * the map. The verified token entity must parse, or the callback receives "parse error".
     */
    public void signIn(String storeAccountIdToken, String signedVerificationToken, String activationCode, String store,
                FunctionalCallback2<LCXError, VerifiedTokenEntity> callback){
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("storeAccountIdToken", storeAccountIdToken);
        dataParams.put("verificationToken", signedVerificationToken);
        dataParams.put("store", store);
        dataParams.put("activationCode", activationCode);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/sign-in", apiClient.getHeaders(), dataParams, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                VerifiedTokenEntity resp = JsonUtil.toObject(response, VerifiedTokenEntity.class);
                LCXError parseError = resp == null ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    /**
     * Links a store account to the current user. Only the error is passed back, and the response
     * body is ignored.
     */
    public void linkAccount(String storeAccountIdToken, String store, FunctionalCallback<LCXError> callback){
        Map<String, String> dataParams = new HashMap<>();
        dataParams.put("storeAccountIdToken", storeAccountIdToken);
        dataParams.put("store", store);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/identity/link", apiClient.getHeaders(), dataParams, (error, response) -> callback.onComplete(error));
    }

    /**
     * The error comes second in this callback, as in verifyPurchase. The store type is read from
     * Capabilities, while createPurchase reads it from CommonCapabilities.
     */
    public void verifyPurchaseReceipt(Product product, String storeOrderId, String receipt, String userId, String purchaseId,
                        FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> callback  ) {
        String store = Capabilities.getInstance().getStoreType();

        PurchaseVerifyRequestEntity requestEntity = new PurchaseVerifyRequestEntity();
        // Same null-to-zero price rule as createPurchase, so the verified price matches what was
        // sent when the purchase was created.
        double price = (product.getPrice() == null) ? 0.00 : product.getPrice().doubleValue();
        requestEntity.setPrice(price);
        requestEntity.setCurrencyCode(product.getPriceCode());
        requestEntity.setStore(store);
        requestEntity.setReceipt(receipt);
        requestEntity.setStoreOrderId(storeOrderId);
        requestEntity.setUserId(userId);
        requestEntity.setGameServerNotificationUrlFilters(SessionStore.getInstance().notificationUrlFilters);
        requestEntity.setZoneId(SessionStore.getInstance().getZoneId());

        JSONObject dataParams = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/iap/purchase/" + purchaseId, apiClient.getHeaders(), dataParams,
                (error, response) -> {
                    if (error != null) {
                        callback.onComplete(null, error);
                    } else {
                        callback.onComplete(JsonUtil.toObject(response, PurchaseVerifyResponseEntity.class), null);
                    }
                });
    }

    /**
     * Sends the flag wrapped in an AnalyticsPermissionEntity as a PUT body. Only the error is
     * returned.
     */
    public void setAnalyticsPermission(boolean isAllowed, final FunctionalCallback<LCXError> callback) {
        AnalyticsPermissionEntity requestEntity = new AnalyticsPermissionEntity(isAllowed);
        JSONObject data = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.putJson("/analytics/permission", apiClient.getHeaders(), data, (error, response) -> callback.onComplete(error));
    }

    /**
     * Serializes the caller's object as the PUT body and returns the raw response string.
     */
    public void setInGameUserInfo(InGameUserInfo inGameUserInfo, FunctionalCallback2<LCXError, String> callback) {
        JSONObject data = JsonUtil.toJSONObject(inGameUserInfo);

        ApiClient apiClient = new ApiClient();
        apiClient.putJson("/in-game-user-info", apiClient.getHeaders(), data, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, response);
            }
        });
    }

    /**
     * Sends every failed transaction's store order id, together with its user, transaction and
     * store order ids, in one retry request with the combined receipt. The server's per-order
     * results are then matched back to the local transactions.
     */
    public void retryIncompletePurchases(IncompletePurchasesEntity incompletePurchasesEntity,
                                         FunctionalCallback2<LCXError, PurchaseResult> callback) {
        List<String> storeOrderIds = new ArrayList<>();
        List<IncompletePurchaseEntity> purchases = new ArrayList<>();
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            storeOrderIds.add(transaction.getStoreOrderId());
            purchases.add(new IncompletePurchaseEntity(transaction.getUserId(),
                    transaction.getTransactionId(), transaction.getStoreOrderId()));
        }

        RetryIncompletePurchasesRequestEntity requestEntity = new RetryIncompletePurchasesRequestEntity();
        requestEntity.setStore(Capabilities.getInstance().getStoreType());
        requestEntity.setReceipt(incompletePurchasesEntity.getReceiptJsonListString());
        requestEntity.setStoreOrderIds(storeOrderIds);
        requestEntity.setPurchases(purchases);
        requestEntity.setGameServerNotificationUrlFilters(SessionStore.getInstance().notificationUrlFilters);
        requestEntity.setZoneId(SessionStore.getInstance().getZoneId());

        JSONObject data = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/iap/purchase/retry-incomplete-purchases", apiClient.getHeaders(),
                data,
                (error, response) -> {
                    if (error != null) {
                        callback.onComplete(error, null);
                    } else {
                        RetryIncompletePurchasesResponseEntity resp =
                                JsonUtil.toObject(response, RetryIncompletePurchasesResponseEntity.class);
                        List<PurchaseResult.PurchaseSucceedTransaction> succeedTransactions = new ArrayList<>();
                        List<PurchaseResult.PurchaseFailedTransaction> failedTransactions = new ArrayList<>();
                        // A null or unparsable response still completes without an error, with an
                        // empty PurchaseResult.
                        if (resp != null) {
                            // Matching is by store order id against every local transaction. If
                            // two local transactions share an id, both appear in the result, and
                            // transactions the server does not mention appear in neither list.
                            for (RetryIncompletePurchasesResponseEntity.PurchaseVerifiedEntity e : resp.getSuccess()) {
                                for (PurchaseTransaction t : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (e.storeOrderId.equals(t.getStoreOrderId())) {
                                        succeedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(
                                                e.storeOrderId, t.getProductId(), t.getOriginalOrderId()));
                                    }
                                }
                            }
                            for (RetryIncompletePurchasesResponseEntity.PurchaseFailedEntity e : resp.getError()) {
                                for (PurchaseTransaction t : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (e.storeOrderId.equals(t.getStoreOrderId())) {
                                        LCXError purchaseError;
                                        // When the server gives a reason, it becomes the message
                                        // of a PURCHASE_ERROR. Without one, a fixed message is
                                        // used instead.
                                        if (TextUtils.isEmpty(e.reason)) {
                                            if ("PURCHASE_RECEIPT_INVALID".equalsIgnoreCase(e.reason)) {
                                                purchaseError = new InitError(LCXErrorCode.PURCHASE_RECEIPT_INVALID,
                                                        "failed RetryIncompletePurchases in LCX server.");
                                            } else {
                                                purchaseError = new InitError(LCXErrorCode.PURCHASE_ERROR,
                                                        "failed RetryIncompletePurchases in LCX server.");
                                            }
                                        } else {
                                            purchaseError = new InitError(LCXErrorCode.PURCHASE_ERROR, e.reason);
                                        }

                                        failedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                                e.storeOrderId, t.getProductId(), PurchaseResult.PurchaseState.FAILED,
                                                purchaseError, t.getOriginalOrderId()));
                                    }
                                }
                            }
                        }


                        callback.onComplete(null, new PurchaseResult(succeedTransactions, failedTransactions));
                    }
                }
        );
    }

    /**
     * Unlike retryIncompletePurchases, this takes the store and receipt from the caller and keys
     * each transaction by its original order id, not its store order id.
     */
    public void retryIncompleteSubscriptions(String store, String receipt, IncompletePurchasesEntity incompletePurchasesEntity,
                                             FunctionalCallback2<LCXError, PurchaseResult> callback) {

        List<String> originalOrderIds = new ArrayList<>();
        List<IncompleteSubscriptionEntity> subscriptions = new ArrayList<>();
        for (PurchaseTransaction transaction : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
            originalOrderIds.add(transaction.getOriginalOrderId());
            subscriptions.add(new IncompleteSubscriptionEntity(transaction.getUserId(),
                    transaction.getTransactionId(), transaction.getOriginalOrderId()));
        }

        String[] notificationUrlFilters = SessionStore.getInstance().notificationUrlFilters;

        RetryIncompleteSubscriptionsRequestEntity requestEntity = new RetryIncompleteSubscriptionsRequestEntity();
        requestEntity.setStore(store);
        requestEntity.setReceipt(receipt);
        requestEntity.setOriginalOrderIds(originalOrderIds);
        requestEntity.setSubscriptions(subscriptions);
        requestEntity.setGameServerNotificationUrlFilters(notificationUrlFilters);
        requestEntity.setZoneId(SessionStore.getInstance().getZoneId());

        JSONObject data = JsonUtil.toJSONObject(requestEntity);

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/subs/retry-incomplete-subscribes", apiClient.getHeaders(),
                data, (error, response) -> {
                    if (error != null) {
                        callback.onComplete(error, null);
                    } else {
                        RetryIncompleteSubscriptionsResponseEntity resp =
                                JsonUtil.toObject(response, RetryIncompleteSubscriptionsResponseEntity.class);
                        List<PurchaseResult.PurchaseSucceedTransaction> succeedTransactions = new ArrayList<>();
                        List<PurchaseResult.PurchaseFailedTransaction> failedTransactions = new ArrayList<>();
                        if (resp != null) {
                            // A success is matched by original order id, but the reported
                            // transaction uses the local store order id, since the server entry is
                            // keyed only by the original id.
                            for (SubscribeVerifiedEntity e : resp.getSuccess()) {
                                for (PurchaseTransaction t : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (e.getOriginalOrderId().equals(t.getOriginalOrderId())) {
                                        succeedTransactions.add(new PurchaseResult.PurchaseSucceedTransaction(
                                                t.getStoreOrderId(), t.getProductId(), t.getOriginalOrderId()));
                                    }
                                }
                            }
                            for (SubscribeFailedEntity e : resp.getError()) {
                                for (PurchaseTransaction t : incompletePurchasesEntity.getPurchaseFailedTransactions()) {
                                    if (e.getOriginalOrderId().equals(t.getOriginalOrderId())) {
                                        LCXError purchaseError;
                                        // An empty reason gives the fixed message. Otherwise the
                                        // server's reason becomes the message. Both cases use
                                        // PURCHASE_ERROR.
                                        if (TextUtils.isEmpty(e.getReason())) {
                                            purchaseError = new InitError(LCXErrorCode.PURCHASE_ERROR,
                                                    "failed RetryIncompleteSubscriptions in LCX server.");
                                        } else {
                                            purchaseError = new InitError(LCXErrorCode.PURCHASE_ERROR, e.getReason());
                                        }
                                        failedTransactions.add(new PurchaseResult.PurchaseFailedTransaction(
                                                t.getStoreOrderId(), t.getProductId(),
                                                PurchaseResult.PurchaseState.FAILED, purchaseError, t.getOriginalOrderId()));
                                    }
                                }
                            }
                        }

                        callback.onComplete(null, new PurchaseResult(succeedTransactions, failedTransactions));
                    }
                });
    }

    /**
     * Has no callback, so the outcome is only logged: a success log through WebLogger with the
     * token, or an error log with the server's message.
     */
    public void sendPushToken(String store, String token, String provider){
        Map<String, String> params = new HashMap<>();
        params.put("store", store);
        params.put("token", token);
        params.put("provider", provider);

        ApiClient apiClient = new ApiClient();
        apiClient.postWithParams("/push/user-token/" + SessionStore.getInstance().getUserId(), apiClient.getHeaders(), params, (error, response) -> {
           if (error==null){
               WebLogger.log("Send push device token succeed. token: ", token);
           }else {
               LCXLog.e(LogMessageBuilder.start("Send push device token failed: ")
                       .append(error.getErrorMessage()).toString());
           }
        });

    }

    /**
     * Adds a Content-Encoding header to the map returned by getHeaders before posting. The
     * callback receives only the error.
     */
    public void sendUserEvents(SendUserEventsRequestEntity userEventsRequestEntity, FunctionalCallback<LCXError> callback) {
        ApiClient apiClient = new ApiClient();
        Map<String, String> actionLogHeader = apiClient.getHeaders();
        actionLogHeader.put("Content-Encoding", "gzip".toLowerCase());

        apiClient.postJson("/analytics/event", actionLogHeader, JsonUtil.toJSONObject(userEventsRequestEntity),
                (error, response) -> callback.onComplete(error));
    }

    /**
     * currencyPrice is converted with doubleValue(), so a null price throws NullPointerException
     * before anything is sent. The notification filters array is put into the map as-is for JSON
     * conversion. A parse failure arrives as (null, null).
     */
    public void subscribe(String originalOrderId, String receipt, BigDecimal currencyPrice, String currencyCode,
                          FunctionalCallback2<LCXError, SubscribeVerifyEntity> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("store", CommonCapabilities.getInstance().getStoreType());
        data.put("receipt", receipt);
        data.put("currencyCode", currencyCode);
        data.put("currencyPrice", currencyPrice.doubleValue());
        data.put("originalOrderId", originalOrderId);
        data.put("gameServerNotificationUrlFilters", SessionStore.getInstance().notificationUrlFilters);
        data.put("zoneId", SessionStore.getInstance().getZoneId());

        ApiClient apiClient = new ApiClient();
        apiClient.postJson("/subs/subscribe", apiClient.getHeaders(), JsonUtil.toJSONObject(data), (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                callback.onComplete(null, JsonUtil.toObject(response, SubscribeVerifyEntity.class));
            }
        });

    }

    /**
     * Creates the instance lazily on first use and returns the same object on later calls. There
     * is no locking.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * The empty path means the request goes to serverDomain itself, with no default headers. An
     * unparsable body is reported as "parse error".
     */
    public void getResourcesConfig(String serverDomain, FunctionalCallback2<LCXError, ResourcesConfigEntity> callback) {
        ApiClient apiClient = new ApiClient(serverDomain);
        apiClient.getWithParams("", null, null, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                ResourcesConfigEntity resp = JsonUtil.toObject(response, ResourcesConfigEntity.class);
                LCXError parseError = (resp == null) ? InitError.create("parse error") : null;
                callback.onComplete(parseError, resp);
            }
        });
    }

    public void getRequestQueue(FunctionalCallback2<LCXError, RequestQueueEntity> callback) {
        String productId = CommonCapabilities.getInstance().getProductId();
        // The URL is the request-queue domain followed by the product id. DNS is disabled and the
        // connect and read timeouts are set to 5, so this probe fails quickly instead of waiting
        // for the default timeouts.
        HttpRequest request = new HttpRequest.Builder()
                .url(ServerConstant.getRequestQueueServerDomain() + "/" + productId)
                .dnsEnable(false)
                .connectTimeout(5)
                .readTimeout(5)
                .build();

        ApiClient apiClient = new ApiClient();
        // The prebuilt request is sent directly instead of going through the path-based helpers.
        apiClient.sendRequest(request, (error, response) -> {
            if (error != null) {
                callback.onComplete(error, null);
            } else {
                RequestQueueEntity resp = JsonUtil.toObject(response, RequestQueueEntity.class);
                // A null or unparsable body is replaced with a default RequestQueueEntity, so on
                // success the callback never receives null.
                callback.onComplete(null, resp == null ? new RequestQueueEntity() : resp);
            }
        });
    }
}
