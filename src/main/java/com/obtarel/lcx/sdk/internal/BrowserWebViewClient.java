package com.obtarel.lcx.sdk.internal;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

import java.util.Map;

public class BrowserWebViewClient extends WebViewClient {

    final LCXWebBrowserActivity activity;

    public BrowserWebViewClient(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LCXLog.d("shouldOverrideUrlLoading: " + url);
        if (null == url) {
            return true;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            activity.mCurrentUrl = url;
            return false;
        } else if (url.startsWith("file:///android_asset")) {
            // 加载本地页面错误页面处理
            return false;
        } else if (url.startsWith("javascript:")) {
            view.evaluateJavascript(url, null);
            return true;
        } else if (url.startsWith("app://common")) {
            activity.handleCommand(url);
            return true;
        } else if (url.startsWith("app://agreement")) {
            // app://agreement?action=2
            Map<String, String> params = URLUtils.parseQueryParams(url);
            if (params != null) {
                String action = params.get("action");
                if ("2".equals(action)) {
                    activity.finish();
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LCXLog.d("onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LCXLog.d("onPageFinished: " + url);
        if (activity.bottomBar != null) {
            activity.bottomBar.backEnabled(activity.webView.canGoBack());
            activity.bottomBar.forwardEnabled(activity.webView.canGoForward());
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LCXWebBrowserActivity.handleReceivedError(activity, view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        int SSL_ERROR_CODE = -2;
        LCXWebBrowserActivity.handleReceivedError(activity, view, SSL_ERROR_CODE, error.toString(),
                error.getUrl());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        LCXWebBrowserActivity.handleReceivedError(activity, view, errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(),
                request.getUrl().toString());
    }
}
