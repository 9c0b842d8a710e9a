package com.obtarel.http.okhttp.callback;

import com.obtarel.http.okhttp.exception.HttpError;

import java.io.File;

/**
 * Progress and result of HttpClient.download, delivered on the main thread.
 */
public abstract class FileCallBack {

    public FileCallBack() {
    }

    /** The answer arrived; maxLength is its length in bytes, or -1 when unknown. */
    public abstract void onStart(long maxLength);

    /** Percentage (0-100) of the file written so far. */
    public abstract void onProgress(int progress);

    /** The whole file is written at the request's downloadFilePath. */
    public abstract void onSuccess(File file);

    public abstract void onFailure(HttpError error);
}
