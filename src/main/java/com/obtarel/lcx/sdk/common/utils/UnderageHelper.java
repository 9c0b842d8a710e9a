/*
 * Stores the user's underage answer as an int in a private preferences file and reads it back;
 * while nothing is saved, the status reads as unknown.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;

/**
 * The user's answer to the underage question, kept in the app's preferences.
 */
public final class UnderageHelper {
    /**
     * Only the adult and underage values are ever written; unknown is just the default on read.
     */
    public static final int UNDERAGE_STATUS_UNKNOWN = 0;
    public static final int UNDERAGE_STATUS_ADULT = 1;
    public static final int UNDERAGE_STATUS_UNDERAGE = 2;

    private static final String PREFS = "lcx_underage";
    private static final String KEY_STATUS = "UnderageStatus";

    private UnderageHelper() {
    }

    public static int getUnderageStatus(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATUS, UNDERAGE_STATUS_UNKNOWN);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background.
     */
    public static void saveUnderageStatus(Context context, boolean isUnderage) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_STATUS, isUnderage ? UNDERAGE_STATUS_UNDERAGE : UNDERAGE_STATUS_ADULT).apply();
    }

    /**
     * Unknown and adult both give false.
     */
    public static boolean isUnderage(Context context) {
        return getUnderageStatus(context) == UNDERAGE_STATUS_UNDERAGE;
    }
}
