/*
 * Turns risk-controller errors from the backend into user-facing outcomes. A review code runs an
 * anti-fraud recheck whose decision status either passes the original data through or shows a
 * RiskMessageDialog. A reject code shows a dialog that ends in RISK_ERROR, and any other code is
 * handed back unchanged. Rating-reminder state is saved before each dialog shows and restored when
 * it is dismissed. mSignInDenied records a sign-in denial that came before a signed-in state
 * existed; isSignInDenied exposes it.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRejectEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewEventEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import org.json.JSONObject;

public class RiskControlProvider {

    /**
     * Action strings that RiskMessageDialog reports through RiskActionCallback.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_CUSTOMER_SERVICE = "go_cs";
    public static final String ACTION_FACE_RECOGNITION = "go_face";

    /**
     * Decision statuses of the recheck result. Only 0 passes data through without a dialog, and
     * only 2 ends in an error.
     */
    private static final int STATUS_ALLOW = 0;
    @SuppressWarnings({"unused"})
    private static final int STATUS_WARNING = 1;
    private static final int STATUS_DENY = 2;

    private static final RiskControlProvider provider = new RiskControlProvider();

    /**
     * volatile makes writes from the handling and dialog paths visible to any thread calling
     * isSignInDenied.
     */
    private volatile boolean mSignInDenied;

    public static RiskControlProvider getInstance() {
        return provider;
    }

    private RiskControlProvider() {
    }

    public void handleRiskError(Activity activity, RiskScene scene, LCXError error, FunctionalCallback2<LCXError, Object> callback) {
        // A missing internal error or code becomes a system error before the switch, which would
        // throw on a null string.
        if (error.getInternalError() == null || error.getInternalError().getErrorCode() == null) {
            onSystemError("Invalid risk error response", callback);
            return;
        }

        String errorCode = error.getInternalError().getErrorCode();
        String errorMessage = error.getInternalError().getErrorMessage();

        switch (errorCode) {
            case "RISK_CONTROLLER_REVIEW":
                // On sign-in, a review does not block. The callback gets (null, null) at once, and
                // the recheck runs without a callback, so its dialog and any sign-out come after
                // sign-in has already reported success. The deny flag is cleared first.
                if (RiskScene.SIGN_IN == scene) {
                    mSignInDenied = false;
                    if (callback != null) {
                        callback.onComplete(null, null);
                    }
                    riskRecheck(activity, scene, errorMessage, null);
                } else {
                    riskRecheck(activity, scene, errorMessage, callback);
                }
                break;
            case "RISK_CONTROLLER_REJECT":
                riskReject(activity, scene, errorMessage, callback);
                break;
            default:
                if (callback != null) {
                    callback.onComplete(error, null);
                }
                break;
        }
    }

    private void riskRecheck(Activity context, RiskScene scene, String errorMessage, FunctionalCallback2<LCXError, Object> callback) {
        // errorMessage is JSON whose riskEvent field is itself a JSON string, parsed a second time
        // to reach message.sequenceId. Any missing layer ends in a system error.
        RiskReviewEntity entity = JsonUtil.toObject(errorMessage, RiskReviewEntity.class);
        if (entity == null || TextUtils.isEmpty(entity.getRiskEvent())) {
            onSystemError("Invalid risk review message", callback);
            return;
        }

        RiskReviewEventEntity event = JsonUtil.toObject(entity.getRiskEvent(), RiskReviewEventEntity.class);
        if (event == null || event.getMessage() == null || TextUtils.isEmpty(event.getMessage().getSequenceId())) {
            onSystemError("Invalid risk review message", callback);
            return;
        }

        LCXLog.i("Risk rechecking.");
        // 风控复验
        WebDataStore.getInstance().antiFraudRecheck(context, event.getMessage().getSequenceId(), new FunctionalCallback2<LCXError, RiskRecheckEntity>() {
            @Override
            public void onComplete(LCXError error, RiskRecheckEntity result) {
                if (error != null) {
                    LCXLog.e("Risk rechecking failed: " + error);
                    if (callback != null) {
                        callback.onComplete(error, null);
                    }
                    return;
                }

                // 状态为0 直接返回原始数据，否则提示用户处理
                LCXLog.i("Risk status: " + result.getDecisionStatus());
                // Allow returns entity.getData(), the payload carried in the original error
                // message, as if the request had succeeded. Status 1, 2 or any other value opens
                // the dialog.
                if (result.getDecisionStatus() == STATUS_ALLOW) {
                    if (callback != null) {
                        callback.onComplete(null, entity.getData());
                    }
                } else {
                    showRiskRecheckDialog(context, scene, result, entity.getData(), callback);
                }
            }
        });
    }

    private void showRiskRecheckDialog(Activity context, RiskScene scene, RiskRecheckEntity result, Object data, FunctionalCallback2<LCXError, Object> callback) {
        LCXLog.i("Display risk recheck dialog.");
        RiskMessageDialog riskDialog = new RiskMessageDialog(context, result, new RiskMessageDialog.RiskActionCallback() {
            @Override
            public void onComplete(DialogInterface dialog, String action) {
                switch (action) {
                    case ACTION_CLOSE:
                        dialog.dismiss();

                        logRiskEvent(LogEvent.RISK_RECHECK_CLOSE, scene, result.getTitle(), result.getDecisionStatus());

                        LCXLog.i("User closed risk recheck dialog.");
                        // Only a deny status yields an error on close. A warning (1) or any other
                        // non-zero status closes with the original data, like an allow.
                        if (STATUS_DENY == result.getDecisionStatus()) {
                            // 配置为禁止
                            if (RiskScene.SIGN_IN == scene) {
                                // A deny on sign-in signs the user out when already signed in.
                                // Otherwise mSignInDenied is set and left for readers of
                                // isSignInDenied.
                                if (DataContainer.getInstance().isSignedIn()) {
                                    mSignInDenied = false;
                                    ServiceContainer.getInstance().getAuthService().signOut(context);
                                } else {
                                    // 登录状态未准备就绪
                                    mSignInDenied = true;
                                }
                            }

                            if (callback != null) {
                                LCXError error = new LCXErrorImpl(LCXErrorCode.RISK_ERROR, result.getTitle());
                                LCXLog.e(error.getErrorMessage());
                                callback.onComplete(error, null);
                            }
                        } else if (callback != null) {
                            callback.onComplete(null, data);
                        }
                        break;
                    // Customer service leaves the dialog open and does not call the callback; the
                    // face-recognition action does nothing.
                    case ACTION_CUSTOMER_SERVICE:
                        CustomerServiceProvider.getInstance().showCustomerService(context);
                        break;
                    case ACTION_FACE_RECOGNITION:
                        break;
                }
            }
        });

        // saveState runs just before show, and restoreState on every dismissal whichever action
        // closed it, so the two stay paired for each dialog.
        riskDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 恢复评分约束状态
                RatingReminder.restoreState();
            }
        });

        // 保存评分约束状态
        RatingReminder.saveState();

        riskDialog.show();
    }

    private void riskReject(Context context, RiskScene scene, String errorMessage, FunctionalCallback2<LCXError, Object> callback) {
        RiskRejectEntity entity = JsonUtil.toObject(errorMessage, RiskRejectEntity.class);
        // A reject needs only a message object; a null title or content is passed to the dialog as
        // it is.
        if (entity == null || entity.getMessage() == null) {
            onSystemError("Invalid risk reject message", callback);
            return;
        }

        String title = entity.getMessage().getTitle();
        String content = entity.getMessage().getContent();

        LCXLog.i("Display risk reject dialog.");

        // The display event is logged before the dialog shows; the close event is logged only when
        // the user closes it.
        logRiskEvent(LogEvent.RISK_REJECT_DISPLAY, scene, title);

        RiskMessageDialog riskDialog = new RiskMessageDialog(context, title, content, new RiskMessageDialog.RiskActionCallback() {
            @Override
            public void onComplete(DialogInterface dialog, String action) {
                // Only the close action ends the flow, with a RISK_ERROR carrying the title; other
                // actions are ignored here.
                if (ACTION_CLOSE.equals(action)) {
                    dialog.dismiss();

                    logRiskEvent(LogEvent.RISK_REJECT_CLOSE, scene, title);

                    LCXLog.i("User closed risk reject dialog.");
                    if (callback != null) {
                        callback.onComplete(new LCXErrorImpl(LCXErrorCode.RISK_ERROR, title), null);
                    }
                }
            }
        });

        riskDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 恢复评分约束状态
                RatingReminder.restoreState();
            }
        });

        // 保存评分约束状态
        RatingReminder.saveState();

        riskDialog.show();
    }

    private void onSystemError(final String message, FunctionalCallback2<LCXError, Object> callback) {
        LCXLog.e(message);
        if (callback != null) {
            callback.onComplete(LCXErrorImpl.systemError(message), null);
        }
    }

    /**
     * 记录风险控制事件
     *
     * @param event   事件名称
     * @param scene   风控场景
     * @param message 风控信息
     * @param status  决策状态
     */
    private void logRiskEvent(LogEvent event, RiskScene scene, String message, int... status) {
        // status is optional through varargs. Reject events pass none and the key is left out,
        // while recheck events pass the decision status. This method uses logEvent only, never the
        // restricted path.
        try {
            JSONObject params = new JSONObject();
            params.put("scene", scene.desc);
            params.put("msg", message);

            if (status != null && status.length > 0) {
                params.put("status", status[0]);
            }

            PluginDataStore.getInstance().logEvent(event, params.toString());
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public boolean isSignInDenied() {
        return mSignInDenied;
    }

    public void setSignInDenied(boolean denied) {
        mSignInDenied = denied;
    }

}
