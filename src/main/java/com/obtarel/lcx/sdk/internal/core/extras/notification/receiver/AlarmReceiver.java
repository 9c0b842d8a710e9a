/*
 * Handles each fired alarm. A repeating notification is re-armed one interval after its hour and
 * minute, and a one-shot notification's row is deleted; then a system notification built from the
 * intent's extras is posted. A repeat is re-armed only while its row still exists, so deleting the
 * row through LocalNotificationProvider ends the chain. Tapping the posted notification opens the
 * app's launcher activity.
 */
package com.obtarel.lcx.sdk.internal.core.extras.notification.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.obtarel.lcx.sdk.internal.core.extras.notification.LCXAlarmManager;
import com.obtarel.lcx.sdk.internal.core.extras.notification.util.Utils;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any broadcast whose action is not the one LCXAlarmManager puts on its alarm
        // intents.
        if (intent != null && "com.obtarel.lcx.notification.alarm.ACTION".equals(intent.getAction())) {
            LCXLog.d("AlarmReceiver onReceive");

            final int id = intent.getIntExtra("id", 0);
            final int hour = intent.getIntExtra("hour", 0);
            final int minute = intent.getIntExtra("minute", 0);
            // The interval is one day or one week in milliseconds, as chosen by
            // LCXAlarmManager.getPendingIntent.
            final long interval = intent.getLongExtra("interval", 0);

            final boolean repeat = intent.getBooleanExtra("repeat", false);
            if (repeat) {
                // if repeat, reset new alarm.
                final LocalNotificationEntity entity = DBFetcher.query(LocalNotificationEntity.class, id);
                if (entity != null) {
                    final Calendar nowTriggerCalendar = Utils.getCalendar(hour, minute);

                    // The next trigger is the calendar Utils.getCalendar gives for the stored hour
                    // and minute, plus one interval. With a day interval and hour 9, that is 9:00
                    // one day after that calendar's date.
                    long triggerTime = nowTriggerCalendar.getTimeInMillis() + interval;
                    LCXLog.d("local notification trigger at time: " + triggerTime + " millis.");

                    final LCXAlarmManager alarmScheduler = new LCXAlarmManager(context);
                    // Re-arms with the same id as the request code, so removeNotification can
                    // still cancel the next firing.
                    alarmScheduler.setAlarm(entity, triggerTime);
                }
            } else {
                // Deleting a one-shot row keeps AlarmBootReceiver from re-arming it after a
                // reboot.
                DBFetcher.delete(LocalNotificationEntity.class, id);
            }

            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            final int smallIcon = intent.getIntExtra("smallIcon", 0);
            final Resources resources = context.getResources();

            // A positive color resource id in the app's meta-data overrides the SDK's default
            // notification color. A 0 from both lookups means no color is set.
            int colorId = AppUtil.getMetaDataInteger(context, "lcx_local_notification_color", 0);
            if (colorId <= 0) {
                colorId = LCXResources.getInstance(context).getColorId("lcx_notification_icon_bg_color");
            }

            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.setPackage(context.getPackageName());
            // The request code is the notification id, so each stored notification gets its own
            // tap PendingIntent.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, mainIntent, Utils.getPendingIntentFlag());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One fixed channel id is shared by all notifications, and its visible name is the
                // application's label.
                final NotificationChannel channel = new NotificationChannel("lcx_notification_channel_id", context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists does not make a second channel, so
                // this call can run on every alarm.
                manager.createNotificationChannel(channel);

                final Notification.Builder builder = new Notification.Builder(context, "lcx_notification_channel_id")
                        .setSmallIcon(smallIcon)
                        .setTicker(title)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(body);

                if (colorId != 0) {
                    builder.setColor(resources.getColor(colorId, context.getTheme()));
                }

                // The notification id is the current time cast to int, so each firing posts a
                // separate notification instead of replacing an earlier one.
                manager.notify((int)System.currentTimeMillis(), builder.build());
            } else {
                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(smallIcon);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && colorId != 0) {
                    builder.setColor(resources.getColor(colorId, context.getTheme()));
                }

                // Below API 26 there are no channels, so priority and the default notification
                // sound are set on the builder itself.
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setTicker(title);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setContentTitle(title);
                builder.setContentText(body);
                builder.setContentIntent(pendingIntent);
                builder.setDefaults(0);

                manager.notify((int)System.currentTimeMillis(), builder.build());
            }
        }
    }

}
