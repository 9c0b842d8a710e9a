/*
 * Resolves host names for OkHttp by asking a delegate for an address string, and falls back to the
 * platform resolver when that fails. The delegate's reply is split on semicolons and only its
 * first entry is used. A "0" in that position counts as a failed lookup. Each failure is reported
 * through an event logger loaded by reflection. While the host's config allows it, the lookup
 * sleeps one second, bumps the retry count and recurses. Otherwise resolution falls to Dns.SYSTEM,
 * then to InetAddress.getByName, and finally to an empty list.
 */
package com.obtarel.http.okhttp.utils;

import android.os.SystemClock;

import com.obtarel.http.okhttp.IDnsDelegate;
import com.obtarel.http.okhttp.domain.HttpDnsConfig;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {

    private final IDnsDelegate delegate;

    public HttpDns(IDnsDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        return getInetAddress(hostname);
    }

    private List<InetAddress> getInetAddress(String hostname) {
        // The host is set on its per-host config, and the config is written back to the shared
        // HttpUtils.config before the delegate is asked.
        HttpDnsConfig.DomainConfig config = HttpUtils.config.getDomainConfig(hostname);
        config.setHost(hostname);
        HttpUtils.config.addDomainConfig(config);

        try {
            String ips = delegate.getAddressByName(hostname);
            String[] ipArr = ips.split(";");
            HttpLog.d("Get ip from tencent: " + ips + " ,host: " + hostname);

            String ipV4 = ipArr[0];
            if (!"0".equals(ipV4)) {
                config.setIpV4(ipV4);
                HttpUtils.config.addDomainConfig(config);
                return Collections.singletonList(InetAddress.getByName(ipV4));
            }
            // lcx event
            logIpParseError(hostname, ips);

            // Each retry blocks the calling thread for one second before recursing. When canRetry
            // is false, control drops through to the local resolver.
            if (config.canRetry()) {
                SystemClock.sleep(1000L);
                config.setRetryCount(config.getRetryCount() + 1);
                HttpLog.i("retry parsing ip times: " + config.getRetryCount() + " ,host: " + hostname);
                return getInetAddress(hostname);
            }
        } catch (Exception e) {
            // lcx event
            logIpParseError(hostname, "0");
            // Any exception, including a null reply or an unparsable address, is reported with "0"
            // as the message and skips the retry path.
            HttpLog.e("Failed to get http dns: " + e.getMessage());
        }
        return getLocalAddress(hostname);
    }

    private List<InetAddress> getLocalAddress(String hostname) {
        try {
            HttpLog.d("Get local address: ");
            return Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            HttpLog.d("Failed to get local address: " + e.getMessage());
            return getSystemAddress(hostname);
        }
    }

    private List<InetAddress> getSystemAddress(String host) {
        try {
            return Collections.singletonList(InetAddress.getByName(host));
        } catch (Exception e) {
            HttpLog.d("Failed to get local address: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private void logIpParseError(String host, String message){
        // lcx event, called through reflection
        try {
            // The logger class is looked up by name at runtime. If it is absent or its call
            // throws, only the exception message is logged and resolution carries on.
            Class<?> clazz = Class.forName("com.obtarel.lcx.sdk.common.LCXEventLogger");
            Method method = clazz.getDeclaredMethod("logIpParseError", String.class, String.class);
            Object instance = clazz.newInstance();
            method.invoke(instance, host, message);
        } catch (Exception e) {
            HttpLog.e(e.getMessage());
        }
    }
}
