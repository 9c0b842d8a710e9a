/*
 * Hands each task to a shared pool and posts its result through a main-looper Handler.
 */
package com.obtarel.lcx.sdk.common.libs.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs LCXAsyncTasks on a shared pool of worker threads.
 */
public final class LCXTaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private LCXTaskExecutor() {
    }

    public static <T> void execute(LCXAsyncTask<T> task) {
        EXECUTOR.execute(() -> {
            T result = task.doInBackground();
            // If doInBackground throws, this post never happens and onPostExecute is not called.
            new Handler(Looper.getMainLooper()).post(() -> task.onPostExecute(result));
        });
    }
}
