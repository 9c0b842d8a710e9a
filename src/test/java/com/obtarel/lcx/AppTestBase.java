package com.obtarel.lcx;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;

/**
 * A test of the app as it runs (with @RunWith(RobolectricTestRunner.class) and
 * @LazyApplication(LazyLoad.ON) on the test class): after each test the app closes and the backend
 * stand-in stops. Its checks wait for the answer, as a person does.
 */
public abstract class AppTestBase {

    protected App app;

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
