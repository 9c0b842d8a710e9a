package com.obtarel.lcx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command (README): the backend stand-in with the data file named by -Ddata (default
 * backend.json), the app launched from its manifest, then the taps of -Dtaps (one a line), the
 * screen printed after each. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void run() throws Exception {
        App app = App.start(System.getProperty("data", "backend.json"));
        System.out.print("> (start)\n" + app.screen());
        for (String step : System.getProperty("taps", "").split("\n")) {
            if (!step.isBlank()) {
                app.tap(step);
                System.out.print("> " + step + "\n" + app.screen());
            }
        }
    }
}
