/*
 * Builds and posts one notification that opens the app's launch activity, with an icon and accent
 * colour taken from app meta-data or SDK resources, and on Android O and later registers the
 * shared channel before posting.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * Posts status-bar notifications that open the app when tapped.
 */
public final class NotificationUtils {
    /**
     * Every notification goes to this one channel, so they all share its importance and user
     * settings.
     */
    private static final String CHANNEL_ID = "lcx_notification_channel_id";

    private NotificationUtils() {
    }

    /**
     * Posts the message under the given notification id, titled with the app's name. The icon and
     * colour come from the meta-data lcx_local_notification_icon / _color, else the app icon and
     * the colour lcx_notification_icon_bg_color.
     */
    public static void sendNotification(Context context, int notificationId, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NEW_TASK lets the launch start from a non-activity context; CLEAR_TOP closes any
        // activities above an already running launch activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is also the request code, so each id keeps its own PendingIntent,
        // and UPDATE_CURRENT refreshes one already made under that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // A default of 0 marks a missing meta-data entry, which falls back to the app icon below.
        int icon = AppUtil.getMetaDataInteger(context, "lcx_local_notification_icon", 0);
        int colorId = AppUtil.getMetaDataInteger(context, "lcx_local_notification_color", 0);
        if (colorId <= 0) {
            colorId = LCXResources.getInstance(context).getColorId("lcx_notification_icon_bg_color");
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon > 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(AppUtil.getAppName(context))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (colorId != 0) {
            builder.setColor(context.getResources().getColor(colorId, context.getTheme()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    AppUtil.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        // Posting again under the same id replaces the notification already shown.
        manager.notify(notificationId, builder.build());
    }
}
