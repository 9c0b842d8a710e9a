/*
 * Each test signs in through Google in auth mode and then acts through a sample row or a system
 * entry point. share runs the Share row up to the chooser intent the SDK starts. pick and
 * receiveResult then act as the system's share sheet, picking an app or closing with no pick. read
 * and asset load the shared bytes and the packaged originals for comparison. push hands a message
 * to the messaging service the way Firebase does. The process importance set in the shadow decides
 * whether the message shows in the app or as a notification.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;
import com.obtarel.lcx.ad.appsflyer.AppsFlyerAdProvider;
import com.obtarel.lcx.push.firebase.LCXFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/** Auth mode's plug-ins through the sample: Share to the system sheet, Report Ad Event, push messages. */
public class PluginJobsTest extends AppTestBase {

    /** Shares the content type picked in the Share dialog, the media permission explained and allowed; the sheet's intent. */
    private Intent share(String fields) throws Exception {
        app = signedInWithGoogle("alice");
        // The fields choose the Share dialog's options. OK and Allow then go past the media
        // permission's explanation and the system prompt.
        app.tap("Share=" + fields).tap("OK").tap("Allow");
        assertTrue(app.waitFor(() -> !app.started.isEmpty()));
        // The last started intent is the chooser. It is removed so that a later share in the same
        // test sees only its own.
        Intent chooser = app.started.remove(app.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** The user picks an app in the share sheet, which names it through the chooser's sender. */
    private void pick(Intent chooser, String packageName) throws Exception {
        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // The system reports a picked target by sending the chooser's IntentSender an intent
        // carrying EXTRA_CHOSEN_COMPONENT. Sending it here makes the SDK report that component's
        // package name.
        sender.sendIntent(app.sample(), 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName(packageName, packageName + ".Compose")), null, null);
        app.settle();
    }

    /** What the picked app reads from the shared URI (left open: closing it needs java.io opened to Robolectric). */
    private static byte[] read(Uri uri) throws Exception {
        return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri).readAllBytes();
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void shareImage() throws Exception {
        // In these tests the third field picks what is shared: "#0" an image, "#1" a link and "#2"
        // a video.
        Intent send = share("#0|#0|#0").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] shared = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap image = BitmapFactory.decodeByteArray(shared, 0, shared.length);
        byte[] original = asset("share/img.jpg");
        Bitmap expected = BitmapFactory.decodeByteArray(original, 0, original.length);
        // The image is compared by its decoded width and height, while the video below has to
        // match its asset byte for byte.
        assertEquals(expected.getWidth(), image.getWidth());
        assertEquals(expected.getHeight(), image.getHeight());
        assertEquals("Laplace share description", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareLinkToThePickedApp() throws Exception {
        Intent chooser = share("#0|#0|#1|https://example.com/invite");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // For a link, the text is the description and the link joined with a newline, and the
        // title goes into EXTRA_SUBJECT.
        assertEquals("Laplace share description\nhttps://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Laplace share title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        pick(chooser, "com.example.mail");
        assertDialog("Share | {\n  \"message\": \"com.example.mail\"");
    }

    @Test
    public void shareVideoAndCloseTheSheet() throws Exception {
        Intent chooser = share("#0|#0|#2");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertArrayEquals(asset("share/video.mp4"), read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The sheet closed with no pick comes back as the activity's result.
        shadowOf(app.sample()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(app.dialog(), app.waitFor(() -> app.dialog().startsWith("Share |") && app.dialog().contains("Share canceled")));
    }

    @Test
    public void reportAdEventReachesTheAdTracker() throws Exception {
        app = signedInWithGoogle("alice");
        // EVENTS is static and outlives a test, so it is cleared before the event to count only
        // this one.
        AppsFlyerAdProvider.EVENTS.clear();
        app.tap("Report Ad Event").tap("OK");
        assertDialog("ReportAdEvent | {\n  \"message\": \"succeed\"");
        // The ad tracker gets one event, "complete_tutorial", with empty parameters.
        assertEquals(Collections.singletonList("complete_tutorial {}"), AppsFlyerAdProvider.EVENTS);
    }

    /** A message as Firebase hands it to the app's messaging service. */
    private static void push(String message, String extras) {
        // setupService builds the service through its lifecycle. The message's data holds the
        // "message" and "extras" keys the SDK reads.
        Robolectric.setupService(LCXFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("sender-1", Map.of("message", message, "extras", extras)));
    }

    @Test
    public void aPushMessageInTheForegroundShowsThroughTheEventHandler() throws Exception {
        app = signedInWithGoogle("alice");
        push("Gift arrived", "{\"gift\":7}");
        assertTrue(app.dialog(), app.waitFor(() -> app.dialog().contains("message: Gift arrived, extra: {\"gift\":7}")));
    }

    @Test
    public void aPushMessageInTheBackgroundGoesToTheStatusBar() throws Exception {
        app = signedInWithGoogle("alice");
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        // Marking the app's own process as cached makes it look backgrounded. The SDK then posts a
        // notification instead of calling the event handler, which would show the dialog.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        push("Gift arrived", "{\"gift\":7}");
        app.settle();
        assertTrue(app.dialog(), !app.dialog().contains("Gift arrived"));
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Gift arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
