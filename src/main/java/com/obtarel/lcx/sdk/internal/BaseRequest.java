/*
 * Sends the SDK's HTTP calls through the shared LCXHttpClient. Each method joins baseUrl and a
 * path, builds an HttpRequest from the caller's headers and a body map, and passes the client's
 * completion to the subclass's handleResult along with the caller's callback. GET and POST first
 * hand the full URL to prepareUrl, while PUT and sendRequest pass it to logUrl. postWithParams
 * wraps its map in a JSONObject and goes through postJson, which turns the JSON back into a map
 * before sending.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.LogInterface;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRequest {

    /**
     * Prefix joined to every path by plain concatenation with no separator added, so the slash
     * between base and path must come from one of them.
     */
    public final String baseUrl;

    public BaseRequest(String baseUrl) {
        this.baseUrl = baseUrl;
        // Every construction calls init on the singleton client with a new AuthResponseDelegate,
        // and that client is shared by all instances.
        LCXHttpClient.obtain().init(new AuthResponseDelegate());
    }

    /**
     * 通过get方式请求数据
     *
     * @param path     url路径
     * @param headers  头部
     * @param params   请求参数
     * @param callback 回调
     */
    public void getWithParams(String path, Map<String, Object> headers, Map<String, Object> params, final FunctionalCallback2<LCXError, String> callback) {
        String url = baseUrl + path;
        // The builder concatenates baseUrl and path again and baseUrl is final, so prepareUrl can
        // see the URL but cannot change what is sent.
        prepareUrl(url);

        HttpRequest request = new HttpRequest.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .body(params)
                .build();

        LCXHttpClient.obtain().get(request,
                (error, response) -> handleResult(error, response, callback));
    }


    /**
     * 通过post方式请求数据
     *
     * @param path     url路径
     * @param headers  头部
     * @param params   请求JSON体
     * @param callback 回调
     */
    public void postJson(String path, Map<String, Object> headers, JSONObject params, final FunctionalCallback2<LCXError, String> callback) {
        String url = baseUrl + path;
        prepareUrl(url);
        // The JSON is serialised and parsed back into a Map through MapTypeToken, so POST and PUT
        // send the same map form that GET uses. A null params throws NullPointerException at
        // toString.
        Map<String, Object> maps = JsonUtil.toMap(params.toString(), new MapTypeToken(this));

        HttpRequest request = new HttpRequest.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .body(maps)
                .build();

        LCXHttpClient.obtain().post(request, (error, response) -> handleResult(error, response, callback));
    }


    public void putJson(String path, Map<String, Object> headers, JSONObject params, final FunctionalCallback2<LCXError, String> callback) {
        String url = baseUrl + path;
        logUrl(url);
        Map<String, Object> maps = JsonUtil.toMap(params.toString(), new MapTypeToken(this));

        HttpRequest request = new HttpRequest.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .body(maps)
                .build();

        LCXHttpClient.obtain().put(request, (error, response) -> {
                    handleResult(error, response, callback);
                }
        );
    }

    /**
     * 通过post方式请求数据
     *
     * @param path     url路径
     * @param headers  头部
     * @param params   请求参数
     * @param callback 回调
     */
    public void postWithParams(String path, Map<String, Object> headers, Map<String, Object> params, final FunctionalCallback2<LCXError, String> callback) {
        // An empty map gives a new empty JSONObject, and any other map becomes a JSONObject built
        // from its entries. A null map throws NullPointerException at isEmpty.
        JSONObject jsonObject = params.isEmpty() ? new JSONObject() : new JSONObject(params);
        postJson(path, headers, jsonObject, callback);
    }

    public void sendRequest(HttpRequest request, final FunctionalCallback2<LCXError, String> callback) {
        // The prebuilt request is always sent through the client's get, and only its URL is
        // logged.
        String url = request.getUrl();
        logUrl(url);

        LCXHttpClient.obtain().get(request,
                (error, response) -> handleResult(error, response, callback));
    }

    public abstract void prepareUrl(String url);

    /**
     * Receives the client's error and raw response for every request above, and decides what
     * reaches the caller's callback.
     */
    public abstract void handleResult(LCXCommonError error, String response, FunctionalCallback2<LCXError, String> callback);

    // Reports the request path, or the whole URL when it cannot be parsed.
    public void logUrl(String requestUrl) {

        // The outer catch covers URL parsing and the dispatcher lookups, so a malformed URL still
        // reaches the log interface as the raw string.
        try {
            LcxSdkDispatcher dispatcher = LcxSdkDispatcher.getInstance();
            URL url = new URL(requestUrl);
            String path = url.getPath();
            LogInterface logInterface = dispatcher.logRegistry.logInterface;
            if (logInterface != null) {

                // A failure inside the log interface is caught here and only written to LCXLog. It
                // therefore does not fall into the outer catch, which would report the URL a
                // second time.
                try {
                    logInterface.logRequestEvent(path);
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }

            }
        } catch (Exception e) {

            LogInterface logInterface = LcxSdkDispatcher.getInstance().logRegistry.logInterface;
            if (logInterface != null) {

                try {
                    logInterface.logRequestEvent(requestUrl);
                } catch (Exception exception) {
                    LCXLog.e(exception.getMessage());
                }

            }
        }
    }

}
