package com.obtarel.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.domain.HttpDnsConfig;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.http.okhttp.utils.HttpDns;
import com.obtarel.http.okhttp.utils.HttpLog;
import com.obtarel.http.okhttp.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The library's client, on OkHttp. Requests run on worker threads; every callback arrives on the
 * main thread. Each answer's headers go to the response delegate, and a 401 answer to an
 * asynchronous request asks the delegate for a new access token and is retried once with
 * "Authorization: Bearer token".
 */
public class HttpClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final HttpClient INSTANCE = new HttpClient();

    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile IResponseDelegate responseDelegate;
    private volatile HttpDns httpDns;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** Replaces the delegate; requests use the one set when they are sent. */
    public void setResponseDelegate(IResponseDelegate delegate) {
        responseDelegate = delegate;
    }

    /**
     * Resolves the hosts of requests with dnsEnable through HttpDns and this delegate, and sets
     * up HttpUtils.config, which HttpDns and the web dialogs read.
     */
    public void setDnsDelegate(IDnsDelegate delegate) {
        if (HttpUtils.config == null) {
            HttpUtils.config = new HttpDnsConfig();
        }
        httpDns = delegate == null ? null : new HttpDns(delegate);
    }

    /** GET; the body map is sent as the query string. */
    public void get(HttpRequest request, IHttpCallBack callBack) {
        enqueue(request, "GET", callBack);
    }

    /** POST; the body map is sent as a JSON object. */
    public void post(HttpRequest request, IHttpCallBack callBack) {
        enqueue(request, "POST", callBack);
    }

    /** PUT; the body map is sent as a JSON object. */
    public void put(HttpRequest request, IHttpCallBack callBack) {
        enqueue(request, "PUT", callBack);
    }

    /** Multipart POST of the file at uploadFilePath, as part "file" named uploadFileName. */
    public void upload(HttpRequest request, IHttpCallBack callBack) {
        enqueue(request, "UPLOAD", callBack);
    }

    /**
     * Blocking POST on the calling thread (never the main thread), without the 401 retry: it is
     * the call that fetches a new token. Returns the body of a 2xx answer.
     */
    public String post(HttpRequest request) throws HttpError {
        return execute(request, "POST", responseDelegate, false);
    }

    /** GET whose body is written to downloadFilePath, reporting progress on the way. */
    public void download(HttpRequest request, FileCallBack callBack) {
        IResponseDelegate delegate = responseDelegate;
        executor.execute(() -> {
            try (Response response = call(request, newRequest(request, "GET"), delegate)) {
                if (!response.isSuccessful()) {
                    throw new HttpError(response.code(), response.body().string());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                onMain(() -> callBack.onStart(total));
                File file = new File(request.getDownloadFilePath());
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                int last = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            onMain(() -> callBack.onProgress(progress));
                        }
                    }
                }
                if (last != 100) {
                    onMain(() -> callBack.onProgress(100));
                }
                onMain(() -> callBack.onSuccess(file));
            } catch (HttpError e) {
                onMain(() -> callBack.onFailure(e));
            } catch (Exception e) {
                HttpLog.e("download failed: " + e);
                onMain(() -> callBack.onFailure(new HttpError(e)));
            }
        });
    }

    private void enqueue(HttpRequest request, String method, IHttpCallBack callBack) {
        IResponseDelegate delegate = responseDelegate;
        executor.execute(() -> {
            try {
                String body = execute(request, method, delegate, true);
                onMain(() -> callBack.onSuccess(body));
            } catch (HttpError e) {
                onMain(() -> callBack.onFailure(e));
            }
        });
    }

    private String execute(HttpRequest request, String method, IResponseDelegate delegate, boolean refresh)
            throws HttpError {
        Request okRequest = newRequest(request, method);
        try (Response response = call(request, okRequest, delegate)) {
            String body = response.body().string();
            HttpLog.d(response.code() + " " + okRequest.url() + ": " + body);
            if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && refresh && delegate != null) {
                String token = delegate.updateAccessToken();
                if (token != null && !token.isEmpty()) {
                    okRequest = okRequest.newBuilder().header("Authorization", "Bearer " + token).build();
                    try (Response retried = call(request, okRequest, delegate)) {
                        return bodyOf(retried, retried.body().string());
                    }
                }
            }
            return bodyOf(response, body);
        } catch (IOException | RuntimeException e) {
            HttpLog.e(method + " " + request.getUrl() + " failed: " + e);
            throw new HttpError(e);
        }
    }

    private static String bodyOf(Response response, String body) throws HttpError {
        if (!response.isSuccessful()) {
            throw new HttpError(response.code(), body);
        }
        return body;
    }

    /** Sends the request and hands the answer's headers to the delegate. */
    private Response call(HttpRequest request, Request okRequest, IResponseDelegate delegate) throws IOException {
        HttpLog.d(okRequest.method() + " " + okRequest.url());
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        HttpDns dns = httpDns;
        if (request.isDnsEnable() && dns != null) {
            builder.dns(dns);
        }
        if (request.getConnectTimeout() > 0) {
            builder.connectTimeout(request.getConnectTimeout(), TimeUnit.SECONDS);
        }
        if (request.getReadTimeout() > 0) {
            builder.readTimeout(request.getReadTimeout(), TimeUnit.SECONDS);
        }
        Response response = builder.build().newCall(okRequest).execute();
        if (delegate != null) {
            delegate.handleResponseHeaders(response.headers().toMultimap());
        }
        return response;
    }

    private static Request newRequest(HttpRequest request, String method) throws HttpError {
        try {
            Request.Builder builder = new Request.Builder();
            forEach(request.getHeaders(), builder::header);
            Map<String, Object> body = request.getBody();
            if ("GET".equals(method)) {
                HttpUrl.Builder url = HttpUrl.get(request.getUrl()).newBuilder();
                forEach(body, url::addQueryParameter);
                return builder.url(url.build()).get().build();
            }
            builder.url(request.getUrl());
            if ("UPLOAD".equals(method)) {
                File file = new File(request.getUploadFilePath());
                return builder.post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", request.getUploadFileName(), RequestBody.create(file, null))
                        .build()).build();
            }
            String json = body == null ? "{}" : new JSONObject(body).toString();
            return builder.method(method, RequestBody.create(json, JSON)).build();
        } catch (RuntimeException e) {
            throw new HttpError(e);
        }
    }

    /** Calls the action with String.valueOf of each non-null value. */
    private static void forEach(Map<String, Object> map, java.util.function.BiConsumer<String, String> action) {
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    action.accept(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
