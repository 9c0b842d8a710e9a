/*
 * Handles SDK callbacks for one activity, which has to be a SampleActivity because several
 * callbacks cast it. An init failure re-enables the retry control and shows a retry dialog that
 * restarts init and sign-in with this same handler. A successful init calls proceed. A sign-in
 * failure shows a message and returns to the sign-in view, while a successful sign-in checks for a
 * post-sign-in announcement and then shows the game view. The update, announcement and activation
 * callbacks hand off to the SDK's default UI.
 */
package com.obtarel.lcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obtarel.lcx.sdk.LCXActivation;
import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXInitializer;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.LCXUser;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.utils.SharedPreferenceUtil;
import com.obtarel.lcx.widgets.MessageDialog;

public class SampleEventHandler implements LCXSDK.EventHandler {

    /**
     * Used as the owner of every dialog, and cast to SampleActivity in the init, sign-out and
     * sign-in callbacks, so any other Activity type fails with a ClassCastException.
     */
    private final Activity activity;

    SampleEventHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitComplete(LCXError error, LCXInitializer initializer) {
        if (error != null) {
            String message = "";
            // A TOTP failure gets a message about the device time, and every other code gets a
            // generic network message.
            if (LCXErrorCode.TOTP_FAILED.getErrorCode() == error.getErrorCode()) {
                message = "设备时间异常，请到“日期和时间”设置中选择“使用网络提供的时间”后再重试！";
            } else {
                message = "网络或系统异常，请重试！";
            }
            ((SampleActivity)activity).setTryInitEnabled(true);
            // The chosen text is shown only when the error carries no message of its own.
            // Otherwise the error object itself is passed to the dialog.
            if (error.getErrorMessage() != null) {
                // Retry dismisses the dialog and reruns the whole init and sign-in flow with this
                // handler, so these callbacks fire again.
                MessageDialog.showRetryDialog(activity, "初始化失败", null, error, (di, i) -> {
                    di.dismiss();
                    LCXSDK.initAndSignIn(activity, this);
                });
            } else {
                MessageDialog.showRetryDialog(activity, "初始化失败", message, null, (di, i) -> {
                    di.dismiss();
                    LCXSDK.initAndSignIn(activity, this);
                });
            }

            return;
        }

        // Reached only when error is null.
        initializer.proceed();
    }

    /**
     * Shows an agreement dialog that neither back nor an outside tap can close. Accepting sets the
     * SDK flag, calls proceed and then saves the acceptance in preferences. Rejecting exits the
     * app.
     */
    private void showGameAgreementDialog(LCXInitializer initializer) {
        AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("隐私协议")
                .setMessage("游戏自定义文本")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        LCXSDK.setAgreementAccepted(true);
                        initializer.proceed();
                        SharedPreferenceUtil.setAgreementAccepted(activity, true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtil.exitApp(activity);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRemoteMessage(String message, String extra) {
        // Echoes the message and its extra in a dialog.
        MessageDialog.show(activity, "onRemoteMessage", "message: " + message + ", extra: " + extra, null);
    }

    @Override
    public void onUpdate(LCXUpdater updater) {
        updater.showDefault();
    }

    @Override
    public void onAnnouncement(LCXAnnouncement announcement) {
        announcement.showDefault(this.activity);
    }

    @Override
    public void onActivation(LCXActivation activation) {
        activation.showDefaultDialog(activity);
    }

    @Override
    public void onSignOutComplete(String message) {
        ((SampleActivity)activity).showSignInView();
    }

    @Override
    public void onSignInComplete(LCXError error, LCXUser lcxUser) {
        if(error != null) {
            String message = "";
            // Codes are checked in order and the first match picks the text. For example,
            // REAL_NAME_REQUIRED gives the unverified-user message, and an unlisted code falls to
            // a generic sign-in failure.
            if (error.getErrorCode() == LCXErrorCode.TOTP_FAILED.getErrorCode()) {
                message = "设备时间异常，请到“日期和时间”设置中选择“使用网络提供的时间”后再重试！";
            } else if(error.getErrorCode() == LCXErrorCode.REAL_NAME_REQUIRED.getErrorCode()) {
                message = "用户未实名！";
            } else if(error.getErrorCode() == LCXErrorCode.USER_TEMPORARILY_BANNED.getErrorCode()) {
                message = "该用户被临时冻结，详情请联系客服";
            } else if(error.getErrorCode() == LCXErrorCode.USER_PERMANENTLY_BANNED.getErrorCode()) {
                message = "该用户被永久冻结，详情请联系客服";
            } else if(error.getErrorCode() == LCXErrorCode.USER_CANCEL.getErrorCode()){
                message = "用户取消登录，游戏无需处理";
            } else if(error.getErrorCode() == LCXErrorCode.RISK_ERROR.getErrorCode()) {
                message = "登录风控拦截，游戏无需处理";
            } else {
                message = "登录失败";
            }

            // As in init, the error's own message takes precedence over the chosen text.
            if(error.getErrorMessage() != null) {
                MessageDialog.show(activity, "onSignInComplete", null, error);
            } else {
                MessageDialog.show(activity, "onSignInComplete", message, null);
            }

            ((SampleActivity)activity).showSignInView();
            return;
        }
        // Runs only after a successful sign-in, and before the game view is shown.
        LCXSDK.checkPostSignInAnnouncement();
        ((SampleActivity)activity).showGameView(lcxUser);
    }

    @Override
    public void onAutoRestorePurchases(LCXError lcxError, PurchaseResult result) {
        // A dialog appears only when the result holds at least one succeeded or failed
        // transaction. A null or empty result shows nothing, and lcxError is not read.
        if(result != null && (!result.getPurchaseSucceedTransactions().isEmpty() || !result.getPurchaseFailedTransactions().isEmpty())) {
            MessageDialog.show(activity, "onAutoRestorePurchases", JsonUtil.toJSONString(result), null);
        }
    }
}
