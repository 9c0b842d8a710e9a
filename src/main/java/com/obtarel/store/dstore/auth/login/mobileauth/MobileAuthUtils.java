/*
 * Helps with phone-number login through a single shared instance. getVerifyCode checks the typed
 * number and calls sendVerificationCode, which starts the caller's countdown timer, posts the SMS
 * request and closes the timer for the failure statuses it knows. startLogin checks the phone and
 * a six-character code, runs the caller's progress callback, builds a credential and passes it to
 * the login callback registered with LoginEntryManager. A loginMethod of "mobileAuth", in any
 * letter case, picks the other endpoint and credential format. Results reach the user as toasts.
 */
package com.obtarel.store.dstore.auth.login.mobileauth;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.NetworkUtils;
import com.obtarel.lcx.sdk.common.utils.ToastUtils;
import com.obtarel.store.common.utils.AuthApi;
import com.obtarel.store.common.utils.DenaStoreTimerManager;
import com.obtarel.store.common.utils.DenaStoreUtils;
import com.obtarel.store.common.utils.StoreLog;
import com.obtarel.store.dstore.auth.login.LoginEntryManager;
import com.obtarel.store.dstore.auth.login.account.utils.AreaCodeUtils;
import com.obtarel.store.dstore.auth.login.bean.MobileAuthRequestBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAuthUtils {
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it without the lock.
     */
    private static volatile MobileAuthUtils mInstance;
    private final Context mContext;
    private final LCXResources R;

    private MobileAuthUtils(Context context) {
        R = LCXResources.getInstance(context);
        mContext = context;
    }

    public static MobileAuthUtils getInstance(Context context) {
        // Only the first caller's context is kept; later context arguments are ignored once the
        // instance exists.
        if (mInstance == null) {
            synchronized (MobileAuthUtils.class) {
                if (mInstance == null) {
                    mInstance = new MobileAuthUtils(context);
                }
            }
        }
        return mInstance;
    }

    private String mobileAuthGenCredential(String phoneNUM, String code) {
        // The phone, the code and a fixed message constant go into a request bean with a null
        // first field. The bean is serialized to JSON, and the credential is the Base64 MD5 of
        // that JSON.
        MobileAuthRequestBean bean = new MobileAuthRequestBean(null, phoneNUM, code, MobileAuthRequestBean.MOBILE_AUTH_MSG);
        String request = JsonUtil.toJSONString(bean);
        return MD5.encode2Base64(request);
    }

    private String genCredential(String phoneNum, String code) {
        // Phone and code are joined with a comma, for example "13800000000,123456", and the
        // credential is the Base64 MD5 of that string.
        String credential = phoneNum + "," + code;
        StoreLog.d("############### Mobile login credential START ###############");
        StoreLog.d("phoneNum: " + phoneNum);
        credential = MD5.encode2Base64(credential);
        StoreLog.d("############### Mobile login credential END ###############");
        return credential;
    }

    public void getVerifyCode(String phone, String selectedCountryCode, String loginMethod, DenaStoreTimerManager storeTimerManager) {
        if (phone != null && !TextUtils.isEmpty(phone.trim())) {
            String number = phone.trim();
            // The selected country code becomes digits through getUnsignedCode and is then parsed.
            // A result that is not numeric throws NumberFormatException. Code type 3 is fixed for
            // every request.
            int areaId = Integer.parseInt(AreaCodeUtils.getUnsignedCode(selectedCountryCode));
            int codeType = 3;
            if (DenaStoreUtils.validatePhoneNumber(areaId, number)) {
                // 向服务器发送验证码
                sendVerificationCode(storeTimerManager, number, areaId, codeType, loginMethod);
            } else {
                ToastUtils.showLongToast(mContext, R.getString("dena_store_auth_mobile_error_invalid_phone_number"));
            }
        } else {
            ToastUtils.toast(mContext, R.getString("dena_store_auth_mobile_error_phone_number_is_empty"));
        }
    }

    public void sendVerificationCode(final DenaStoreTimerManager storeTimerManager, String phone, int areaId, int codeType, String loginMethod) {
        String url;
        if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
            url = AuthApi.getMobileAuthSendSMSVerifyApi();
        } else {
            url = AuthApi.getSendSMSVerifyApi();
        }
        Map<String, Object> params = new HashMap<>();
        // The signature is the hex MD5 of the phone followed by a fixed suffix; the request sends
        // this value as "sig".
        String signature = phone + "SIGNATURE_SALT_PLACEHOLDER";
        params.put("bundleId", mContext.getPackageName());
        params.put("phone", phone);
        params.put("areaId", areaId);
        params.put("sig", MD5.encode2Hex(signature));
        params.put("type", codeType);
        // The timer starts before the request is sent, so the countdown shows at once and each
        // failure path must close it.
        storeTimerManager.startTimer();
        HttpHelper.obtain().post(url, params, new IHttpCallBack() {
            @Override
            public void onFailure(HttpError httpError) {
                storeTimerManager.closeTimer();
                // The failure message depends on whether the device is online at callback time.
                String errMsg = NetworkUtils.isOnline(mContext) ?
                        R.getString("dena_store_auth_mobile_error_send_verification_error")
                        : R.getString("dena_store_common_net_error");
                ToastUtils.showShortToast(mContext, errMsg);
            }

            @Override
            public void onSuccess(String response) {
                String messageToast = "";
                StoreLog.i("D-Store sendVerificationCode response success. response=" + response);
                // With a null response no toast is shown and the timer keeps running.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String statusCode = jsonObject.optString("status");
                        jsonObject.optString("message");
                        // Status "1" leaves the timer running as the resend countdown. Statuses
                        // "2", "3" and "404" close it so the user can ask again.
                        switch (statusCode) {
                            case "1":
                                StoreLog.d("Send verify code success");
                                messageToast = R.getString("dena_store_auth_mobile_send_verify_success");
                                break;
                            case "2":
                                storeTimerManager.closeTimer();
                                StoreLog.d("Interval not reached");
                                messageToast = R.getString("dena_store_auth_mobile_error_interval_not_reached");
                                break;
                            case "3":
                                storeTimerManager.closeTimer();
                                StoreLog.d("Server response: Send failed");
                                messageToast = R.getString("dena_store_auth_mobile_error_send_verify_failed");
                                break;
                            case "404":
                                storeTimerManager.closeTimer();
                                StoreLog.d("Invalid phone number");
                                messageToast = R.getString("dena_store_auth_forgot_password_no_account");
                                break;
                            default:
                                StoreLog.d("Send verify unknown status. status=" + statusCode);
                                // Unknown statuses keep the timer running. For status "500" the
                                // toast reads the unknown-error text, a newline, then the
                                // status-code label followed by "500".
                                messageToast = R.getString("dena_store_common_unknown_error")
                                        + "\n"
                                        + R.getString("settings_common_error_status_code")
                                        + statusCode;
                                break;
                        }
                        ToastUtils.showShortToast(mContext, messageToast);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON is handled like a send failure.
                        storeTimerManager.closeTimer();
                        ToastUtils.showShortToast(mContext, R.getString("dena_store_auth_mobile_error_send_verification_error"));
                    }
                }
            }
        });

    }

    public void startLogin(String phone, String verificationCode, String loginMethod, Runnable progressDialogRunnable) {
        // The phone is checked first, then the code. Trimming means " 123456 " passes the length
        // check while "12345" fails. The progress runnable runs only after both checks pass. The
        // credential goes to the callback inside JSON with keys "loginMethod" and "credential".
        // With no callback registered, nothing follows the progress runnable.
        if (phone != null && !TextUtils.isEmpty(phone.trim())) {
            if (verificationCode == null || TextUtils.isEmpty(verificationCode.trim())) {
                ToastUtils.toast(mContext, R.getString("dena_store_common_text_please_enter_code"));
                return;
            }

            String code = verificationCode.trim();
            String phoneNumber = phone.trim();
            if (code.trim().length() != 6) {
                Toast.makeText(mContext, R.getString("dena_store_auth_mobile_error_invalid_verification_code"), Toast.LENGTH_LONG).show();
                return;
            }
            progressDialogRunnable.run();
            String credential;
            if ("mobileAuth".equalsIgnoreCase(loginMethod)) {
                credential = mobileAuthGenCredential(phoneNumber, code);
            } else {
                credential = genCredential(phoneNumber, code);
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("loginMethod", loginMethod);
            params.put("credential", credential);
            JSONObject jsonObject = new JSONObject(params);
            if (LoginEntryManager.getInstance().getLoginCallBack() != null) {
                LoginEntryManager.getInstance().getLoginCallBack().onSuccess(loginMethod, jsonObject.toString());
            }
        } else {
            ToastUtils.toast(mContext, R.getString("dena_store_auth_mobile_error_no_phone_number"));
        }
    }

}
