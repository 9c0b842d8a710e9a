package com.obtarel.lcx.sdk.common.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds query parameters to URLs and reads them back.
 */
public final class URLUtils {

    private URLUtils() {
    }

    /**
     * Appends {@code k=v} for each parameter, after "?" or, when the URL has a query already, "&";
     * a fragment stays at the end. A null value is sent as "". With {@code encode} the values are
     * URL-encoded, otherwise they are taken as already encoded.
     */
    public static String buildUrl(String url, Map<String, ?> params, boolean encode) {
        if (url == null || url.isEmpty() || params == null || params.isEmpty()) {
            return url;
        }
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        StringBuilder sb = new StringBuilder(hash < 0 ? url : url.substring(0, hash));
        char separator = sb.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            try {
                sb.append(separator).append(entry.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            separator = '&';
        }
        return sb.append(fragment).toString();
    }

    /**
     * The decoded query parameters of the URL, or null when it has no query or it cannot be read.
     */
    public static Map<String, String> parseQueryParams(String url) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        String query = url.substring(url.indexOf('?') + 1);
        if (query.indexOf('#') >= 0) {
            query = query.substring(0, query.indexOf('#'));
        }
        if (query.isEmpty()) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (Exception e) {
            return null;
        }
        return params;
    }
}
