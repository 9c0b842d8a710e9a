/*
 * Runs the HttpClient from getInstance against a local MockWebServer under Robolectric. setUp
 * starts the server, clears the DNS delegate and installs a response delegate. That delegate
 * records each response's headers and returns newToken when a token refresh is asked for. send
 * makes one async call and returns its body, error and whether it ran on the main thread. It waits
 * through await, which idles the main looper so callbacks posted there can run. The tests cover
 * query and header encoding, JSON bodies, error statuses, offline failure, retry after 401, DNS
 * through the delegate, and a file download with progress.
 */
package com.obtarel.http.okhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.http.okhttp.response.HttpRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final HttpClient client = HttpClient.getInstance();
    /**
     * One map for each call of handleResponseHeaders, in order; the first test reads the map at
     * index 0.
     */
    private final List<Map<String, List<String>>> seenHeaders = new ArrayList<>();
    /**
     * Null unless a test sets it; with null, a 401 reply reaches the callback as an error rather
     * than being retried.
     */
    private String newToken;

    @Before
    public void setUp() throws Exception {
        server.start();
        // hostsOfDnsEnabledRequestsResolveThroughTheDelegate installs a delegate, so each test
        // clears it to start without one.
        client.setDnsDelegate(null);
        client.setResponseDelegate(new IResponseDelegate() {
            @Override
            public String updateAccessToken() {
                return newToken;
            }

            @Override
            public void handleResponseHeaders(Map<String, List<String>> headers) {
                seenHeaders.add(headers);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getSendsQueryAndHeadersAndAnswersOnMainThreadWithHeadersToDelegate() throws Exception {
        // The header is checked at the delegate rather than in the callback, so this shows
        // response headers are handed to handleResponseHeaders.
        server.enqueue(new MockResponse().setBody("ok").addHeader("LCX-Country-Code", "JP"));
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("b", "x y");
        // A LinkedHashMap fixes the query order. Together with the path check below, it shows that
        // a null value is dropped and a space is encoded as %20. So a=1, b="x y", skipped=null
        // gives "/env?a=1&b=x%20y".
        params.put("skipped", null);
        // The header value is the Integer 7, and the server must receive it as the text "7".
        Object[] result = send(client::get, request("/env").headers(Collections.singletonMap("LCX-Request-ID", 7)).body(params));

        assertEquals("ok", result[0]);
        // result[2] is true only when the callback ran on the main looper.
        assertEquals(true, result[2]);
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("/env?a=1&b=x%20y", recorded.getPath());
        assertEquals("7", recorded.getHeader("LCX-Request-ID"));
        assertEquals(Collections.singletonList("JP"), seenHeaders.get(0).get("LCX-Country-Code"));
    }

    @Test
    public void postAndPutSendJsonBodies() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("k", "v");
        body.put("nested", Collections.singletonMap("n", 2));
        // The nested map must arrive as a nested JSON object, which is read back below as nested.n
        // = 2.
        send(client::post, request("/p").body(body));
        // No body is set for the PUT, yet the server expects the text "{}".
        send(client::put, request("/q"));

        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        JSONObject json = new JSONObject(post.getBody().readUtf8());
        assertEquals("v", json.getString("k"));
        assertEquals(2, json.getJSONObject("nested").getInt("n"));
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("{}", put.getBody().readUtf8());
    }

    @Test
    public void errorsCarryStatusAndBodyOrNoResponse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":\"SERVER_ERROR\"}"));
        server.enqueue(new MockResponse().setResponseCode(403).setBody("denied"));
        server.enqueue(new MockResponse().setResponseCode(401).setBody("expired"));

        // send puts the error at index 1; the 500 reply's status and raw body must both be kept on
        // it.
        HttpError async = (HttpError) send(client::get, request("/e"))[1];
        assertEquals(500, async.networkCode());
        assertEquals("{\"code\":\"SERVER_ERROR\"}", async.networkResponse());
        try {
            // Without a callback, post blocks and reports a failed status by throwing HttpError,
            // which carries the same status and body.
            client.post(request("/token").build());
            fail("blocking post must throw");
        } catch (HttpError e) {
            assertEquals(403, e.networkCode());
            assertEquals("denied", e.networkResponse());
        }
        // 401 without a new token is passed on as it is.
        assertEquals(401, ((HttpError) send(client::get, request("/e"))[1]).networkCode());

        String url = server.url("/gone").toString();
        // After shutdown nothing listens on the port, so the request fails without a response and
        // hasNetworkResponse is false.
        server.shutdown();
        HttpError offline = (HttpError) send(client::get, new HttpRequest.Builder().url(url))[1];
        assertFalse(offline.hasNetworkResponse());
    }

    @Test
    public void unauthorizedIsRetriedOnceWithRefreshedToken() throws Exception {
        // The delegate's refreshed token; the first reply below is 401 and the second succeeds.
        newToken = "t2";
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("fresh"));
        Object[] result = send(client::get,
                request("/me").headers(Collections.singletonMap("Authorization", "Bearer t1")));

        assertEquals("fresh", result[0]);
        // The first request keeps the caller's header. The retry replaces it with "Bearer " plus
        // the refreshed token, so exactly two requests reach the server.
        assertEquals("Bearer t1", server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer t2", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void hostsOfDnsEnabledRequestsResolveThroughTheDelegate() throws Exception {
        // Only "lcx.test" gets an answer containing the loopback address. That name resolves
        // nowhere else, so the reply can arrive only when the client asks this delegate.
        client.setDnsDelegate(host -> "lcx.test".equals(host) ? "127.0.0.1;0" : "0");
        server.enqueue(new MockResponse().setBody("via delegate"));
        String url = "http://lcx.test:" + server.getPort() + "/x";
        assertEquals("via delegate", send(client::get, new HttpRequest.Builder().url(url))[0]);
    }

    @Test
    public void downloadWritesFileAndReportsProgressOnMainThread() throws Exception {
        // Each byte holds the low 8 bits of its index, so the contents repeat every 256 bytes and
        // a dropped or reordered chunk fails the array comparison.
        byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        // The "sub" directory does not exist yet, so the download must create the parent directory
        // before writing.
        File target = new File(tmp.getRoot(), "sub/file.zip");
        List<Object> events = new ArrayList<>();
        AtomicReference<Object> done = new AtomicReference<>();
        client.download(request("/file.zip").downloadFilePath(target.getPath()).build(), new FileCallBack() {
            @Override
            public void onStart(long maxLength) {
                events.add(maxLength);
            }

            @Override
            public void onProgress(int progress) {
                // A failed assertion here throws while await idles the main looper, which fails
                // the test.
                assertMainThread();
                events.add(progress);
            }

            @Override
            public void onSuccess(File file) {
                done.set(file);
            }

            @Override
            public void onFailure(HttpError error) {
                done.set(error);
            }
        });
        await(done);

        assertEquals(target, done.get());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The first event is the length onStart reported, which must equal the 50000 bytes sent.
        assertEquals(50000L, events.get(0));
        // The last progress value must be 100, so onProgress reports a percentage that ends
        // exactly at 100.
        assertEquals(100, events.get(events.size() - 1));
    }

    private HttpRequest.Builder request(String path) {
        return new HttpRequest.Builder().url(server.url(path).toString());
    }

    /** Sends the request and returns {body, error, whether the callback ran on the main thread}. */
    private static Object[] send(BiConsumer<HttpRequest, IHttpCallBack> method, HttpRequest.Builder builder) {
        Object[] result = new Object[3];
        AtomicReference<Object> done = new AtomicReference<>();
        method.accept(builder.build(), new IHttpCallBack() {
            @Override
            public void onSuccess(String body) {
                finish(body, null);
            }

            @Override
            public void onFailure(HttpError error) {
                finish(null, error);
            }

            private void finish(String body, HttpError error) {
                result[0] = body;
                result[1] = error;
                // Read inside the callback, so it shows the thread the client delivered on, not
                // the test's thread.
                result[2] = Looper.myLooper() == Looper.getMainLooper();
                done.set(result);
            }
        });
        await(done);
        return result;
    }

    /** Idles the main looper until done is set (10 s at most); LCXHttpClientTest uses it too. */
    public static void await(AtomicReference<?> done) {
        // A deadline of 10000 ms, after which the assertion below fails with "no callback".
        long end = System.currentTimeMillis() + 10000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            // Idling runs the tasks posted to the main looper, where the client delivers its
            // callbacks; the short sleep gives the network thread time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no callback", done.get() != null);
    }

    private static void assertMainThread() {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
    }
}
