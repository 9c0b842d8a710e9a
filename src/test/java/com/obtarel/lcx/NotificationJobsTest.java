/*
 * Covers the SDK's local notifications. setUp fixes the default time zone and opens the signed-out
 * menu. The add helper goes through the row's dialog and the permission prompts when they come.
 * The tests then read the stored LocalNotificationEntity rows through DBFetcher and the scheduled
 * alarms through ShadowAlarmManager, and compare trigger times built by at in the same zone.
 * Firing an alarm or broadcasting boot-completed stands for what the system does. Tests check
 * storage and alarms together, so both have to agree after adds, removals, firings and re-arming.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The notification rows, the permission explanation before them, the alarm firing and the re-arming after boot. */
public class NotificationJobsTest extends AppTestBase {

    /** The zone the notification times are read in. */
    private static final ZoneId ZONE = ZoneId.of("GMT+8");

    /**
     * Saved in setUp before the default zone is replaced, and put back by restoreZone so later
     * test classes get the device's own zone.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() throws Exception {
        // A device in the zone the times are read in, so that "today" is one day for both.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
        // The menu is the signed-out screen, so these tests use the notification rows without a
        // sign-in.
        app = menu("backend.json");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * The cast is unchecked: the caller's target type decides T, and a wrong type fails with
     * ClassCastException at the call site.
     */
    private static <T> T service(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) service(Context.ALARM_SERVICE));
    }

    private static List<LocalNotificationEntity> stored() {
        // Reads the SDK's database directly, so a test can check what was stored and not only what
        // a dialog said.
        return DBFetcher.queryAll(LocalNotificationEntity.class);
    }

    /** Adds a notification through the row's dialog, the permission explained and allowed when asked. */
    private void add(String fields) throws Exception {
        // Fields are separated by '|' in the order the dialog takes them. The first is the id,
        // whose hashCode becomes the stored id, as addLocalNotificationArmsTheDailyTrigger checks.
        app.tap("Add Local Notification=" + fields);
        // If the result is not shown yet, the permission explanation came first. OK goes past it
        // and Allow answers the system prompt, and only then does the add finish.
        if (!app.dialog().startsWith("AddLocalNotification")) {
            app.tap("OK").tap("Allow");
        }
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("AddLocalNotification")));
        assertTrue(app.dialog(), app.dialog().contains("\"success\""));
        app.tap("OK");
    }

    /**
     * Today in ZONE at the stored hour and minute, with seconds zeroed. For a row stored at 9:30,
     * this is today 09:30:00 at +08:00, and the tests shift it by plusDays to get the expected
     * trigger.
     */
    private static ZonedDateTime at(LocalNotificationEntity entity) {
        return ZonedDateTime.now(ZONE).withHour(entity.getHour()).withMinute(entity.getMinute())
                .withSecond(0).withNano(0);
    }

    /**
     * Sorted, so two lists compare equal whatever order the alarms were armed in, for example
     * before and after the boot re-arming.
     */
    private static List<Long> triggers() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        Collections.sort(times);
        return times;
    }

    private static ZonedDateTime trigger() {
        // peekNextScheduledAlarm gives the earliest alarm. It is read in ZONE so that it compares
        // equal to a time built by at.
        return Instant.ofEpochMilli(alarms().peekNextScheduledAlarm().triggerAtTime).atZone(ZONE);
    }

    @Test
    public void askPermissionToUseNotificationTellsWhetherNotificationsAreOn() throws Exception {
        app.tap("Ask Permission To Use Notification");
        assertTrue(app.dialog(), app.dialog().contains("\"true\""));
        // With notifications turned off in the shadow, the same row has to answer "false" on the
        // next ask.
        shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        app.tap("OK").tap("Ask Permission To Use Notification");
        assertTrue(app.dialog(), app.dialog().contains("\"false\""));
    }

    @Test
    public void registerNotificationPermissionExplainsItBeforeTheSystemAsks() throws Exception {
        app.tap("Register Notification Permission");
        assertEquals("Permission | Notifications: to show reminders. | Cancel | OK", app.dialog());
        app.tap("Cancel");
        // Cancel on the explanation ends the request at once: the result names POST_NOTIFICATIONS
        // as not granted, and the system prompt never shows.
        assertTrue(app.dialog(), app.dialog().contains("android.permission.POST_NOTIFICATIONS"));
        assertFalse(app.screen().contains("system asks"));
        // On the second run, OK and Allow grant the permission, so the list of refused permissions
        // comes back empty.
        app.tap("OK").tap("Register Notification Permission").tap("OK").tap("Allow");
        assertTrue(app.waitFor(() -> app.dialog().contains("\"message\": []")));
    }

    @Test
    public void theSdksOwnExplanationNamesEachMissingPermission() throws Exception {
        // Sets the dialog's texts and then asks for two permissions. The explanation lists one
        // line per missing permission, joined with a newline, under these texts.
        LCXSDK.initPermissionDescriptionDialog(app.sample(), null, "Laplace", "Settings", "Change them later in Settings.");
        app.settle();
        List<String> refused = new ArrayList<>();
        LCXSDK.requestPermission(app.sample(), new String[]{Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_MEDIA_IMAGES}, permissions -> refused.addAll(Arrays.asList(permissions)));
        app.settle();
        assertEquals("Laplace | Settings | Change them later in Settings. | Notifications: the game sends you reminders.\n"
                + "Photos: the game reads the images you share. | Cancel | OK", app.dialog());
        app.tap("Cancel");
        // Cancel refuses both permissions, and the callback gets them in the order they were
        // requested.
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES), refused);
    }

    @Test
    public void anInterruptedPermissionRequestGrantsNothing() throws Exception {
        // A second request while the system still asks the first is cancelled by the system.
        app.tap("Register Notification Permission").tap("OK").tap("Register Notification Permission").tap("OK");
        // The second request stops the first one, and the result names the permission as not
        // granted.
        assertTrue(app.waitFor(() -> app.dialog().contains("android.permission.POST_NOTIFICATIONS")));
    }

    @Test
    public void addLocalNotificationArmsTheDailyTrigger() throws Exception {
        // The daily row is stored with dayOfWeek 0. The fourth field, 2, shows up as a first
        // trigger two days after today's time.
        add("daily|Title|Body|2|#0|#0");
        LocalNotificationEntity entity = stored().get(0);
        assertEquals("daily".hashCode(), entity.getId());
        assertEquals(0, entity.getDayOfWeek());
        assertEquals(at(entity).plusDays(2), trigger());
    }

    @Test
    public void addLocalNotificationArmsTheWeeklyTrigger() throws Exception {
        // The trigger is checked to fall on a Wednesday, after now and within seven days, at the
        // stored time. The row itself is stored with dayOfWeek 4.
        add("weekly|Title|Body|0|#1|#3|#1");
        LocalNotificationEntity entity = stored().get(0);
        assertEquals(4, entity.getDayOfWeek());
        ZonedDateTime trigger = trigger();
        assertEquals(DayOfWeek.WEDNESDAY, trigger.getDayOfWeek());
        assertEquals(at(entity).toLocalTime(), trigger.toLocalTime());
        assertTrue(trigger.isAfter(ZonedDateTime.now(ZONE)) && trigger.isBefore(ZonedDateTime.now(ZONE).plusDays(7)));
    }

    @Test
    public void addLocalNotificationNeedsABodyAndThePermission() throws Exception {
        // An empty body is refused before any permission is asked.
        app.tap("Add Local Notification=nobody|Title||0|#0|#0");
        assertTrue(app.dialog(), app.dialog().contains("body are empty"));
        // Deny at the system prompt ends the add with an error: nothing is stored and no alarm is
        // armed.
        app.tap("OK").tap("Add Local Notification=denied|Title|Body|0|#0|#0").tap("OK").tap("Deny");
        assertTrue(app.waitFor(() -> app.dialog().contains("notification permission denied.")));
        assertTrue(stored().isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void removeLocalNotificationRemovesTheLastAdded() throws Exception {
        // With nothing stored, removing reports "false".
        app.tap("Remove Local Notification");
        assertTrue(app.dialog(), app.dialog().contains("\"false\""));
        app.tap("OK");
        add("first|Title|Body|0|#0|#0");
        add("second|Title|Body|0|#0|#0");
        app.tap("Remove Local Notification");
        assertTrue(app.dialog(), app.dialog().contains("\"true\""));
        // The remove takes "second", the last one added, and leaves "first" with its single alarm.
        assertEquals(1, stored().size());
        assertEquals("first".hashCode(), stored().get(0).getId());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void removeAllLocalNotificationsRemovesEveryOne() throws Exception {
        add("first|Title|Body|0|#0|#0");
        // A daily row and a weekly row: removing all clears both the table and every alarm.
        add("second|Title|Body|0|#1|#2|#0");
        app.tap("Remove All Local Notifications");
        assertTrue(app.dialog(), app.dialog().contains("\"true\""));
        assertTrue(stored().isEmpty());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void queryAllLocalNotificationsShowsTheStoredRows() throws Exception {
        add("first|Wake up|Breakfast is ready|0|#0|#0");
        add("second|Raid|The boss is back|0|#1|#5|#1");
        app.tap("Query All Local Notifications");
        String shown = app.dialog();
        assertTrue(shown, shown.contains("\"title\": \"Wake up\"") && shown.contains("\"body\": \"Breakfast is ready\""));
        // Each row appears as stored; the weekly row's "#5" field shows as dayOfWeek 6.
        assertTrue(shown, shown.contains("\"title\": \"Raid\"") && shown.contains("\"dayOfWeek\": 6"));
    }

    @Test
    public void theAlarmPostsTheNotificationAndAOneShotIsForgotten() throws Exception {
        // After its alarm fires, this row leaves no stored row and no alarm (checked below), which
        // is what makes it a one-shot.
        add("once|Wake up|Breakfast is ready|0|#0|#1");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        app.settle();
        List<Notification> posted = shadowOf((NotificationManager) service(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Wake up", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Breakfast is ready", shadowOf(posted.get(0)).getContentText().toString());
        assertTrue(stored().isEmpty());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void aRepeatingAlarmArmsItselfAgainUntilRemoved() throws Exception {
        add("daily|Title|Body|0|#0|#0");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        app.settle();
        // A daily row re-arms one day after today's time; for a row stored at 10:00, the next
        // trigger is tomorrow at 10:00 in ZONE.
        assertEquals(at(stored().get(0)).plusDays(1), trigger());
        app.tap("Remove Local Notification").tap("OK");
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void afterBootEveryStoredNotificationIsArmedAgain() throws Exception {
        add("daily|Title|Body|2|#0|#0");
        add("weekly|Title|Body|0|#1|#3|#1");
        // The trigger times are taken before the alarms are cancelled, so that the boot re-arming
        // can be compared with them.
        List<Long> armed = triggers();
        // A reboot forgets every alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ((AlarmManager) service(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertTrue(triggers().isEmpty());
        // The boot broadcast reaches the SDK, which arms every stored row again, at the same times
        // as before.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.settle();
        assertEquals(armed, triggers());
    }
}
