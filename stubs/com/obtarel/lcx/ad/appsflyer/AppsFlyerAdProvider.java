// Stand-in for the AppsFlyer ad-tracking plug-in. The AppsFlyer service can't be reached from this
// device: tracked events are kept in memory, in order, as "<event name> <values JSON>", and logged.
package com.obtarel.lcx.ad.appsflyer;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.AdInterface;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerAdProvider implements AdInterface {

    /** The events tracked in this process. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void init(Activity activity, JSONObject params) {
        LCXLog.i("AppsFlyer started with dev key " + params.optString("devKey"));
    }

    @Override
    public void trackEvent(Activity activity, String eventName, JSONObject data) {
        String event = eventName + " " + data;
        EVENTS.add(event);
        LCXLog.i("AppsFlyer event: " + event);
    }
}
