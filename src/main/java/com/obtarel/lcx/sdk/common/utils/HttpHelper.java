package com.obtarel.lcx.sdk.common.utils;

import com.obtarel.http.okhttp.HttpClient;
import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.response.HttpRequest;

import java.util.Map;

/**
 * The store plug-in's requests: the params go out as a JSON object (JSONObject values nest as
 * they are), and the library's callback arrives on the main thread.
 */
public class HttpHelper {

    private static final HttpHelper INSTANCE = new HttpHelper();

    private HttpHelper() {
    }

    public static HttpHelper obtain() {
        return INSTANCE;
    }

    public void post(String url, Map<String, Object> params, IHttpCallBack callBack) {
        HttpClient.getInstance().post(new HttpRequest.Builder().url(url).body(params).build(), callBack);
    }
}
