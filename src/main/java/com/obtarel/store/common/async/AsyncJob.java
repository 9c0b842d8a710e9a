package com.obtarel.store.common.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * A piece of work run off the caller's stack whose end is delivered on the main thread, where the
 * store's screens can be touched.
 */
public final class AsyncJob {
    private final Callable<Object> work;

    private AsyncJob(Callable<Object> work) {
        this.work = work;
    }

    /**
     * A job whose result is the given value.
     */
    public static AsyncJob wrapper(Object value) {
        return new AsyncJob(() -> value);
    }

    public void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object result;
            try {
                result = work.call();
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onResult(result);
        });
    }
}
