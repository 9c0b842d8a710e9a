package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

/** What the service, notification and lifecycle tests share: the ways into the app and its pages. */
abstract class JobBase extends AppTestBase {

    /** The app started on a data file of the stand-in, at its signed-out menu. */
    static App menu(String dataFile) throws Exception {
        App app = App.start(dataFile);
        if (dataFile.equals("backend.json")) {
            app.leaveStoreLogin();
        }
        assertTrue(app.screen(), app.waitFor(() -> app.rows().contains("Sign in with GUEST")));
        return app;
    }

    /** Signed in as the device's guest, the zone id dialog put away. */
    static App signedIn(String dataFile) throws Exception {
        App app = menu(dataFile);
        app.tap("Sign in with GUEST");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().startsWith("ZoneId")));
        return app.tap("Cancel");
    }

    /** The address the page on top was given. */
    static String page(App app, Class<?> type) throws Exception {
        assertTrue(app.screen(), app.waitFor(() -> type.isInstance(app.top())));
        return ((WebView) app.top().findViewById(app.top().getResources().getIdentifier(
                type == CustomerServiceActivity.class ? "cs_web_view" : "lcx_web_browser_web_view",
                "id", app.top().getPackageName()))).getUrl();
    }
}
