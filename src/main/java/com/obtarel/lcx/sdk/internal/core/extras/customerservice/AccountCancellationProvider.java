/*
 * Decides at sign-in whether the player has a pending account cancellation and, if so, makes them
 * choose between finishing it and revoking it. checkStatus asks the server only when the store
 * type matches DEFAULT_STORE. Any other store, an error, or a missing or non-positive apply time
 * reports onChecked(false) at once. A positive apply time shows a dialog instead; its two buttons
 * both lead to onCheckComplete, which dismisses the dialog, logs the outcome and reports to the
 * listener that checkStatus saved. The dialog, its Activity and the listener are instance state
 * shared on the single eagerly created instance.
 */
package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.widgets.LCXAlertDialog;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccountCancelEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AccountCancellationProvider {

    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * dialog and listener fields below.
     */
    private final static AccountCancellationProvider provider = new AccountCancellationProvider();

    private final static String DEFAULT_STORE = "HUAWEI";

    /**
     * Replaced on each checkStatus call and read by onCheckComplete, so only the latest caller
     * hears the dialog outcome.
     */
    private CheckAccountCancelListener mListener;
    private LCXAlertDialog mDialog;
    /**
     * The Activity that built mDialog, compared by identity to decide whether the dialog can be
     * reused; it is cleared together with mDialog in onCheckComplete.
     */
    private Activity mDialogActivity;

    public static AccountCancellationProvider getInstance() {
        return provider;
    }

    /**
     * 检查当前玩家是否已申请注销账号
     */
    public void checkStatus(final Activity activity, final CheckAccountCancelListener listener) {
        mListener = listener;
        // 只对华为调用 check status api
        if (DEFAULT_STORE.equalsIgnoreCase(CommonCapabilities.getInstance().getStoreType())) {
            WebDataStore.getInstance().checkAccountCancellationStatus(new FunctionalCallback2<LCXError, AccountCancelEntity>() {
                @Override
                public void onComplete(LCXError error, AccountCancelEntity entity) {
                    if (error != null) {
                        LCXLog.e("Failed to check account status: " + error);
                        listener.onChecked(false);
                    } else {
                        // Only a positive apply time means a request exists. On this path the
                        // listener is not called yet; it is reached later from the dialog buttons
                        // through onCheckComplete.
                        if (entity != null && entity.getApplyTime() > 0) {
                            LCXLog.d("The time of application: " + entity.getApplyTime());
                            showAccountCancellationReminder(activity, entity.getApplyTime());
                        } else {
                            LCXLog.i("Didn't apply account cancellation.");
                            listener.onChecked(false);
                        }
                    }
                }
            });
        } else {
            LCXLog.i("Didn't apply account cancellation.");
            listener.onChecked(false);
        }
    }

    /**
     * 申请注销账号
     */
    public void applyAccountCancellation(FunctionalCallback<LCXError> callback) {
        // The result goes straight to the caller's callback, and no field of this provider
        // changes.
        WebDataStore.getInstance().applyAccountCancellation(callback);
    }

    /**
     * 撤销注销账号的请求
     */
    private void revokeAccountCancellationRequest() {
        // Success continues as a revoked cancellation. A failure is only logged and does not reach
        // onCheckComplete.
        WebDataStore.getInstance().revokeAccountCancellationRequest(new FunctionalCallback<LCXError>() {
            @Override
            public void onComplete(LCXError error) {
                if (error != null) {
                    LCXLog.e("Failed to revoke account cancellation request: " + error);
                } else {
                    onCheckComplete(false);
                }
            }
        });
    }

    private void showAccountCancellationReminder(Activity activity, long applyTime) {
        logReminderPopup();

        // The dialog is built with the Activity passed and reused while that Activity stays the
        // same. Later calls only reset its texts and buttons.
        if (mDialog == null || mDialogActivity != activity) {
            mDialog = new LCXAlertDialog(activity);
            mDialogActivity = activity;
        }
        mDialog.setTitleText(LCXStyle.TitleStyle.A, getTitle(activity));
        mDialog.setMessageText(getMessage(activity, applyTime));
        // The negative button finishes the cancellation: onCheckComplete(true) clears sign-in
        // progress and tells the listener to sign out.
        mDialog.setNegativeButton(LCXStyle.ButtonStyle.B, getNegativeButtonText(activity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckComplete(true);
            }
        });
        // The positive button only asks the server to revoke; the outcome is reported once that
        // request succeeds.
        mDialog.setPositiveButton(LCXStyle.ButtonStyle.SHORT, getPositiveButtonText(activity), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revokeAccountCancellationRequest();
            }
        });
        mDialog.setMessageTextAlignment(Gravity.CENTER_HORIZONTAL);
        mDialog.setMessageTextGravity(Gravity.CENTER);
        mDialog.setClickedCancelable(false);
        mDialog.show();
    }

    private String getTitle(Activity activity) {
        return LCXResources.getInstance(activity).getString("lcx_account_cancellation_reminder_title");
    }

    private String getMessage(Activity activity, long applyTime) {
        Calendar calendar = Calendar.getInstance();
        // applyTime is in seconds, so it is multiplied by 1000 to get milliseconds. The zone is
        // set after the instant, and the Calendar then reads its fields in GMT+8 for that same
        // instant.
        calendar.setTime(new Date(applyTime * 1000));
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January reads 0 and is shown as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);
        // The six numbers fill the resource's format arguments in this order: year, month, day,
        // hour, minute, second.
        return LCXResources.getInstance(activity).getString("lcx_account_cancellation_reminder_content",
                year, month, day, hh, mm, ss);
    }

    private String getNegativeButtonText(Activity activity) {
        return LCXResources.getInstance(activity).getString("lcx_quit_game_btn_exit");
    }

    private String getPositiveButtonText(Activity activity) {
        return LCXResources.getInstance(activity).getString("lcx_account_cancellation_reminder_btn_login");
    }

    private void logReminderPopup() {
        // 登录时弹出账号注销引导窗口
        PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_POPUP);
    }

    /**
     * Dropping the dialog and its Activity means no Activity is held after the choice, and the
     * next reminder builds a new dialog.
     */
    private void onCheckComplete(boolean needSignOut) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            mDialogActivity = null;
        }
        if (needSignOut) {
            LCXLog.d("Account cancellation is proceed, sign out the user.");

            PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_PROCEED);
            // 同意注销
            DataContainer.getInstance().setSignInProgress(false);
        } else {
            LCXLog.d("Account cancellation is revoked, continue the login process.");

            // 取消注销账号请求
            // 继续正常登录操作
            PluginDataStore.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_REVOKED);
        }

        // Null when checkStatus was never called; in that case the outcome is only logged.
        if (mListener != null) {
            mListener.onChecked(needSignOut);
        }
    }

    public interface CheckAccountCancelListener {
        void onChecked(boolean needSignOut);
    }

}
