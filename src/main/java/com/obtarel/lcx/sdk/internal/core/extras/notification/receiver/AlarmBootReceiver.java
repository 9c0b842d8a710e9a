/*
 * Re-arms every stored local notification after the device boots, since alarms set through
 * AlarmManager do not survive a reboot. Each row goes to setDayNotification when its dayOfWeek is
 * 0, and to setWeekNotification otherwise.
 */
package com.obtarel.lcx.sdk.internal.core.extras.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.internal.repository.entities.notification.LocalNotificationEntity;
import com.obtarel.lcx.sdk.internal.core.extras.notification.LCXAlarmManager;

import java.util.List;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LCXLog.d(new StringBuilder("onReceive, action: ").append(intent.getAction()).toString());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LCXAlarmManager alarmManager = new LCXAlarmManager(context);
            List<LocalNotificationEntity> localNotificationEntities = DBFetcher.queryAll(LocalNotificationEntity.class);
            // Day notifications keep their stored creation date, so a delay is still counted from
            // the day the notification was added.
            for (LocalNotificationEntity entity : localNotificationEntities) {
                if(entity.getDayOfWeek() == 0) {
                    alarmManager.setDayNotification(entity);
                } else {
                    alarmManager.setWeekNotification(entity);
                }
            }
        }
    }
}
