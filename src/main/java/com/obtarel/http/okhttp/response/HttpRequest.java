/*
 * Holds the settings of one request, copied once from a Builder when build is called. After that
 * the fields never change, but the headers and body maps are kept by reference, so later changes
 * to a map passed to the Builder still show in the request. HttpClient reads the getters twice per
 * send: once to build the OkHttp request (url, headers, body, upload fields) and once to shape the
 * per-call client (dnsEnable and both timeouts).
 */
package com.obtarel.http.okhttp.response;

import java.util.Map;

/**
 * One request for HttpClient. For GET and downloads the body map goes into the query string; for
 * POST and PUT it is sent as a JSON object. Header and parameter values are sent as
 * String.valueOf(value). Timeouts are in seconds; 0 keeps the client's default.
 */
public class HttpRequest {

    private final String url;
    private final Map<String, Object> headers;
    private final Map<String, Object> body;
    /**
     * Only takes effect when the client also has a DNS delegate; otherwise system DNS is used
     * whatever this says.
     */
    private final boolean dnsEnable;
    /**
     * HttpClient applies a timeout only when it is above 0, so 0 or a negative value keeps the
     * client's default.
     */
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Read only for upload: the file at this path becomes part "file" and uploadFileName its file
     * name.
     */
    private final String uploadFilePath;
    private final String uploadFileName;
    /**
     * Read only by download, which creates missing parent folders and then overwrites the file.
     */
    private final String downloadFilePath;

    private HttpRequest(Builder builder) {
        url = builder.url;
        headers = builder.headers;
        body = builder.body;
        dnsEnable = builder.dnsEnable;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        uploadFilePath = builder.uploadFilePath;
        uploadFileName = builder.uploadFileName;
        downloadFilePath = builder.downloadFilePath;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    /** Whether the host is resolved through HttpDns (when the client has a DNS delegate). */
    public boolean isDnsEnable() {
        return dnsEnable;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public static class Builder {
        private String url;
        private Map<String, Object> headers;
        private Map<String, Object> body;
        /**
         * HTTP DNS is on unless the caller turns it off.
         */
        private boolean dnsEnable = true;
        private int connectTimeout;
        private int readTimeout;
        private String uploadFilePath;
        private String uploadFileName;
        private String downloadFilePath;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Map<String, Object> headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(Map<String, Object> body) {
            this.body = body;
            return this;
        }

        public Builder dnsEnable(boolean dnsEnable) {
            this.dnsEnable = dnsEnable;
            return this;
        }

        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder readTimeout(int seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Builder uploadFilePath(String uploadFilePath) {
            this.uploadFilePath = uploadFilePath;
            return this;
        }

        public Builder uploadFileName(String uploadFileName) {
            this.uploadFileName = uploadFileName;
            return this;
        }

        public Builder downloadFilePath(String downloadFilePath) {
            this.downloadFilePath = downloadFilePath;
            return this;
        }

        /**
         * Nothing is validated here; a malformed URL only fails when HttpClient builds the OkHttp
         * request, and reaches the callback as an HttpError.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
