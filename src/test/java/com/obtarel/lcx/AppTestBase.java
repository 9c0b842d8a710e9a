package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A test of the app as it runs: the application starts lazily, so that the app's setting is in
 * place first; after each test the app closes and the backend stand-in stops. It holds the ways into
 * the app and its pages that the tests share; its checks wait for the answer, as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    protected App app;

    /** Starts the stand-in with a data file, puts in the state the test needs, then the app. */
    protected App launch(String dataFile, Runnable state) throws Exception {
        App.serve(dataFile);
        state.run();
        App.writeSetting(Backend.appConfiguration());
        return app = App.launch();
    }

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

    /** Auth mode (auth.json): the start's Google sign-in with this account, the zone id dialog put away. */
    static App signedInWithGoogle(String account) throws Exception {
        return App.start("auth.json").tap("=" + account).tap("Cancel");
    }

    /** The address the page on top was given. */
    static String page(App app, Class<?> type) throws Exception {
        assertTrue(app.screen(), app.waitFor(() -> type.isInstance(app.top())));
        return ((WebView) app.top().findViewById(app.top().getResources().getIdentifier(
                type == CustomerServiceActivity.class ? "cs_web_view" : "lcx_web_browser_web_view",
                "id", app.top().getPackageName()))).getUrl();
    }

    @After
    public void tearDown() throws Exception {
        App.end(app);
    }

    /** The top dialog comes to start with the text. */
    protected void assertDialog(String start) throws Exception {
        assertTrue(app.dialog(), app.waitFor(() -> app.dialog().startsWith(start)));
    }

    /** The id of the user the signed-in menu shows, once it shows. */
    protected String userId() throws Exception {
        TextView text = app.sample().findViewById(app.sample().getResources()
                .getIdentifier("user_id_text", "id", app.sample().getPackageName()));
        assertTrue(app.screen(), app.waitFor(text::isShown));
        return text.getText().toString().replace("userID: ", "");
    }
}
