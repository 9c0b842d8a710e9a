/*
 * signIn sets whether Google billing pays, launches with Backend settings applied in the state
 * step, and signs alice into zone z1. buy opens a product or subscription list and buys one entry,
 * waiting up to two times for the result dialog. It then returns that dialog's text and dismisses
 * it. buyUnverified and subscribeUnverified leave a store purchase the server never confirmed. The
 * tests that follow check how those purchases are listed, retried, restored or recovered, and what
 * balances, records and summaries show.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.obtarel.lcx.payment.google.GooglePaymentProvider;

import org.junit.Test;

/**
 * The purchase and subscription rows in auth mode (stubs/backend/auth.json), signed in through
 * Google, with Google billing's stand-in: unpaid from the start, paid where a test says so.
 */
public class PurchaseTest extends AppTestBase {

    /**
     * Starts the app with the stand-in's data changed by the settings ("path=json"), signs in as
     * alice and confirms zone z1; the billing stand-in pays or not.
     */
    private void signIn(boolean paid, String... settings) throws Exception {
        // Set before launch and not changed later, so every store payment in the test pays or
        // fails the same way.
        GooglePaymentProvider.setPaid(paid);
        launch("auth.json", () -> {
            for (String setting : settings) {
                // Each setting is split at its first '='. For example,
                // "moduleConfig.walletEnabled=true" sets path "moduleConfig.walletEnabled" to
                // "true", and any later '=' stays in the value.
                Backend.set(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        });
        // These waits are not asserted. If a dialog never comes, the tap that follows runs anyway.
        app.waitFor(() -> app.dialog().startsWith("Google sign-in"));
        app.tap("=alice").waitFor(() -> app.dialog().startsWith("ZoneId"));
        app.tap("=z1");
    }

    /** Buys entry n of the product or subscription list and returns the purchase's dialog. */
    private String buy(boolean subscription, int n) throws Exception {
        // "#n" picks entry n, counted from 0, from the list dialog that OK leads to.
        app.tap(subscription ? "Get Subs Product List" : "Get Product List").tap("OK")
                .tap((subscription ? "Subscribe" : "Purchase") + "=#" + n);
        String title = subscription ? "Subs.Subscribe |" : "Purchase |";
        // A check the server polls takes some 15 s, which may outlast one wait.
        if (!app.waitFor(() -> app.dialog().startsWith(title))) {
            // The second wait's result is not checked. The dialog is returned as it stands, so the
            // caller's assertion shows what appeared instead.
            app.waitFor(() -> app.dialog().startsWith(title));
        }
        String result = app.dialog();
        app.tap("OK");
        return result;
    }

    /** Leaves the subscription open at the store: the server is down when the SDK verifies it. */
    private void subscribeUnverified() throws Exception {
        // Only the next call to the subscribe path fails, with 503 and "maintenance". The store
        // purchase stays open while later calls succeed.
        Backend.failNext("/subs/subscribe", 503, "503", "maintenance");
        assertTrue(buy(true, 0).contains("maintenance"));
    }

    /** Leaves the purchase open at the store: the server answers "processing" till the SDK gives up. */
    private void buyUnverified() throws Exception {
        Backend.setVerifyPolls(6);
        assertTrue(buy(false, 0).contains("reached max poll times"));
        // Reset to 0 so that a later verification in the same test, such as a retry, is not
        // answered "processing" again.
        Backend.setVerifyPolls(0);
    }

    @Test
    public void theZoneIdGoesWithThePurchaseAndTheBalance() throws Exception {
        signIn(true);
        String result = buy(false, 0);
        assertTrue(result, result.contains("succeed"));
        // The balance is kept per zone: after a sign-in to z2, none of the purchase made in z1
        // shows.
        app.tap("Sign out").tap("Sign in with GOOGLE=alice").tap("=z2").tap("Get User Balance");
        assertTrue(app.dialog(), app.dialog().contains("balanceList: empty list"));
    }

    @Test
    public void purchasePayloadShowsWhatWasEntered() throws Exception {
        signIn(false);
        app.tap("Purchase Payload=for level 3");
        assertTrue(app.dialog(), app.dialog().startsWith("PayloadPurchase") && app.dialog().contains("\"message\": \"for level 3\""));
    }

    @Test
    public void urlFiltersAreSetOnePerLine() throws Exception {
        signIn(false);
        app.tap("Set Game Server Notification Url Filters=https://game.example/a\nhttps://game.example/b");
        // Whitespace is removed, so only the two filters and their order are compared, not the
        // JSON's layout.
        assertTrue(app.dialog(), app.dialog().replaceAll("\\s", "").contains("[\"https://game.example/a\",\"https://game.example/b\"]"));
    }

    @Test
    public void productListShowsTheServersProducts() throws Exception {
        signIn(false);
        app.tap("Get Product List");
        String dialog = app.dialog();
        assertTrue(dialog, dialog.contains("\"productId\": \"gem_100\"") && dialog.contains("\"title\": \"550 Gems\"")
                && dialog.contains("\"displayPrice\": \"$2.99\""));
    }

    @Test
    public void purchaseNeedsTheListThenEndsUnpaid() throws Exception {
        signIn(false);
        app.tap("Purchase");
        // Without a fetched product list the row fails at once. After the list, an unpaid store
        // purchase ends with ErrorCode 6.
        assertTrue(app.dialog(), app.dialog().contains("productList is null"));
        app.tap("OK");
        String result = buy(false, 0);
        assertTrue(result, result.contains("\"ErrorCode\": 6") && result.contains("no payment was made"));
    }

    @Test
    public void incompletePurchasesListTheUnverifiedOne() throws Exception {
        signIn(true);
        buyUnverified();
        app.tap("Get Incomplete Purchases");
        assertTrue(app.dialog(), app.dialog().contains("\"productId\": \"gem_100\"") && app.dialog().contains("\"state\": \"PURCHASED\""));
    }

    @Test
    public void retryVerifiesAndConsumesTheIncompletePurchase() throws Exception {
        signIn(true);
        buyUnverified();
        app.tap("Retry Incomplete Purchases");
        // With whitespace removed, "[{" means the list of verified transactions holds at least one
        // entry.
        assertTrue(app.dialog(), app.dialog().replaceAll("\\s", "").contains("\"purchaseSucceedTransactions\":[{"));
        app.tap("OK").tap("Get Incomplete Purchases");
        assertTrue(app.dialog(), app.dialog().contains("\"message\": []"));
    }

    @Test
    public void aPurchaseFromTheWalletLowersItsBalance() throws Exception {
        signIn(false, "moduleConfig.walletEnabled=true");
        Backend.addWallet(Backend.lastUserId(), "USD", "5.00", "1.50");
        assertTrue(buy(false, 0).contains("succeed"));
        app.tap("Get Wallet Balance");
        String dialog = app.dialog();
        // The free amount drops from 1.50 to 0.51, which is 0.99. That matches the 1.98 for two
        // purchases in purchaseSummaryCountsThePaidPurchases, while the paid 5 stays untouched.
        assertTrue(dialog, dialog.contains("\"currencyCode\": \"USD\"") && dialog.contains("\"paidAmount\": 5")
                && dialog.contains("\"freeAmount\": 0.51"));
    }

    @Test
    public void userBalanceCountsThePaidPurchase() throws Exception {
        signIn(true);
        app.tap("Get User Balance");
        assertTrue(app.dialog(), app.dialog().contains("balanceList: empty list"));
        app.tap("OK");
        buy(false, 0);
        app.tap("Get User Balance");
        String dialog = app.dialog();
        assertTrue(dialog, dialog.contains("\"inGameCurrencyName\": \"gem\"") && dialog.contains("\"paidAmount\": 100")
                && dialog.contains("\"freeAmount\": 10"));
    }

    @Test
    public void balanceAtALaterDateDropsExpiredFreeCurrency() throws Exception {
        signIn(true);
        buy(false, 0);
        // The time is given in seconds: 40 * 86400 = 3,456,000, or 40 days. By then the 10 free
        // gems are gone and the 100 paid ones remain, and "soon", not being a number, is refused.
        app.tap("Get User Balance With Expiration Date=" + 40 * 86400);
        assertTrue(app.dialog(), app.dialog().contains("\"paidAmount\": 100") && app.dialog().contains("\"freeAmount\": 0"));
        app.tap("OK").tap("Get User Balance With Expiration Date=soon");
        assertTrue(app.dialog(), app.dialog().contains("error: invalid input"));
    }

    @Test
    public void purchaseSummaryCountsThePaidPurchases() throws Exception {
        signIn(true);
        buy(false, 0);
        buy(false, 0);
        app.tap("Get Purchase Summary").tap("OK");
        String dialog = app.dialog().replaceAll("\\s", "");
        // Two buys of gem_100 give a count of 2 and an amount of 1.98.
        assertTrue(dialog, dialog.contains("\"productId\":\"gem_100\",\"count\":2,\"amount\":1.98"));
    }

    @Test
    public void incompletePurchasesAreRestoredAfterTheNextSignIn() throws Exception {
        signIn(true, "app.autoRecovery=true");
        buyUnverified();
        app.close();
        app = App.launch();
        // After the relaunch, picking alice in the Google sign-in is enough for auto recovery to
        // call onAutoRestorePurchases with the verified purchase.
        app.tap("=alice");
        assertTrue(app.waitFor(() -> app.dialog().startsWith("onAutoRestorePurchases")));
        assertTrue(app.dialog(), app.dialog().replaceAll("\\s", "").contains("\"purchaseSucceedTransactions\":[{"));
    }

    @Test
    public void subsProductListShowsTheServersSubscriptions() throws Exception {
        signIn(false);
        app.tap("Get Subs Product List");
        String dialog = app.dialog();
        assertTrue(dialog, dialog.contains("\"productId\": \"pass_monthly\"") && dialog.contains("\"title\": \"Yearly Pass\"")
                && dialog.contains("\"period\": \"MONTHLY\""));
    }

    @Test
    public void subscribeNeedsTheListThenEndsUnpaid() throws Exception {
        signIn(false);
        app.tap("Subscribe");
        assertTrue(app.dialog(), app.dialog().contains("productList is null"));
        app.tap("OK");
        String result = buy(true, 0);
        assertTrue(result, result.contains("\"ErrorCode\": 6") && result.contains("no payment was made"));
    }

    @Test
    public void subscriptionRecordsShowThePaidSubscription() throws Exception {
        signIn(true);
        // Entry 1 of the subscription list is pass_yearly, which the record check below looks for.
        assertTrue(buy(true, 1).contains("succeed"));
        app.tap("Get Subscription Records");
        String dialog = app.dialog().replaceAll("\\s", "");
        assertTrue(dialog, dialog.contains("\"productId\":\"pass_yearly\"") && dialog.contains("\"canceled\":false"));
    }

    @Test
    public void incompleteSubscriptionsListTheUnverifiedOne() throws Exception {
        signIn(true);
        subscribeUnverified();
        app.tap("Get Incomplete Subscriptions");
        assertTrue(app.dialog(), app.dialog().contains("\"productId\": \"pass_monthly\"") && app.dialog().contains("\"state\": \"PURCHASED\""));
    }

    @Test
    public void retryVerifiesTheIncompleteSubscription() throws Exception {
        signIn(true);
        subscribeUnverified();
        app.tap("Retry Incomplete Subscriptions");
        assertTrue(app.dialog(), app.dialog().replaceAll("\\s", "").contains("\"purchaseSucceedTransactions\":[{"));
        app.tap("OK").tap("Get Subscription Records");
        // The retried subscription's record shows "freeTrial": true.
        assertTrue(app.dialog(), app.dialog().contains("\"freeTrial\": true"));
    }

    @Test
    public void recoverMovesTheStoresSubscriptionToTheSignedInUser() throws Exception {
        signIn(true);
        buy(true, 0);
        app.tap("Sign out").tap("Sign in with GOOGLE=bob").tap("=z1").tap("Get Subscription Records");
        // bob starts with no records. "Recover Subscriptions" moves the store's subscription
        // bought by alice to him, and his records then list it.
        assertTrue(app.dialog(), app.dialog().contains("\"message\": []"));
        app.tap("OK").tap("Recover Subscriptions");
        assertTrue(app.dialog(), app.dialog().contains("\"productId\": \"pass_monthly\""));
        app.tap("OK").tap("Get Subscription Records");
        assertTrue(app.dialog(), app.dialog().contains("\"productId\": \"pass_monthly\""));
    }
}
