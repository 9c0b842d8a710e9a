package com.obtarel.lcx.sdk.common.libs.http;

/**
 * A task for LCXTaskExecutor: doInBackground runs on a worker thread, then onPostExecute receives
 * its result on the main thread.
 */
public abstract class LCXAsyncTask<T> {

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }
}
