package com.obtarel.store.common.utils;

import android.util.Log;

/**
 * The store's log, under the tag "DStore". Debug and info lines follow the SDK's log switch;
 * errors are always written.
 */
public final class StoreLog {
    private static final String TAG = "DStore";
    private static volatile boolean sEnabled = true;

    private StoreLog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (sEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
