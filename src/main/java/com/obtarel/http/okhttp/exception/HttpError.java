package com.obtarel.http.okhttp.exception;

/**
 * A failed request: either a non-2xx answer (status and body kept) or a failure without an
 * answer (network or I/O error).
 */
public class HttpError extends Exception {

    private final int networkCode;
    private final String networkResponse;

    public HttpError(int networkCode, String networkResponse) {
        super("HTTP " + networkCode);
        this.networkCode = networkCode;
        this.networkResponse = networkResponse;
    }

    public HttpError(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.networkCode = -1;
        this.networkResponse = null;
    }

    public boolean hasNetworkResponse() {
        return networkCode > 0;
    }

    /** HTTP status, or -1 without an answer. */
    public int networkCode() {
        return networkCode;
    }

    /** Body of the answer, or null without an answer. */
    public String networkResponse() {
        return networkResponse;
    }

    @Override
    public String toString() {
        return hasNetworkResponse() ? super.toString() + " " + networkResponse : super.toString();
    }
}
