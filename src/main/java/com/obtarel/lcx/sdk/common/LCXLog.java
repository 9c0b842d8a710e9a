package com.obtarel.lcx.sdk.common;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Every line goes to logcat; while the debug tool's writer is open it is also
 * appended to the day's log file, as "yyyy-MM-dd HH:mm:ss.SSS E/LCX: message", which the debug
 * log dialog reads back (" E/" and " W/" mark errors and warnings, "[AD]:" the ad log).
 */
public final class LCXLog {
    private static final String TAG = "LCX";
    private static final String LOG_DIR = "lcx_logs";

    private static BufferedWriter writer;
    private static File writerFile;

    private LCXLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
        write('D', msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
        write('I', msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
        write('W', msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
        write('E', msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
        write('E', msg + "\n" + Log.getStackTraceString(t));
    }

    /**
     * Logs a line of the ad log.
     */
    public static void i_a(String msg) {
        i("[AD]:" + msg);
    }

    /**
     * Opens the writer on the day's log file, appending; lines are written from then on.
     */
    public static synchronized void initWriter(Context context) {
        if (writer != null) {
            return;
        }
        try {
            File file = new File(context.getFilesDir(), LOG_DIR + File.separator + fileName(new Date()));
            file.getParentFile().mkdirs();
            writer = new BufferedWriter(new FileWriter(file, true));
            writerFile = file;
        } catch (IOException e) {
            Log.e(TAG, "Opening the log file failed", e);
        }
    }

    public static synchronized void closeWriter() {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "Closing the log file failed", e);
        }
        writer = null;
    }

    public static synchronized void flushToFile() {
        if (writer == null) {
            return;
        }
        try {
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "Flushing the log file failed", e);
        }
    }

    /**
     * Deletes the log files of earlier days, or every log file when {@code all} is set.
     */
    public static synchronized void clearFiles(Context context, boolean all) {
        File[] files = new File(context.getFilesDir(), LOG_DIR).listFiles();
        if (files == null) {
            return;
        }
        String today = fileName(new Date());
        for (File file : files) {
            if (all || !file.getName().equals(today)) {
                file.delete();
            }
        }
    }

    /**
     * The day's log file, or null while there is none.
     */
    public static File getLogFile(Context context) {
        File file = new File(context.getFilesDir(), LOG_DIR + File.separator + fileName(new Date()));
        return file.exists() ? file : null;
    }

    private static String fileName(Date date) {
        return "lcx_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(date) + ".log";
    }

    private static synchronized void write(char level, String msg) {
        if (writer == null) {
            return;
        }
        try {
            Date now = new Date();
            String name = fileName(now);
            if (!name.equals(writerFile.getName())) {
                File file = new File(writerFile.getParentFile(), name);
                file.getParentFile().mkdirs();
                writer.close();
                writer = null;
                writer = new BufferedWriter(new FileWriter(file, true));
                writerFile = file;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
            writer.write(time + " " + level + "/" + TAG + ": " + msg);
            writer.newLine();
        } catch (IOException e) {
            Log.e(TAG, "Writing the log file failed", e);
        }
    }
}
