/*
 * Keeps the browser activity's window in sticky immersive fullscreen by putting back a fixed set
 * of flags that hides the status and navigation bars.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class FullscreenUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final LCXWebBrowserActivity activity;

    public FullscreenUiListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The incoming visibility value is ignored, and the full flag set is put back on every
        // change, so bars revealed by a swipe are hidden again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
