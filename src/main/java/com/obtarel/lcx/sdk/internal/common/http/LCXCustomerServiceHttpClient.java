/*
 * Talks to the customer service domain and unwraps a JSON envelope whose success code is "200",
 * reading error text from "msg". Transport errors go through LCXErrorFactory, and a null, empty or
 * non-JSON body becomes SERVER_ERROR.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class LCXCustomerServiceHttpClient extends LCXBaseHttpClient {

    private static final String SERVER_CODE_SUCCESS = "200";

    public LCXCustomerServiceHttpClient() {
        super(ServerConstant.getCustomerServiceDomain());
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
                // The code is compared as text; a numeric 200 in the JSON still matches, because
                // optString renders it as "200".
                if (SERVER_CODE_SUCCESS.equals(object.optString("code"))) {
                    // The data field is normalized to a string: an object is serialized and a
                    // string is passed through. Anything else, including an array, a number or a
                    // missing field, becomes an empty string.
                    Object dataObj = object.opt("data");
                    if(dataObj instanceof JSONObject) {
                        data = dataObj.toString();
                    } else if (dataObj instanceof String) {
                        data = (String)dataObj;
                    } else {
                        data = "";
                    }
                } else {
                    // The server's code and msg are kept in the InternalError, so callers can see
                    // the raw code alongside the message.
                    err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, object.optString("msg"),
                            new InternalError(object.optString("code"), object.optString("msg")));
                }
            } catch (JSONException e) {
                StringBuilder sb = new StringBuilder();
                sb.append("LCX server unknown error: ");
                sb.append(e.getMessage());
                err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, sb.toString());
            }
        } else {
            err = new LCXErrorImpl(LCXErrorCode.SERVER_ERROR, "LCX server unknown error");
        }
        callback.onComplete(err, data);
    }
}
