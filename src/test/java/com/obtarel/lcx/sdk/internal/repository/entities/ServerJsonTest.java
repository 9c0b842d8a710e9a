/*
 * Parses sample server replies with a plain Gson instance into the SDK's entity classes and checks
 * their getters. The samples cover nested objects, lists read through TypeToken, and BigDecimal
 * amounts. They also cover fields holding JSON text that must be parsed a second time.
 */
package com.obtarel.lcx.sdk.internal.repository.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountTransferExecuteResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.VerifiedTokenEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AnnouncementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompletePurchasesResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RetryIncompleteSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.ServerSubscriptionProductEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.StoreBalanceResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEventEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewPurchaseDataEntity;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server's replies, with its field names, parsed as the SDK parses them (gson).
 */
public class ServerJsonTest {
    /**
     * Default Gson maps JSON keys to field names and skips keys that no field matches.
     */
    private final Gson gson = new Gson();

    @Test
    public void signInReplies() {
        String json = "{\"signInSessionId\":\"s1\",\"signInSessionToken\":\"t1\",\"accessToken\":\"a1\","
                + "\"user\":{\"id\":\"u1\",\"registeredAt\":1700000000,\"userRegister\":true}}";
        VerifiedTokenEntity signIn = gson.fromJson(json, VerifiedTokenEntity.class);
        assertEquals("u1", signIn.getUser().getId());
        // registeredAt is read as a long number.
        assertEquals(1700000000L, signIn.getUser().getRegisteredAt());
        assertTrue(signIn.getUser().isUserRegister());
        assertEquals("t1", signIn.getSignInSessionToken());

        // The same sign-in text also parses into the transfer entity, and each class reads only
        // its own fields from it.
        AccountTransferExecuteResponseEntity transfer = gson.fromJson(json, AccountTransferExecuteResponseEntity.class);
        assertEquals("s1", transfer.getSignInSessionId());
        assertEquals("a1", transfer.getAccessToken());
    }

    @Test
    public void moduleConfigParts() throws Exception {
        // A list of a generic type needs the TypeToken's Type, since List<ModuleEntity>.class
        // can't be written.
        List<ModuleEntity> ads = gson.fromJson("[{\"type\":\"APPSFLYER\",\"params\":{\"devKey\":\"k\",\"debug\":true}}]",
                new TypeToken<List<ModuleEntity>>() {
                }.getType());
        // PluginDataStore hands the params to the plug-in as a JSONObject.
        JSONObject params = new JSONObject(ads.get(0).getParams());
        // The type and the params keys come through unchanged, including the boolean debug flag.
        assertEquals("APPSFLYER", ads.get(0).getType());
        assertEquals("k", params.getString("devKey"));
        assertTrue(params.getBoolean("debug"));

        // The announcement parses from a bare object, and canSkip false reads back as false
        // through getCanSkip.
        AnnouncementModuleEntity announcement = gson.fromJson("{\"title\":\"T\",\"content\":\"C\",\"canSkip\":false}",
                AnnouncementModuleEntity.class);
        assertEquals("C", announcement.getContent());
        assertFalse(announcement.getCanSkip());
    }

    @Test
    public void productsAndBalances() {
        String json = "[{\"storeProduct\":{\"store\":\"GOOGLE\",\"id\":\"sub.month\"},\"title\":\"Monthly\","
                + "\"tierPrice\":4.99,\"productPayload\":\"p\",\"period\":\"MONTHLY\",\"groupId\":\"g\",\"priority\":2,"
                + "\"exchanged\":{\"inGameCurrencyName\":\"gem\",\"amountDetail\":{\"paidAmount\":100,\"freeAmount\":10}}}]";
        // Each subscription product has nested storeProduct and exchanged objects, with the
        // amounts under exchanged.amountDetail.
        List<ServerSubscriptionProductEntity> products = gson.fromJson(json,
                new TypeToken<List<ServerSubscriptionProductEntity>>() {
                }.getType());
        ServerSubscriptionProductEntity product = products.get(0);
        assertEquals("sub.month", product.getStoreProduct().getId());
        // BigDecimal.equals compares scale as well as value, so the parsed price must be exactly
        // 4.99 with two decimals.
        assertEquals(new BigDecimal("4.99"), product.getTierPrice());
        // The period text must match a SubscriptionPeriod constant name, or valueOf throws.
        assertEquals(Product.SubscriptionPeriod.MONTHLY, Product.SubscriptionPeriod.valueOf(product.getPeriod()));
        assertEquals(2, product.getPriority());
        // By the same scale rule, 10 must parse with scale 0, not as 10.0.
        assertEquals(new BigDecimal("10"), product.getExchanged().getAmountDetail().getFreeAmount());

        StoreBalanceResponseEntity balance = gson.fromJson(
                "{\"balances\":[{\"inGameCurrencyName\":\"gem\",\"amountDetail\":{\"paidAmount\":5,\"freeAmount\":0}}]}",
                StoreBalanceResponseEntity.class);
        assertEquals("gem", balance.getBalances().get(0).getInGameCurrencyName());
        assertEquals(new BigDecimal("5"), balance.getBalances().get(0).getAmountDetail().getPaidAmount());
    }

    @Test
    public void retryReplies() {
        // success and error are two separate lists in one reply; here one order succeeded and one
        // failed.
        RetryIncompletePurchasesResponseEntity purchases = gson.fromJson(
                "{\"success\":[{\"storeOrderId\":\"o1\"}],\"error\":[{\"storeOrderId\":\"o2\",\"reason\":\"PURCHASE_RECEIPT_INVALID\"}]}",
                RetryIncompletePurchasesResponseEntity.class);
        // The purchase retry entries expose storeOrderId and reason as fields, not through
        // getters.
        assertEquals("o1", purchases.getSuccess().get(0).storeOrderId);
        assertEquals("PURCHASE_RECEIPT_INVALID", purchases.getError().get(0).reason);

        RetryIncompleteSubscriptionsResponseEntity subscriptions = gson.fromJson(
                "{\"success\":[{\"originalOrderId\":\"g1\",\"subscriptionStoreProduct\":{\"store\":\"GOOGLE\",\"id\":\"s\"}}],"
                        + "\"error\":[{\"originalOrderId\":\"g2\",\"reason\":\"expired\"}]}",
                RetryIncompleteSubscriptionsResponseEntity.class);
        // Subscription retries use getters, and their success entries carry the store product.
        assertEquals("GOOGLE", subscriptions.getSuccess().get(0).getSubscriptionStoreProduct().getStore());
        assertEquals("g2", subscriptions.getError().get(0).getOriginalOrderId());
    }

    @Test
    public void riskReviewAndRecheck() {
        // The review message's riskEvent is JSON text, its data the purchase the review holds back.
        String review = "{\"riskEvent\":\"{\\\"message\\\":{\\\"sequenceId\\\":\\\"q1\\\"}}\","
                + "\"data\":{\"purchase\":{\"id\":\"tx1\",\"skipStoreSdkPurchase\":true,\"purchaseInfo\":\"i\"}}}";
        // getRiskEvent's text is parsed a second time to reach the sequence id, and data is parsed
        // again as the purchase data entity.
        RiskReviewEntity entity = gson.fromJson(review, RiskReviewEntity.class);
        assertEquals("q1", gson.fromJson(entity.getRiskEvent(), RiskReviewEventEntity.class).getMessage().getSequenceId());
        RiskReviewPurchaseDataEntity data = gson.fromJson(entity.getData(), RiskReviewPurchaseDataEntity.class);
        assertEquals("tx1", data.getPurchase().getId());
        assertTrue(data.getPurchase().isSkipStoreSdkPurchase());

        RiskRecheckEntity recheck = gson.fromJson("{\"decisionStatus\":1,\"title\":\"T\",\"content\":\"C\","
                + "\"button\":[{\"text\":\"Help\",\"action\":\"go_cs\"}]}", RiskRecheckEntity.class);
        // decisionStatus is a number, and button is a list of text and action pairs.
        assertEquals(1, recheck.getDecisionStatus());
        assertEquals("go_cs", recheck.getButton().get(0).getAction());
        // With no button key the list is null, not empty, so a caller has to check for null.
        assertNull(gson.fromJson("{}", RiskRecheckEntity.class).getButton());
    }
}
