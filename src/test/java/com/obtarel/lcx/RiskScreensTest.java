/*
 * Drives the sample app through the screens the backend uses to hold users back: an activation
 * code, risk review and reject dialogs, a sign-in queue and a request limit. Each test passes
 * launch a lambda that configures Backend, then reads the dialog text, toasts, list rows and
 * screen through the shared app object.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;

import backend.Backend;

import com.obtarel.lcx.sdk.internal.core.extras.risk.RequestLimitedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/** Screens of the server's gatekeeping: activation code, risk control, request queue and limit. */
public class RiskScreensTest extends AppTestBase {

    @Test
    public void theActivationDialogAsksUntilACodeIsValid() throws Exception {
        // Only "BETA-7" is listed as a valid code, so any other entry must fail.
        launch("backend.json", () -> Backend.set("activation",
                "{\"title\":\"Closed beta\",\"content\":\"Enter the code from your invitation.\",\"codes\":[\"BETA-7\"]}"));
        app.leaveStoreLogin().tap("Sign in with GUEST");
        assertTrue(app.dialog().startsWith("Closed beta | Enter the code from your invitation."));
        // A wrong code first: the failure toast must appear, the dialog must stay open, and no
        // user may be signed in.
        app.tap("=BETA-8").tap("Submit");
        assertEquals("[Activation failed.]", app.toasts().toString());
        assertTrue(app.dialog().startsWith("Closed beta"));
        assertFalse(app.screen().contains("userID:"));
        app.tap("=BETA-7").tap("Submit");
        assertTrue(app.screen(), app.screen().contains("userID: " + Backend.lastUserId()));
    }

    @Test
    public void aDeniedReviewSignsTheUserOutWhenTheDialogCloses() throws Exception {
        // A review result on the signIn call. After Cancel and OK, the sign-in rows must return
        // with no userID shown.
        launch("backend.json", () -> Backend.setRisk("signIn", "review", 2, "Unusual device", "Sign-in from this device is blocked."));
        app.leaveStoreLogin().tap("Sign in with GUEST");
        assertTrue(app.dialogTexts().contains("Unusual device | Sign-in from this device is blocked. | OK"));
        app.tap("Cancel").tap("OK");
        assertTrue(app.rows().contains("Sign in with GUEST"));
        assertFalse(app.screen().contains("userID:"));
    }

    @Test
    public void aRejectDialogEndsTheSignIn() throws Exception {
        launch("backend.json", () -> Backend.setRisk("signIn", "reject", 0, "Blocked", "Too many sign-ins from this network."));
        app.leaveStoreLogin().tap("Sign in with GUEST");
        assertEquals("Blocked | Too many sign-ins from this network. | Back", app.dialog());
        // Leaving the reject dialog must surface an error result whose ErrorMessage is the dialog
        // title.
        app.tap("Back");
        assertTrue(app.dialog(), app.dialog().contains("\"ErrorMessage\": \"Blocked\""));
        assertFalse(app.screen().contains("userID:"));
    }

    @Test
    public void theQueueDialogWaitsUntilARollPasses() throws Exception {
        // With threshold 100 the queue dialog stays up and no rows are listed yet.
        launch("backend.json", () -> Backend.setQueueThreshold(100));
        assertTrue(app.dialog(), app.dialog().matches("In queue\\.* \\| Many players are signing in\\. Please wait\\."));
        assertTrue(app.rows().isEmpty());
        // The threshold is lowered to 0. Idling the main looper for 15 seconds of virtual time
        // then lets the dialog's timed work run, and the queue must be gone.
        Backend.setQueueThreshold(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        app.settle().leaveStoreLogin();
        assertFalse(app.dialogTexts().toString().contains("In queue"));
    }

    @Test
    public void theRequestLimitedScreenOnlyQuits() throws Exception {
        // The limit is set on the init path, so the app lands on RequestLimitedActivity, whose
        // only button exits.
        launch("backend.json", () -> Backend.requestLimited("/module/init", "Too many players; come back later."));
        assertTrue(app.top() instanceof RequestLimitedActivity);
        assertTrue(app.screen().startsWith("screen RequestLimitedActivity: Too many players; come back later. | Exit"));
        app.tap("Exit");
        // Under Robolectric, ShadowProcess records the kill of this process's pid instead of
        // ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
