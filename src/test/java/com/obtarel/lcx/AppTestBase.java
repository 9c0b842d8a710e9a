package com.obtarel.lcx;

import backend.Backend;

import org.junit.After;

/**
 * A test of the app as it runs (with @RunWith(RobolectricTestRunner.class) and
 * @LazyApplication(LazyLoad.ON) on the test class): after each test the app closes and the backend
 * stand-in stops.
 */
public abstract class AppTestBase {

    protected App app;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.close();
        }
        Backend.stop();
    }
}
