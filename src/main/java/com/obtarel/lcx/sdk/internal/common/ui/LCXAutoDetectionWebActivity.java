/*
 * Runs a heartbeat check against the page in an Activity's WebView. Once detection is enabled and
 * a page has started it, a Timer thread sends an lcx_heartbeat JavaScript call every second, and
 * the page answers through the jsInterface bridge, which zeroes a miss counter. The tick, the
 * reply and the cancel touch the counter, the timer and the flags under this object's monitor,
 * because they run on the Timer thread and the main thread. enableWebDetection must come before
 * startDetectionTimer, or no timer is created. onPause cancels the timer, and onResume creates it
 * again while both flags hold.
 */
package com.obtarel.lcx.sdk.internal.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Activity with auto heart-beat detection.
 */
public class LCXAutoDetectionWebActivity extends Activity {

    protected WebView mWebView;
    /**
     * Sent as the url value when the page stops answering.
     */
    protected String mCurrentUrl;

    private Timer mTimer;
    /**
     * Counts heartbeats sent since the last reply; each tick raises it and a page reply sets it
     * back to 0.
     */
    private int mCount;

    /**
     * Opt-in set by enableWebDetection; resumeDetectionTimer needs it and isWebDetectionStarted
     * both true, and a timeout clears both.
     */
    private boolean isWebDetectionEnabled;
    private boolean isWebDetectionStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity starts without a running timer; detection begins only through
        // startDetectionTimer.
        cancelDetectionTimer();
    }

    protected void enableWebDetection() {
        isWebDetectionEnabled = true;
    }

    protected void logNotRespond(String url) {
        Map<String, String> extra = new HashMap<>();
        extra.put("url", url);
        // Produces a body of the form {"url":"..."} for the WEB_NOT_RESPOND event.
        JSONObject obj = new JSONObject(extra);
        String content = obj.toString();

        // Without an accepted agreement the event is still recorded, through the restricted
        // logging path.
        if (CommonCapabilities.getInstance().isAgreementAccepted()) {
            PluginDataStore.getInstance().logEvent(LogEvent.WEB_NOT_RESPOND, content);
        } else {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.WEB_NOT_RESPOND, content);
        }
    }

    protected void logWebInfo(String content) {
        // The store is never handed null; a missing payload is logged as an empty string.
        if (content == null) {
            content = "";
        }
        if (CommonCapabilities.getInstance().isAgreementAccepted()) {
            PluginDataStore.getInstance().logEvent(LogEvent.WEB_LOG, content);
        } else {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.WEB_LOG, content);
        }
    }

    protected void startDetectionTimer() {
        // Each start begins a fresh count of three unanswered beats; if a timer is already
        // running, it keeps its schedule and only the count resets.
        mCount = 0;
        isWebDetectionStarted = true;
        resumeDetectionTimer();
    }

    private void resumeDetectionTimer() {
        // The three conditions block a duplicate timer, a start before enablement and a restart
        // after a timeout, which also makes onResume do nothing in those cases.
        if (isWebDetectionEnabled && isWebDetectionStarted && mTimer == null) {
            mTimer = new Timer();
            // Fires at once and then every 1000 ms on the Timer's own thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (LCXAutoDetectionWebActivity.this) {
                        // Trace with no replies: the ticks at 0 s, 1 s and 2 s raise mCount to 1,
                        // 2 and 3, and each sends a beat; the tick at 3 s sees 3 and times out.
                        // Any reply in between puts mCount back to 0.
                        if (mCount < 3) {
                            mCount++;
                            // identityパラメータを送信
                            callWebAPI("lcx_heartbeat", "{\"identity\":\"" + AppUtil.getRequestStamp() + "\"}");
                        } else {
                            // After a timeout both flags are cleared, so neither onResume nor a
                            // later startDetectionTimer restarts detection until
                            // enableWebDetection is called again.
                            mCount = 0;
                            isWebDetectionEnabled = false;
                            isWebDetectionStarted = false;

                            // Cancelling from inside the running task lets this run finish and
                            // stops later runs; the monitor is already held, and the synchronized
                            // cancel re-enters it.
                            cancelDetectionTimer();
                            logNotRespond(mCurrentUrl);
                        }
                    }
                }
            }, 0, 1000);
        }
    }

    protected void addJsInterface() {
        if (mWebView != null) {
            // The page reaches callNativeAPI as window.jsInterface; only members annotated
            // @JavascriptInterface are callable from the page, and with no WebView this does
            // nothing.
            mWebView.addJavascriptInterface(this, "jsInterface");
        }
    }

    /**
     * Synchronized because both lifecycle callbacks on the main thread and the timeout on the
     * Timer thread call it; nulling mTimer lets resumeDetectionTimer create a new timer later.
     */
    private synchronized void cancelDetectionTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    protected void callWebAPI(final String funcName, final String params){
        if (mWebView != null) {
            // The WebView must be driven from the main thread, and this is called from the Timer
            // thread, so the load is posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Example: funcName lcx_heartbeat with params {"identity":"S"} loads
                    // javascript:lcx_heartbeat('{"identity":"S"}'), so params is passed into the
                    // single quotes as-is.
                    String load = "javascript:" + funcName + "('" + params + "');";
                    LCXLog.d("callWebAPI load: " + load);
                    mWebView.loadUrl(load);
                }
            });
        }
    }

    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String params) {
        LCXLog.d("callNativeAPI funcName:" + funcName + " params:" + params);
        // Bridge calls arrive on a WebView background thread, so the handling moves to the main
        // thread; funcName values other than the two below are ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("lcx_heartbeat".equals(funcName)) {
                    synchronized (LCXAutoDetectionWebActivity.this) {
                        // The monitor orders this reset against the Timer task's read and
                        // increment.
                        mCount = 0;
                    }
                } else if ("lcx_web_log".equals(funcName)) {
                    logWebInfo(params);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the heartbeat after onPause only while detection is still enabled and started.
        resumeDetectionTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelDetectionTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDetectionTimer();
    }
}
