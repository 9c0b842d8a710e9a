/*
 * Each test drives one Android event through Robolectric and then looks for the SDK's visible
 * response. The events are a stop and restart (app.screens' controller), a configuration change, a
 * notification's PendingIntent and a result sent from the customer-service page. The responses
 * checked are a toast, a resized view, a log line and the debug bar.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import backend.Backend;

import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceActivity;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui.DebugMenuBar;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.util.PasscodeVerifier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The events SampleActivity forwards to the SDK, each seen where the SDK acts on it. */
public class LifecycleTest extends AppTestBase {

    @Test
    public void comingBackToTheAppPollsCustomerServiceAgain() throws Exception {
        app = signedIn("backend.json");
        String user = Backend.lastUserId();
        // Gives this user unread customer-service messages in the Backend, so the listener's first
        // poll reports one ticket.
        Backend.addCsUnread(user, 1, 1);
        app.tap("Set Customer Service Listener");
        assertTrue(app.waitFor(() -> app.toasts().contains("Tickets with new messages: 1")));
        Backend.addCsUnread(user, 1, 0);
        // The person leaves the app and comes back before the next poll is due.
        app.screens.get(0).pause().stop();
        // Restarting and resuming the sample has to poll again at once. Without that poll, the
        // toast counting 2 would not appear within the wait.
        app.screens.get(0).restart().resume();
        assertTrue(app.waitFor(() -> app.toasts().contains("Tickets with new messages: 2")));
    }

    @Test
    public void turningTheDeviceResizesTheAgreementDialog() throws Exception {
        // Enabling the agreements makes the terms dialog open by itself at launch.
        launch("backend.json", () -> Backend.set("moduleConfig.agreements.disable", "false"));
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("Terms and Privacy")));
        View panel = app.dialogs().get(0).findViewById(app.sample().getResources().getIdentifier(
                "lcx_agreement_layout_ap_content", "id", app.sample().getPackageName()));
        float density = app.sample().getResources().getDisplayMetrics().density;
        // The panel width is a dp size turned into pixels: Math.round(280 * density) in portrait
        // and Math.round(440 * density) after "+land". For example, at density 2.0 these are 560
        // and 880 pixels.
        assertEquals(Math.round(280 * density), panel.getLayoutParams().width);
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange hands the new "+land" qualifiers to the running activity. The same
        // panel object must then change its width, which the wait checks.
        app.screens.get(0).configurationChange();
        assertTrue(app.waitFor(() -> panel.getLayoutParams().width == Math.round(440 * density)));
    }

    @Test
    public void tappingTheNotificationHandsTheAppANewIntent() throws Exception {
        app = menu("backend.json");
        // Adds a notification through the row's fields, then takes the permission explanation (OK)
        // and the system prompt (Allow).
        app.tap("Add Local Notification=tap|Wake up|Breakfast is ready|0|#0|#1").tap("OK").tap("Allow");
        assertTrue(app.waitFor(() -> app.dialog().contains("\"success\"")));
        // Firing the earliest scheduled alarm makes the SDK post the notification, whose
        // contentIntent is sent below.
        shadowOf((AlarmManager) app.sample().getSystemService(Context.ALARM_SERVICE)).fireAlarm(
                shadowOf((AlarmManager) app.sample().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        app.settle();
        Notification posted = shadowOf((NotificationManager) app.sample().getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The log is cleared here so the loop below judges only what sending the intent produces.
        // It needs the "Activity has new intent." line, and every LCX line must be below error
        // level.
        ShadowLog.clear();
        posted.contentIntent.send();
        app.settle();
        assertTrue(app.rows().contains("Add Local Notification"));
        boolean reached = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LCX")) {
            reached |= "Activity has new intent.".equals(item.msg);
            assertTrue(item.msg, item.type < Log.ERROR);
        }
        assertTrue(reached);
    }

    @Test
    public void theCustomerServicePagesResultOpensTheDebugTool() throws Exception {
        app = menu("backend.json");
        app.tap("Show Customer Service");
        page(app, CustomerServiceActivity.class);
        CustomerServiceActivity page = (CustomerServiceActivity) app.top();
        // The page's script hands on the passcode the person typed: a wrong one changes nothing.
        page.callNativeAPI("debugModel", "");
        app.settle();
        assertTrue(app.top() == page);
        // The passcode from PasscodeVerifier is accepted: the page closes back to the sample
        // screen and the debug bar opens as a DebugMenuBar popup.
        page.callNativeAPI("debugModel", PasscodeVerifier.getPasscode());
        assertTrue(app.waitFor(() -> app.top() == app.sample()));
        assertTrue(app.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup instanceof DebugMenuBar && popup.isShowing();
        }));
    }
}
