/*
 * Exercises the sample's service rows against Backend: the customer service page and its web log,
 * agreement pages, account cancellation, and the in-app web browser. Each test starts the app
 * signed in, at the menu, or from a config file. It taps rows, then reads the opened page's
 * address through page(app, ActivityClass), and waits for the sample activity to return on top
 * after Close.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import backend.Backend;

import com.obtarel.lcx.log.aliyun.AliyunLogProvider;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The service rows: customer service (its page's log), agreements, account cancellation and the web page. */
public class ServiceJobsTest extends AppTestBase {

    @Test
    public void setCustomerServiceListenerToastsTheUnreadCount() throws Exception {
        app = signedIn("backend.json");
        // Unread counts are stored for the signed-in user; the toast expected afterwards reports
        // the first count, 3.
        Backend.addCsUnread(Backend.lastUserId(), 3, 1);
        app.tap("Set Customer Service Listener");
        assertTrue(app.dialog(), app.dialog().contains("succeed"));
        // The toast is awaited rather than read at once, because the listener reports after the
        // success dialog is shown.
        assertTrue(app.waitFor(() -> app.toasts().contains("Tickets with new messages: 3")));
    }

    @Test
    public void showCustomerServiceOpensThePageForTheSignedInUser() throws Exception {
        app = signedIn("backend.json");
        app.tap("Show Customer Service");
        String url = page(app, CustomerServiceActivity.class);
        assertTrue(url, url.startsWith(Backend.baseUrl() + "/cdn/files/cs.html?") && url.contains("&content="));
        // A signed-in user gets type=0; the same row before sign-in gets type=3.
        assertTrue(url, url.endsWith("&type=0"));
        app.tap("Close");
        assertTrue(app.waitFor(() -> app.top() == app.sample()));
    }

    @Test
    public void thePagesWebLogReachesTheLogService() throws Exception {
        app = menu("backend.json");
        app.tap("Show Customer Service");
        page(app, CustomerServiceActivity.class);
        ((CustomerServiceActivity) app.top()).callNativeAPI("lcx_web_log", "{\"page\":\"faq\"}");
        // The expected log line is the WEB_LOG topic and action, then the JSON payload. Events are
        // matched by suffix, so whatever precedes this in an EVENTS entry is ignored.
        String logged = LogEvent.WEB_LOG.getTopic() + "/" + LogEvent.WEB_LOG.getAction() + " {\"page\":\"faq\"}";
        assertTrue(app.waitFor(() -> AliyunLogProvider.EVENTS.stream().anyMatch(e -> e.endsWith(logged))));
    }

    @Test
    public void customerServiceBeforeSignInOpensTheGuestPage() throws Exception {
        app = menu("backend.json");
        app.tap("Show Customer Service");
        assertTrue(page(app, CustomerServiceActivity.class).endsWith("&type=3"));
    }

    @Test
    public void showAgreementOpensEachType() throws Exception {
        app = signedIn("backend.json");
        String[] pages = {"agreement.html", "terms.html", "sharing.html", "personal.html"};
        // The number after "#" is the agreement type and indexes pages. Only type 3 must carry an
        // idToken made of three dot-separated segments.
        for (int type = 0; type < pages.length; type++) {
            app.tap("Show Agreement=#" + type);
            String url = page(app, LCXWebBrowserActivity.class);
            assertTrue(url, url.startsWith(Backend.baseUrl() + "/cdn/files/" + pages[type] + "?"));
            assertEquals(url, type == 3, url.matches(".*&idToken=[\\w-]+\\.[\\w-]+\\.[\\w-]+$"));
            app.tap("Close");
            // Waiting for the sample to be back on top keeps the next iteration's page() from
            // reading the browser that was just closed.
            assertTrue(app.waitFor(() -> app.top() == app.sample()));
        }
    }

    @Test
    public void thePersonalInformationAgreementNeedsASignedInUser() throws Exception {
        app = menu("backend.json");
        // With no user signed in, type 3 opens nothing and the sample stays on top, while type 2
        // still opens its page.
        app.tap("Show Agreement=#3");
        assertTrue(app.top() == app.sample());
        app.tap("Show Agreement=#2");
        assertTrue(page(app, LCXWebBrowserActivity.class).contains("/sharing.html?"));
    }

    @Test
    public void accountCancellationIsRequestedRemindedAndUndone() throws Exception {
        // Starts from another config file, signs in as alice, and dismisses the dialog that
        // follows. The resulting user id is kept to compare later sign-ins against.
        app = App.start("huawei.json").tap("=alice").tap("Cancel");
        String user = Backend.lastUserId();
        app.tap("Show Account Cancellation");
        String url = page(app, CustomerServiceActivity.class);
        assertTrue(url, url.startsWith(Backend.baseUrl() + "/cdn/files/cancellation.html?"));
        // The cancellation page is the signed-in page (type=0) with logOff=1 appended.
        assertTrue(url, url.endsWith("&type=0&logOff=1"));
        // The page sends the request to the server.
        Backend.applyAccountCancellation(user);
        app.tap("Close").tap("Sign out");
        assertTrue(app.waitFor(() -> app.rows().contains("Sign in with GUEST")));
        app.tap("Sign in with CN=alice");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("Account cancellation")));
        // The reminder shows when cancellation was requested, in the form yyyy-MM-dd HH:mm:ss,
        // with Exit and Sign in buttons. The user stays signed out until one is chosen.
        assertTrue(app.dialog(), app.dialog().matches("Account cancellation \\| Cancellation of this account was "
                + "requested on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\. \\| Exit \\| Sign in"));
        assertFalse(app.screen().contains("userID:"));
        app.tap("Sign in");
        // Choosing Sign in completes the sign-in as the same user, shown by the ZoneId dialog and
        // the original userID.
        assertTrue(app.waitFor(() -> app.dialog().startsWith("ZoneId")));
        assertTrue(app.screen(), app.screen().contains("userID: " + user));
        // Undone at the server: the next sign-in goes straight through.
        app.tap("Cancel").tap("Sign out");
        assertTrue(app.waitFor(() -> app.rows().contains("Sign in with GUEST")));
        app.tap("Sign in with CN=alice");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("ZoneId")));
        assertFalse(app.screen().contains("Account cancellation"));
    }

    @Test
    public void keepingTheAccountCancellationSignsOut() throws Exception {
        app = App.start("huawei.json").tap("=alice").tap("Cancel");
        String user = Backend.lastUserId();
        // Cancellation is applied at the backend directly, without visiting the page.
        Backend.applyAccountCancellation(user);
        app.tap("Sign out");
        assertTrue(app.waitFor(() -> app.rows().contains("Sign in with GUEST")));
        app.tap("Sign in with CN=alice");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("Account cancellation")));
        // Exit on the reminder must leave the user signed out, back at the sign-in rows.
        app.tap("Exit");
        assertTrue(app.waitFor(() -> app.rows().contains("Sign in with GUEST")));
        assertFalse(app.screen().contains("userID:"));
        // Another account of the store is another user.
        app.tap("Sign in with CN=bob");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("ZoneId")));
        assertFalse(app.screen(), app.screen().contains("userID: " + user));
    }

    @Test
    public void openWebPageBrowsesTheAddressGiven() throws Exception {
        app = menu("backend.json");
        app.tap("Open Web Page=https://example.com/a");
        assertEquals("https://example.com/a", page(app, LCXWebBrowserActivity.class));
        LCXWebBrowserActivity browser = (LCXWebBrowserActivity) app.top();
        WebView web = browser.webView;
        ShadowWebView shadow = shadowOf(web);
        // On the first page there is no history, so the Back icon must be disabled.
        assertFalse(browser.bottomBar.backIcon.isEnabled());
        // The person follows a link: the page's client lets the WebView load it.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/b"));
        // The WebView history is built by hand with pushEntryToHistory, so the Back and Forward
        // taps have entries to move between. The onPageFinished calls let the activity react to
        // each page as it would after a real load.
        shadow.pushEntryToHistory("https://example.com/a");
        web.loadUrl("https://example.com/b");
        shadow.pushEntryToHistory("https://example.com/b");
        shadow.getWebViewClient().onPageFinished(web, "https://example.com/b");
        app.tap("Back");
        assertEquals("https://example.com/a", web.getUrl());
        shadow.getWebViewClient().onPageFinished(web, web.getUrl());
        app.tap("Forward");
        assertEquals("https://example.com/b", web.getUrl());
        app.tap("Refresh");
        // Refresh must trigger exactly one reload of the WebView.
        assertEquals(1, shadow.getReloadInvocations());
        app.tap("Close");
        assertTrue(app.waitFor(() -> app.top() == app.sample()));
    }

    @Test
    public void openWebPageTakesOnlyWebAddresses() throws Exception {
        app = menu("backend.json");
        // A non-web scheme is refused: the sample stays on top and app.started stays empty.
        app.tap("Open Web Page=ftp://example.com/a");
        assertTrue(app.top() == app.sample());
        assertTrue(app.started.isEmpty());
    }
}
