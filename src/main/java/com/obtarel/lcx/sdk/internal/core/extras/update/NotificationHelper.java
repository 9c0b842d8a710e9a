/*
 * Builds, shows, updates and cancels a download-progress notification that opens the host app's
 * launch activity when tapped. getNotification builds a notification once per id and caches it in
 * a map. showNotification posts it, updateProgress reposts it with a percentage, and cancel
 * removes both the posted notification and the cache entry so the next request rebuilds it. On API
 * 26 and above the builder is kept in a field and rebuilt on each update; below that a custom
 * RemoteViews layout held in a field is edited in place. One shared instance is handed out by
 * getInstance.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    public static final int NOTIFICATION_ID = 1;

    private static final String CHANNEL_ID = "lcx_update_notification";

    /**
     * Created lazily by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static NotificationHelper instance;

    private final Context mContext;
    private final LCXResources mResources;
    private final NotificationManager mNotificationManager;
    /**
     * Cache of built notifications keyed by notification id. updateProgress does nothing for an id
     * absent from it, so getNotification or showNotification must run first.
     */
    private final Map<Integer, Notification> mNotificationMap;

    /**
     * Only one builder and one RemoteViews are kept, so updates for any id use those made by the
     * most recent getNotification call that built a new notification.
     */
    private Notification.Builder mBuilder;
    private RemoteViews mRemoteViews;
    private Notification mNotification;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        mContext = context;
        mResources = LCXResources.getInstance(context);
        mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNotificationMap = new HashMap<Integer, Notification>();
    }

    public Notification getNotification(int id) {
        if (mNotificationMap.containsKey(id)) {
            mNotification = mNotificationMap.get(id);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // on API 26 and above a notification channel is required,
                // so the notification is built with Notification.Builder
                int applicationIcon = mContext.getApplicationInfo().icon;
                Bitmap largeIcon = BitmapFactory.decodeResource(
                        mContext.getResources(),
                        applicationIcon);
                int resourceId = mResources.getDrawableId("lcx_dena_small_icon");
                // Falls back to the app icon when the drawable lookup returns 0.
                int smallIcon = resourceId != 0 ? resourceId : applicationIcon;
                Intent intent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(mContext.getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID,
                        mContext.getPackageName(),
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Every build uses the same channel id, so building for a new id reuses the one
                // channel rather than adding another.
                mNotificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(
                        mContext,
                        CHANNEL_ID)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(largeIcon)
                        .setTicker(AppUtil.getAppName(mContext))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setContentTitle(
                                mResources.getString("lcx_update_notification_title"))
                        .setContentText("");
                int colorId = mResources.getColorId("lcx_default_notification_color");
                // A color id of 0 leaves the builder's color unset.
                if (colorId != 0x0) {
                    builder.setColor(mContext.getResources().getColor(colorId, mContext.getTheme()));
                }
                // The notification is built before setProgress, so the first posted notification
                // has no progress bar; the stored builder carries the 0-of-100 bar into the first
                // updateProgress rebuild.
                mNotification = builder.build();
                builder.setProgress(100, 0, false);
                mBuilder = builder;
            } else {
                // Below API 26 the notification is assembled field by field with a custom layout
                // whose image view shows the app icon.
                mNotification = new Notification();
                mNotification.tickerText = AppUtil.getAppName(mContext);
                mNotification.when = System.currentTimeMillis();
                mNotification.icon = mContext.getApplicationInfo().icon;
                Intent intent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(mContext.getPackageName());
                // FLAG_IMMUTABLE exists only from API 23, so it is added only there.
                int flag = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                mNotification.contentIntent = PendingIntent.getActivity(
                        mContext,
                        0,
                        intent,
                        flag);
                mRemoteViews = new RemoteViews(
                        mContext.getPackageName(),
                        mResources.getLayoutId("lcx_update_notification"));
                mRemoteViews.setImageViewResource(
                        mResources.getId("lcx_update_icon"),
                        mContext.getApplicationInfo().icon);
                mNotification.contentView = mRemoteViews;
            }
            // save notification
            mNotificationMap.put(id, mNotification);
        }
        return mNotification;
    }

    public void showNotification(int id) {
        Notification notification = getNotification(id);
        mNotificationManager.notify(id, notification);
    }

    public void updateProgress(int id, int progress, int total) {
        LCXLog.d("updateProcess. notificationId=" + id
                + " downloaded=" + progress
                + " total=" + total);
        Notification notification = mNotificationMap.get(id);
        if (notification != null) {
            // Double math keeps the product from overflowing int: 512 of 2048 gives 25. A total of
            // 0 gives NaN when progress is 0, which casts to 0, and infinity otherwise, which
            // casts to Integer.MAX_VALUE.
            int percent = (int) (progress * 100.0 / total);
            String msg = percent + "%";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mBuilder != null) {
                    // setOnlyAlertOnce keeps repeated progress posts from alerting again, and the
                    // rebuilt notification replaces the cached one for this id.
                    mNotification = mBuilder
                            .setProgress(100, percent, false)
                            .setContentText(msg)
                            .setOnlyAlertOnce(true)
                            .build();
                    mNotificationMap.put(id, mNotification);
                    mNotificationManager.notify(id, mNotification);
                }
            } else {
                // The percentage text goes to the most recently built layout, while the bar on
                // this id's own content view gets the raw progress and total as value and maximum,
                // so both show the same fraction.
                mRemoteViews.setTextViewText(mResources.getId("lcx_update_percent"), msg);
                notification.contentView.setProgressBar(
                        mResources.getId("lcx_update_progress_bar"),
                        total,
                        progress,
                        false);
                mNotificationManager.notify(id, notification);
            }
        }
    }

    public void cancel(int id) {
        // Removing the cache entry makes the next getNotification for this id build a fresh
        // notification.
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
            mNotificationMap.remove(id);
        }
    }
}
