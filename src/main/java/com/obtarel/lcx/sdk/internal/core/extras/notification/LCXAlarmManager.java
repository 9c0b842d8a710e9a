/*
 * Turns a stored local notification into an AlarmManager alarm that broadcasts to AlarmReceiver,
 * and cancels such alarms. setDayNotification and setWeekNotification each work out the next
 * trigger instant from the entity's hour and minute plus either its delay or its weekday, then
 * hand it to setAlarm. setAlarm packs the entity's fields into a broadcast PendingIntent whose
 * request code is the entity id. removeNotification rebuilds a matching PendingIntent from that id
 * and the action alone so the alarm can be cancelled.
 */
package com.obtarel.lcx.sdk.internal.core.extras.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.internal.core.extras.notification.receiver.AlarmReceiver;
import com.obtarel.lcx.sdk.internal.core.extras.notification.util.Utils;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;

import java.util.Calendar;
import java.util.List;

public class LCXAlarmManager {
    private final Context context;

    public LCXAlarmManager(Context context) {
        this.context = context;
    }

    /**
     * The date parts read below come from the calendar Utils.getCalendar returns for the entity's
     * hour and minute. They are compared with the creation date stored on the entity to count how
     * many days of the delay have already passed.
     */
    public void setDayNotification(LocalNotificationEntity localNotificationEntity) {
        Calendar triggerCalendar = Utils.getCalendar(localNotificationEntity.getHour(), localNotificationEntity.getMinute());

        // The trigger is pushed forward by the delay minus the days already passed. Once the days
        // passed reach the delay, no branch matches and no days are added.
        if (localNotificationEntity.getDelay() > 0) {
            int currentYear = triggerCalendar.get(Calendar.YEAR);
            int currentMonth = triggerCalendar.get(Calendar.MONTH) + 1;
            int currentDay = triggerCalendar.get(Calendar.DATE);

            // Month-12-to-month-1 case, with 31 added as the length of month 12. Example: stored
            // day 30, delay 5, current day 2 gives 2 - 30 + 31 = 3 days passed, so 2 days are
            // added.
            if (currentYear - localNotificationEntity.getYear() == 1 &&
                    (currentMonth + 12) - localNotificationEntity.getMonth() == 1 &&
                    (currentDay - localNotificationEntity.getDay() + 31 < localNotificationEntity.getDelay())) {
                triggerCalendar.add(Calendar.DATE, localNotificationEntity.getDelay() - (currentDay - localNotificationEntity.getDay() + 31));
            } else if (currentYear == localNotificationEntity.getYear() &&
                    currentMonth - localNotificationEntity.getMonth() == 1 &&
                    currentDay - localNotificationEntity.getDay() + Utils.getTotalDay(localNotificationEntity.getYear(), localNotificationEntity.getMonth()) < localNotificationEntity.getDelay()) {
                // Previous month of the same year: Utils.getTotalDay for the stored year and month
                // is added so the day difference spans the month boundary.
                triggerCalendar.add(Calendar.DATE, localNotificationEntity.getDelay() - (currentDay - localNotificationEntity.getDay() + Utils.getTotalDay(localNotificationEntity.getYear(), localNotificationEntity.getMonth())));
            } else if (currentYear == localNotificationEntity.getYear() &&
                    currentMonth == localNotificationEntity.getMonth() &&
                    currentDay - localNotificationEntity.getDay() < localNotificationEntity.getDelay()) {
                // Same month: the plain day difference is the days passed. Example: stored day 10,
                // delay 3, current day 11 gives 1 passed, so 2 days are added and the alarm lands
                // on day 13.
                triggerCalendar.add(Calendar.DATE, localNotificationEntity.getDelay() - (currentDay - localNotificationEntity.getDay()));
            }else if(currentYear == localNotificationEntity.getYear() &&
                    currentMonth == localNotificationEntity.getMonth() &&
                    currentDay == localNotificationEntity.getDay()) {
                triggerCalendar.add(Calendar.DATE, localNotificationEntity.getDelay());
            }
        }

        long triggerTime = triggerCalendar.getTimeInMillis();
        // A trigger instant already in the past, such as an hour earlier than now with the delay
        // used up, is moved one day forward, once.
        if (System.currentTimeMillis() > triggerTime) {
            triggerCalendar.add(Calendar.DATE, 1);
            triggerTime = triggerCalendar.getTimeInMillis();
        }

        LCXLog.d("local notification trigger at time: " + triggerTime / 1000 + " s.");
        setAlarm(localNotificationEntity, triggerTime);
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is compared with the entity's
     * dayOfWeek.
     */
    public void setWeekNotification(LocalNotificationEntity localNotificationEntity) {
        Calendar triggerCalendar = Utils.getCalendar(localNotificationEntity.getHour(), localNotificationEntity.getMinute());

        int currentDayOfWeek = triggerCalendar.get(Calendar.DAY_OF_WEEK);
        LCXLog.e("currentDayOfWeek: " + currentDayOfWeek);

        int targetDayOfWeek = localNotificationEntity.getDayOfWeek();

        // Example: current 2, target 5 adds 3 days; current 6, target 2 adds 2 - 6 + 7 = 3 days,
        // landing on the next week's target day.
        if (currentDayOfWeek < targetDayOfWeek) {
            triggerCalendar.add(Calendar.DATE, targetDayOfWeek - currentDayOfWeek);
        } else if (currentDayOfWeek > targetDayOfWeek) {
            triggerCalendar.add(Calendar.DATE, targetDayOfWeek - currentDayOfWeek + 7);
        } else if (System.currentTimeMillis() > triggerCalendar.getTimeInMillis()) {
            triggerCalendar.add(Calendar.DATE, 7);
        }

        long triggerTime = triggerCalendar.getTimeInMillis();
        LCXLog.d("local notification trigger at time: " + triggerTime / 1000 + " s.");
        setAlarm(localNotificationEntity, triggerTime);
    }

    /**
     * Arms an RTC_WAKEUP alarm at the wall-clock instant triggerTime. Setting an alarm again with
     * an equal PendingIntent replaces the earlier alarm for that id.
     */
    public void setAlarm(LocalNotificationEntity localNotificationEntity, long triggerTime) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = getPendingIntent(localNotificationEntity);

        if (canScheduleExactAlarms(alarmManager)) { //以standby模式执行，准时闹钟
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        } else {
            // Without exact-alarm permission, the alarm may fire anywhere in a 10000 ms window
            // that starts at triggerTime.
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerTime, 10000, pendingIntent);
        }
    }

    /**
     * Below API 31 this returns false, so those devices always take the windowed path in setAlarm.
     */
    private boolean canScheduleExactAlarms(AlarmManager alarmManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return alarmManager.canScheduleExactAlarms();
        }

        return false;
    }

    private PendingIntent getPendingIntent(LocalNotificationEntity localNotificationEntity) {
        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.obtarel.lcx.notification.alarm.ACTION");
        intent.putExtra("id", localNotificationEntity.getId());
        intent.putExtra("title", localNotificationEntity.getTitle());
        intent.putExtra("body", localNotificationEntity.getBody());
        intent.putExtra("smallIcon", localNotificationEntity.getIconResId());
        intent.putExtra("repeat", localNotificationEntity.isRepeat());
        intent.putExtra("hour", localNotificationEntity.getHour());
        intent.putExtra("minute", localNotificationEntity.getMinute());

        // one week or one day in milliseconds
        if (localNotificationEntity.isRepeat() && localNotificationEntity.getDayOfWeek() != 0) {
            intent.putExtra("interval", DateUtils.WEEK_IN_MILLIS);
        } else {
            intent.putExtra("interval", DateUtils.DAY_IN_MILLIS);
        }

        int flag = Utils.getPendingIntentFlag();
        // The request code is the entity id, which is what lets removeNotification find this
        // PendingIntent again.
        return PendingIntent.getBroadcast(context, localNotificationEntity.getId(), intent, flag);
    }

    /**
     * Pending intents match on component, action and request code but ignore extras. So this
     * intent, which has no extras, resolves to the one getPendingIntent built for the same id, and
     * cancel removes its alarm.
     */
    public synchronized void removeNotification(int id) {
        LCXLog.d("remove alarm, id: " + id);

        final Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.obtarel.lcx.notification.alarm.ACTION");

        int flag = Utils.getPendingIntentFlag();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flag);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels the alarm of every stored row but leaves the rows in the database; callers delete
     * them afterwards.
     */
    public synchronized void removeAllNotification() {
        LCXLog.d("remove all alarms");

        List<LocalNotificationEntity> list = DBFetcher.queryAll(LocalNotificationEntity.class);
        for (LocalNotificationEntity localNotificationEntity : list) {
            removeNotification(localNotificationEntity.getId());
        }
    }
}
