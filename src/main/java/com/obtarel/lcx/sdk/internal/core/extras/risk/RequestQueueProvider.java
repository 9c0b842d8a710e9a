/*
 * Gates requests behind an optional queue. When the lcx_request_queue_enable meta-data flag is on
 * and no grant is stored, it fetches a threshold and rolls 1 to 100. It then either grants at once
 * or shows RequestQueueDialog and rolls again every 15 seconds. A grant is stored in DataContainer
 * so later checks pass straight through, then the dialog is dismissed and the latest callback
 * runs. mChecking stops overlapping check calls from starting a second polling loop, though each
 * call still replaces the stored callback.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class RequestQueueProvider {

    private static final RequestQueueProvider provider = new RequestQueueProvider();

    private RequestQueueDialog mDialog;
    private RequestThresholdCallback mCallback;
    private boolean mChecking;

    public static RequestQueueProvider getInstance() {
        return provider;
    }

    public void check(Context context, RequestThresholdCallback callback) {
        mCallback = callback;
        // check if request queue is enabled and has granted
        if (!requestQueueEnable(context) || DataContainer.getInstance().isRequestGranted()) {
            callback.onChecked();
        } else if (!mChecking) {
            mChecking = true;
            checkRequestThreshold(context);
        }
    }

    private void checkRequestThreshold(Context context) {
        logRequestQueueInit();
        WebDataStore.getInstance().getRequestThreshold((error, result) -> {
            // A failed threshold request counts as a grant, so the caller proceeds instead of
            // staying queued.
            if (error != null) {
                logRequestQueueError(error);
                onChecked();
                return;
            }
            int threshold = result.getThreshold();
            // The roll is uniform over 1..100. With threshold 30, a roll of 31 or more (70%)
            // grants and 1..30 queues. A threshold of 0 or less grants on every roll; 100 or more
            // never grants on a roll.
            int roll = new Random().nextInt(100) + 1;
            logRequestQueueRoll(roll, threshold);

            if (roll > threshold) {
                onChecked();
            } else {
                showRequestQueueDialog(context);
            }
        });
    }

    private void onChecked() {
        DataContainer.getInstance().setRequestGranted(true);
        mChecking = false;
        logRequestQueueSuccess();

        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mCallback != null) {
            mCallback.onChecked();
        }
    }

    private void showRequestQueueDialog(Context context) {
        // The retry is scheduled before the dialog shows, and each losing retry schedules another.
        // Polling therefore repeats every 15 seconds until a roll or an error grants.
        postDelay(context);

        // One dialog is built and reused across retries, keeping the context of the first queued
        // call.
        if (mDialog == null) {
            mDialog = new RequestQueueDialog(context);
        }

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void postDelay(Context context) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                checkRequestThreshold(context);
            }
        }, 15000);
    }

    /**
     * Log request queue init event
     */
    private void logRequestQueueInit() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.REQUEST_QUEUE_INIT);
    }

    /**
     * Log request queue roll event
     *
     * @param roll      dice roll number
     * @param threshold threshold the roll is compared against
     */
    private void logRequestQueueRoll(int roll, int threshold) {
        Map<String, Object> params = new HashMap<>();
        params.put("threshold", threshold);
        params.put("roll", roll);
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.REQUEST_QUEUE_ROLL, new JSONObject(params).toString());
    }

    /**
     * Log request queue success event
     */
    private void logRequestQueueSuccess() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.REQUEST_QUEUE_SUCCESS);
    }

    /**
     * Log request queue error event
     *
     * @param error request checking error
     */
    private void logRequestQueueError(LCXError error) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", error.getErrorCode());
        params.put("msg", error.getErrorMessage());
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.REQUEST_QUEUE_ERROR, new JSONObject(params).toString());
    }

    private boolean requestQueueEnable(Context context) {
        return AppUtil.getMetaDataBoolean(context, "lcx_request_queue_enable", false);
    }

    public interface RequestThresholdCallback {
        void onChecked();
    }
}
