/*
 * Launches the app with the "debugModel" extra, which shows the debug bar as the latest popup
 * window. Clicking the bar opens its menu. The log is switched on before the guest sign-in, so
 * "View base log" then holds the SDK's sign-in line. After a plain relaunch with no extra, the
 * latest popup is still showing and is tied to the new sample screen.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The debug tool opened from the launch intent. (It stays a process-wide bar, so it has a class of
 * its own: LifecycleTest opens it from the customer-service page.)
 */
public class DebugToolTest extends AppTestBase {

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
        // The log has to be on before the sign-in, because only lines written after "Enable log"
        // appear in the base log checked below.
        app.tap("Enable log").tap("Close").leaveStoreLogin().tap("Sign in with GUEST").tap("Cancel");
        bar.getContentView().performClick();
        app.settle();
        app.tap("View base log");
        assertTrue(app.dialog().startsWith("Base log | "));
        assertTrue(app.dialog(), app.dialog().contains("I/LCX: Sign in with store type: GUEST"));
        app.close();
        app = App.launch();
        bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar.isShowing() && bar.getContentView().getContext() == app.sample());
    }
}
