package com.obtarel.lcx.sdk.common;

import android.app.Application;

import com.obtarel.lcx.sdk.common.utils.ActivityStackManager;

/**
 * Base application of the SDK: tracks the app's activities for ActivityStackManager.
 */
public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStackManager.getInstance().register(this);
    }
}
