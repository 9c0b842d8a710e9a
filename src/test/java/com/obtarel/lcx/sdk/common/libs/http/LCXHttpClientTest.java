/*
 * Runs LCXHttpClient and HttpHelper against a local MockWebServer. Each test enqueues replies,
 * which the server hands out in request order, and then sends requests through the send helper.
 * That helper turns the callback's error and body into an array and records whether the callback
 * ran on the main looper. takeRequest then reads the requests back in arrival order. The delegate
 * given to init collects each LCX-Country-Code header from the replies. The last test checks that
 * LCXTaskExecutor runs doInBackground off the main thread and onPostExecute on it.
 */
package com.obtarel.lcx.sdk.common.libs.http;

import static com.obtarel.http.okhttp.HttpClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.obtarel.http.okhttp.IHttpCallBack;
import com.obtarel.http.okhttp.IResponseDelegate;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCXHttpClientTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * setUp initialises this client with a delegate that gives no access token and records reply
     * headers.
     */
    private final LCXHttpClient client = LCXHttpClient.obtain();
    private final List<String> countryCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        client.init(new IResponseDelegate() {
            @Override
            public String updateAccessToken() {
                return null;
            }

            @Override
            public void handleResponseHeaders(Map<String, List<String>> headers) {
                // getOrDefault gives an empty list for replies without the header, so addAll is
                // never passed null.
                countryCodes.addAll(headers.getOrDefault("LCX-Country-Code", Collections.emptyList()));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getQueryAndPostJsonAnswerOnMainThreadWithHeadersToDelegate() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"env\":\"prod\"}").addHeader("LCX-Country-Code", "JP"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("stored"));
        Map<String, Object> params = Collections.singletonMap("store", "dstore");
        // For a GET, the body map becomes the query string, giving /environment?store=dstore, and
        // the headers map is sent as request headers.
        Object[] got = send(client::get, request("/environment").headers(Collections.singletonMap("LCX-Locale", "ja")).body(params));
        Map<String, Object> body = new HashMap<>();
        body.put("userId", "u1");
        // For a POST, the same kind of map is sent as a JSON body.
        send(client::post, request("/identity/sign-in").body(body));
        // A JSONObject value inside the map is sent as a nested object, as the login body check
        // shows.
        body.put("capability", new JSONObject().put("os", "android"));
        AtomicReference<String> helper = new AtomicReference<>();
        HttpHelper.obtain().post(server.url("/dstore/login").toString(), body, new IHttpCallBack() {
            @Override
            public void onSuccess(String response) {
                helper.set(response);
            }

            @Override
            public void onFailure(HttpError error) {
                helper.set(error.toString());
            }
        });
        await(helper);

        assertEquals("{\"env\":\"prod\"}", got[0]);
        // A successful call gives a null error.
        assertNull(got[1]);
        // The callback ran on the main looper.
        assertEquals(true, got[2]);
        // Only the first reply carries the header, so the first recorded code is JP.
        assertEquals(Collections.singletonList("JP"), countryCodes.subList(0, 1));
        RecordedRequest get = server.takeRequest();
        assertEquals("/environment?store=dstore", get.getPath());
        assertEquals("ja", get.getHeader("LCX-Locale"));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("u1", new JSONObject(post.getBody().readUtf8()).getString("userId"));
        assertEquals("stored", helper.get());
        JSONObject login = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("android", login.getJSONObject("capability").getString("os"));
    }

    @Test
    public void errorAnswersCarryServerCodeMessageAndStatus() throws Exception {
        // The mapped code comes from the reply's errorCode field, and the message field is passed
        // through as its own text. The internal error keeps the code field and the HTTP status.
        server.enqueue(new MockResponse().setResponseCode(429)
                .setBody("{\"code\":\"REQUEST_LIMITED\",\"message\":\"{\\\"content\\\":\\\"wait\\\"}\",\"errorCode\":\"REQUEST_LIMITED\"}"));
        server.enqueue(new MockResponse().setResponseCode(403)
                .setBody("{\"code\":\"RISK_CONTROLLER_REVIEW\",\"message\":\"{}\",\"errorCode\":\"RISK_ERROR\"}"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("Not Found"));

        LCXCommonError limited = (LCXCommonError) send(client::post, request("/identity/sign-in"))[1];
        assertEquals(LCXCommonErrorCode.REQUEST_LIMITED, limited.errorCode);
        assertEquals("{\"content\":\"wait\"}", limited.errorMessage);
        assertEquals("REQUEST_LIMITED", limited.internalError.getErrorCode());
        assertEquals(429, limited.internalError.getHttpErrorCode());
        // Here errorCode and code differ. errorCode RISK_ERROR sets the mapped code, while
        // RISK_CONTROLLER_REVIEW stays on the internal error.
        LCXCommonError risk = (LCXCommonError) send(client::put, request("/in-game-user-info"))[1];
        assertEquals(LCXCommonErrorCode.RISK_ERROR, risk.errorCode);
        assertEquals("RISK_CONTROLLER_REVIEW", risk.internalError.getErrorCode());
        // A non-JSON error reply maps to SERVER_ERROR, and the raw body becomes the internal
        // message.
        LCXCommonError missing = (LCXCommonError) send(client::get, request("/cdn/language.json"))[1];
        assertEquals(LCXCommonErrorCode.SERVER_ERROR, missing.errorCode);
        assertEquals("Not Found", missing.internalError.getErrorMessage());
        assertEquals(404, missing.internalError.getHttpErrorCode());

        String url = server.url("/environment").toString();
        server.shutdown();
        // With the server shut down, no reply arrives. The result is SYSTEM_ERROR with no internal
        // error, and the callback still runs on the main looper.
        Object[] offline = send(client::get, new HttpRequest.Builder().url(url));
        LCXCommonError noAnswer = (LCXCommonError) offline[1];
        assertEquals(LCXCommonErrorCode.SYSTEM_ERROR, noAnswer.errorCode);
        assertNull(noAnswer.internalError);
        assertEquals(true, offline[2]);
    }

    @Test
    public void taskRunsInBackgroundThenPostsResultOnMainThread() {
        AtomicReference<Object[]> done = new AtomicReference<>();
        LCXTaskExecutor.execute(new LCXAsyncTask<Thread>() {
            @Override
            protected Thread doInBackground() {
                // Returns the worker thread, so the callback can compare it with the main thread.
                return Thread.currentThread();
            }

            @Override
            protected void onPostExecute(Thread worker) {
                // Records the worker thread and whether this callback runs on the main looper.
                done.set(new Object[] {worker, Looper.myLooper() == Looper.getMainLooper()});
            }
        });
        await(done);

        assertNotEquals(Looper.getMainLooper().getThread(), done.get()[0]);
        assertEquals(true, done.get()[1]);
    }

    private HttpRequest.Builder request(String path) {
        return new HttpRequest.Builder().url(server.url(path).toString());
    }

    /** Sends the request; returns {body, error, whether the callback ran on the main thread}. */
    private static Object[] send(BiConsumer<HttpRequest, FunctionalCallback2<LCXCommonError, String>> method,
            HttpRequest.Builder builder) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback's arguments arrive as error then body, but they are stored body first.
        method.accept(builder.build(), (error, body) ->
                result.set(new Object[] {body, error, Looper.myLooper() == Looper.getMainLooper()}));
        await(result);
        return result.get();
    }
}
