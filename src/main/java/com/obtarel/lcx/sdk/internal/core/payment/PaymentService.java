/*
 * Runs the SDK's payment flows (one-time purchases, subscriptions, recovery of unfinished store
 * transactions, and balance and summary queries) by chaining asynchronous callbacks between the
 * server through WebDataStore and the app store plugin through PluginDataStore. A one-time
 * purchase first looks up the product in the store. It then creates a server transaction and
 * either polls the server for a wallet-only payment or runs the store purchase, has the server
 * verify the receipt, finishes the store transaction and finally reports success and tracks an ad
 * event. Recovery reads unfinished transactions from the store, has the server verify them as a
 * batch, and finishes only those the server accepted. State shared across flows comes from
 * DataContainer (wallet flag, user id, sign-in, zone id) and from the single PaymentLogger, which
 * records analytics at each step. autoRetryIncompletePurchaseTransactions registers the store's
 * purchase-update listener before any recovery starts.
 */
package com.obtarel.lcx.sdk.internal.core.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseSummary;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.SubscriptionRecord;
import com.obtarel.lcx.sdk.SubscriptionStoreProduct;
import com.obtarel.lcx.sdk.UserBalance;
import com.obtarel.lcx.sdk.WalletBalance;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.PriceUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.GovernmentProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityConfirmDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityHelper;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskControlProvider;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RiskScene;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerPurchaseSummaryEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.WalletBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewPurchaseDataEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds no per-flow state besides the logger. Every public operation is asynchronous and reports
 * only through its callback, so a caller must not assume the result arrives before the method
 * returns.
 */
public class PaymentService {
    /**
     * retryPurchaseVerify sends requests for poll counts 1 to 5. When it is called with a count of
     * 6 it reports an error without making a request.
     */
    private static final int MAX_POLLING_TIMES = 5;
    /**
     * Status values compared against the server's verify response. NEED_TO_VERIFY on the first
     * verify starts polling, IS_PROCESSING keeps polling going, and SUCCESS ends polling
     * successfully.
     */
    private static final String PURCHASE_SUCCESS = "PURCHASE_SUCCESS";
    private static final String PURCHASE_NEED_TO_VERIFY = "PURCHASE_NEED_TO_VERIFY";
    private static final String PURCHASE_IS_PROCESSING = "PURCHASE_IS_PROCESSING";
    /**
     * Shared by every flow of this instance, so events from concurrent purchases and recoveries
     * all go through the same logger.
     */
    private final PaymentLogger mLogger = new PaymentLogger();

    /**
     * Uses the server list to decide which products exist and the store list to enrich them with
     * store title and price. A null callback returns before any request, because there would be
     * nowhere to deliver the result.
     */
    public void getProductList(Activity activity, LCXSDK.GetProductListCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching products.");
        // The store type lets the server return only the products configured for the store the app
        // is running against.
        String storeType = Capabilities.getInstance().getStoreType();
        WebDataStore.getInstance().getServerProductList(storeType, new FunctionalCallback2<LCXError, List<Product>>() {
            @Override
            public void onComplete(LCXError e, List<Product> serverProductList) {
                if (e != null) {
                    LCXLog.e("Failed to fetch products from server: " + e);
                    callback.onComplete(e, null);
                    return;
                }

                LCXLog.i("Fetching products from server success.");
                // An empty server list is returned as is, which skips the store query altogether.
                if (serverProductList.isEmpty()) {
                    callback.onComplete(null, serverProductList);
                    return;
                }

                PluginDataStore.getInstance().getProductList(activity, serverProductList, false, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                    @Override
                    public void onComplete(LCXCommonError commonError, List<StoreProduct> storeProductList) {
                        if (commonError != null) {
                            // if wallet is enabled, only return products from server
                            if (DataContainer.getInstance().isWalletEnabled()) {
                                callback.onComplete(null, serverProductList);
                            } else {
                                // Without the wallet there is no server-side way to pay, so a
                                // store failure fails the whole listing.
                                LCXError error = LCXErrorFactory.fromCommonError(commonError);
                                LCXLog.e("Failed to fetch products from store: " + error);
                                callback.onComplete(error, null);
                            }
                            return;
                        }

                        LCXLog.i("Fetching products from store success.");
                        LCXLog.d("Store products: " + JsonUtil.toJSONString(storeProductList));
                        // Merges the two lists. The Product objects in serverProductList are
                        // updated in place and returned, not copied.
                        List<Product> products = getProducts(serverProductList, storeProductList);
                        LCXLog.i("Fetching products success.");
                        callback.onComplete(null, products);
                    }
                });
            }
        });
    }

    /**
     * Builds the result in server order, overwriting fields of the server Product objects with
     * store data where a store entry has the same id. Example: server [A, B], store [A at 0.99
     * USD], wallet disabled gives [A with store title and price] and B is dropped. With the wallet
     * enabled the result is [A merged, B unchanged].
     */
    private List<Product> getProducts(List<Product> serverProductList, List<StoreProduct> storeProductList) {
        // Without any store data, the wallet setting alone decides: with the wallet every server
        // product is still purchasable at server prices, without it none is.
        if (storeProductList == null || storeProductList.isEmpty()) {
            return DataContainer.getInstance().isWalletEnabled() ? serverProductList : new ArrayList<>();
        }

        List<Product> products = new ArrayList<>();
        for (Product serverProduct : serverProductList) {
            StoreProduct storeProduct = getStoreProduct(serverProduct.getProductId(), storeProductList);
            if (storeProduct != null) {
                // A blank store title leaves the server title in place.
                if (!TextUtils.isEmpty(storeProduct.getTitle())) {
                    serverProduct.setTitle(storeProduct.getTitle());
                }
                // A missing or zero store price keeps the server's price, currency code and
                // display price together. The price code is copied only with the price so the two
                // always describe the same currency.
                if (storeProduct.getPrice() != null && storeProduct.getPrice().doubleValue() != 0) {
                    serverProduct.setPrice(storeProduct.getPrice());
                    serverProduct.setPriceCode(storeProduct.getPriceCode());
                    if (!TextUtils.isEmpty(storeProduct.getDisplayPrice())) {
                        serverProduct.setDisplayPrice(storeProduct.getDisplayPrice());
                    } else {
                        // When the store gives no formatted price, one is built from the merged
                        // price and code.
                        serverProduct.setDisplayPrice(PriceUtil.getDisplayPrice(serverProduct.getPrice(), serverProduct.getPriceCode()));
                    }
                }
                // Description and detail are copied whenever a store match exists, even if the
                // store values are empty.
                serverProduct.setDescription(storeProduct.getDescription());
                serverProduct.setProductDetail(storeProduct.getProductDetail());
                products.add(serverProduct);
            } else {
                // A server product the store does not know survives only when the wallet can pay
                // for it.
                if (DataContainer.getInstance().isWalletEnabled()) {
                    products.add(serverProduct);
                }
            }
        }
        return products;
    }

    /**
     * Linear search returning the first store product whose id equals the server id, or null when
     * none matches.
     */
    private StoreProduct getStoreProduct(String serverProductId, List<StoreProduct> storeProductList) {
        for (StoreProduct storeProduct : storeProductList) {
            if (storeProduct.getProductId().equals(serverProductId)) {
                return storeProduct;
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty price code in the list, or null when every entry lacks one.
     */
    private String getProductPriceCode(List<StoreProduct> storeProductList) {
        for (StoreProduct storeProduct : storeProductList) {
            if (!TextUtils.isEmpty(storeProduct.getPriceCode())) {
                return storeProduct.getPriceCode();
            }
        }
        return null;
    }

    /**
     * Routes a failed transaction creation by error code. The minority code shows a confirmation
     * dialog whose answers either fail the purchase or bind the user's info and restart creation.
     * The risk code hands off to the risk provider, which can return a purchase to continue with.
     * Every other code fails immediately.
     */
    private void handleCreateTransactionError(Activity activity, Product product, String purchasePayload, LCXError lcxError, FunctionalCallback<LCXError> callback) {
        if (lcxError.getErrorCode() == LCXErrorCode.PURCHASE_MINORITY_NOT_BIND.getErrorCode()) {
            LCXLog.e("User minority info has not been bound.");
            // Without confirmation text the dialog would be empty, so the purchase fails with the
            // original error instead of asking the user.
            if (MinorityHelper.getMinorityConfirmEntity() == null || TextUtils.isEmpty(MinorityHelper.getMinorityConfirmEntity().getContent())) {
                LCXLog.e("Minority confirm text is empty.");
                mLogger.logTransactionCreatedError(product);
                onPurchaseFail(lcxError, callback);
                return;
            }

            MinorityConfirmDialog dialog = new MinorityConfirmDialog(activity);
            // Closing the dialog counts as refusal and reports the original creation error.
            dialog.setOnCloseClickListener(new MinorityConfirmDialog.OnCloseClickListener() {
                @Override
                public void onClose(DialogInterface dialogInterface) {
                    mLogger.logTransactionCreatedError(product);
                    onPurchaseFail(lcxError, callback);
                }
            });
            dialog.setOnPositiveClickListener(new MinorityConfirmDialog.OnPositiveClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface) {
                    LCXLog.i("User confirmed he is not minor.");
                    // Binds the user as not a minor with no birthday. On success,
                    // createPurchaseTransaction runs again from the start.
                    bindUserMinorityInfo(activity, product, purchasePayload, false, null, callback);
                }
            });
            dialog.setOnNegativeClickListener(new MinorityConfirmDialog.OnNegativeClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, String birthday) {
                    LCXLog.i("User confirmed he is minor.");
                    // Choosing minor without giving a birthday cannot be bound, so the original
                    // error is reported.
                    if (birthday == null) {
                        mLogger.logTransactionCreatedError(product);
                        onPurchaseFail(lcxError, callback);
                    } else {
                        bindUserMinorityInfo(activity, product, purchasePayload, true, birthday, callback);
                    }
                }
            });

            dialog.show();
        } else if (lcxError.getErrorCode() == LCXErrorCode.RISK_ERROR.getErrorCode()) {
            // The risk provider drives its own review with the user. A null error means the review
            // passed and result holds JSON describing the transaction to use.
            RiskControlProvider.getInstance().handleRiskError(activity, RiskScene.PURCHASE, lcxError, new FunctionalCallback2<LCXError, Object>() {
                @Override
                public void onComplete(LCXError lcxError, Object result) {
                    if (lcxError == null) {
                        // The result is cast to JsonElement before parsing, so the provider must
                        // deliver JSON here. A missing purchase inside it is reported as a system
                        // parse error.
                        RiskReviewPurchaseDataEntity entity = JsonUtil.toObject((JsonElement) result, RiskReviewPurchaseDataEntity.class);
                        if (entity == null || entity.getPurchase() == null) {
                            mLogger.logTransactionCreatedError(product);
                            onPurchaseFail(LCXErrorImpl.systemError("parse error"), callback);
                            return;
                        }
                        // proceed with the purchase
                        onCreateTransactionSucceed(activity, entity.getPurchase(), product, purchasePayload, callback);
                    } else {
                        mLogger.logTransactionCreatedError(product);
                        onPurchaseFail(lcxError, callback);
                    }
                }
            });
        } else {
            // The caller is notified before the government purchase-state check runs with the same
            // code and message.
            mLogger.logTransactionCreatedError(product);
            onPurchaseFail(lcxError, callback);

            GovernmentProvider.getInstance().checkGovPurchaseState(activity, lcxError.getErrorCode(), lcxError.getErrorMessage());
        }
    }

    /**
     * Sends the minority answer for the current user. On success it calls
     * createPurchaseTransaction again, which may land back in handleCreateTransactionError if the
     * server still refuses.
     */
    private void bindUserMinorityInfo(Activity activity, Product product, String purchasePayload, boolean isMinor, String birthday, FunctionalCallback<LCXError> callback) {
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().bindUserMinorityInfo(lcxUserId, isMinor, birthday, new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError lcxError, String result) {
                if (lcxError == null) {
                    LCXLog.i("User minority info bind successfully.");
                    createPurchaseTransaction(activity, product, purchasePayload, callback);
                } else {
                    mLogger.logTransactionCreatedError(product);
                    onPurchaseFail(lcxError, callback);
                }
            }
        });
    }

    /**
     * Entry point for a one-time purchase. The product is first looked up in the store, with the
     * subscription flag false, so that the transaction is created with store title and price when
     * they are available.
     */
    public void purchase(Activity activity, Product product, String purchasePayload, FunctionalCallback<LCXError> callback) {
        LCXLog.i("Purchase product: " + JsonUtil.toJSONString(product));
        mLogger.logPurchaseInit(product, false);
        LCXLog.i("Fetching product detail from store.");
        // With a single-element server list, getProducts returns at most that one product.
        List<Product> serverProductList = Collections.singletonList(product);
        PluginDataStore.getInstance().getProductList(activity, serverProductList, false, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
            @Override
            public void onComplete(LCXCommonError lcxCommonError, List<StoreProduct> storeProductList) {
                if (lcxCommonError == null && storeProductList != null && !storeProductList.isEmpty()) {
                    List<Product> products = getProducts(serverProductList, storeProductList);
                    // Shadows the parameter, so the rest of the flow uses the merged product.
                    Product product = products.get(0);
                    mLogger.logQueryProductSuccess(product,false);
                    createPurchaseTransaction(activity, product, purchasePayload, callback);
                } else {
                    // if wallet is enabled, continues with server product and price
                    if (DataContainer.getInstance().isWalletEnabled()) {
                        LCXLog.i("Failed to get product detail, but the wallet is enabled, continues purchase process.");
                        createPurchaseTransaction(activity, product, purchasePayload, callback);
                    } else {
                        // Without wallet payment, a product the store cannot describe cannot be
                        // bought, so the flow stops before any server transaction exists.
                        LCXError lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                                "Fetching product detail from store failed.");
                        LCXLog.e(lcxError.getErrorMessage());
                        mLogger.logStorePurchaseError(product,false, null, lcxError);
                        onPurchaseFail(lcxError, callback);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for a transaction id for the product and payload. An error goes to
     * handleCreateTransactionError, which may call this method again after binding minority info.
     */
    private void createPurchaseTransaction(Activity activity, Product product, String purchasePayload, FunctionalCallback<LCXError> callback) {
        LCXLog.i("Creating purchase transaction.");
        WebDataStore.getInstance().createPurchaseTransaction(product, purchasePayload, new FunctionalCallback2<LCXError, CreatePurchaseResponseEntity>() {
            @Override
            public void onComplete(LCXError lcxError, CreatePurchaseResponseEntity createPurchaseResponseEntity) {
                if (lcxError != null) {
                    LCXLog.e("Failed to create transaction id from server: " + lcxError);
                    handleCreateTransactionError(activity, product, purchasePayload, lcxError, callback);
                } else {
                    onCreateTransactionSucceed(activity, createPurchaseResponseEntity, product, purchasePayload, callback);
                }
            }
        });
    }

    /**
     * Continues after the server has created a transaction. A null response is treated as a server
     * error, because the id is needed for every later step.
     */
    private void onCreateTransactionSucceed(Activity activity, CreatePurchaseResponseEntity rsp, Product product, String purchasePayload, FunctionalCallback<LCXError> callback) {
        if (rsp == null) {
            LCXError lcxError = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "Invalid creating purchase transaction response.");
            LCXLog.e(lcxError.getErrorMessage());
            onPurchaseFail(lcxError, callback);
            return;
        }

        LCXLog.d("transaction id: " + rsp.getId());
        // Both events are logged with the server's id before any payment path is chosen.
        mLogger.logPaymentInit(product, rsp.getId());
        mLogger.logTransactionCreatedSuccess(product, rsp.getId());

        // The store is skipped only when the wallet is enabled and the server says the wallet can
        // cover the purchase. The server is then polled from the first attempt after 1000 ms, with
        // no receipt involved.
        if (DataContainer.getInstance().isWalletEnabled() && rsp.isSkipStoreSdkPurchase()) {
            retryPurchaseVerify(rsp.getId(), 1, 1000L,
                    new FunctionalCallback2<Integer, LCXError>() {
                        @Override
                        public void onComplete(Integer pollCount, LCXError lcxError) {
                            if (lcxError != null) {
                                LCXLog.e("The wallet balance is sufficient, but server validation failed: " + lcxError);
                                mLogger.logPurchaseVerifyRetryError(rsp.getId(),pollCount,lcxError);
                                onPurchaseFail(lcxError, callback);
                            } else {
                                LCXLog.i("The wallet balance is sufficient, directly callback purchase success.");
                                mLogger.logWalletPurchaseSuccess(product, rsp.getId());
                                mLogger.logPurchaseSuccess(product, rsp.getId(),null,true);
                                mLogger.logPurchaseVerifyRetrySuccess(rsp.getId(),pollCount,null);
                                onPurchaseSuccess(activity, rsp.getId(), product, callback);
                            }
                        }
                    });
        } else {
            LCXLog.i("The wallet balance is insufficient.");
            // Runs the store purchase with the server id, the payload and the purchase info the
            // server returned, with the subscription flag false.
            PluginDataStore.getInstance().purchase(activity, rsp.getId(), purchasePayload, false, product, rsp.getPurchaseInfo(), new FunctionalCallback2<LCXCommonError, StorePurchaseResult>() {
                @Override
                public void onComplete(LCXCommonError lcxCommonError, StorePurchaseResult purchaseResult) {
                    if (lcxCommonError != null) {
                        LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                        LCXLog.e("Failed to purchase from store: " + lcxError);
                        mLogger.logStorePurchaseError(product, false, rsp.getId(), lcxError);
                        onPurchaseFail(lcxError, callback);
                        return;
                    }

                    LCXLog.i("Store purchase successfully.");
                    LCXLog.d("Store purchase result: " + JsonUtil.toJSONString(purchaseResult));
                    // prefer the transaction id returned by the store when present
                    if (purchaseResult != null && !TextUtils.isEmpty(purchaseResult.getTransactionId())) {
                        // From here on, logging, verification, finishing and tracking all use the
                        // store's id instead of the server's.
                        rsp.setId(purchaseResult.getTransactionId());
                    }

                    mLogger.logProductInfoUnequal(activity, rsp.getId(),product,purchaseResult);
                    mLogger.logStorePurchaseSuccess(product, false, rsp.getId(), purchaseResult);
                    mLogger.logPurchaseSuccess(product,rsp.getId(), purchaseResult,false);
                    // The server checks the store order id, receipt and store user id against the
                    // transaction id.
                    WebDataStore.getInstance().purchaseVerify(product, purchaseResult.getStoreOrderId(), purchaseResult.getReceipt(),
                            purchaseResult.getUserId(), rsp.getId(), new FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError>() {
                                @Override
                                public void onComplete(PurchaseVerifyResponseEntity verifyResponse, LCXError lcxError) {
                                    if (lcxError != null) {
                                        LCXLog.e("Failed to validate receipts from server: " + lcxError);
                                        mLogger.logPurchaseVerifyError(product,false, rsp.getId(), lcxError);
                                        if (lcxError.getErrorCode() == LCXErrorCode.PURCHASE_RECEIPT_INVALID.getErrorCode()) {
                                            // An invalid receipt first shows a reminder dialog.
                                            // The caller hears of the failure only when the user
                                            // closes it or taps back.
                                            showRiskReceiptReminder(activity, view -> onPurchaseFail(lcxError, callback));
                                        } else {
                                            onPurchaseFail(lcxError, callback);
                                        }
                                        return;
                                    }

                                    // Polling is needed only for this status. A null response or
                                    // any other status proceeds as verified.
                                    if (verifyResponse != null && PURCHASE_NEED_TO_VERIFY.equals(verifyResponse.getStatus())) {
                                        retryPurchaseVerify(rsp.getId(), 1, 1000L, new FunctionalCallback2<Integer, LCXError>() {
                                            @Override
                                            public void onComplete(Integer pollTimes, LCXError lcxError) {
                                                if (lcxError == null) {
                                                    mLogger.logPurchaseVerifyRetrySuccess(rsp.getId(),pollTimes,purchaseResult);
                                                    onPurchaseVerifySucceed(activity, product, rsp, purchaseResult, callback);
                                                } else {
                                                    LCXLog.e("Failed to validate receipts from server: " + lcxError);
                                                    mLogger.logPurchaseVerifyRetryError(rsp.getId(),pollTimes,lcxError);
                                                    mLogger.logPurchaseVerifyError(product,false, rsp.getId(), lcxError);
                                                    onPurchaseFail(lcxError, callback);
                                                }
                                            }
                                        });
                                    } else {
                                        onPurchaseVerifySucceed(activity, product, rsp, purchaseResult, callback);
                                    }
                                }
                            });
                }
            });
        }

    }

    /**
     * Finishes the store transaction for a verified purchase, keyed by the store result's original
     * order id. A finish failure is reported as a purchase failure even though the server already
     * accepted the receipt.
     */
    private void onPurchaseVerifySucceed(Activity activity, Product product, CreatePurchaseResponseEntity rsp, StorePurchaseResult purchaseResult,
                                         FunctionalCallback<LCXError> callback) {
        LCXLog.i("Server validate the receipts successfully.");
        mLogger.logPurchaseVerifySuccess(product,false,rsp.getId(),purchaseResult);
        List<String> purchaseIds = Collections.singletonList(purchaseResult.getOriginalOrderId());
        PluginDataStore.getInstance().finishPurchaseTransaction(activity, false, rsp.getId(), purchaseResult.getReceipt(), purchaseIds, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
            @Override
            public void onComplete(LCXCommonError lcxCommonError, StoreFinishPurchaseResult storeFinishPurchaseResult) {
                if (lcxCommonError != null) {
                    LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                    LCXLog.e("Failed to consume receipts: " + lcxError);
                    mLogger.logConsumeError(product, false, rsp.getId(),purchaseIds, lcxError,false);
                    onPurchaseFail(lcxError, callback);
                } else {
                    LCXLog.i("Receipts successfully consumed.");
                    mLogger.logConsumeSuccess(product,false, rsp.getId(), storeFinishPurchaseResult, false);
                    // Success is reported only after the store transaction is finished.
                    onPurchaseSuccess(activity, rsp.getId(), product, callback);
                }
            }
        });
    }

    /**
     * Polls the server's verify status with a growing delay until success, a terminal status or
     * the poll limit. The callback receives the poll count reached. Example: the first call waits
     * 1000 ms; if that request takes 300 ms and returns IS_PROCESSING, poll 2 waits max(2000 -
     * 300, 0) = 1700 ms.
     */
    private void retryPurchaseVerify(final String purchaseId, final int pollTimes, final long pollInterval,
                                     final FunctionalCallback2<Integer, LCXError> callback) {
        // Checked before scheduling, so a sixth call reports the limit without a request.
        if (pollTimes > MAX_POLLING_TIMES) {
            callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "reached max poll times"));
            return;
        }
        // java.util.Timer runs this task on the timer's own background thread, not the caller's
        // thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                long requestTime = System.currentTimeMillis();
                WebDataStore.getInstance().retryPurchaseVerify(purchaseId, new FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError>() {
                    @Override
                    public void onComplete(PurchaseVerifyResponseEntity verifyResponse, LCXError lcxError) {
                        // Example for the interval below: at poll 3 with a 400 ms request,
                        // max(4000 - 400, 0) = 3600 ms; a request slower than 4000 ms gives 0 and
                        // the next poll fires at once.
                        long time = System.currentTimeMillis();
                        // next interval grows with the poll count, minus the time the request already took
                        long newPollInterval = Math.max((pollTimes + 1) * 1000L - (time - requestTime), 0L);
                        if (lcxError == null) {
                            if (verifyResponse != null) {
                                String status = verifyResponse.getStatus();
                                if (PURCHASE_SUCCESS.equals(status)) {
                                    callback.onComplete(pollTimes, null);
                                } else if (PURCHASE_IS_PROCESSING.equals(status)) {
                                    LCXLog.i("Purchase verify is in processing.");
                                    retryPurchaseVerify(purchaseId, pollTimes + 1, newPollInterval, callback);
                                } else {
                                    // Any status other than the two known ones ends polling, with
                                    // the status string as the error message.
                                    callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, status));
                                }
                            } else {
                                callback.onComplete(pollTimes, new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "parsing response error"));
                            }
                        } else {
                            LCXLog.e("Server error when retry purchase verify.");
                            // A request error counts as a spent attempt and polls again, so
                            // repeated errors end at the limit.
                            retryPurchaseVerify(purchaseId, pollTimes + 1, newPollInterval, callback);
                        }
                    }
                });
            }
        };

        LCXLog.i("Retry purchase verify. pollTimes:" + pollTimes + " pollInterval:" + pollInterval + " purchaseId:" + purchaseId);
        // A fresh Timer is created for each scheduled poll.
        Timer timer = new Timer();
        timer.schedule(timerTask, pollInterval);
    }

    /**
     * Notifies the caller before tracking, so a tracking problem cannot delay the result. For
     * subscriptions transactionId is null, so the tracked orderId is null.
     */
    private void onPurchaseSuccess(Activity activity, String transactionId, Product product,
                                   FunctionalCallback<LCXError> callback) {
        LCXLog.i("Purchase success.");
        if (callback != null) {
            callback.onComplete(null);
        }
        trackPurchase(activity, transactionId, product);
    }

    /**
     * With a null callback the error is dropped silently.
     */
    private void onPurchaseFail(LCXError lcxError, FunctionalCallback<LCXError> callback) {
        if (callback != null) {
            callback.onComplete(lcxError);
        }
    }

    /**
     * Builds the ad-tracking purchase event from the final merged product. Quantity is always the
     * string "1", and revenue and currency are the product's price and price code.
     */
    private void trackPurchase(Activity activity, String transactionId, Product product) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("revenue", product.getPrice());
        extras.put("sku", product.getProductId());
        extras.put("orderId", transactionId);
        extras.put("currency", product.getPriceCode());
        extras.put("itemName", product.getTitle());
        extras.put("itemDesc", product.getDescription());
        extras.put("quantity", "1");
        extras.put("storeType", Capabilities.getInstance().getStoreType());
        extras.put("productId", CommonCapabilities.getInstance().getProductId());
        extras.put("affCode", CommonCapabilities.getInstance().getAffCode());
        extras.put("userId", DataContainer.getInstance().getLCXUserId());
        PluginDataStore.getInstance().trackAdEvent(activity, "purchase", new JSONObject(extras));
    }

    /**
     * Lists unfinished store transactions without asking the server. User id and transaction id
     * are left null in each result.
     */
    public void getIncompleteTransaction(Activity activity, boolean isSubscription, FunctionalCallback2<LCXError, List<PurchaseTransaction>> callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete transactions.");
        PluginDataStore.getInstance().getIncompletePurchases(activity, isSubscription,
                new FunctionalCallback2<LCXCommonError, StoreIncompletePurchases>() {
                    @Override
                    public void onComplete(LCXCommonError lcxCommonError, StoreIncompletePurchases storeIncompletePurchases) {
                        if (lcxCommonError != null) {
                            LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                            LCXLog.e("Failed to fetch incomplete transactions: " + lcxError);
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        LCXLog.i("Fetching incomplete transactions from store success.");
                        // No data, or no unfinished transactions, gives an empty list, not an
                        // error.
                        if (storeIncompletePurchases == null || !storeIncompletePurchases.isIncompletePurchaseExist()) {
                            LCXLog.i("Incomplete transactions don't exist.");
                            callback.onComplete(null, new ArrayList<>());
                            return;
                        }

                        List<PurchaseTransaction> purchaseTransactions = new ArrayList<>();
                        for (StoreIncompletePurchases.Transaction transaction : storeIncompletePurchases.getIncompletePurchaseInfoList()) {
                            // The store state string must exactly match a PurchaseState constant
                            // name, or Enum.valueOf throws IllegalArgumentException.
                            PurchaseResult.PurchaseState purchaseState = PurchaseResult.PurchaseState.valueOf(transaction.getState());
                            PurchaseTransaction tran = new PurchaseTransaction(null, null,
                                    transaction.getStoreOrderId(), transaction.getProductId(), purchaseState, transaction.getOriginalOrderId());
                            purchaseTransactions.add(tran);
                        }

                        LCXLog.i("Incomplete transactions exist, size: " + purchaseTransactions.size());
                        callback.onComplete(null, purchaseTransactions);
                    }
                });
    }

    /**
     * Like getIncompleteTransaction, but keeps user and transaction ids and the store's combined
     * receipt JSON, packing both into the entity that the verify methods send to the server. With
     * nothing unfinished the entity holds nulls.
     */
    private void getIncompletePurchases(Activity activity, boolean isSubscription, FunctionalCallback2<LCXError, IncompletePurchasesEntity> callback) {
        if (callback == null) {
            return;
        }

        PluginDataStore.getInstance().getIncompletePurchases(activity, isSubscription, new FunctionalCallback2<LCXCommonError, StoreIncompletePurchases>() {
            @Override
            public void onComplete(LCXCommonError lcxCommonError, StoreIncompletePurchases storeIncompletePurchases) {
                if (lcxCommonError != null) {
                    LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                    callback.onComplete(lcxError, null);
                    return;
                }

                if (storeIncompletePurchases == null || !storeIncompletePurchases.isIncompletePurchaseExist()) {
                    IncompletePurchasesEntity purchases = new IncompletePurchasesEntity(null, null);
                    callback.onComplete(null, purchases);
                    return;
                }

                // A single receipt string covers all the listed transactions.
                String allReceiptJSONString = storeIncompletePurchases.getReceiptJsonString();
                List<PurchaseTransaction> purchaseTransactions = new ArrayList<>();
                for (StoreIncompletePurchases.Transaction transaction : storeIncompletePurchases.getIncompletePurchaseInfoList()) {
                    PurchaseResult.PurchaseState purchaseState = PurchaseResult.PurchaseState.valueOf(transaction.getState());
                    PurchaseTransaction tran = new PurchaseTransaction(transaction.getUserId(), transaction.getTransactionId(),
                            transaction.getStoreOrderId(), transaction.getProductId(), purchaseState, transaction.getOriginalOrderId());
                    purchaseTransactions.add(tran);
                }

                IncompletePurchasesEntity purchases = new IncompletePurchasesEntity(allReceiptJSONString, purchaseTransactions);
                callback.onComplete(null, purchases);
            }
        });
    }

    /**
     * Back and close both call the same listener, so the continuation runs however the dialog is
     * dismissed.
     */
    private void showRiskReceiptReminder(Activity activity, View.OnClickListener listener) {
        LCXResources resources = LCXResources.getInstance(activity);
        new LCXAlertDialog(activity, LCXStyle.DialogStyle.B)
                .setTitleText(resources.getString("lcx_payment_risk_alert_title"))
                .setMessageText(resources.getString("lcx_payment_risk_alert_text"))
                .setNegativeButton(LCXStyle.ButtonStyle.LONG, resources.getString("lcx_quit_game_btn_back"), listener)
                .setCloseButton(listener)
                .show();
    }

    /**
     * Recovers unfinished one-time purchases: read them from the store, verify them on the server,
     * then finish the accepted ones. A null callback returns before doing anything.
     */
    public void retryIncompletePurchases(Activity activity, LCXSDK.RetryIncompletePurchasesCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete transactions.");
        getIncompletePurchases(activity, false, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError lcxError, IncompletePurchasesEntity purchasesEntity) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch incomplete transactions: " + lcxError);
                    mLogger.logIncompletePurchaseError(lcxError,false);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching incomplete transactions from store success.");
                LCXLog.d("Incomplete purchases: " + JsonUtil.toJSONString(purchasesEntity));
                mLogger.logIncompletePurchaseSuccess(purchasesEntity,false);

                // Nothing to recover returns a PurchaseResult with empty succeeded and failed
                // lists.
                if (!purchasesEntity.isIncompletePurchaseExist()) {
                    LCXLog.i("The incomplete purchase receipts don't exist.");
                    callback.onComplete(null, new PurchaseResult(new ArrayList<>(), new ArrayList<>()));
                    return;
                }

                verifyIncompletePurchases(activity, purchasesEntity, callback);
            }
        });
    }

    /**
     * Sends the whole batch to the server. When any failed transaction carries the invalid-receipt
     * code, the reminder is shown first and the accepted ones are finished after the user
     * dismisses it.
     */
    private void verifyIncompletePurchases(Activity activity, IncompletePurchasesEntity purchasesEntity,
                                           LCXSDK.RetryIncompletePurchasesCallback callback) {
        WebDataStore.getInstance().retryIncompletePurchases(purchasesEntity, (lcxError, purchaseResult) -> {
            if (lcxError != null) {
                LCXLog.e("Failed to validate receipts from server: " + lcxError);
                mLogger.logPurchaseRetryError(false,purchasesEntity,lcxError);
                callback.onComplete(lcxError, null);
            } else {
                LCXLog.i("Server validate the receipts successfully.");
                mLogger.logPurchaseRetrySuccess(false,purchaseResult);
                if (isPurchaseRiskReceipt(purchaseResult)) {
                    showRiskReceiptReminder(activity, view ->
                            finishIncompletePurchases(activity, purchasesEntity, purchaseResult, callback));
                } else {
                    finishIncompletePurchases(activity, purchasesEntity, purchaseResult, callback);
                }
            }
        });
    }

    /**
     * Finishes only the transactions the server accepted, using their original order ids, and
     * passes the full PurchaseResult, failures included, to the callback. Example: three
     * unfinished, two accepted and one rejected gives two ids finished and a result listing two
     * successes and one failure.
     */
    private void finishIncompletePurchases(Activity activity, IncompletePurchasesEntity purchasesEntity,
                                           PurchaseResult purchaseResult, LCXSDK.RetryIncompletePurchasesCallback callback) {
        List<String> purchaseIds = new ArrayList<>();
        for (PurchaseResult.PurchaseSucceedTransaction t : purchaseResult.getPurchaseSucceedTransactions()) {
            purchaseIds.add(t.getOriginalOrderId());
        }

        // A batch where the server accepted nothing is reported as a server error, even though
        // verification itself did not fail.
        if (purchaseIds.isEmpty()) {
            LCXLog.e("No validated receipts to be consumed.");
            callback.onComplete(new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "No validated receipts to be consumed."), null);
            return;
        }

        // No single transaction id applies to a batch, so null is passed along with the entity's
        // receipt list string.
        PluginDataStore.getInstance().finishPurchaseTransaction(activity, false, null,
                purchasesEntity.getReceiptJsonListString(), purchaseIds, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                    @Override
                    public void onComplete(LCXCommonError lcxCommonError, StoreFinishPurchaseResult storeFinishPurchaseResult) {
                        if (lcxCommonError != null) {
                            LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                            LCXLog.e("Failed to consume receipts: " + lcxError);
                            mLogger.logConsumeError(null,false, null, purchaseIds, lcxError,true);
                            callback.onComplete(lcxError, null);
                        } else {
                            LCXLog.i("Receipts successfully consumed.");
                            mLogger.logConsumeSuccess(null,false, null, storeFinishPurchaseResult, true);
                            callback.onComplete(null, purchaseResult);
                        }
                    }
                });
    }

    /**
     * True as soon as any failed transaction has the invalid-receipt code.
     */
    private boolean isPurchaseRiskReceipt(PurchaseResult purchaseResult) {
        for (PurchaseResult.PurchaseFailedTransaction t : purchaseResult.getPurchaseFailedTransactions()) {
            if (LCXErrorCode.PURCHASE_RECEIPT_INVALID.getErrorCode() == t.getError().getErrorCode()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same two-stage lookup as getProductList, but with the subscription flag set and no wallet
     * fallback on store failure. The wallet rule inside getProducts still applies to unmatched
     * products.
     */
    public void getSubscriptionProductList(Activity activity, LCXSDK.GetSubscriptionProductListCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching subscription products.");
        String storeType = Capabilities.getInstance().getStoreType();
        WebDataStore.getInstance().getSubscriptionProductList(storeType, new FunctionalCallback2<LCXError, List<Product>>() {
            @Override
            public void onComplete(LCXError lcxError, List<Product> serverProductList) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch subscription products from server: " + lcxError);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching subscription products from server success.");
                if (serverProductList.isEmpty()) {
                    callback.onComplete(null, serverProductList);
                    return;
                }

                PluginDataStore.getInstance().getProductList(activity, serverProductList, true, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
                    @Override
                    public void onComplete(LCXCommonError lcxCommonError, List<StoreProduct> storeProductList) {
                        if (lcxCommonError != null) {
                            LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                            LCXLog.e("Failed to fetch subscription products from store: " + lcxError);
                            callback.onComplete(lcxError, null);
                            return;
                        }

                        LCXLog.i("Fetching subscription products from store success.");
                        LCXLog.d("Store products: " + JsonUtil.toJSONString(storeProductList));
                        List<Product> products = getProducts(serverProductList, storeProductList);
                        LCXLog.i("Fetching subscription products success.");
                        callback.onComplete(null, products);
                    }
                });
            }
        });
    }

    /**
     * Subscriptions create no server transaction. Payment init is logged with a null id and the
     * purchase-in-progress flag is set before the store lookup.
     */
    public void subscribe(final Activity activity, Product product, FunctionalCallback<LCXError> callback) {
        LCXLog.i("Subscription product: " + JsonUtil.toJSONString(product));
        DataContainer.getInstance().setPurchaseInProgress(true);
        mLogger.logPaymentInit(product, null);
        mLogger.logPurchaseInit(product, true);
        LCXLog.i("Fetching product detail from store.");
        List<Product> serverProductList = Collections.singletonList(product);
        PluginDataStore.getInstance().getProductList(activity, serverProductList, true, new FunctionalCallback2<LCXCommonError, List<StoreProduct>>() {
            @Override
            public void onComplete(LCXCommonError lcxCommonError, List<StoreProduct> storeProductList) {
                // Store detail is mandatory here. Unlike purchase, there is no wallet fallback.
                if (lcxCommonError == null && storeProductList != null && !storeProductList.isEmpty()) {
                    List<Product> products = getProducts(serverProductList, storeProductList);
                    Product product = products.get(0);
                    mLogger.logQueryProductSuccess(product,true);
                    subscribeWithPluginDataStore(activity, product, callback);
                } else {
                    LCXError lcxError = new LCXErrorImpl(LCXErrorCode.PURCHASE_ERROR,
                            "Fetching product detail from store failed.");
                    LCXLog.e(lcxError.getErrorMessage());
                    mLogger.logStorePurchaseError(product,true, null, lcxError);
                    onPurchaseFail(lcxError, callback);
                }
            }
        });
    }

    /**
     * Store subscription, then server verification with the receipt, then store finish, with
     * success reported at the end. No transaction id, payload or server purchase info is passed to
     * the store.
     */
    private void subscribeWithPluginDataStore(final Activity activity, Product product, FunctionalCallback<LCXError> callback) {
        PluginDataStore.getInstance().purchase(activity, null, null, true,
                product, null, new FunctionalCallback2<LCXCommonError, StorePurchaseResult>() {
                    @Override
                    public void onComplete(LCXCommonError lcxCommonError, StorePurchaseResult purchaseResult) {
                        if (lcxCommonError != null) {
                            LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                            LCXLog.e("Failed to subscribe from store: " + lcxError);
                            mLogger.logStorePurchaseError(product, true, null, lcxError);
                            onPurchaseFail(lcxError, callback);
                            return;
                        }

                        LCXLog.i("Store subscribe successfully.");
                        mLogger.logStorePurchaseSuccess(product, true, null, purchaseResult);
                        mLogger.logPurchaseSuccess(product, null,purchaseResult,false);

                        String originalOrderId = purchaseResult.getOriginalOrderId();
                        String receipt = purchaseResult.getReceipt();
                        // Price and code come from the merged product, so they are the store's
                        // values when the store gave a non-zero price.
                        java.math.BigDecimal price = product.getPrice();
                        String priceCode = product.getPriceCode();

                        WebDataStore.getInstance().subscribeVerify(originalOrderId, receipt, price, priceCode,
                                new FunctionalCallback2<LCXError, SubscribeVerifyEntity>() {
                                    @Override
                                    public void onComplete(LCXError lcxError, SubscribeVerifyEntity result) {
                                        if (lcxError != null) {
                                            LCXLog.e("Failed to validate receipts from server: " + lcxError);
                                            mLogger.logPurchaseVerifyError(product, true, null, lcxError);
                                            onPurchaseFail(lcxError, callback);
                                        } else {
                                            LCXLog.i("Server validate receipts successfully.");
                                            mLogger.logPurchaseVerifySuccess(product, true, null, purchaseResult);
                                            List<String> purchaseIds = Collections.singletonList(purchaseResult.getOriginalOrderId());
                                            PluginDataStore.getInstance().finishPurchaseTransaction(activity, true, null,
                                                    purchaseResult.getReceipt(), purchaseIds, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                                                        @Override
                                                        public void onComplete(LCXCommonError lcxCommonError, StoreFinishPurchaseResult storeFinishPurchaseResult) {
                                                            if (lcxCommonError != null) {
                                                                LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                                                                LCXLog.e("Failed to consume receipts: " + lcxError);
                                                                mLogger.logConsumeError(product, true, null, purchaseIds, lcxError,false);
                                                                onPurchaseFail(lcxError, callback);
                                                            } else {
                                                                LCXLog.i("Receipts successfully consumed.");
                                                                mLogger.logConsumeSuccess(product,true, null, storeFinishPurchaseResult, false);
                                                                // A null transaction id is passed, so the tracked
                                                                // orderId is null for subscriptions.
                                                                onPurchaseSuccess(activity, null, product, callback);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Requires sign-in and fetches the current user's records from the server, converting each
     * into a public SubscriptionRecord.
     */
    public void getSubscriptionRecords(LCXSDK.GetSubscriptionRecordCallback callback) {
        LCXLog.i("Fetching subscription records.");
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");
            LCXLog.e("Failed to fetch subscription records: " + error);
            callback.onComplete(error, null);
            return;
        }
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getSubscriptionRecords(lcxUserId, new FunctionalCallback2<LCXError, List<SubscribeVerifyEntity.SubscriptionRecordEntity>>() {
            @Override
            public void onComplete(LCXError lcxError, List<SubscribeVerifyEntity.SubscriptionRecordEntity> result) {
                if (callback != null) {
                    if (lcxError != null) {
                        LCXLog.e("Failed to fetch subscription records: " + lcxError);
                        callback.onComplete(lcxError, null);
                    } else {
                        List<SubscriptionRecord> newResult = new ArrayList<>();
                        for (SubscribeVerifyEntity.SubscriptionRecordEntity entity : result) {
                            // A record without store product data gets empty store and product id
                            // strings rather than failing.
                            String store = entity.getStoreProduct() != null ? entity.getStoreProduct().getStore() : "";
                            String productId = entity.getStoreProduct() != null ? entity.getStoreProduct().getId() : "";
                            long expiryTime = entity.getEndDate();
                            boolean canceled = entity.isRevoked();
                            boolean freeTrial = entity.isFreeTrial();
                            SubscriptionRecord record = new SubscriptionRecord(store, productId, expiryTime, canceled, freeTrial);
                            newResult.add(record);
                        }

                        LCXLog.i("Subscription records fetched, size: " + newResult.size());
                        callback.onComplete(null, newResult);
                    }
                }
            }
        });
    }

    /**
     * Same flow as retryIncompletePurchases but with the subscription flag, ending in
     * verifyIncompleteSubscriptions.
     */
    public void retryIncompleteSubscriptions(Activity activity, LCXSDK.RetryIncompleteSubscriptionsResultCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete subscriptions.");
        getIncompletePurchases(activity, true, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError lcxError, IncompletePurchasesEntity purchasesEntity) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch incomplete subscriptions: " + lcxError);
                    mLogger.logIncompletePurchaseError(lcxError,true);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching incomplete transactions from store success.");
                LCXLog.d("Incomplete subscriptions: " + JsonUtil.toJSONString(purchasesEntity));
                mLogger.logIncompletePurchaseSuccess(purchasesEntity,true);

                if (!purchasesEntity.isIncompletePurchaseExist()) {
                    LCXLog.i("The incomplete subscription receipts don't exist.");
                    callback.onComplete(null, new PurchaseResult(new ArrayList<>(), new ArrayList<>()));
                    return;
                }

                verifyIncompleteSubscriptions(activity, purchasesEntity, callback);
            }
        });
    }

    /**
     * Verifies a batch of subscriptions with the store type and the receipt list string, then
     * finishes the accepted ones. Unlike verifyIncompletePurchases, no risk reminder is shown.
     */
    private void verifyIncompleteSubscriptions(Activity activity, IncompletePurchasesEntity purchasesEntity, LCXSDK.RetryIncompleteSubscriptionsResultCallback callback) {
        String storeType = Capabilities.getInstance().getStoreType();
        String allReceiptJSONStringWithMapLine = purchasesEntity.getReceiptJsonListString();
        WebDataStore.getInstance().retryIncompleteSubscriptions(storeType, allReceiptJSONStringWithMapLine, purchasesEntity, (lcxError, purchaseResult) -> {
            if (lcxError != null) {
                LCXLog.e("Failed to validate the receipts from server: " + lcxError);
                mLogger.logPurchaseRetryError(true,purchasesEntity,lcxError);
                callback.onComplete(lcxError, null);
            } else {
                LCXLog.i("Server validate the receipts successfully.");
                mLogger.logPurchaseRetrySuccess(true,purchaseResult);
                List<String> purchaseIds = new ArrayList<>();
                for (PurchaseResult.PurchaseSucceedTransaction t : purchaseResult.getPurchaseSucceedTransactions()) {
                    purchaseIds.add(t.getOriginalOrderId());
                }

                // Nothing accepted means nothing to finish, which is reported as a server error.
                if (purchaseIds.isEmpty()) {
                    LCXLog.e("No validated receipts to be acknowledged.");
                    callback.onComplete(new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "No validated receipts to be acknowledged."), null);
                    return;
                }

                PluginDataStore.getInstance().finishPurchaseTransaction(activity, true, null,
                        allReceiptJSONStringWithMapLine, purchaseIds, new FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult>() {
                            @Override
                            public void onComplete(LCXCommonError lcxCommonError, StoreFinishPurchaseResult storeFinishPurchaseResult) {
                                if (lcxCommonError != null) {
                                    LCXError lcxError = LCXErrorFactory.fromCommonError(lcxCommonError);
                                    LCXLog.e("Failed to consume receipts: " + lcxError);
                                    mLogger.logConsumeError(null, true, null, purchaseIds, lcxError,true);
                                    callback.onComplete(lcxError, null);
                                } else {
                                    LCXLog.i("Receipts successfully consumed.");
                                    mLogger.logConsumeSuccess(null, true, null, storeFinishPurchaseResult, true);
                                    callback.onComplete(null, purchaseResult);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Restores subscriptions from the store's subscription info. It refuses while unfinished
     * subscriptions exist, so those must go through retryIncompleteSubscriptions first.
     */
    public void recoverSubscriptions(Activity activity, LCXSDK.RecoverSubscriptionsResultCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching incomplete subscriptions.");
        getIncompletePurchases(activity, true, new FunctionalCallback2<LCXError, IncompletePurchasesEntity>() {
            @Override
            public void onComplete(LCXError lcxError, IncompletePurchasesEntity purchasesEntity) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch incomplete subscriptions: " + lcxError);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching incomplete subscriptions from store success.");
                if (purchasesEntity.isIncompletePurchaseExist()) {
                    LCXError error = LCXErrorImpl.systemError("Recovering subscription failed: incomplete subscriptions exist.");
                    LCXLog.e("Failed to recover subscriptions: " + error);
                    callback.onComplete(error, null);
                    return;
                }

                LCXLog.i("The incomplete subscriptions receipts don't exist.");
                PluginDataStore.getInstance().getSubscriptionInfo(activity, new FunctionalCallback2<LCXCommonError, String>() {
                    @Override
                    public void onComplete(LCXCommonError lcxCommonError, String subscriptionInfo) {
                        // Only the info string decides the branch. Empty info returns an empty
                        // list without calling the server, whatever the store error.
                        if (!TextUtils.isEmpty(subscriptionInfo)) {
                            LCXLog.i("Fetching subscription receipt info from store success.");
                            LCXLog.d("Subscription receipt info: " + subscriptionInfo);
                            WebDataStore.getInstance().recoverSubscriptions(subscriptionInfo,
                                    new FunctionalCallback2<LCXError, RecoverSubscriptionsResponseEntity>() {
                                        @Override
                                        public void onComplete(LCXError lcxError, RecoverSubscriptionsResponseEntity result) {
                                            if (lcxError != null) {
                                                LCXLog.e("Failed to recover subscriptions: " + lcxError);
                                                callback.onComplete(lcxError, null);
                                                return;
                                            }

                                            List<SubscriptionStoreProduct> storeProducts = new ArrayList<>();
                                            // A null response or success list gives an empty list.
                                            if (result != null && result.getSuccess() != null) {
                                                for (SubscribeVerifiedEntity entity : result.getSuccess()) {
                                                    String store = entity.getSubscriptionStoreProduct().getStore();
                                                    String productId = entity.getSubscriptionStoreProduct().getId();
                                                    SubscriptionStoreProduct storeProduct = new SubscriptionStoreProduct(store, productId);
                                                    storeProducts.add(storeProduct);
                                                }
                                            }

                                            LCXLog.i("Subscriptions recovered successfully, size: " + storeProducts.size());
                                            callback.onComplete(null, storeProducts);
                                        }
                                    });
                        } else {
                            LCXLog.i("Recoverable subscriptions don't exist.");
                            callback.onComplete(null, new ArrayList<>());
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts the server's balance strings to BigDecimal. Empty amounts stay unset, and a
     * non-numeric string makes the BigDecimal constructor throw NumberFormatException.
     */
    public void getWalletBalance(LCXSDK.GetWalletBalanceCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching wallet balance.");
        WebDataStore.getInstance().getWalletBalance(new FunctionalCallback2<LCXError, WalletBalanceResponseEntity>() {
            @Override
            public void onComplete(LCXError lcxError, WalletBalanceResponseEntity result) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch wallet balance: " + lcxError);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching wallet balance from server success.");
                List<WalletBalance> walletBalances = new ArrayList<>();
                if (result != null && result.getBalances() != null) {
                    for (WalletBalanceResponseEntity.WalletBalanceEntity walletBalanceEntity : result.getBalances()) {
                        WalletBalance balance = new WalletBalance();
                        balance.setCurrencyCode(walletBalanceEntity.getCurrencyCode());
                        if (!TextUtils.isEmpty(walletBalanceEntity.getPaidAmount())) {
                            balance.setPaidAmount(new BigDecimal(walletBalanceEntity.getPaidAmount()));
                        }
                        if (!TextUtils.isEmpty(walletBalanceEntity.getFreeAmount())) {
                            balance.setFreeAmount(new BigDecimal(walletBalanceEntity.getFreeAmount()));
                        }
                        walletBalances.add(balance);
                    }
                }
                LCXLog.i("Fetching wallet balance success, size: " + walletBalances.size());
                callback.onComplete(null, walletBalances);
            }
        });
    }

    /**
     * Passes expireTimestamp to the server unchanged and maps each balance. The per-currency paid
     * list is always set to null.
     */
    public void getUserBalance(long expireTimestamp, LCXSDK.GetUserBalanceCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching user balance, expireTimestamp: " + expireTimestamp);
        WebDataStore.getInstance().getUserBalance(expireTimestamp, new FunctionalCallback2<LCXError, StoreBalanceResponseEntity>() {
            @Override
            public void onComplete(LCXError lcxError, StoreBalanceResponseEntity result) {
                if (lcxError != null) {
                    LCXLog.e("Failed to fetch user balance: " + lcxError);
                    callback.onComplete(lcxError, null);
                    return;
                }

                LCXLog.i("Fetching user balance from server success.");
                List<UserBalance> userBalances = new ArrayList<>();
                if (result != null && result.getBalances() != null) {
                    for (StoreBalanceResponseEntity.BalanceEntity balanceEntity : result.getBalances()) {
                        UserBalance balance = new UserBalance();
                        balance.setFreeAmount(balanceEntity.getAmountDetail().getFreeAmount());
                        balance.setInGameCurrencyName(balanceEntity.getInGameCurrencyName());
                        balance.setPaidAmount(balanceEntity.getAmountDetail().getPaidAmount());
                        balance.setPaidAmountByCurrencyList(null);
                        userBalances.add(balance);
                    }
                }
                LCXLog.i("Fetching user balance succeeded, size: " + userBalances.size());
                callback.onComplete(null, userBalances);
            }
        });
    }

    /**
     * Requires sign-in, then maps each server summary to a PurchaseSummary covering the given time
     * range.
     */
    public void getPurchaseSummary(long startTimestamp, long endTimestamp,
                                   LCXSDK.GetPurchaseSummaryCallback callback) {
        if (callback == null) {
            return;
        }

        LCXLog.i("Fetching purchase summary, from: " + startTimestamp + ", to: " + endTimestamp);
        if (!DataContainer.getInstance().isSignedIn()) {
            LCXError error = new LCXErrorImpl(LCXErrorCode.SIGN_IN_REQUIRED, "Sign in required");
            LCXLog.e("Failed to fetch subscription records: " + error);
            callback.onComplete(error, null);
            return;
        }
        String lcxUserId = DataContainer.getInstance().getLCXUserId();
        WebDataStore.getInstance().getPurchaseSummary(lcxUserId, startTimestamp, endTimestamp,
                new FunctionalCallback2<LCXError, List<ServerPurchaseSummaryEntity>>() {
                    @Override
                    public void onComplete(LCXError lcxError, List<ServerPurchaseSummaryEntity> result) {
                        if (lcxError != null) {
                            LCXLog.e("Failed to fetch purchase summary: " + lcxError);
                            callback.onComplete(lcxError, null);
                            return;
                        }
                        LCXLog.i("Fetching purchase summary from server success.");
                        List<PurchaseSummary> summaryList = new ArrayList<>();
                        for (ServerPurchaseSummaryEntity entity : result) {
                            String store = entity.getStoreProduct().getStore();
                            String productId = entity.getStoreProduct().getId();
                            int count = entity.getCount();
                            java.math.BigDecimal amount = entity.getAmount();
                            String currencyCode = entity.getCurrencyCode();
                            PurchaseSummary purchaseSummary = new PurchaseSummary(store, productId, count, amount, currencyCode);
                            summaryList.add(purchaseSummary);
                        }
                        LCXLog.i("Fetching purchase summary success, size: " + summaryList.size());
                        callback.onComplete(null, summaryList);
                    }
                });
    }

    /**
     * Registers a store listener for purchases that arrive outside a purchase call. Each update is
     * wrapped as one PURCHASED transaction with its receipt and sent through the same
     * verify-and-finish path as recovery, with results delivered to onAutoRestorePurchases.
     */
    private void setPurchasesUpdateCallback(Activity activity) {
        PluginDataStore.getInstance().setPurchasesUpdateCallback(activity, (lcxCommonError, result) -> {
            List<PurchaseTransaction> purchaseTransactions = Collections.singletonList(new PurchaseTransaction(
                    result.getUserId(), result.getTransactionId(), result.getStoreOrderId(), result.getProductId(),
                    PurchaseResult.PurchaseState.PURCHASED, result.getOriginalOrderId()));
            IncompletePurchasesEntity purchases = new IncompletePurchasesEntity(result.getReceipt(), purchaseTransactions);
            if (result.isSubscription()) {
                verifyIncompleteSubscriptions(activity, purchases, (error, purchaseResult) ->
                        SDKCallbackHandler.getInstance().onAutoRestorePurchases(error, purchaseResult));
            } else {
                verifyIncompletePurchases(activity, purchases, (error, purchaseResult) ->
                        SDKCallbackHandler.getInstance().onAutoRestorePurchases(error, purchaseResult));
            }
        });
    }

    /**
     * The listener is registered before the auto-recovery check, so updates are handled even when
     * auto-recovery is off.
     */
    public void autoRetryIncompletePurchaseTransactions(Activity activity) {
        setPurchasesUpdateCallback(activity);

        if (!CommonCapabilities.getInstance().isAutoRecovery()) {
            LCXLog.i("Auto-recover orders feature is not enabled.");
            return;
        }

        // Missing meta-data defaults to multi-zoned, so recovery then needs a zone id.
        if (AppUtil.getMetaDataBoolean(activity, "lcx_game_has_multi_zones", true) && TextUtils.isEmpty(DataContainer.getInstance().getZoneId())) {
            LCXLog.i("Auto-recover orders feature is unavailable for multi-zoned games with empty zone-id.");
            return;
        }

        // Both recoveries start without waiting for each other, and each reports separately to
        // onAutoRestorePurchases.
        retryIncompletePurchases(activity, (lcxError, purchaseResult) -> {
            SDKCallbackHandler.getInstance().onAutoRestorePurchases(lcxError, purchaseResult);
            if (lcxError == null) {
                LCXLog.i("Auto-recover orders success, result: " + JsonUtil.toJSONString(purchaseResult));
            } else {
                LCXLog.e("Failed to auto-recover orders: " + lcxError);
            }
        });

        retryIncompleteSubscriptions(activity, (lcxError, result) -> {
            SDKCallbackHandler.getInstance().onAutoRestorePurchases(lcxError, result);
            if (lcxError == null) {
                LCXLog.i("Auto-recover subscription orders success, result: " + JsonUtil.toJSONString(result));
            } else {
                LCXLog.e("Failed to auto-recover subscription orders: " + lcxError);
            }
        });
    }
}
