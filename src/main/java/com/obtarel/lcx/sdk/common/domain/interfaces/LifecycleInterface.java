package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The activity events the SDK forwards to its ad, auth, payment, push, share and store plug-ins.
 * A plug-in overrides the ones it needs.
 */
public interface LifecycleInterface {
    default void onCreate(Activity activity) {
    }

    default void onStart(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
