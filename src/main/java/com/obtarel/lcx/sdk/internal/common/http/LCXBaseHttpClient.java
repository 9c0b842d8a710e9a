/*
 * Provides a shared HTTP layer over LCXHttpClient that prefixes relative paths with a fixed
 * domain. Every asynchronous GET, POST and PUT reply is routed through the subclass's onResponse,
 * which decides how raw text becomes an error or data. Subclasses choose the domain and implement
 * onRequest, which is called before dispatch. Uploads bypass onResponse and only convert transport
 * errors, while the synchronous post and the downloads call neither hook.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.google.gson.reflect.TypeToken;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LCXBaseHttpClient {

    private final String domain;

    public LCXBaseHttpClient(String domain) {
        this.domain = domain;
        // Each construction passes a new LCXHttpDelegate to the shared LCXHttpClient's init.
        LCXHttpClient.obtain().init(new LCXHttpDelegate());
    }

    /**
     * Takes a fully built request whose URL is used as is; the domain is not prepended on this
     * path.
     */
    public void get(HttpRequest request, FunctionalCallback2<LCXError, String> callback) {
        onRequest(request.getUrl());
        LCXHttpClient.obtain().get(request, (error, response) -> onResponse(error, response, callback));
    }

    public void get(
        String url, Map<String, Object> headers, Map<String, Object> params,
        FunctionalCallback2<LCXError, String> callback)
    {
        onRequest(domain + url);

        HttpRequest request = new HttpRequest.Builder()
            .url(domain + url)
            .headers(headers)
            .body(params)
            .build();

        LCXHttpClient.obtain().get(request, (error, response) -> {
            onResponse(error, response, callback);
        });
    }

    public void post(HttpRequest request, FunctionalCallback2<LCXError, String> callback) {
        onRequest(request.getUrl());
        LCXHttpClient.obtain().post(request, (error, response) -> onResponse(error, response, callback));
    }

    /**
     * Null or empty params become an empty JSON object, so the JSON overload below always receives
     * a non-null object.
     */
    public void post(String url, Map<String, Object> headers, Map<String, Object> params, FunctionalCallback2<LCXError, String> callback)
    {
        JSONObject paramsJson;
        if (null != params && !params.isEmpty()) {
            paramsJson = new JSONObject(params);
        } else {
            paramsJson = new JSONObject();
        }
        post(url, headers, paramsJson, callback);
    }

    public void post(String url, Map<String, Object> headers, JSONObject jsonObject, FunctionalCallback2<LCXError, String> callback) {
        onRequest(domain + url);
        // The JSON is serialized and parsed back into a HashMap so that the builder receives a map
        // body.
        Map<String, Object> params = JsonUtil.toMap(jsonObject.toString(), getBodyTypeToken());
        HttpRequest request = new HttpRequest.Builder()
            .url(domain + url)
            .headers(headers)
            .body(params)
            .build();

        LCXHttpClient.obtain().post(request, (error, response) -> {
            onResponse(error, response, callback);
        });
    }

    /**
     * This is a blocking variant: it returns the raw response text, throws HttpError on failure,
     * and skips both onRequest and onResponse, so there is no request logging and no envelope
     * handling.
     */
    public String post(String url, Map<String, Object> headers, Map<String, Object> params) throws HttpError {
        HttpRequest request = new HttpRequest.Builder()
            .url(domain + url)
            .headers(headers)
            .body(params)
            .build();
        return LCXHttpClient.obtain().post(request);
    }

    public void put(String url, Map<String, Object> headers, JSONObject jsonObject, FunctionalCallback2<LCXError, String> callback) {
        onRequest(domain + url);

        Map<String, Object> params = JsonUtil.toMap(jsonObject.toString(), getBodyTypeToken());
        HttpRequest request = new HttpRequest.Builder()
            .url(domain + url)
            .headers(headers)
            .body(params)
            .build();

        LCXHttpClient.obtain().put(request, (error, response) -> {
            onResponse(error, response, callback);
        });
    }

    public void upload(String url, String path, String fileName, FunctionalCallback2<LCXError, String> callback) {
        onRequest(domain + url);

        HttpRequest request = new HttpRequest.Builder()
            .uploadFilePath(path)
            .uploadFileName(fileName)
            .url(domain + url)
            .build();

        LCXHttpClient.obtain().upload(request, (error, response) -> {
            // Upload replies are passed through as raw text; only transport errors are converted,
            // and the subclass's onResponse is bypassed.
            if (null != error) {
                callback.onComplete(LCXErrorFactory.fromCommonError(error), null);
                return;
            }
            callback.onComplete(null, response);
        });
    }

    /**
     * Downloads with no headers or params.
     */
    public void download(String url, String filePath, FileCallBack callBack) {
        download(url, null, null, filePath, callBack);
    }

    public void download(String url, Map<String, Object> headers, Map<String, Object> params, String filePath, FileCallBack callBack) {
        HttpRequest request = new HttpRequest.Builder()
            .downloadFilePath(filePath)
            .url(domain + url)
            .headers(headers)
            .body(params)
            .build();
        LCXHttpClient.obtain().download(request, callBack);
    }

    public abstract void onRequest(String url);

    public abstract void onResponse(LCXCommonError error, String response, FunctionalCallback2<LCXError, String> callback);

    /**
     * Type token used by gson to turn a JSON body into a map.
     */
    private TypeToken<HashMap<String, Object>> getBodyTypeToken() {
        // The anonymous subclass keeps the generic HashMap<String, Object> type available at
        // runtime, which a plain class literal could not do.
        return new TypeToken<HashMap<String, Object>>() {};
    }

    protected void logRequestEvent(String url) {
        try{
            URL u = new URL(url);
            PluginDataStore.getInstance().logRequestEvent(u.getPath());
        } catch (Exception e) {
            PluginDataStore.getInstance().logRequestEvent(url);
        }
    }
}
