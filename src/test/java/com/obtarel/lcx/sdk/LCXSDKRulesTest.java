/*
 * Calls the LCXSDK facade directly under Robolectric, without the app harness, to check its
 * guards: init while an init runs, purchase or subscribe while a purchase runs, and user APIs
 * while signed out. Each test starts from a cleared DataContainer and a fresh Activity. Callbacks
 * posted to the main looper run only when idleMainLooper drains it, so tests idle the looper
 * before reading what their handlers recorded.
 */
package com.obtarel.lcx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obtarel.lcx.sdk.common.CommonCapabilitiesTest;
import com.obtarel.lcx.sdk.internal.core.DataContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the LCXSDK facade that callers rely on: a second init is ignored while one runs,
 * a purchase is refused while another runs, and the user APIs answer SIGN_IN_REQUIRED when
 * signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class LCXSDKRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Clears the state kept in DataContainer, so a user or purchase left by one test doesn't
        // change another's outcome.
        DataContainer.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initIsIgnoredWhileAnotherInitRuns() throws Exception {
        // The configuration points at a port of this machine that nothing listens on, so the
        // first init stays in progress until its request fails.
        int port;
        // Port 0 makes the system pick a free port. Closing the socket leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // As at the app's start: the sample applies its setting, then LCXApplication inits
        // Capabilities.
        CommonCapabilitiesTest.inject(activity.getApplication(), "{\"lcxServerDomain\":\"http://127.0.0.1:" + port + "\","
                + "\"productId\":\"test\",\"storeType\":\"GOOGLE\"}");
        Capabilities.getInstance().init(activity.getApplicationContext());

        RecordingHandler first = new RecordingHandler();
        RecordingHandler second = new RecordingHandler();
        LCXSDK.init(activity, first);
        LCXSDK.init(activity, second);
        // initAndSignIn with the second handler must be ignored in the same way.
        LCXSDK.initAndSignIn(activity, second);
        // Waits as long as the app harness does: the refusal comes from OkHttp's thread.
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s. Each round idles the looper so the posted failure can
        // reach the first handler.
        while (first.initErrors.isEmpty() && System.currentTimeMillis() < end) {
            idleMainLooper();
            Thread.sleep(20);
        }

        // The first handler gets exactly one result, and the second gets none, so both later calls
        // were ignored rather than answered with an error.
        assertEquals(1, first.initErrors.size());
        assertTrue(second.initErrors.isEmpty());
    }

    @Test
    public void purchaseAndSubscribeAreRefusedWhileAPurchaseRuns() {
        Product product = new Product("coin_100", "100 coins", new BigDecimal("1.00"), "USD", null,
                "$1.00", null, null, null, null, null, null, 0);
        List<LCXError> running = new ArrayList<>();
        List<LCXError> refused = new ArrayList<>();

        // The first purchase reports nothing yet. The second purchase and the subscribe are
        // refused at once with PURCHASE_IN_PROGRESS, before the looper runs.
        LCXSDK.purchase(activity, product, null, "session", running::add);
        LCXSDK.purchase(activity, product, null, "session", refused::add);
        LCXSDK.subscribe(activity, product, "offer", refused::add);

        assertTrue(running.isEmpty());
        assertEquals(2, refused.size());
        for (LCXError error : refused) {
            assertEquals(LCXErrorCode.PURCHASE_IN_PROGRESS.getErrorCode(), error.getErrorCode());
        }

        // Once the running purchase reports its result, the next one is let through.
        idleMainLooper();
        assertEquals(1, running.size());
        List<LCXError> next = new ArrayList<>();
        LCXSDK.purchase(activity, product, null, "session", next::add);
        // After the running purchase has reported, a new purchase is not refused at once.
        assertTrue(next.isEmpty());
    }

    @Test
    public void userApisNeedASignedInUser() {
        List<Integer> codes = new ArrayList<>();
        LCXSDK.getIdToken((error, token) -> codes.add(error.getErrorCode()));
        LCXSDK.hasAnyLink((error, linked) -> codes.add(error.getErrorCode()));
        LCXSDK.deleteUser(activity, error -> codes.add(error.getErrorCode()));
        LCXSDK.getInGameUserInfo((error, infos) -> codes.add(error.getErrorCode()));
        LCXSDK.getPurchaseSummary(0L, 1L, (error, list) -> codes.add(error.getErrorCode()));
        LCXSDK.getSubscriptionRecords((error, list) -> codes.add(error.getErrorCode()));
        LCXSDK.linkAccount(activity, SignInStoreType.GOOGLE, error -> codes.add(error.getErrorCode()));
        // These callbacks are posted to the main looper, so it is idled before the seven codes are
        // counted.
        idleMainLooper();

        assertEquals(7, codes.size());
        for (int code : codes) {
            assertEquals(LCXErrorCode.SIGN_IN_REQUIRED.getErrorCode(), code);
        }
    }

    /**
     * Records only init results. The other callbacks are left empty because these tests never
     * check them.
     */
    private static class RecordingHandler implements LCXSDK.EventHandler {
        final List<LCXError> initErrors = new ArrayList<>();

        @Override
        public void onInitComplete(LCXError error, LCXInitializer result) {
            initErrors.add(error);
        }

        @Override
        public void onSignInComplete(LCXError error, LCXUser result) {
        }

        @Override
        public void onSignOutComplete(String errorCode) {
        }

        @Override
        public void onRemoteMessage(String hintId, String payload) {
        }

        @Override
        public void onActivation(LCXActivation activation) {
        }

        @Override
        public void onAnnouncement(LCXAnnouncement announcement) {
        }

        @Override
        public void onUpdate(LCXUpdater updater) {
        }

        @Override
        public void onAutoRestorePurchases(LCXError error, PurchaseResult result) {
        }
    }
}
