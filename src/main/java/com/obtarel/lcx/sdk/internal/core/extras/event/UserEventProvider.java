/*
 * Adapts SDK public callbacks to WebDataStore requests for the analytics opt-out permission and
 * for reporting a session event. Each method issues one asynchronous request and reshapes the
 * result: a permission read is reduced to the opted-out flag, a permission write passes the error
 * through unchanged, and a session report only logs how it went.
 */
package com.obtarel.lcx.sdk.internal.core.extras.event;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.event.AnalyticsPermissionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SendUserEventsRequestEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.SessionEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.event.UserEventEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserEventProvider {

    public static final String CATEGORY_SESSION = "LCXCOMMON";
    public static final String ACTION_START = "START";

    private static final String SESSION_EVENT_ID = "SESSION";

    public static void getAnalyticsPermission(final LCXSDK.GetAnalyticsPermissionResultCallback callback) {
        WebDataStore.getInstance().getAnalyticsPermission(new FunctionalCallback2<LCXError, AnalyticsPermissionEntity>() {

            @Override
            public void onComplete(LCXError error, AnalyticsPermissionEntity analyticsPermissionEntity) {
                // On failure the flag passed is false, so callers must check the error before
                // trusting the flag.
                if (error != null) {
                    callback.onComplete(error, false);
                    return;
                }
                callback.onComplete(null, analyticsPermissionEntity.isPersonalAnalyticsOptedOut());
            }
        });

    }

    public static void putAnalyticsPermission(boolean isOptedOut,
                                              final LCXSDK.PutAnalyticsPermissionResultCallback callback) {
        WebDataStore.getInstance().putAnalyticsPermission(isOptedOut, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError error) {
                callback.onComplete(error);
            }
        });
    }

    /**
     * Sends a single event in a one-element batch, with a fresh random UUID as its id, the session
     * category, the SESSION event id, and the JSON of a SessionEntity built from the session and 0
     * as its action. There is no caller callback, and a failure is only logged.
     */
    public static void reportSessionEvent(String session) {
        String id = UUID.randomUUID().toString();
        // Whole seconds, because integer division drops the milliseconds; for example
        // 1700000000999 ms becomes 1700000000.
        long unixTimestamp = System.currentTimeMillis() / 1000;
        String action = JsonUtil
                .toJSONString(new SessionEntity(session, 0));
        UserEventEntity sessionEvent = new UserEventEntity(id, CATEGORY_SESSION, SESSION_EVENT_ID, unixTimestamp, action,
                null);
        List<UserEventEntity> events = new ArrayList<>();
        events.add(sessionEvent);

        SendUserEventsRequestEntity entity = new SendUserEventsRequestEntity(events);
        WebDataStore.getInstance().sendUserEvents(entity, new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError error) {
                LCXLog.d("Send event: " + ((error == null) ? "success" : JsonUtil.toJSONString(error)));
            }
        });
    }
}
