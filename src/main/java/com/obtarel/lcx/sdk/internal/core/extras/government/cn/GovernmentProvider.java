/*
 * Singleton that runs the real-name and anti-addiction checks and shows the matching dialogs. In
 * the CN region, checkRealNameState fetches a policy that either completes the check at once or
 * opens a real-name dialog, and that dialog's success or logout completes it; outside CN the check
 * completes at once as verified. For a logged-in, verified user, a timer logs a heartbeat every
 * three minutes and, in CN, polls a ticktock endpoint whose error codes can open an anti-addiction
 * dialog. Purchase-limit errors go through the same code dispatch. The host forwards lifecycle
 * calls: onResume starts the timer, onStop and onDestroy cancel it, and pause, resume and destroy
 * are relayed to an open real-name dialog.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.GovPolicyEntity;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GovernmentProvider {

    private static final GovernmentProvider provider = new GovernmentProvider();

    /**
     * Set from the latest policy response and read by getWebUrl when a real-name dialog is built.
     */
    private String realNameUrl;

    /**
     * Cached tips dialog and the context it was built for; showAntiAddictionDialog rebuilds it
     * when the context changes.
     */
    private AntiAddictionTipsDialog mAntiAddictionTipsDialog;
    private Context mAntiAddictionTipsContext;
    /**
     * Set when a real-name dialog is created and cleared when that dialog reports success or
     * logout.
     */
    private RealNameAuthInterface mRealNameAuthDialog;

    /**
     * Replaced on each checkRealNameState and called by onRealNameCompleted, so a check must be
     * started before any completion can run.
     */
    private CheckRealNameListener listener;

    private Timer timer;

    // Is current user verified with real name.
    private boolean isRealNamed;

    private GovernmentProvider() { }

    public static GovernmentProvider getInstance() {
        return provider;
    }

    public void onStop() {
        cancelTimer();
    }

    public void onPause() {
        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onPause();
        }
    }

    public void onDestroy() {
        cancelTimer();
        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onDestroy();
        }
    }

    public void onResume(final Activity activity) {
        startTimer(activity);

        if (mRealNameAuthDialog != null) {
            mRealNameAuthDialog.onResume();
        }
    }

    private void startTimer(final Activity activity) {
        // Runs only for a logged-in, verified user. An existing timer is kept, so repeated
        // onResume calls never stack a second task.
        if (DataContainer.getInstance().getLCXUser() == null || !isRealNamed) {
            return;
        }
        LCXLog.d("gov start timer.");
        if (timer == null) {
            timer = new Timer();
            // The task runs on the Timer's own thread; its first run is immediate and it repeats
            // every 180000 ms, which is 3 minutes.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    PluginDataStore.getInstance().logHeartbeatEvent();
                    if (CommonCapabilities.getInstance().isRegionCN()) {
                        requestTicktock(activity);
                    }
                }
            };
            // Heartbeat every 3 minutes.
            timer.schedule(task, 0, 180000L);
        }
    }

    public void cancelTimer() {
        if (timer != null) {
            LCXLog.d("gov cancel timer.");
            timer.cancel();
            // A cancelled Timer cannot schedule again, so clearing the field lets startTimer build
            // a new one.
            timer = null;
        }
    }

    private void requestTicktock(final Activity activity) {
        WebDataStore.getInstance().requestTicktock(new FunctionalCallback2<LCXError, String>() {
            @Override
            public void onComplete(LCXError error, String result) {
                // A successful poll is ignored; only an error carrying an internal code is turned
                // into a code and message for checkGovPolicyState. For the anti-addiction codes
                // the message must itself be JSON text, and a failure to parse it is caught and
                // logged here.
                if (error != null) {
                    LCXLog.d("government policy requestTicktock error: " + JsonUtil.toJSONString(error));
                    InternalError internalError = error.getInternalError();
                    if (internalError != null && internalError.getErrorCode() != null) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("code", internalError.getErrorCode());
                            jo.put("message", internalError.getErrorMessage());
                            LCXLog.d("errorMessage: " + internalError.getErrorMessage());
                            checkGovPolicyState(activity, jo);
                        } catch (Exception e) {
                            LCXLog.e(e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    private void requestGovPolicy(final Activity activity) {
        WebDataStore.getInstance().requestGovPolicy(new FunctionalCallback2<LCXError, GovPolicyEntity>() {

            @Override
            public void onComplete(LCXError error, GovPolicyEntity govPolicyEntity) {
                // A failed policy fetch is reported to the listener as not verified.
                if (error != null) {
                    onRealNameCompleted(activity, false);
                    return;
                }

                LCXLog.d("request government policy success: " + JsonUtil.toJSONString(govPolicyEntity));
                try {
                    realNameUrl = govPolicyEntity.getPopupUrl();

                    if (govPolicyEntity.isEnablePopup()) {
                        // Both codes reach the same case in checkGovPolicyState, so the skippable
                        // flag does not change which dialog is shown.
                        int code = govPolicyEntity.isPopupSkippable() ? 9991900 : 9991901;
                        JSONObject jo = new JSONObject();
                        jo.put("code", code);
                        checkGovPolicyState(activity, jo);
                    } else {
                        onRealNameCompleted(activity, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onRealNameCompleted(activity, false);
                }
            }
        });
    }

    /**
     * The flag is set before the listener runs, and the heartbeat timer starts only on success.
     */
    private void onRealNameCompleted(final Activity activity, final boolean state) {
        isRealNamed = state;
        listener.onChecked(state);
        if (state) {
            startTimer(activity);
        }
    }

    public void checkRealNameState(final Activity activity, final CheckRealNameListener listener) {
        LCXLog.d("checkGovState: ");
        this.listener = listener;
        if (CommonCapabilities.getInstance().isRegionCN()) {
            requestGovPolicy(activity);
        } else {
            onRealNameCompleted(activity, true);
        }
    }

    public void checkGovPurchaseState(final Activity activity, final int errorCode, final String errorMessage) {
        try {
            // The code is stored as the string "9993000"; optInt in checkGovPolicyState parses it
            // as the number 9993000.
            if (CommonCapabilities.getInstance().isRegionCN() && errorCode == LCXErrorCode.PURCHASE_REACHED_LIMIT.getErrorCode()) {
                JSONObject jo = new JSONObject();
                jo.put("code", "9993000");
                jo.put("message", errorMessage);
                checkGovPolicyState(activity, jo);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
        }
    }

    private void checkGovPolicyState(final Activity activity, final JSONObject info) throws Exception {
        LCXLog.d("government policy checkRealNameAuth:" + info);
        // A missing or non-numeric code becomes -1 and falls to default, so nothing is shown.
        // Codes 9992000 and 9992001 give a blocking dialog whose button signs out, while 9992002
        // and 9993000 give a cancelable one, each with its own button label.
        int code = info.optInt("code", -1);
        switch (code) {
            case 9991900:
            case 9991901:
                // 弹窗
                PluginDataStore.getInstance().logEvent(LogEvent.GOV_INIT);
                showRealNameAuthDialog(activity);
                break;

            case 9992000:/*宵禁*/
            case 9992001:/*限时*/
                if (code == 9992000) {
                    PluginDataStore.getInstance().logEvent(LogEvent.MINORS_CURFEW_TIME);
                } else {
                    PluginDataStore.getInstance().logEvent(LogEvent.MINORS_LIMIT_TIMEOUT);
                }
                showAntiAddictionDialog(activity, getMessage(info,
                                getString(activity, "lcx_anti_addiction_btn_text_log_out")), false);
                break;
            case 9992002:
                showAntiAddictionDialog(activity, getMessage(info,
                                getString(activity, "lcx_anti_addiction_btn_text_has_known")), true);
                break;
            case 9993000:/*消费限额*/
                PluginDataStore.getInstance().logEvent(LogEvent.MINORS_LIMIT_PAY);
                showAntiAddictionDialog(activity, getMessage(info,
                                getString(activity, "lcx_common_text_back")), true);
                break;
            default:
                break;
        }
    }

    private String getString(final Activity activity, final String key) {
        return LCXResources.getInstance(activity).getString(key);
    }

    /**
     * The message must be a JSON object string; otherwise the JSONException goes to the caller.
     * Example: {"title":"T","content":"C"} with "OK" becomes
     * {"title":"T","content":"C","btnText":"OK"}.
     */
    private static JSONObject getMessage(final JSONObject info, final String btnText) throws JSONException {
        String message = info.optString("message");
        JSONObject jo = new JSONObject(message);
        jo.put("btnText", btnText);
        return jo;
    }

    /**
     * Chooses the separator before appending the parameters: "x" becomes "x?lcxToken=…", "x?a=1"
     * becomes "x?a=1&lcxToken=…", and "x?" gets no extra separator.
     */
    private String getWebUrl(String realNameUrl) {
        if (realNameUrl.contains("?") && !realNameUrl.endsWith("?")) {
            realNameUrl += "&";
        } else if (!realNameUrl.contains("?")) {
            realNameUrl += "?";
        }
        realNameUrl += "lcxToken=" + DataContainer.getInstance().getAccessToken()
                + "&sdkVersion=" + Capabilities.getInstance().getSdkVersion()
                + "&appVersion=" + CommonCapabilities.getInstance().getAppVersion()
                + "&storeType=" + Capabilities.getInstance().getStoreType()
                + "&lcxHost=" + Capabilities.getInstance().getLCXServerDomain()
                + "&isLCX=1";

        return realNameUrl;
    }

    private RealNameAuthInterface getRealNameAuthDialog(Context context) {
        // The native dialog is built without a URL; the web dialog receives one here, and both
        // receive it again through setRealNameUrl.
        if (DataContainer.getInstance().isNativeGovUI()) {
            return new RealNameAuthDialog(context);
        }

        return new RealNameAuthWebDialog(context, getWebUrl(realNameUrl));
    }

    private void showRealNameAuthDialog(final Context context) {
        // The context is cast to Activity in both callbacks, so it must be an Activity. Success
        // and logout both clear the field before completing the check, and logout also signs the
        // user out.
        mRealNameAuthDialog = getRealNameAuthDialog(context);
        mRealNameAuthDialog.setRealNameUrl(getWebUrl(realNameUrl));
        mRealNameAuthDialog.setOnRealNameListener(new RealNameAuthWebDialog.OnRealNameListener() {
            @Override
            public void onSuccess() {
                mRealNameAuthDialog = null;
                PluginDataStore.getInstance().logEvent(LogEvent.GOV_SUCCESS);

                onRealNameCompleted((Activity) context, true);
            }

            @Override
            public void onLogout() {
                mRealNameAuthDialog = null;
                onRealNameCompleted((Activity) context, false);
                LCXSDK.signOut((Activity) context);
            }
        });

        // The dialog is shown and GOV_POPUP is logged only when it is not already showing.
        if (mRealNameAuthDialog != null && !mRealNameAuthDialog.isShowing()) {
            mRealNameAuthDialog.showDialog();
            PluginDataStore.getInstance().logEvent(LogEvent.GOV_POPUP);
        }
    }

    private void showAntiAddictionDialog(final Context context, final JSONObject msg, final boolean cancelable) {
        // Created for each new context and reused while the context stays the same. Later calls
        // with that context only replace its text and cancelable mode.
        if (mAntiAddictionTipsDialog == null || mAntiAddictionTipsContext != context) {
            mAntiAddictionTipsDialog = new AntiAddictionTipsDialog(context);
            mAntiAddictionTipsContext = context;
        }
        mAntiAddictionTipsDialog.updateMessage(msg, cancelable);

        // The dismiss listener is replaced on each call; it restores the rating-reminder state
        // that was saved just before the dialog was shown.
        mAntiAddictionTipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RatingReminder.restoreState();
            }
        });

        // While either dialog is showing, nothing new is shown, so a visible tips dialog just
        // updates its text and a visible real-name dialog takes priority; saveState runs only when
        // a show actually happens.
        if (!mAntiAddictionTipsDialog.isShowing() && (mRealNameAuthDialog == null || !mRealNameAuthDialog.isShowing())) {
            RatingReminder.saveState();
            mAntiAddictionTipsDialog.show();
        }
    }

    public interface CheckRealNameListener {
        void onChecked(final boolean realNamed);
    }
}
