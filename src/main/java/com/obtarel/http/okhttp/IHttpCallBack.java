package com.obtarel.http.okhttp;

import com.obtarel.http.okhttp.exception.HttpError;

/**
 * Result of an asynchronous request, delivered on the main thread.
 */
public interface IHttpCallBack {
    /** A 2xx answer, with its body. */
    void onSuccess(String body);

    /** A non-2xx answer (the error holds status and body) or a failure without an answer. */
    void onFailure(HttpError error);
}
