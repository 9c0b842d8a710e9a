package com.obtarel.lcx;

import backend.Backend;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A test of the app through its launcher: it closes the app and stops the stand-in after each test. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    protected App app;

    /** Starts the stand-in with a data file, puts in the state the test needs, then the app. */
    protected App launch(String dataFile, Runnable state) throws Exception {
        App.serve(dataFile);
        state.run();
        return app = App.launch();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        Backend.stop();
    }
}
