/*
 * Talks to the common service domain and unwraps a JSON envelope. A "code" of "10000" yields the
 * "data" field as a string, and any other code becomes a SERVER_ERROR carrying the server's code
 * and message. Transport errors are converted through LCXErrorFactory. The class also builds
 * anti-fraud request headers, signing the given params with a fresh nonce and timestamp and adding
 * app and device identifiers.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.common.utils.ParamSignatureUtil;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LCXAntiFraudHttpClient extends LCXBaseHttpClient {

    private static final String SERVER_CODE_SUCCESS = "10000";

    public LCXAntiFraudHttpClient() {
        super(ServerConstant.getCommonServiceDomain());
    }

    @Override
    public void onRequest(String url) {
        logRequestEvent(url);
    }

    @Override
    public void onResponse(LCXCommonError error, String response, FunctionalCallback2<LCXError, String> callback) {
        LCXError err = null;
        String data = null;
        if (null != error) {
            callback.onComplete(LCXErrorFactory.fromCommonError(error), null);
            return;
        }

        if (null != response && response.length() > 0) {
            try {
                JSONObject object = new JSONObject(response);
                // optString returns an empty string for a missing key, so a body without "code"
                // falls into the error branch.
                if (SERVER_CODE_SUCCESS.equals(object.optString("code"))) {
                    data = object.optString("data");
                } else {
                    err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, object.optString("message"),
                            new InternalError(object.optString("code"), object.optString("message")));
                }
            } catch (JSONException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("LCX server unknown error: ");
                sb.append(e.getMessage());
                err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, sb.toString());
            }
        } else {
            // A null or empty body is treated as a server error rather than as success.
            err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error");
        }
        // On every path that reaches here, only one of err and data is non-null, and the callback
        // fires once.
        callback.onComplete(err, data);
    }

    public Map<String, Object> makeAntiFraudHeaders(Context context, Map<String,Object> params) {
        String nonce = ParamSignatureUtil.getNonce();
        String timestamp = ParamSignatureUtil.getTimestamp();
        // The signature is computed over the same nonce and timestamp that are sent in the
        // headers, so the three values belong together.
        String signature= ParamSignatureUtil.getSignature(params, nonce, timestamp);

        Map<String, Object> headers = new HashMap<>();

        // The country code held in DataContainer, such as the one LCXHttpDelegate stores from
        // response headers, takes precedence; CommonCapabilities supplies it only when that value
        // is empty.
        String countryCode = DataContainer.getInstance().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CommonCapabilities.getInstance().getCountryCode();
        }

        headers.put("countryCode", countryCode);

        headers.put("osType", "android");
        headers.put("bundleId", context.getPackageName());
        headers.put("deviceId", AppUtil.getAndroidId(context));
        headers.put("requestId", AppUtil.getRequestId(context));
        headers.put("signature", signature);
        headers.put("nonce", nonce);
        headers.put("timestamp", timestamp);

        return headers;
    }
}
