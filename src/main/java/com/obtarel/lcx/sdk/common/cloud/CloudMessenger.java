package com.obtarel.lcx.sdk.common.cloud;

import android.app.Activity;
import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXLog;

/**
 * Stand-in for the channel to a cloud-gaming client, a host program that is not part of this
 * project. No such client runs on this device, so isCloudRunning answers false and the SDK reads
 * the device ids locally.
 */
public class CloudMessenger {
    private static final CloudMessenger INSTANCE = new CloudMessenger();

    private CloudMessenger() {
    }

    public static CloudMessenger getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        LCXLog.d("Cloud messenger: no cloud-gaming client present.");
    }

    public boolean isCloudRunning(Context context) {
        return false;
    }

    public void sendMessage(String json) {
        LCXLog.d("Cloud messenger: not sent, no client: " + json);
    }

    public void release() {
    }
}
