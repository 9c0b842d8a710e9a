/*
 * Static logging front end in which every method does nothing unless debug is set. When debug is
 * set, the message goes to the injected ILogger if one exists, and to android.util.Log otherwise.
 * The one-argument overloads use the fixed tag "ServerAPI". init only changes the flag, while
 * setLogger also forces it on, so a later init(false) silences output even with a logger
 * installed.
 */
package com.obtarel.http.okhttp.utils;

import android.util.Log;

import com.obtarel.http.okhttp.ILogger;

public class HttpLog {
    private static final String TAG = "ServerAPI";
    private static boolean debug = false;
    /**
     * Null until setLogger is called, and null means output goes to android.util.Log.
     */
    private static ILogger logger;

    public static void init(boolean debug) {
        HttpLog.debug = debug;
    }

    public static void setLogger(ILogger logger) {
        HttpLog.logger = logger;
        HttpLog.debug = true;
    }

    public static void d(String msg) {
        if (debug) {
            if (logger != null) {
                logger.d(TAG, msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            if (logger != null) {
                logger.d(tag, msg);
            } else {
                Log.d(tag, msg);
            }
        }
    }

    public static void i(String msg) {
        if (debug) {
            if (logger != null) {
                logger.i(TAG, msg);
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            if (logger != null) {
                logger.i(tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void e(String msg) {
        if (debug) {
            if (logger != null) {
                logger.e(TAG, msg);
            } else {
                Log.e(TAG, msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            if (logger != null) {
                logger.e(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

}
