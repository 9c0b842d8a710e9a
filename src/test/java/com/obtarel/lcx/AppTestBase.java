package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A test of the app as it runs: the application starts lazily, so that the app's setting is in
 * place first; after each test the app closes and the backend stand-in stops. Its checks wait for
 * the answer, as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    protected App app;

    /** Starts the stand-in with a data file, puts in the state the test needs, then the app. */
    protected App launch(String dataFile, Runnable state) throws Exception {
        App.serve(dataFile);
        state.run();
        return app = App.launch();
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
