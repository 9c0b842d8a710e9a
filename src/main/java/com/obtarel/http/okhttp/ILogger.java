package com.obtarel.http.okhttp;

/**
 * Receives the library's log lines in place of android.util.Log (see HttpLog.setLogger).
 */
public interface ILogger {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void e(String tag, String msg);
}
