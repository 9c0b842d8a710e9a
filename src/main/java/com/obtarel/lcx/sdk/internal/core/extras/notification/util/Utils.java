/*
 * Static helpers for local notifications: they choose a small icon and accent color, build the
 * PendingIntent that reopens the app, build a time of day in the fixed GMT+8 zone, and count the
 * days in a month. The icon and color lookups each try a caller or manifest value first and fall
 * back to a bundled default, and getPendingIntent takes its flags from getPendingIntentFlag.
 */
package com.obtarel.lcx.sdk.internal.core.extras.notification.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class Utils {

    /**
     * Tries the drawable named iconName first. An empty name, or a name that resolves to an id of
     * 0 or less, falls back to the manifest meta-data icon and then to the app's own icon.
     */
    public static int getIconId(Activity context, String iconName) {
        int drawableId = 0;
        if (!TextUtils.isEmpty(iconName)) {
            drawableId = LCXResources.getInstance(context).getDrawableId(iconName);
            if (drawableId <= 0) {
                drawableId = getIconIdFromMetaData(context);
            }
        } else {
            drawableId = getIconIdFromMetaData(context);
        }
        return drawableId;
    }

    private static int getIconIdFromMetaData(Activity context) {
        int iconId = AppUtil.getMetaDataInteger(context, "lcx_local_notification_icon", 0);
        if (iconId <= 0) {
            ApplicationInfo info =  context.getApplicationInfo();
            iconId = info.icon;
        }
        return iconId;
    }

    public static int getIconColor(Context context) {
        int iconColor = AppUtil.getMetaDataInteger(context,"lcx_local_notification_color", 0);
        // A meta-data value of 0 or less, including a missing key, counts as unset, so the
        // resource id of the bundled default color is returned instead.
        if (iconColor <= 0) {
            iconColor = LCXResources.getInstance(context).getColorId("lcx_notification_icon_bg_color");
        }
        return iconColor;
    }

    public static PendingIntent getPendingIntent(Context context, int id) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(context.getPackageName());

        // The id is the request code, so each notification id gets its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces any earlier one with the same id.
        return PendingIntent.getActivity(context,id, intent, getPendingIntentFlag());
    }

    public static int getPendingIntentFlag() {
        // From Android 12 (API 31) a PendingIntent must state its mutability, so FLAG_MUTABLE is
        // added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_CANCEL_CURRENT |
                    PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.FLAG_CANCEL_CURRENT;
    }

    public static Calendar getCalendar(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting the zone after the current time keeps the instant, so the date fields are
        // today's date as seen in GMT+8; getCalendar(9, 30) then yields 09:30:00.000 GMT+8 on that
        // date.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    public static int getTotalDay(int year, int month) {
        if (month == 2) {
            // Gregorian leap rule: 2024 gives 29, 1900 gives 28 (divisible by 100 but not 400),
            // and 2000 gives 29.
            return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28;
        } else if (month <= 7) {
            // Months 1 to 7 alternate starting at 31, so April gives 30; from August the parity
            // flips, so August gives 31 and September gives 30.
            return (month % 2 == 0) ? 30 : 31;
        } else {
            return (month % 2 == 0) ? 31 : 30;
        }
    }

}
