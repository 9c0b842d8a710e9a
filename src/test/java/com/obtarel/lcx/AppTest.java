package com.obtarel.lcx;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A test of the screens the stand-in's answers open, each started with the state that opens one. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest extends AppTestBase {

    /** Starts the stand-in with a data file, puts in the state the test needs, then the app. */
    protected App launch(String dataFile, Runnable state) throws Exception {
        App.serve(dataFile);
        state.run();
        return app = App.launch();
    }
}
