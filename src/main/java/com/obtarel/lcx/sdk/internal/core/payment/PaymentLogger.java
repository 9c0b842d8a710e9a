/*
 * Turns each step of the payment flow into a JSON payload and hands it to the PluginDataStore
 * singleton. These steps are product query, transaction creation, store purchase, server
 * verification, consume, incomplete-purchase lookup and retries. PAY_* events go through logEvent
 * as a flat map; the detailed events go through logPurchaseEvent with top-level tx_id, sku and
 * sku_type beside a "memo" field that holds a second JSON object serialized to a string. The two
 * private getJSONObject overloads turn an LCXError or StorePurchaseResult into a starting memo
 * object that callers extend. A JSONException is logged through LCXLog, and whatever was built
 * before it is still sent; no state is kept between calls.
 */
package com.obtarel.lcx.sdk.internal.core.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.PurchaseTransaction;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreIncompletePurchases;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every logging method is package-private, so only code in this package can emit these events.
 */
public class PaymentLogger {

    /**
     * Value written as sku_type when isSubscribe is false; SKU_TYPE_SUBS below is written when it
     * is true.
     */
    final static int SKU_TYPE_IN_APP = 0;
    final static int SKU_TYPE_SUBS = 1;

    /**
     * Builds a flat map and sends it through logEvent, not logPurchaseEvent, so there is no memo
     * string or sku_type. A HashMap has no fixed key order, so key order in the output string is
     * not stable.
     */
    void logPaymentInit(final Product product, final String transactionId) {
        final Map<String, Object> data = new HashMap<>();
        data.put("sku", product.getProductId());
        data.put("price", product.getPrice());
        data.put("lcx_order_id", transactionId);
        PluginDataStore.getInstance().logEvent(LogEvent.PAY_INIT, new JSONObject(data).toString());
    }

    /**
     * The memo carries the full catalog view of the product (title, description, raw and display
     * price, currency). With JSONObject.put, a null value removes the key, so any null getter
     * simply leaves that field out.
     */
    void logPurchaseInit(final Product product, final boolean isSubscribe) {
        final JSONObject purchase = new JSONObject();
        try {
            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // transaction
            final JSONObject memoTransaction = new JSONObject();
            memoTransaction.put("title", product.getTitle());
            memoTransaction.put("desc", product.getDescription());
            memoTransaction.put("price", product.getPrice());
            memoTransaction.put("display_price", product.getDisplayPrice());
            memoTransaction.put("currency_code", product.getPriceCode());

            // The memo is stored as a JSON string inside the outer object, not as a nested object,
            // so a reader has to parse the payload twice.
            purchase.put("memo", memoTransaction.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }

        // Sent outside the try block, so the event still fires after a JSONException, carrying
        // only the fields put before the failure.
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_INIT, purchase.toString());
    }

    /**
     * A lighter variant of logPurchaseInit whose memo keeps only price and currency_code.
     */
    void logQueryProductSuccess(final Product product, final boolean isSubscribe) {
        final JSONObject purchase = new JSONObject();
        try {
            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // transaction
            final JSONObject memoTransaction = new JSONObject();
            memoTransaction.put("price", product.getPrice());
            memoTransaction.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoTransaction.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }

        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.QUERY_PRODUCT_SUCCESS, purchase.toString());
    }

    /**
     * Adds the transaction id as tx_id but, unlike the purchase events, writes no sku_type.
     */
    void logTransactionCreatedSuccess(final Product product, final String transactionId) {
        final JSONObject purchase = new JSONObject();
        try {
            // product
            purchase.put("sku", product.getProductId());

            // lcx
            purchase.put("tx_id", transactionId);

            // transaction
            final JSONObject memoTransaction = new JSONObject();
            memoTransaction.put("title", product.getTitle());
            memoTransaction.put("desc", product.getDescription());
            memoTransaction.put("price", product.getPrice());
            memoTransaction.put("display_price", product.getDisplayPrice());
            memoTransaction.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoTransaction.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_TRANSACTION_CREATED_SUCCESS, purchase.toString());
    }

    /**
     * Same payload as logTransactionCreatedSuccess without tx_id, since no id exists when creation
     * failed.
     */
    void logTransactionCreatedError(final Product product) {
        final JSONObject purchase = new JSONObject();
        try {
            // product
            purchase.put("sku", product.getProductId());

            // transaction
            final JSONObject memoTransaction = new JSONObject();
            memoTransaction.put("title", product.getTitle());
            memoTransaction.put("desc", product.getDescription());
            memoTransaction.put("price", product.getPrice());
            memoTransaction.put("display_price", product.getDisplayPrice());
            memoTransaction.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoTransaction.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_TRANSACTION_CREATED_ERROR, purchase.toString());
    }

    /**
     * Record wallet purchase success log
     *
     * @param product       {@link com.obtarel.lcx.sdk.Product}
     * @param transactionId logged as tx_id
     */
    void logWalletPurchaseSuccess(final Product product, final String transactionId) {
        // Like logQueryProductSuccess but keyed by tx_id, and with no sku_type field.
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product.getProductId());

            final JSONObject memoTransaction = new JSONObject();
            memoTransaction.put("price", product.getPrice());
            memoTransaction.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoTransaction.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.WALLET_PURCHASE_SUCCESS, purchase.toString());
    }

    /**
     * The memo starts from the store result's order_id, receipt and original_order_id, then adds
     * the product's price and currency and the ids carried in the result. tx_id comes from the
     * parameter, while lcx_order_id comes from purchaseResult.getTransactionId(), so the two are
     * read from different sources.
     */
    void logStorePurchaseSuccess(final Product product, final boolean isSubscribe, final String transactionId, final StorePurchaseResult purchaseResult) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // purchaseResult
            final JSONObject memoPurchaseResult = getJSONObject(purchaseResult);

            // transaction
            memoPurchaseResult.put("price", product.getPrice());
            memoPurchaseResult.put("currency_code", product.getPriceCode());
            // An empty string keeps the key present when purchaseResult is null, whereas putting
            // null would drop the key.
            memoPurchaseResult.put("lcx_order_id", purchaseResult == null ? "" : purchaseResult.getTransactionId());
            memoPurchaseResult.put("lcx_user_id", purchaseResult == null ? "" : purchaseResult.getUserId());

            purchase.put("memo", memoPurchaseResult.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.STORE_PURCHASE_SUCCESS, purchase.toString());
    }

    /**
     * The memo starts from the error's code, message and internal_error, then gets the product
     * price and currency appended.
     */
    void logStorePurchaseError(final Product product, final boolean isSubscribe, final String transactionId, final LCXError error) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // error
            final JSONObject memoError = getJSONObject(error);

            // transaction
            memoError.put("price", product.getPrice());
            memoError.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.STORE_PURCHASE_ERROR, purchase.toString());
    }

    /**
     * Flat PAY_SUCCESS event. store_order_id falls back to "" when there is no store result.
     */
    void logPurchaseSuccess(final Product product, final String transactionId,
                            final StorePurchaseResult purchaseResult, boolean skipStoreSdkPurchase) {
        final Map<String, Object> data = new HashMap<>();
        data.put("sku", product.getProductId());
        data.put("price", product.getPrice());
        data.put("store_order_id", purchaseResult == null ? "" : purchaseResult.getStoreOrderId());
        data.put("lcx_order_id", transactionId);
        data.put("currency_code", product.getPriceCode());

        // The flag is written as 1 only when true and is left out otherwise. A consumer must treat
        // a missing skipStoreSdkPurchase as false: with true the payload has
        // "skipStoreSdkPurchase":1, with false it has no such key.
        if (skipStoreSdkPurchase) {
            data.put("skipStoreSdkPurchase", 1);
        }
        PluginDataStore.getInstance().logEvent(LogEvent.PAY_SUCCESS, new JSONObject(data).toString());
    }

    /**
     * Emits two events in order: a flat PAY_SERVER_SUCCESS first, then the detailed
     * PURCHASE_VERIFY_SUCCESS.
     */
    void logPurchaseVerifySuccess(final Product product, final boolean isSubscribe, final String transactionId, final StorePurchaseResult purchaseResult) {
        final Map<String, Object> data = new HashMap<>();
        data.put("sku", product.getProductId());
        data.put("price", product.getPrice());
        data.put("store_order_id", purchaseResult == null ? "" : purchaseResult.getStoreOrderId());
        data.put("lcx_order_id", transactionId);
        data.put("currency_code", product.getPriceCode());

        // Sent before the try block, so it goes out even if building the detailed payload later
        // fails.
        PluginDataStore.getInstance().logEvent(LogEvent.PAY_SERVER_SUCCESS, new JSONObject(data).toString());
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // Unlike logStorePurchaseSuccess, the memo here gets no lcx_order_id or lcx_user_id.
            final JSONObject memoPurchaseResult = getJSONObject(purchaseResult);

            // transaction
            memoPurchaseResult.put("price", product.getPrice());
            memoPurchaseResult.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoPurchaseResult.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_VERIFY_SUCCESS, purchase.toString());
    }

    /**
     * Mirrors logStorePurchaseError field for field, differing only in the event sent.
     */
    void logPurchaseVerifyError(final Product product, final boolean isSubscribe, final String transactionId, final LCXError error) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // error
            final JSONObject memoError = getJSONObject(error);

            // transaction
            memoError.put("price", product.getPrice());
            memoError.put("currency_code", product.getPriceCode());

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_VERIFY_ERROR, purchase.toString());
    }

    /**
     * Has no product, so only tx_id is written at the top level. polling_times records how many
     * polls were made and is added next to the store result fields.
     */
    void logPurchaseVerifyRetrySuccess(final String transactionId, int pollingTimes, final StorePurchaseResult purchaseResult) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // purchaseResult
            final JSONObject memoPurchaseResult = getJSONObject(purchaseResult);
            memoPurchaseResult.put("polling_times", pollingTimes);

            purchase.put("memo", memoPurchaseResult.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_VERIFY_RETRY_SUCCESS, purchase.toString());
    }

    /**
     * Error counterpart of logPurchaseVerifyRetrySuccess: the memo is the error object plus
     * polling_times.
     */
    void logPurchaseVerifyRetryError(final String transactionId, final int pollingTimes, final LCXError error) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // error
            final JSONObject memoError = getJSONObject(error);
            memoError.put("polling_times", pollingTimes);

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_VERIFY_RETRY_ERROR, purchase.toString());
    }

    /**
     * Sorts each transaction in the finish result into succeed_list or failed_list, and isRetry
     * picks between the retry and normal consume events. For example, three transactions where one
     * has an error code give succeed_list with 2 entries and failed_list with 1. When result or
     * its list is null, the memo is "{}".
     */
    void logConsumeSuccess(final Product product, final boolean isSubscribe, final String transactionId, final StoreFinishPurchaseResult result, final boolean isRetry) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product == null ? "" : product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // transaction
            final JSONObject memoConsumeResult = new JSONObject();
            if (result != null && result.getProductResultList() != null) {
                JSONArray succeed = new JSONArray();
                JSONArray failed = new JSONArray();
                for (StoreIncompletePurchases.Transaction transaction : result.getProductResultList()) {
                    final JSONObject memoResult = new JSONObject();
                    memoResult.put("sku", transaction.getProductId());
                    memoResult.put("order_id", transaction.getStoreOrderId());
                    memoResult.put("original_order_id", transaction.getOriginalOrderId());
                    // A null code or message is dropped from the entry by put, so succeeded
                    // entries normally carry no code or message keys.
                    memoResult.put("code", transaction.getErrorCode());
                    memoResult.put("message", transaction.getErrorMessage());
                    memoResult.put("state", transaction.getState());

                    // Sorting depends only on the error code; state is recorded but plays no part.
                    if (transaction.getErrorCode() == null) {
                        succeed.put(memoResult);
                    } else {
                        failed.put(memoResult);
                    }
                }

                // An empty list is left out, not written as [], so an absent key means no entries
                // of that kind.
                if (succeed.length() > 0) {
                    memoConsumeResult.put("succeed_list", succeed);
                }

                if (failed.length() > 0) {
                    memoConsumeResult.put("failed_list", failed);
                }
            }
            purchase.put("memo", memoConsumeResult.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        final LogEvent logEvent = isRetry ? LogEvent.STORE_RETRY_CONSUME_SUCCESS : LogEvent.STORE_CONSUME_SUCCESS;
        PluginDataStore.getInstance().logPurchaseEvent(logEvent, purchase.toString());
    }

    /**
     * Error counterpart of logConsumeSuccess. The memo starts from the error object, and isRetry
     * again picks the event.
     */
    void logConsumeError(final Product product, final boolean isSubscribe, final String transactionId,
                         final List<String> orderIds, final LCXError error, final boolean isRetry) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", transactionId);

            // product
            purchase.put("sku", product == null ? "" : product.getProductId());
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // error
            final JSONObject memoError = getJSONObject(error);
            // A null orderIds leaves order_id out entirely. An empty list is written as an empty
            // array.
            if (orderIds != null) {
                final JSONArray jsonArray = new JSONArray();
                for (String order : orderIds) {
                    jsonArray.put(order);
                }
                memoError.put("order_id", jsonArray);
            }

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        // Decided after the try block, so the event kind does not depend on whether building the
        // payload succeeded.
        final LogEvent logEvent = isRetry ? LogEvent.STORE_RETRY_CONSUME_ERROR : LogEvent.STORE_CONSUME_ERROR;
        PluginDataStore.getInstance().logPurchaseEvent(logEvent, purchase.toString());
    }

    /**
     * Has no tx_id or sku at the top level. Only the failed transactions are listed, each with
     * sku, order_id and original_order_id. A null entity or a null or empty failed list leaves the
     * memo as "{}".
     */
    void logIncompletePurchaseSuccess(final IncompletePurchasesEntity incompletePurchases, final boolean isSubscribe) {
        final JSONObject purchase = new JSONObject();
        try {
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // transaction
            final JSONObject memoIncompletePurchases = new JSONObject();
            if (incompletePurchases != null && incompletePurchases.getPurchaseFailedTransactions() != null
                    && !incompletePurchases.getPurchaseFailedTransactions().isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (PurchaseTransaction transaction : incompletePurchases.getPurchaseFailedTransactions()) {
                    final JSONObject result = new JSONObject();
                    result.put("sku", transaction.getProductId());
                    result.put("order_id", transaction.getStoreOrderId());
                    result.put("original_order_id", transaction.getOriginalOrderId());
                    jsonArray.put(result);
                }
                memoIncompletePurchases.put("failed_list", jsonArray);
            }
            purchase.put("memo", memoIncompletePurchases.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.INCOMPLETE_PURCHASE_SUCCESS, purchase.toString());
    }

    /**
     * Only sku_type plus the error memo; with a null error the memo is "{}".
     */
    void logIncompletePurchaseError(final LCXError error, final boolean isSubscribe) {
        final JSONObject purchase = new JSONObject();
        try {
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // error
            final JSONObject memoError = getJSONObject(error);

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.INCOMPLETE_PURCHASE_ERROR, purchase.toString());
    }

    /**
     * A retry can cover several transactions, so tx_id and sku are written as empty strings and
     * the per-transaction details go into the memo lists. Each list is added only when it is
     * non-null and non-empty; a null purchaseResult gives "{}".
     */
    void logPurchaseRetrySuccess(final boolean isSubscribe, final PurchaseResult purchaseResult) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", "");

            // product
            purchase.put("sku", "");
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // purchaseResult
            final JSONObject memoPurchaseResult = new JSONObject();
            if (purchaseResult != null) {

                if (purchaseResult.getPurchaseSucceedTransactions() != null
                        && !purchaseResult.getPurchaseSucceedTransactions().isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (PurchaseResult.PurchaseSucceedTransaction transactionResult : purchaseResult.getPurchaseSucceedTransactions()) {
                        final JSONObject result = new JSONObject();
                        result.put("sku", transactionResult.getProductId());
                        result.put("order_id", transactionResult.getStoreOrderId());
                        result.put("original_order_id", transactionResult.getOriginalOrderId());
                        jsonArray.put(result);
                    }
                    memoPurchaseResult.put("succeed_list", jsonArray);
                }

                if (purchaseResult.getPurchaseFailedTransactions() != null
                        && !purchaseResult.getPurchaseFailedTransactions().isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (PurchaseResult.PurchaseFailedTransaction transactionResult : purchaseResult.getPurchaseFailedTransactions()) {
                        // A failed entry starts from its error object, so code, message and
                        // internal_error sit beside sku, the order ids and state in the same
                        // entry.
                        JSONObject jsonObject = getJSONObject(transactionResult.getError());
                        jsonObject.put("sku", transactionResult.getProductId());
                        jsonObject.put("order_id", transactionResult.getStoreOrderId());
                        jsonObject.put("original_order_id", transactionResult.getOriginalOrderId());
                        // getState() is an enum whose name() is written; a null state becomes "".
                        jsonObject.put("state", transactionResult.getState() == null ? "" : transactionResult.getState().name());
                        jsonArray.put(jsonObject);
                    }
                    memoPurchaseResult.put("failed_list", jsonArray);
                }
            }
            purchase.put("memo", memoPurchaseResult.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_RETRY_SUCCESS, purchase.toString());
    }

    /**
     * The memo is the error object plus, when incompletePurchases is given, an
     * incomplete_purchases array. Each element holds the sku, the order ids and the state name, or
     * "" for a null state.
     */
    void logPurchaseRetryError(final boolean isSubscribe, final IncompletePurchasesEntity incompletePurchases, final LCXError error) {
        final JSONObject purchase = new JSONObject();
        try {
            // lcx
            purchase.put("tx_id", "");

            // product
            purchase.put("sku", "");
            purchase.put("sku_type", isSubscribe ? SKU_TYPE_SUBS : SKU_TYPE_IN_APP);

            // error
            final JSONObject memoError = getJSONObject(error);

            // incompletePurchases
            if (incompletePurchases != null) {
                JSONArray jsonArray = new JSONArray();
                final List<PurchaseTransaction> purchaseFailedTransactions = incompletePurchases.getPurchaseFailedTransactions();
                for (PurchaseTransaction transaction : purchaseFailedTransactions) {
                    final JSONObject result = new JSONObject();
                    result.put("sku", transaction.getProductId());
                    result.put("order_id", transaction.getStoreOrderId());
                    result.put("original_order_id", transaction.getOriginalOrderId());
                    result.put("state", transaction.getState() == null ? "" : transaction.getState().name());
                    jsonArray.put(result);
                }
                memoError.put("incomplete_purchases", jsonArray);
            }

            purchase.put("memo", memoError.toString());
        } catch (JSONException e) {
            LCXLog.e(e.getMessage());
        }
        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.PURCHASE_RETRY_ERROR, purchase.toString());
    }

    /**
     * Asynchronous: the local price and currency are captured first, then the store is queried for
     * the same product, and the callback decides whether to log. Nothing is logged when the query
     * returns an error or an empty list; only the first returned product is compared.
     */
    void logProductInfoUnequal(Activity activity, String transactionId, Product localProduct, StorePurchaseResult purchaseResult) {
        final String originalPriceCode = localProduct.getPriceCode();
        final BigDecimal originalPrice = localProduct.getPrice();
        PluginDataStore.getInstance().getProductList(activity, Collections.singletonList(localProduct), false,
                (lcxErrorResult, storeProductList) -> {
                    if (lcxErrorResult == null && storeProductList != null && !storeProductList.isEmpty()) {
                        final StoreProduct finalProduct = storeProductList.get(0);
                        final String currencyCodeAfter = finalProduct.getPriceCode();
                        final BigDecimal priceAfter = finalProduct.getPrice();
                        // Logs when the store price is non-null, non-zero and differs from the
                        // local one as a double, or when the store currency is non-empty and
                        // differs. Local 4.99 USD against store 5.49 USD logs. Store 4.99 EUR
                        // logs. A store price of 0 in USD does not. Comparing doubleValue means
                        // 4.990 and 4.99 count as equal, while BigDecimal.equals would not.
                        if (!(priceAfter != null && priceAfter.doubleValue() != 0 && priceAfter.doubleValue() != originalPrice.doubleValue()
                                || !TextUtils.isEmpty(currencyCodeAfter) && !currencyCodeAfter.equals(originalPriceCode))) {
                            // The product does not change compared to the original.
                            return;
                        }
                        final Map<String, Object> data = new HashMap<>();
                        final Map<String, Object> memoData = new HashMap<>();
                        memoData.put("order_id", transactionId);
                        memoData.put("price", originalPrice);
                        memoData.put("currency_code", originalPriceCode);
                        memoData.put("price_after", priceAfter);
                        memoData.put("currency_code_after", currencyCodeAfter);
                        memoData.put("original_order_id", purchaseResult.getOriginalOrderId());
                        // The memo here is a Map, so JSONObject(Map) turns it into a nested object
                        // rather than a string, unlike the other purchase events.
                        data.put("memo", memoData);
                        PluginDataStore.getInstance().logPurchaseEvent(LogEvent.STORE_PRODUCT_INFO_UNEQUAL, new JSONObject(data).toString());
                    }
                });
    }

    /**
     * Always returns a non-null object, empty for a null error, so callers can add fields without
     * checking. code is always written when there is an error, while message and internal_error
     * appear only when non-null. If a put throws, the fields added before it are kept.
     */
    private JSONObject getJSONObject(LCXError error) {
        JSONObject errorObject = new JSONObject();
        if (error != null) {
            try {
                errorObject.put("code", error.getErrorCode());
                if (error.getErrorMessage() != null) {
                    // The pattern matches one literal backslash, so every backslash is removed: a
                    // message reading a\b is logged as ab.
                    errorObject.put("message", error.getErrorMessage().replaceAll("\\\\", ""));
                }
                if (error.getInternalError() != null) {
                    errorObject.put("internal_error", error.getInternalError().toString());
                }
            } catch (JSONException e) {
                LCXLog.e(e.getMessage());
            }
        }
        return errorObject;
    }

    /**
     * A null result gives an empty object. Otherwise it holds the store order_id, the receipt and
     * original_order_id, and any that are null are dropped by put.
     */
    private JSONObject getJSONObject(StorePurchaseResult purchaseResult) {
        JSONObject purchaseObject = new JSONObject();
        if (purchaseResult != null) {
            try {
                purchaseObject.put("order_id", purchaseResult.getStoreOrderId());
                purchaseObject.put("receipt", purchaseResult.getReceipt());
                purchaseObject.put("original_order_id", purchaseResult.getOriginalOrderId());
            } catch (JSONException e) {
                LCXLog.e(e.getMessage());
            }
        }
        return purchaseObject;
    }
}
