package com.obtarel.lcx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.PopupWindow;

import backend.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account-cancellation reminder after sign-in (huawei.json, a Huawei store) and the debug tool. */
public class CancellationDebugToolTest extends AppTestBase {

    @Test
    public void aRequestedCancellationIsRemindedAndRevokedBySigningIn() throws Exception {
        launch("huawei.json", () -> { });
        app.tap("Sign in with GUEST").tap("Cancel");
        Backend.applyAccountCancellation(Backend.lastUserId());
        app.tap("Sign out").tap("Sign in with GUEST");
        assertTrue(app.dialog(), app.dialog().matches("Account cancellation \\| Cancellation of this account was "
                + "requested on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\. \\| Exit \\| Sign in"));
        assertFalse(app.screen().contains("userID:"));
        app.tap("Sign in");
        assertTrue(app.screen().contains("userID: " + Backend.lastUserId()));
        app.tap("Cancel").tap("Sign out").tap("Sign in with GUEST");
        assertFalse(app.screen().contains("Account cancellation"));
        assertTrue(app.screen().contains("userID: " + Backend.lastUserId()));
    }

    @Test
    public void theDebugToolFromTheLaunchIntentShowsTheSdkLog() throws Exception {
        App.serve("backend.json");
        Bundle extras = new Bundle();
        extras.putBoolean("debugModel", true);
        app = App.launch(extras);
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing());
        bar.getContentView().performClick();
        app.settle();
        assertTrue(app.dialog(), app.dialog().startsWith("Debug tool | Enable log"));
        app.tap("Enable log").tap("Close").leaveStoreLogin().tap("Sign in with GUEST").tap("Cancel");
        bar.getContentView().performClick();
        app.settle();
        app.tap("View base log");
        assertTrue(app.dialog().startsWith("Base log | "));
        assertTrue(app.dialog(), app.dialog().contains("I/LCX: Sign in with store type: GUEST"));
    }
}
