/*
 * Shows the rating reminder when RatingManager has reminders enabled and no reminder popup is
 * currently showing, so repeated runs do not stack popups.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.common.LCXLog;

public class RatingReminderTask implements Runnable {
    @Override
    public void run() {

        if (RatingManager.reminderEnabled) {
            if (!(RatingManager.reminderPopup != null && RatingManager.reminderPopup.isShowing())) {
                LCXLog.i("Show rating reminder.");
                RatingManager.showReminder((View) null);
            }
        }
    }

    public RatingReminderTask(RatingReminderScheduler scheduler) {}
}
