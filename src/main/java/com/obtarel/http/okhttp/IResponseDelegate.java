package com.obtarel.http.okhttp;

import java.util.List;
import java.util.Map;

/**
 * Hooks the client calls on its worker thread: every answer's headers, and a fresh access token
 * when the server answers 401.
 */
public interface IResponseDelegate {
    /** Returns a new access token (blocking), or null when none could be had. */
    String updateAccessToken();

    /** Headers of every answer; lookups by name ignore case. */
    void handleResponseHeaders(Map<String, List<String>> headers);
}
