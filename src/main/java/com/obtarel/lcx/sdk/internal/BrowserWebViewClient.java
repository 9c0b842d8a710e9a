package com.obtarel.lcx.sdk.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

import java.util.Map;

public class BrowserWebViewClient extends WebViewClient {
    public final LCXWebBrowserActivity activity;

    public BrowserWebViewClient(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebLogger.log("onPageStarted: ", url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebLogger.log("onPageFinished: ", url);
        // The bottom bar may be absent, in which case button state is skipped; otherwise the
        // buttons follow the WebView's history once each page finishes.
        if (activity.bottomBar != null) {
            activity.bottomBar.backEnabled(activity.webView.canGoBack());
            activity.bottomBar.forwardEnabled(activity.webView.canGoForward());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebLogger.log("shouldOverrideUrlLoading: ", url);
        // Returning true here means a null URL loads nothing.
        if (url == null) {
            return true;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // The URL is recorded as current before returning false, which lets the WebView load
            // it itself.
            activity.mCurrentUrl = url;
            return false;
        }

        // Bundled asset pages also load in place.
        // 加载本地页面错误页面处理
        if (url.startsWith("file:///android_asset")) {
            return false;
        }

        if (url.startsWith("javascript:")) {
            // The whole string, prefix included, is evaluated in the current page, and returning
            // true keeps the WebView from navigating to it.
            view.evaluateJavascript(url, null);
            return true;
        }

        // handle 'app://' scheme urls
        if (url.startsWith("app://common")) {
            // Only the action parameter matters: close finishes the activity, refresh reloads it,
            // and a missing or other action does nothing.
            Map<String, String> params = URLUtils.parseQueryParams(url);
            if (params != null) {
                String action = params.get("action");
                if ("close".equals(action)) {
                    activity.finish();
                } else if ("refresh".equals(action)) {
                    activity.reload();
                }
            }
        } else if (url.startsWith("app://agreement")) {
            // app://agreement?action=2
            Map<String, String> params = URLUtils.parseQueryParams(url);
            if (params != null && "2".equals(params.get("action"))) {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LCXWebBrowserActivity.handleReceivedError(activity, view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // For an HTTP error, its status and reason phrase stand in for the error code and
        // description, so a 404 reaches the handler as code 404.
        LCXWebBrowserActivity.handleReceivedError(activity, view, errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(), request.getUrl().toString());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // For an SSL error, the error's own text and URL are passed with a fixed code of -2.
        LCXWebBrowserActivity.handleReceivedError(activity, view, -2, error.toString(), error.getUrl());
    }
}
