/*
 * Opens the in-app customer service and account cancellation web pages, and polls the server for
 * ticket counts while a user is signed in. Every page and every poll starts from getCSToken, which
 * builds a parameter string from device, app and user data plus an optional id token, then
 * AES-encrypts and URL-encodes it. getUrl adds that string, together with the version, a request
 * stamp and the country code, to the page URL that init stored. Polling runs on a java.util.Timer
 * every three minutes and passes the count of new tickets to the Listener. canStartUpdater lets
 * onStop pause polling and onStart resume it, while onDestroy and a fully synced response turn
 * polling off.
 */
package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AESUtil;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.DebugTool;
import com.obtarel.lcx.sdk.internal.repository.entities.cs.CSUpdateEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.CSModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CustomerServiceProvider implements StoreInterface.CustomerServiceInterface {

    /**
     * Passed to startActivityForResult in startActivity and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 5300;

    private static CustomerServiceProvider customerServiceProvider = null;

    private Listener listener;
    private String customerServiceUrl;
    private String accountCancellationUrl;

    /**
     * Non-null only while polling is scheduled; startUpdater keeps at most one timer at a time.
     */
    private Timer timer;
    /**
     * True once polling was started with init true and not yet stopped with restore true. onStart
     * resumes polling only when this is set.
     */
    private boolean canStartUpdater;

    private CustomerServiceProvider() {
    }

    public interface Listener {

        void onUpdate(int sum);
    }

    public static CustomerServiceProvider getInstance() {
        if (customerServiceProvider == null) {
            customerServiceProvider = new CustomerServiceProvider();
        }
        return customerServiceProvider;
    }

    public void init(CSModuleEntity csModuleEntity) {
        // A null entity leaves both URLs unchanged, so the show methods do nothing until an init
        // call supplies them.
        if (csModuleEntity != null) {
            customerServiceUrl = csModuleEntity.getCsUrl();
            accountCancellationUrl = csModuleEntity.getAccountCancellationUrl();
        }
    }

    public void setListener(Context context, Listener listener) {
        this.listener = listener;
        // Registering a listener restarts polling from scratch through init true.
        startUpdater(true, context);
    }

    // 启动轮询请求
    public void startUpdater(boolean init, final Context context) {
        // Without a listener or a signed-in user nothing is scheduled, and canStartUpdater is also
        // left as it was.
        if (listener == null || !DataContainer.getInstance().isSignedIn()) {
            return;
        }

        // With init true, any running timer is dropped first, so the schedule restarts with an
        // immediate poll.
        if (init) {
            stopUpdater(true);
            canStartUpdater = true;
        }

        // The null check stops a second timer from being created when onStart calls this while a
        // timer already runs.
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Exceptions are caught so they do not escape the TimerTask, since an
                        // uncaught exception would stop the Timer thread and end all later polls;
                        // each one is logged with code -1.
                        requestUpdate(context.getApplicationContext());
                    } catch (Exception e) {
                        LCXLog.e(e.getMessage());
                        logRequestUpdateError(-1, e.getMessage());
                    }
                }
            };
            // 每3分钟调用一次轮询接口
            long delay = 0;
            // With a delay of 0 the first poll runs at once, then every 180000 ms (3 × 60 × 1000).
            long intervalPeriod = 3 * 60 * 1000;
            timer.schedule(timerTask, delay, intervalPeriod);
        }
    }

    // 停止轮询
    public void stopUpdater(boolean restore) {
        // restore false is only a pause: the timer goes, but canStartUpdater stays set so onStart
        // can resume polling.
        if (restore) {
            canStartUpdater = false;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            // A cancelled Timer cannot accept new tasks, so the field is cleared and startUpdater
            // builds a new one.
            timer = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                // The opened page can ask for the debug menu bar by returning the debugModel extra
                // set to true.
                if (data.getBooleanExtra("debugModel", false)) {
                    DebugTool.showDebugMenuBar(activity);
                }
            }
        }
    }

    public void onStart(Activity context) {
        if (canStartUpdater) {
            startUpdater(false, context);
        }
    }

    public void onStop() {
        stopUpdater(false);
    }

    public void onDestroy() {
        stopUpdater(true);
    }

    private void logRequestUpdateError(int code, String msg) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("msg", msg);
        // Error details are sent as a JSON string with code and msg keys.
        PluginDataStore.getInstance().logEvent(LogEvent.CS_POLL_TICKET_ERROR, new JSONObject(params).toString());
    }

    private void requestUpdate(final Context context) {
        this.getCSToken(context, new FunctionalCallback<String>() {
            @Override
            public void onComplete(String token) {
                // An empty string means getContent failed, so no request is sent and the error is
                // logged with code -1.
                if (!TextUtils.isEmpty(token)) {
                    WebDataStore.getInstance().getCustomerServiceUpdate(token, new FunctionalCallback2<LCXError, CSUpdateEntity>() {
                        @Override
                        public void onComplete(LCXError error, CSUpdateEntity entity) {
                            if (error != null) {
                                LCXLog.e("Failed to get cs update: " + error);
                                logRequestUpdateError(error.getErrorCode(), error.getErrorMessage());
                            } else {
                                // 判断工单同步结束时，停止轮询
                                if (entity.getOpenSum() == 0 && entity.getNewSum() == 0) {
                                    // Zero open and zero new tickets also clears canStartUpdater,
                                    // so onStart does not restart polling until a later start with
                                    // init true.
                                    stopUpdater(true);
                                }

                                if (listener != null) {
                                    // Only the new-ticket count reaches the listener; openSum is
                                    // used only to decide the stop.
                                    listener.onUpdate(entity.getNewSum());
                                }
                            }
                        }
                    });
                } else {
                    LCXLog.e("Failed to get cs update: params error.");
                    logRequestUpdateError(-1, "params error");
                }
            }
        });
    }

    @Override
    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    @Override
    public boolean customerServiceAvailable() {
        return !TextUtils.isEmpty(customerServiceUrl);
    }

    @Override
    public void showCustomerService(final Context context) {
        LCXLog.d("showCustomerService");
        if (!TextUtils.isEmpty(customerServiceUrl)) {
            this.getUrl(context, customerServiceUrl, new FunctionalCallback<String>() {
                @Override
                public void onComplete(String baseUrl) {
                    boolean signedIn = DataContainer.getInstance().isSignedIn();
                    // The URL type is 0 for a signed-in user and 3 otherwise. The bundle's type 1
                    // marks the customer service page, while showAccountCancellation uses 2.
                    final String url = baseUrl + "&type=" + (signedIn ? 0 : 3);

                    LCXLog.d("cs url:" + url);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putInt("type", 1);

                    startActivity(context, bundle);
                }
            });
        }
    }

    @Override
    public void showAccountCancellation(final Context context) {
        if (!TextUtils.isEmpty(accountCancellationUrl)) {
            this.getUrl(context, accountCancellationUrl, new FunctionalCallback<String>() {
                @Override
                public void onComplete(String baseUrl) {
                    // Always asks for type 0 and adds logOff=1, whatever the sign-in state.
                    final String url = baseUrl + "&type=0&logOff=1";
                    LCXLog.d("accountCancellation url: " + url);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putInt("type", 2);

                    startActivity(context, bundle);
                }
            });
        }
    }

    private void getUrl(final Context context, final String pageUrl, final FunctionalCallback<String> callback) {
        this.getCSToken(context, new FunctionalCallback<String>() {
            @Override
            public void onComplete(String token) {
                Map<String, Object> params = new HashMap<String, Object>();
                // content holds the encrypted parameter string from getCSToken, not the raw id
                // token; null becomes empty.
                params.put("content", (token == null ? "" : token));
                params.put("sdkVersion", "LCX" + SDKVersion.getSDKVersion());
                params.put("requeststamp", AppUtil.getRequestStamp());
                params.put("countryCode", getCountryCode());

                String url = URLUtils.buildUrl(pageUrl, params, false);
                callback.onComplete(url);
            }
        });
    }

    private String getCountryCode() {
        // Null or empty becomes an empty string, so concatenation never writes the text null into
        // the parameters.
        String code = LocalDataStore.getInstance().getCountryCode();
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        return code;
    }

    private void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent();
        // Setting the package limits resolution to this app's own activities. If none handles the
        // action, nothing is started and no error is reported.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.obtarel.lcx.customer_service");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo ri = packageManager.resolveActivity(intent, 0);
        if (ri != null) {
            // Only an Activity can receive a result, so the debug check in onActivityResult works
            // only on this path. Other contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private String getContent(Context context, String token) {

        String content = "packageName=" + context.getPackageName()
                + "&productId=" + CommonCapabilities.getInstance().getProductId()
                + "&storeType=" + CommonCapabilities.getInstance().getStoreType()
                + "&deviceId=" + AppUtil.getAndroidId(context)
                + "&lid=" + DataContainer.getInstance().getLCXUserId()
                + "&timestamp=" + System.currentTimeMillis()
                + "&lang=" + AppUtil.getLanguage()
                + "&countryCode=" + getCountryCode()
                + "&sdkVersion=LCX" + SDKVersion.getSDKVersion();

        // the id token is left out of the log
        LCXLog.d("cs param content:" + content);

        // A missing token still adds the key, with an empty value.
        content = content + "&idToken=" + (token == null ? "" : token);

        String encrypted = null;
        // An encryption failure returns null. requestUpdate then skips the request, and getUrl
        // sends an empty content.
        try {
            encrypted = AESUtil.encrypt(content);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            return null;
        }
        content = URLEncode(encrypted);
        LCXLog.d(content);

        return content;
    }

    /**
     * For a signed-in user an id token is fetched first; in every case the callback runs once with
     * the encrypted content. A token error is only logged, and getContent still runs with whatever
     * token came back.
     */
    private void getCSToken(final Context context, final FunctionalCallback<String> callback) {
        if (DataContainer.getInstance().isSignedIn()) {
            LCXSDK.getIdToken(new LCXSDK.GetIdTokenCallback() {
                @Override
                public void onComplete(LCXError error, String token) {
                    if (error != null) {
                        LCXLog.e("Failed to fetch id token: " + error);
                    }
                    callback.onComplete(getContent(context, token));
                }
            });
        } else {
            callback.onComplete(getContent(context, null));
        }
    }

    private String URLEncode(String content) {
        if (content == null) {
            return "";
        }

        try {
            // Encodes with UTF-8. Only if that charset is refused does it fall back to the
            // single-argument encoder, which uses the platform default encoding.
            return URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            LCXLog.e(e1.getMessage());
        }

        return URLEncoder.encode(content);
    }
}
