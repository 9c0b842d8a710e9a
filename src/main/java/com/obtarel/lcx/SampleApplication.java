/*
 * Application entry point that switches the configuration before the base class onCreate runs.
 */
package com.obtarel.lcx;

import com.obtarel.lcx.sdk.LCXApplication;

public class SampleApplication extends LCXApplication {

    @Override
    public void onCreate() {
        SampleActivity.switchLCXConfiguration(this);

        super.onCreate();
    }
}
