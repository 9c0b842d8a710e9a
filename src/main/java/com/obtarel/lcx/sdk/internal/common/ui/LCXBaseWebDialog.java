package com.obtarel.lcx.sdk.internal.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.http.okhttp.domain.HttpDnsConfig;
import com.obtarel.http.okhttp.utils.HttpUtils;
import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.libs.http.LCXDnsResolver;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView base dialog.
 */
public abstract class LCXBaseWebDialog extends LCXAutoDetectionWebDialog {

    /**
     * Used only to launch the viewer intent for downloads.
     */
    private final Context mContext;

    /**
     * Set when a main-frame error is handled here; cleared when a page starts and after
     * showErrorPage runs.
     */
    private boolean loadError;

    /**
     * Start page; show() replaces it with the stamped URL, so each show builds on the previous
     * result.
     */
    protected String mBaseUrl;

    /**
     * WebDialogコンストラクター
     *
     * @param context アプリケーションコンテキスト
     * @param baseUrl 起動ページ
     */
    public LCXBaseWebDialog(final Context context, final String baseUrl) {
        // The theme is looked up by style name through LCXResources; mCurrentUrl starts equal to
        // the start page, so refresh and the not-responding log have a URL before any navigation.
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        mCurrentUrl = baseUrl;
        mBaseUrl = baseUrl;
    }

    /**
     * WebDialogコンストラクター
     *
     * @param context アプリケーションコンテキスト
     * @param themeResId widget theme.
     */
    public LCXBaseWebDialog(final Context context, int themeResId) {
        super(context, themeResId);
        // With this constructor mBaseUrl stays null, so show() only displays the dialog and loads
        // no page unless a subclass assigns it.
        mContext = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListeners dereferences mWebView, which initViews must already have
        // created.
        initViews();
        initListeners();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript is required for the heartbeat and for the javascript: URLs built by
        // callWebAPI.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);

        // Every load, including the refresh and retry paths, goes to the network rather than the
        // HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Disable local file access for security.
        settings.setAllowFileAccess(false);

        settings.setDomStorageEnabled(true);

        settings.setSupportZoom(false);
        // Fixes text scaling at 100% so the system font size does not change the page layout.
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("UTF-8");

        // Added after the settings; it needs mWebView to be set.
        addJsInterface();
    }

    private void initListeners() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Forwards the dialog's shown event to the subclass hook.
                LCXBaseWebDialog.this.onShow();
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String agent,
                                        String contentDisposition, String mimetype, long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + agent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);
                // Downloads are handed to whatever app opens the URL with ACTION_VIEW; if none
                // can, or startActivity fails, the exception is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (mContext != null) {
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        LCXLog.e(e.getMessage());
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LCXLog.d("progress:" + newProgress);
                // -3 is the code this class uses for errors noticed when a load completes, the
                // same code onPageFinished passes.
                if (newProgress == 100 && loadError) {
                    onInterruptWebError(view, -3, "Error occurred when page loading completed.", "");
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LCXLog.d("onJsAlert: " + message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    LCXLog.d("WebConsoleMsg: " + consoleMessage.message() + "\nfrom line: " + consoleMessage.lineNumber() + "\n sourceId: " + consoleMessage.sourceId());
                }
                // Returning true marks console messages as handled, so the WebView does not log
                // them itself.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LCXLog.d("shouldOverrideUrlLoading: " + url);
                if (url != null) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        LCXBaseWebDialog.this.mCurrentUrl = url;
                        return false;
                    } else if (url.startsWith("file:///android_asset")) {
                        return false;
                    } else if (url.startsWith("javascript:")) {
                        view.evaluateJavascript(url, null);
                        return true;
                    } else if (url.startsWith("app://common")) {
                        handleCommonAction(url);
                        return true;
                    }
                }
                // The subclass's return value decides: true cancels the navigation, and false lets
                // the WebView load it.
                return onOverrideUrlLoading(view, url);
            }

            private void handleCommonAction(String url) {
                // An action value of close dismisses the dialog and refresh reloads mCurrentUrl;
                // null params or any other value are ignored.
                Map<String, String> params = URLUtils.parseQueryParams(url);
                if (params != null) {
                    String action = params.get("action");
                    if ("close".equals(action)) {
                        LCXBaseWebDialog.this.dismiss();
                    } else if ("refresh".equals(action)) {
                        LCXBaseWebDialog.this.refresh();
                    }
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LCXLog.d("onPageStarted:" + url);
                // Each new load starts with no recorded error.
                loadError = false;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                LCXLog.d("onPageFinished:" + url);
                // The subclass hook runs before the error check, on both successful and failed
                // loads.
                LCXBaseWebDialog.this.onPageFinished(view);
                if (loadError) {
                    onInterruptWebError(view, -3, "Error occurred on page finished.", "");
                } else {
                    // The heartbeat starts only after a clean load and only if enableWebDetection
                    // was called earlier; each finished page resets the miss count.
                    startDetectionTimer();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LCXLog.d("onLoadResource:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This legacy callback is invoked only for main-frame failures, so it needs no
                // frame filter.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LCXLog.d("onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);

                // Returning true from the subclass skips the error page and the DNS handling
                // entirely.
                if (onInterruptWebError(view, errorCode, description, failingUrl)) {
                    return;
                }

                loadError = true;
                showErrorPage(view, failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The default implementation would forward to the legacy callback above, so it is not called.
                String failingUrl;
                String description;
                int errorCode;

                // The WebResourceError getters need API 23; below that the text comes from
                // toString and the code is ERROR_UNKNOWN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    failingUrl = request.getUrl().toString();
                    description = error.getDescription().toString();
                    errorCode = error.getErrorCode();
                    LCXLog.d("onReceivedError, errorCode: " + error.getErrorCode() + ", description: " + error.getDescription() + ", failingUrl: " + request.getUrl());
                } else {
                    failingUrl = request.getUrl().toString();
                    description = error.toString();
                    errorCode = WebViewClient.ERROR_UNKNOWN;
                    LCXLog.d("onReceivedError, errorCode: " + errorCode + ", failingUrl: " + request.getUrl());
                }

                LCXLog.d("onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
                // Errors in images, scripts and other subresources are logged but do not fail the
                // dialog.
                if (!request.isForMainFrame()) {
                    return;
                }

                if (onInterruptWebError(view, errorCode, description, failingUrl)) {
                    return;
                }

                loadError = true;
                showErrorPage(view, failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load that hit the SSL error.
                super.onReceivedSslError(view, handler, error);
                String failingUrl = error != null ? error.getUrl() : LCXBaseWebDialog.this.mCurrentUrl;
                // -2 is the code this class reports for SSL failures; with no SslError, the
                // current URL and a fixed text are used instead.
                int errorCode = -2;
                String description = error != null ? error.toString() : "onReceivedSslError";
                LCXLog.d("onReceivedSslError, errorCode: " + errorCode + ", failingUrl: " + failingUrl);

                if (onInterruptWebError(view, errorCode, description, failingUrl)) {
                    return;
                }

                loadError = true;
                showErrorPage(view, failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Example: a 404 on the main page reaches onInterruptWebError with errorCode 404
                // and the reason phrase as the description.
                super.onReceivedHttpError(view, request, errorResponse);
                LCXLog.d("onReceivedHttpError, errorCode: " + errorResponse.getStatusCode() + ", description: " + errorResponse.getReasonPhrase() + ", failingUrl: " + request.getUrl());
                // Only main-frame HTTP errors count as load failures.
                if (!request.isForMainFrame()) {
                    return;
                }

                if (onInterruptWebError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString())) {
                    return;
                }

                loadError = true;
                showErrorPage(view, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    if (LCXDnsResolver.getInstance().isDomainHttpDnsEnable(request.getUrl().getHost())) {
                        WebResourceResponse webResourceResponse = LCXDnsResolver.getInstance().getWebResourceResponse(request);
                        if (webResourceResponse != null) {
                            return webResourceResponse;
                        }
                    }
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }

                // On a null response or any exception, the request falls back to the WebView's
                // normal network loading.
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    private void showErrorPage(WebView view, String url, int errorCode, String description) {
        // loadError is cleared right after handling, whether a retry or onPageError followed.
        showErrorPage(url, errorCode, description);
        loadError = false;
    }

    private void showErrorPage(String url, int errorCode, String description) {
        // With HTTP DNS on: if the host config is enabled and holds an IPv4 value, it is disabled
        // for this host, the IP failure is logged unless the value is "0", and onPageError
        // follows. If the config is disabled with no IPv4, it is enabled and show() runs again.
        // The other two combinations do nothing. With HTTP DNS off, or on any exception such as a
        // malformed URL, onPageError is called.
        try {
            if (LCXDnsResolver.getInstance().isHttpDnsEnable()) {
                String host = new URL(url).getHost();
                HttpDnsConfig.DomainConfig domainConfig = HttpUtils.config.getDomainConfig(host);
                // The host is written into the config before addDomainConfig stores it.
                domainConfig.setHost(host);
                if (domainConfig.isEnable()) {
                    if (domainConfig.getIpV4() != null) {
                        domainConfig.setEnable(false);
                        HttpUtils.config.addDomainConfig(domainConfig);
                        if (!"0".equals(domainConfig.getIpV4())) {
                            LCXEventLogger.logIpRequestError(url, errorCode, description);
                        }
                        onPageError();
                    }
                } else {
                    if (domainConfig.getIpV4() == null) {
                        // Setting the host to enabled and calling show() again reloads mBaseUrl,
                        // this time with HTTP DNS for this host, after clearDomainCache has reset
                        // its stored address and retry count.
                        domainConfig.setEnable(true);
                        HttpUtils.config.addDomainConfig(domainConfig);
                        // リトライ処理
                        show();
                    }
                }
            } else {
                onPageError();
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            onPageError();
        }
    }

    private void clearDomainCache(String baseUrl) {
        // Resets the host's stored IPv4 value and retry count but keeps its enabled flag, so each
        // show resolves the start host afresh; any failure is only logged.
        try {
            String host = new URL(baseUrl).getHost();
            HttpDnsConfig.DomainConfig domainConfig = HttpUtils.config.getDomainConfig(host);
            domainConfig.setRetryCount(0);
            domainConfig.setHost(host);
            domainConfig.setIpV4(null);
            HttpUtils.config.addDomainConfig(domainConfig);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, which already calls initViews and
        // initListeners, so they run twice then and once on each later show.
        super.show();
        // Without a start URL the dialog is shown but nothing is loaded.
        if (!TextUtils.isEmpty(mBaseUrl)) {
            initViews();
            initListeners();
            clearDomainCache(mBaseUrl);
            Map<String, String> params = new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            // Adds a requeststamp query parameter from AppUtil.getRequestStamp, and the result is
            // stored back into mBaseUrl.
            mBaseUrl = URLUtils.buildUrl(mBaseUrl, params, false);
            LCXLog.d("mBaseUrl: " + mBaseUrl);
            mWebView.loadUrl(mBaseUrl);
        }
    }

    public void refresh() {
        // Reloads the last http or https page reached, not the stamped start URL; with no WebView
        // or no URL it does nothing.
        if (mWebView != null && !TextUtils.isEmpty(mCurrentUrl)) {
            mWebView.loadUrl(mCurrentUrl);
        }
    }

    @Override
    public void onResume() {
        // super.onResume restarts the heartbeat when detection is still enabled and started.
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            // resumeTimers acts process-wide, restarting the JavaScript timers of every WebView,
            // not only this one.
            mWebView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
            // app, not only this dialog's.
            mWebView.pauseTimers();
        }
    }

    /**
     * Must assign mWebView; it is called from onCreate and from every show().
     */
    protected abstract void initViews();

    /**
     * Called for every finished page, before the error check and the heartbeat start.
     */
    protected abstract void onPageFinished(WebView view);

    /**
     * Receives the URLs the router above does not handle, including null; true cancels the
     * navigation.
     */
    protected abstract boolean onOverrideUrlLoading(WebView view, String url);

    protected abstract void onShow();

    /**
     * Called by showErrorPage when it gives up on a load instead of retrying it.
     */
    protected abstract void onPageError();

    /**
     * @return 他の処理があれば、継続しない場合に true を返す
     */
    protected abstract boolean onInterruptWebError(WebView view, int errorCode, String description, String failingUrl);
}
