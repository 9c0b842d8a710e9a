/*
 * Holds the shared DNS config read by HttpDns, and caches a request stamp fetched by reflection.
 */
package com.obtarel.http.okhttp.utils;

import com.obtarel.http.okhttp.domain.HttpDnsConfig;

import java.lang.reflect.Method;

public class HttpUtils {

    public static HttpDnsConfig config;

    private static String requestStamp;

    public static synchronized String getRequestStamp() {
        try {
            // The stamp is cached only once a call returns a non-null value. After an exception or
            // a null result, null is returned and the next call tries again under the class lock.
            if (requestStamp == null) {
                // AppUtil.getRequestStamp, called through reflection
                Class<?> clazz = Class.forName("com.obtarel.lcx.sdk.common.utils.AppUtil");
                Method method = clazz.getDeclaredMethod("getRequestStamp");
                Object instance = clazz.newInstance();
                requestStamp = (String) method.invoke(instance);
            }
        } catch (Exception e) {
            HttpLog.e(e.getMessage());
        }
        return requestStamp;
    }
}
