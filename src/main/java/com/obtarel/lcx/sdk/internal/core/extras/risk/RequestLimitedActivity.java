/*
 * Shows a full-screen notice when requests are limited, reading a JSON message and a source flag
 * from the launching intent. The message's "content" field goes into a scrollable, centred text
 * view, and a REQUEST_LIMIT event is recorded. Back presses are swallowed, so the quit button is
 * the only way out. It finishes every activity it can reach through the framework's internal
 * activity records, then exits the app. A parse or logging failure is only logged and leaves the
 * screen up with empty text.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class RequestLimitedActivity extends Activity {

    public RelativeLayout contentLayout;
    public TextView contentTv;
    public Button quitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LCXResources resources = LCXResources.getInstance(this);
        setContentView(resources.getLayout("lcx_request_limited_activity"), LCXStyle.DialogStyle.B.getLayoutParams(this));

        contentLayout = findViewById(resources.getId("lcx_limited_request_content_layout"));
        contentTv = findViewById(resources.getId("lcx_limited_request_tv_content"));
        // The scrolling movement method lets a long message scroll inside the text view instead of
        // being cut off.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentTv.setGravity(Gravity.CENTER);
        quitButton = findViewById(resources.getId("lcx_limited_request_btn_quit"));

        // parse content
        try {
            if (getIntent() != null) {
                boolean isLCXRequest = getIntent().getBooleanExtra("isLCXRequest", false);
                String content = getIntent().getStringExtra("message");
                // The message must be a JSON object string; a null or malformed extra throws here,
                // which skips both the text and the log event. An object without "content" shows
                // an empty string, because optString returns "".
                JSONObject jsonObject = new JSONObject(content);
                contentTv.setText(jsonObject.optString("content"));
                // log event
                logLimitEvent(isLCXRequest);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }

        // Binding and skinning run after the try block, so the quit button works even when the
        // message could not be parsed.
        bindClickListener();

        Skin.apply(this,
                new Skin.Styleable(contentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(contentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(quitButton, Skin.Style.BUTTON_SHORT)
        );
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled while the request is limited
    }

    public final void bindClickListener() {
        quitButton.setOnClickListener(this::finishAllActivities);
    }

    /**
     * Uses reflection to walk Application.mLoadedApk, LoadedApk.mActivityThread and
     * ActivityThread.mActivities, reaching each activity record of the process and finishing each
     * live activity. If any of these private fields is missing or unreadable, the exception is
     * swallowed and the loop stops where it failed. The method still falls through to
     * AppUtil.exitApp.
     */
    private void finishAllActivities(View view) {
        try {
            Context ctx = CommonCapabilities.getInstance().getContext();
            Field mLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApk.setAccessible(true);
            // Field.get needs ctx to be an Application instance; any other context throws
            // IllegalArgumentException, which lands in the empty catch.
            Object loadedApk = mLoadedApk.get(ctx);
            if (loadedApk != null) {
                Field mActivityThread = loadedApk.getClass().getDeclaredField("mActivityThread");
                mActivityThread.setAccessible(true);
                Object activityThread = mActivityThread.get(loadedApk);

                if (activityThread != null) {
                    Field mActivitiesField = activityThread.getClass().getDeclaredField("mActivities");
                    mActivitiesField.setAccessible(true);
                    Object mActivities = mActivitiesField.get(activityThread);

                    if (mActivities instanceof Map) {
                        @SuppressWarnings("unchecked")
                        Map<Object, Object> activities = (Map<Object, Object>) mActivities;
                        for (Map.Entry<Object, Object> entry : activities.entrySet()) {
                            Object activityRecord = entry.getValue();
                            Field activityField = activityRecord.getClass().getDeclaredField("activity");
                            activityField.setAccessible(true);
                            Activity activity = (Activity) activityField.get(activityRecord);
                            if (activity != null) {
                                LCXLog.d("finish activity: " + activity.getClass().getName());
                                activity.finish();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        AppUtil.exitApp(this);
    }
    
    /**
     * Agreement status picks the logging path: logEvent once the agreement is accepted, otherwise
     * logRestrictedEvent, both with the same source JSON. Failures are only logged.
     */
    public final void logLimitEvent(boolean isLCXRequest) {
        try {
            JSONObject params = new JSONObject();
            params.put("source", isLCXRequest ? "LCX" : "DStore");
            if(CommonCapabilities.getInstance().isAgreementAccepted()) {
                PluginDataStore.getInstance().logEvent(LogEvent.REQUEST_LIMIT, params.toString());
            }else {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.REQUEST_LIMIT, params.toString());
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
