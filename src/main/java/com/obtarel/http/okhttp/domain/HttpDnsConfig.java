package com.obtarel.http.okhttp.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP DNS state per host: the resolved IPv4 address, the retry count and whether HTTP DNS is on
 * for the host.
 */
public class HttpDnsConfig {

    private final Map<String, DomainConfig> domains = new HashMap<>();

    /** The host's config; a new one is kept when the host has none yet. */
    public synchronized DomainConfig getDomainConfig(String host) {
        DomainConfig config = domains.get(host);
        if (config == null) {
            config = new DomainConfig();
            config.setHost(host);
            domains.put(host, config);
        }
        return config;
    }

    public synchronized void addDomainConfig(DomainConfig config) {
        domains.put(config.host, config);
    }

    public static class DomainConfig {
        /** Lookups of one host retried at most this many times before system DNS is used. */
        private static final int MAX_RETRY = 2;

        private String host;
        private String ipV4;
        private int retryCount;
        private boolean enable;

        public void setHost(String host) {
            this.host = host;
        }

        public String getIpV4() {
            return ipV4;
        }

        public void setIpV4(String ipV4) {
            this.ipV4 = ipV4;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public boolean canRetry() {
            return retryCount < MAX_RETRY;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
