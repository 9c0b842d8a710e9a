package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Base of the built-in browser page: holds its web view and the url of the page it shows, and
 * receives the calls that the page makes through the "jsInterface" object.
 */
public abstract class BaseBrowserActivity extends Activity {

    public WebView webView;
    public String mCurrentUrl;
    /**
     * When true, the system bars are hidden again each time the window regains focus.
     */
    public boolean fullScreen;

    public abstract void callNativeAPI(String funcName, String parameters);

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && fullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
