// Stand-in for the Aliyun log service plug-in, which can't be reached from this device: events are
// kept in memory, in order, one line each ("<topic>/<action> <detail>", restricted ones marked as
// such, then game, purchase, request and heartbeat events).
package com.obtarel.lcx.log.aliyun;

import android.content.Context;

import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliyunLogProvider implements LogInterface {

    /** The events logged in this process. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public void logEvent(String topic, String action) {
        EVENTS.add(topic + "/" + action);
    }

    @Override
    public void logEvent(String topic, String action, boolean success) {
        EVENTS.add(topic + "/" + action + " " + success);
    }

    @Override
    public void logEvent(String topic, String action, String detail) {
        EVENTS.add(topic + "/" + action + " " + detail);
    }

    @Override
    public void logRestrictedEvent(String topic, String action) {
        EVENTS.add("restricted " + topic + "/" + action);
    }

    @Override
    public void logRestrictedEvent(String topic, String action, boolean success) {
        EVENTS.add("restricted " + topic + "/" + action + " " + success);
    }

    @Override
    public void logRestrictedEvent(String topic, String action, String detail) {
        EVENTS.add("restricted " + topic + "/" + action + " " + detail);
    }

    @Override
    public void logPurchaseEvent(String topic, String action, String detail) {
        EVENTS.add("purchase " + topic + "/" + action + " " + detail);
    }

    @Override
    public void logGameEvent(String eventName, String value) {
        EVENTS.add("game " + eventName + " " + value);
    }

    @Override
    public void logRequestEvent(String url) {
        EVENTS.add("request " + url);
    }

    @Override
    public void logHeartbeatEvent() {
        EVENTS.add("heartbeat");
    }

    /**
     * Nothing waits to be sent, so there is nothing to flush.
     */
    @Override
    public void release() {
    }
}
