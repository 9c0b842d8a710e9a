/*
 * Chrome client for the browser activity: progress updates are ignored, and JavaScript alerts get
 * the platform's default handling.
 */
package com.obtarel.lcx.sdk.internal;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class BrowserChromeClient extends WebChromeClient {

    final LCXWebBrowserActivity activity;

    public BrowserChromeClient(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * 控制H5对话框的显示
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning super's result keeps the WebView's own alert dialog; returning true here would
        // instead mean this client takes over showing it.
        return super.onJsAlert(view, url, message, result);
    }
}
