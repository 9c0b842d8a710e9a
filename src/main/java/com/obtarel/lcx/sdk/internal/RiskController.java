/*
 * Handles risk-control errors by their internal error code. A reject code parses the message,
 * reports a display event and shows a RiskRejectDialog; a review code parses a nested event and
 * asks ServerApi to recheck by its sequence id; any other code goes to the callback unchanged.
 * Parse failures are logged and turned into an InitError for the callback. One shared instance
 * holds a volatile rechecking flag and is passed to the reject and review callbacks it creates.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRejectEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEventEntity;

import org.json.JSONObject;

public class RiskController {

    /**
     * Volatile so a write on one thread is seen by others; cleared on the scene-1 review path and
     * settable through setRechecking.
     */
    public volatile boolean rechecking;
    public static final RiskController instance = new RiskController();

    /**
     * When risk error happened, handle errors related to risk control.
     *
     * @param scene    scene
     * @param error    risk error
     * @param callback the callback for the handling result.
     */
    public void handleRiskError(Activity activity, int scene, LCXError error, FunctionalCallback2 callback) {
        // Both the internal error and its code must be present; otherwise the callback gets an
        // InitError built from the message text.
        if (error.getInternalError() == null || error.getInternalError().getErrorCode() == null) {
            failWithError("Invalid risk error response", callback);
            return;
        }

        String code = error.getInternalError().getErrorCode();
        String message = error.getInternalError().getErrorMessage();
        switch (code) {
            case "RISK_CONTROLLER_REJECT":
                // For a reject, the internal error message is itself JSON; a missing entity or
                // missing nested message fails the request.
                RiskRejectEntity entity = JsonUtil.toObject(message, RiskRejectEntity.class);
                if (entity != null && entity.getMessage() != null) {
                    String title = entity.getMessage().getTitle();
                    String content = entity.getMessage().getContent();
                    LCXLog.i("Display risk reject dialog.");
                    // The display event is reported before the dialog is built, with the title as
                    // its msg.
                    reportRiskEvent(LogEvent.RISK_REJECT_DISPLAY, scene, title);
                    Dialog dialog = new RiskRejectDialog(activity, title, content, new RiskRejectCallback(this, scene, title, callback));
                    dialog.setOnDismissListener(new RiskRejectDismissListener(this));
                    RatingManager.beforeDialogShow();
                    dialog.show();
                } else {
                    failWithError("Invalid risk reject message", callback);
                }
                break;

            case "RISK_CONTROLLER_REVIEW":
                // Scene 1 completes the caller with null error and null data at once, then
                // rechecks with a null callback, so recheck results and failures never reach that
                // caller; other scenes pass the callback so the caller waits for the recheck.
                if (1 == scene) { // scene 1: report success now and recheck without the callback.
                    rechecking = false;
                    if (callback != null) {
                        callback.onComplete(null, null);
                    }
                    recheckRisk(activity, scene, message, null);
                } else {
                    recheckRisk(activity, scene, message, callback);
                }
                break;

            default:
                // Unhandled codes are returned as they came; with a null callback the error is
                // dropped.
                if (callback != null) {
                    callback.onComplete(error, null);
                }
        }
    }

    /**
     * Rechecking the risk review.
     *
     * @param scene    scene
     * @param message  the original risk error detail message
     * @param callback the callback will be called when rechecking the risk review finished.
     */
    public final void recheckRisk(Activity activity, int scene, String message, FunctionalCallback2 callback) {
        // The message is parsed twice: the outer review entity carries riskEvent as a JSON string,
        // which is parsed again into the event holding the sequence id.
        RiskReviewEntity entity = JsonUtil.toObject(message, RiskReviewEntity.class);
        if (entity == null || TextUtils.isEmpty(entity.getRiskEvent())) {
            failWithError("Invalid risk review message", callback);
            return;
        }

        RiskReviewEventEntity event = JsonUtil.toObject(entity.getRiskEvent(), RiskReviewEventEntity.class);
        if (event == null || event.getMessage() == null || TextUtils.isEmpty(event.getMessage().getSequenceId())) {
            failWithError("Invalid risk review message", callback);
            return;
        }

        LCXLog.i("Risk rechecking.");
        // The review callback receives the outer entity, activity and scene along with the
        // caller's callback, which is null for scene 1.
        ServerApi.getInstance().recheckRisk(activity, event.getMessage().getSequenceId(),
                new RiskReviewCallback2(this, callback, entity, activity, scene));
    }

    /**
     * Each parse failure ends here; the log line always happens, the callback only when it is
     * non-null.
     */
    public final void failWithError(String error, FunctionalCallback2<LCXError, Object> callback) {
        LCXLog.e(error);
        if (callback != null) {
            callback.onComplete(InitError.fromMessage(error), null);
        }
    }

    /**
     * Report risk event
     *
     * @param event  {@link LogEvent}
     * @param scene  scene
     * @param status status, optional
     **/
    public final void reportRiskEvent(LogEvent event, int scene, String msg, int... status) {
        // Builds a JSON object with scene name, msg and optionally status; for example status 3
        // adds "status":3, and any status values after the first are ignored. Exceptions such as a
        // JSONException from put are only logged.
        try {
            JSONObject object = new JSONObject();
            object.put("scene", SceneMapper.getSceneName(scene));
            object.put("msg", msg);
            if (status != null && status.length > 0) {
                object.put("status", status[0]);
            }
            LcxSdkDispatcher.getInstance().logEventWithParams(event, object.toString());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * Static setter that returns the value it stored, so it can be used inside an expression.
     */
    public static boolean setRechecking(RiskController controller, boolean rechecking) {
        controller.rechecking = rechecking;
        return rechecking;
    }
}
