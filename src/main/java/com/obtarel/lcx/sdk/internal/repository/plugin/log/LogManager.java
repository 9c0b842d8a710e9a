package com.obtarel.lcx.sdk.internal.repository.plugin.log;

import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;

/**
 * LogManager handles the initialization and management of the log plugin.
 * It allows logging various events through the loaded log provider.
 */
public class LogManager {

    /** The log type injected by SDK client */
    private String mType;

    /** The log plugin provider */
    private LogInterface mProvider;

    /**
     * Initializes the log plugin with the specified context and type.
     *
     * @param context The application context.
     * @param type    The log type.
     */
    public void init(Context context, String type) {
        // getProvider also stores the new provider in mProvider. A failed load clears any earlier
        // provider, while an unknown type leaves it in place.
        LogInterface provider = getProvider(context, type);
        if(provider != null) {
            // mType changes only when a provider was created. If provider.init throws, the
            // exception reaches the caller with mProvider and mType already set to the new
            // provider.
            mType = type;
            provider.init(context);
            // The event logger is handed the provider only after provider.init has returned.
            LCXEventLogger.init(provider);
        }
    }

    /**
     * Retrieves the log plugin provider.
     *
     * @return The current log plugin provider.
     */
    public LogInterface getProvider() {
        // Null until init has created a provider, and null again after a failed load.
        return mProvider;
    }

    /**
     * Returns the type of log plugin being used.
     *
     * @return The log type.
     */
    public String getLogType() {
        return mType;
    }

    /**
     * Retrieves the log plugin provider based on the specified type.
     *
     * @param context The application context.
     * @param type    The type of log plugin.
     * @return The log plugin provider or null if not found.
     */
    private LogInterface getProvider(Context context, String type) {
        // Matching is case-insensitive. A null or unknown type returns null here without touching
        // mProvider.
        LogType logType = LogType.find(type);
        if(logType == null) {
            return null;
        }

        try {
            String className = logType.getClassName();
            // The class must be visible to the context's class loader, implement LogInterface and
            // have a public no-argument constructor. A missing class, a wrong type or a throwing
            // constructor all land in the catch below.
            mProvider = (LogInterface) context.getClassLoader().loadClass(className).getConstructor().newInstance();
        } catch (Exception e) {
            LCXLog.e("Get log provider failed: " + e.getMessage());
            // With no provider, every log call below becomes a no-op.
            mProvider = null;
        }
        return mProvider;
    }

    /**
     * Logs an event.
     *
     * @param event The log event to be logged.
     */
    public void logEvent(LogEvent event) {
        // All log methods follow this pattern. Nothing happens without a provider, and any
        // exception is logged rather than thrown, so logging never interrupts the caller. This
        // includes one raised by a null event, since the getters run inside the try.
        if(mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction());
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs an event with an additional status indicator.
     *
     * @param event The log event to be logged.
     * @param success Indicates the success status of the event.
     */
    public void logEvent(LogEvent event, boolean success) {
        if(mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction(), success);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs an event with additional details.
     *
     * @param event The log event to be logged.
     * @param detail Additional details about the event.
     */
    public void logEvent(LogEvent event, String detail) {
        if(mProvider != null) {
            try {
                mProvider.logEvent(event.getTopic(), event.getAction(), detail);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a game event with a specific value.
     *
     * @param eventName The name of the game event.
     * @param value The value associated with the event.
     */
    public void logGameEvent(String eventName, String value){
        if(mProvider != null) {
            try {
                mProvider.logGameEvent(eventName,value);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a purchase event with its detail.
     *
     * @param event The log event to be logged.
     * @param detail The JSON detail of the purchase
     */
    public void logPurchaseEvent(LogEvent event, String detail){
        if(mProvider != null) {
            try {
                mProvider.logPurchaseEvent(event.getTopic(), event.getAction(), detail);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a request event with the URL requested.
     *
     * @param url The URL of the request.
     */
    public void logRequestEvent(String url){
        if(mProvider != null) {
            try {
                mProvider.logRequestEvent(url);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a heartbeat event.
     */
    public void logHeartbeatEvent(){
        if(mProvider != null) {
            try {
                mProvider.logHeartbeatEvent();
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a restricted event.
     *
     * @param event The log event to be logged.
     */
    public void logRestrictedEvent(LogEvent event) {
        if(mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction());
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a restricted event with an additional status indicator.
     *
     * @param event The log event to be logged.
     * @param success Indicates the success status of the event.
     */
    public void logRestrictedEvent(LogEvent event, boolean success) {
        if(mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction(), success);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Logs a restricted event with additional details.
     *
     * @param event The log event to be logged.
     * @param detail Additional details about the event.
     */
    public void logRestrictedEvent(LogEvent event, String detail) {
        if(mProvider != null) {
            try {
                mProvider.logRestrictedEvent(event.getTopic(), event.getAction(), detail);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }

    /**
     * Releases resources held by the log plugin provider.
     */
    public void release() {
        // mProvider is kept after release, so later log calls still reach the released provider.
        if(mProvider != null) {
            try {
                mProvider.release();
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }
        }
    }
}
