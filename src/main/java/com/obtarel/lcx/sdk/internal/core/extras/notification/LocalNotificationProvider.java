/*
 * Entry point for adding and removing local notifications, held as a single eagerly created
 * instance. An add validates the request, asks for notification permission and converts the
 * request into a LocalNotificationEntity keyed by the hash of its string id. It then replaces any
 * existing row and alarm with that key, arms the alarm through LCXAlarmManager and inserts the
 * row. Removal cancels alarms before deleting rows, because LCXAlarmManager finds the alarms to
 * cancel from those rows.
 */
package com.obtarel.lcx.sdk.internal.core.extras.notification;

import android.app.Activity;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXDayNotificationTrigger;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXNotificationContent;
import com.obtarel.lcx.sdk.LCXNotificationRequest;
import com.obtarel.lcx.sdk.LCXNotificationTrigger;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXWeekNotificationTrigger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.extras.notification.util.Utils;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.util.Calendar;

public class LocalNotificationProvider {
    private static final LocalNotificationProvider provider = new LocalNotificationProvider();

    public static LocalNotificationProvider getInstance() {
        return provider;
    }

    /**
     * A validation error and a permission denial are both reported through the callback, which may
     * be null. In either case nothing is scheduled.
     */
    public void addLocalNotification(Activity activity, LCXNotificationRequest request, LCXSDK.OnLocalNotificationCallback callback) {
        String errorMessage = check(request);
        if (!TextUtils.isEmpty(errorMessage)) {
            if (callback != null) {
                final LCXError error = LCXErrorImpl.systemError(errorMessage);
                LCXLog.e(error.getErrorMessage());
                callback.onComplete(error);
            }

            return;
        }

        LCXSDK.registerNotificationPermission(activity, permissions -> {
            // A non-empty permissions array from the permission callback is treated as a denial.
            if (permissions != null && permissions.length != 0) {
                if (callback != null) {
                    final LCXError error = LCXErrorImpl.systemError("notification permission denied.");
                    LCXLog.e("Failed to add notification: " + error);
                    callback.onComplete(error);
                }
            } else {
                // The result reflects only the database insert; the alarm has already been armed
                // by then.
                boolean success = addLocalNotification(activity, request);
                if (callback != null) {
                    callback.onComplete(success ? null : LCXErrorImpl.systemError("Failed to add notification."));
                }
            }
        });
    }

    private boolean addLocalNotification(Activity activity, LCXNotificationRequest request) {
        LocalNotificationEntity entity = convertToEntity(activity, request);
        LCXLog.d("Add local notification: " + JsonUtil.toJSONString(entity));

        LCXAlarmManager alarmManager = new LCXAlarmManager(activity);

        // Re-adding an existing id first cancels its alarm and deletes its row, so the new request
        // replaces the earlier schedule.
        if (isNotificationExist(entity.getId())) {
            // need to remove before adding
            LCXLog.d("Remove repeat notification data and alarm.");
            alarmManager.removeNotification(entity.getId());
            DBFetcher.delete(LocalNotificationEntity.class, entity.getId());
        }

        // 1. add new alarm
        // 2. add to local notification DB
        LCXLog.d("Add notification data and alarm.");
        // A trigger that is neither a day trigger nor a week trigger gets no alarm, but its row is
        // still inserted.
        if (request.getTrigger() instanceof LCXDayNotificationTrigger) {
            alarmManager.setDayNotification(entity);
        } else if (request.getTrigger() instanceof LCXWeekNotificationTrigger) {
            alarmManager.setWeekNotification(entity);
        }

        return DBFetcher.insert(entity);
    }

    private boolean isNotificationExist(int id) {
        return DBFetcher.query(LocalNotificationEntity.class, id) != null;
    }

    /**
     * Returns null when the request passes, otherwise the message of the first rule it breaks.
     * Hour must be 0 to 23, minute 0 to 59, a week trigger's day 0 to 7 and a day trigger's delay
     * at least 0. Example: hour 24 fails with the hour message before the minute is checked.
     */
    private String check(LCXNotificationRequest request) {
        String errorMessage = null;

        if (request == null) {
            errorMessage = "Failed to add notification, request is empty.";
        } else if (TextUtils.isEmpty(request.getId())) {
            errorMessage = "Failed to add notification, id is empty.";
        } else {
            final LCXNotificationContent content = request.getContent();
            if (content == null || TextUtils.isEmpty(content.getBody())) {
                errorMessage = "Failed to add notification, body are empty.";
            } else {
                final LCXNotificationTrigger notificationTrigger = request.getTrigger();
                if (notificationTrigger.getHour() < 0 || notificationTrigger.getHour() >= 24) {
                    errorMessage = "Failed to add notification, invalid hour parameter.";
                } else if (notificationTrigger.getMinute() < 0 || notificationTrigger.getMinute() >= 60) {
                    errorMessage = "Failed to add notification, invalid minute parameter.";
                } else {
                    if (request.getTrigger() instanceof LCXWeekNotificationTrigger) {
                        final int day = ((LCXWeekNotificationTrigger) request.getTrigger()).getDayOfWeek().getDay();
                        if (day < 0 || day > 7) {
                            errorMessage = "Failed to add Notification, invalid dayOfWeek parameter.";
                        }
                    }
                    // Runs only if the weekday check produced no error.
                    if (errorMessage == null && request.getTrigger() instanceof LCXDayNotificationTrigger) {
                        final int delay = ((LCXDayNotificationTrigger) request.getTrigger()).getDelay();
                        if (delay < 0) {
                            errorMessage = "Failed to add Notification, invalid delay parameter.";
                        }
                    }
                }
            }
        }

        return errorMessage;
    }

    /**
     * Records today's year, 1-based month and day on the entity. setDayNotification later counts
     * the delay from this date and adds 1 to its own month in the same way.
     */
    private LocalNotificationEntity convertToEntity(Activity activity, LCXNotificationRequest request) {
        final Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(System.currentTimeMillis());

        final String iconName = request.getContent().getIconName();

        final LocalNotificationEntity entity = new LocalNotificationEntity();
        // The integer key is String.hashCode of the request id; removeLocalNotification hashes the
        // same way to find it.
        entity.setId(request.getId().hashCode());
        entity.setTitle(request.getContent().getTitle());
        entity.setBody(request.getContent().getBody());
        entity.setIconResId(Utils.getIconId(activity, iconName));
        // repeat is stored as 1 or 0.
        entity.setRepeat(request.getTrigger().isRepeats() ? 1 : 0);

        entity.setYear(nowCalendar.get(Calendar.YEAR));
        entity.setMonth(nowCalendar.get(Calendar.MONTH) + 1);
        entity.setDay(nowCalendar.get(Calendar.DAY_OF_MONTH));

        entity.setHour(request.getTrigger().getHour());
        entity.setMinute(request.getTrigger().getMinute());

        // Only a day trigger sets delay, and only a week trigger sets dayOfWeek. AlarmBootReceiver
        // takes the day path when dayOfWeek is 0.
        if (request.getTrigger() instanceof LCXDayNotificationTrigger) {
            entity.setDelay(((LCXDayNotificationTrigger) request.getTrigger()).getDelay());
        }

        if (request.getTrigger() instanceof LCXWeekNotificationTrigger) {
            entity.setDayOfWeek(((LCXWeekNotificationTrigger) request.getTrigger()).getDayOfWeek().getDay());
        }

        return entity;
    }

    /**
     * Cancels the alarm, then deletes the row for the hashed id. An empty or null id does nothing
     * and returns false.
     */
    public boolean removeLocalNotification(Activity activity, String id) {
        if (!TextUtils.isEmpty(id)) {
            final LCXAlarmManager alarmManager = new LCXAlarmManager(activity);
            alarmManager.removeNotification(id.hashCode());
            return DBFetcher.delete(LocalNotificationEntity.class, id.hashCode());
        }

        return false;
    }

    /**
     * The order matters: removeAllNotification reads the stored rows to find the ids, so deleting
     * the rows first would leave their alarms armed.
     */
    public boolean removeAllLocalNotifications(Activity activity) {
        final LCXAlarmManager alarmManager = new LCXAlarmManager(activity);
        alarmManager.removeAllNotification();
        return DBFetcher.deleteAll(LocalNotificationEntity.class);
    }
}
