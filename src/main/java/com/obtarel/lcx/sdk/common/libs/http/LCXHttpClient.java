package com.obtarel.lcx.sdk.common.libs.http;

import com.obtarel.http.okhttp.HttpClient;
import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.IResponseDelegate;
import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.InternalError;

import org.json.JSONObject;

/**
 * The SDK's side of the HTTP library. Asynchronous results arrive on the main thread as
 * (error, body): the body of a 2xx answer, or an LCXCommonError. A non-2xx answer's JSON body
 * {"code", "message", "errorCode"} gives the error: errorCode names the LCXCommonErrorCode
 * (SERVER_ERROR when it names none), and the server's code and message go into the InternalError
 * with the HTTP status. A failure without an answer is a SYSTEM_ERROR without InternalError.
 */
public class LCXHttpClient {

    private static final LCXHttpClient INSTANCE = new LCXHttpClient();

    private final HttpClient client = HttpClient.getInstance();

    private LCXHttpClient() {
    }

    public static LCXHttpClient obtain() {
        return INSTANCE;
    }

    /** Replaces the delegate that receives the answers' headers and refreshes the access token. */
    public void init(IResponseDelegate delegate) {
        client.setResponseDelegate(delegate);
    }

    public void get(HttpRequest request, FunctionalCallback2<LCXCommonError, String> callback) {
        client.get(request, adapt(callback));
    }

    public void post(HttpRequest request, FunctionalCallback2<LCXCommonError, String> callback) {
        client.post(request, adapt(callback));
    }

    /** Blocking post, used off the main thread to fetch a new access token. */
    public String post(HttpRequest request) throws HttpError {
        return client.post(request);
    }

    public void put(HttpRequest request, FunctionalCallback2<LCXCommonError, String> callback) {
        client.put(request, adapt(callback));
    }

    public void upload(HttpRequest request, FunctionalCallback2<LCXCommonError, String> callback) {
        client.upload(request, adapt(callback));
    }

    public void download(HttpRequest request, FileCallBack callBack) {
        client.download(request, callBack);
    }

    private static IHttpCallBack adapt(FunctionalCallback2<LCXCommonError, String> callback) {
        return new IHttpCallBack() {
            @Override
            public void onSuccess(String body) {
                callback.onComplete(null, body);
            }

            @Override
            public void onFailure(HttpError error) {
                LCXLog.e("HTTP request failed: " + error);
                callback.onComplete(toCommonError(error), null);
            }
        };
    }

    private static LCXCommonError toCommonError(HttpError error) {
        if (!error.hasNetworkResponse()) {
            return new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, error.getMessage());
        }
        String response = error.networkResponse();
        JSONObject body;
        try {
            body = new JSONObject(response);
        } catch (Exception e) {
            body = new JSONObject();
        }
        String message = body.optString("message", response);
        LCXCommonErrorCode code = LCXCommonErrorCode.SERVER_ERROR;
        for (LCXCommonErrorCode value : LCXCommonErrorCode.values()) {
            if (value.name().equals(body.optString("errorCode"))) {
                code = value;
            }
        }
        InternalError internalError = new InternalError(body.optString("code", null), message, error.networkCode());
        return new LCXCommonError(code, message, internalError);
    }
}
