package com.obtarel.lcx.sdk.common;

import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;

import org.json.JSONObject;

/**
 * Reports events to the loaded log provider from code that has no access to the plug-in layer.
 * Without a provider every call does nothing, and no call ever throws.
 */
public class LCXEventLogger {
    private static LogInterface sProvider;

    /**
     * Public for the HTTP library, which creates it by reflection.
     */
    public LCXEventLogger() {
    }

    public static void init(LogInterface provider) {
        sProvider = provider;
    }

    public static void logEvent(LogEvent event, String detail) {
        logEvent(event.getTopic(), event.getAction(), detail);
    }

    /**
     * An event named by its topic and action, for plug-ins with events of their own.
     */
    public static void logEvent(String topic, String action, String detail) {
        LogInterface provider = sProvider;
        if (provider == null) {
            return;
        }
        try {
            provider.logEvent(topic, action, detail);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * A page loaded through an HTTP-DNS address failed.
     */
    public static void logIpRequestError(String url, int errorCode, String description) {
        try {
            JSONObject detail = new JSONObject().put("url", url).put("code", errorCode).put("msg", description);
            logEvent(LogEvent.IP_REQUEST_ERROR, detail.toString());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Resolving a host through HTTP DNS failed.
     */
    public static void logIpParseError(String host, String message) {
        try {
            JSONObject detail = new JSONObject().put("host", host).put("msg", message);
            logEvent(LogEvent.IP_PARSE_ERROR, detail.toString());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
