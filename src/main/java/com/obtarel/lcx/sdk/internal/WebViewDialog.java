/*
 * Shows a WebView dialog that loads baseUrl with a requeststamp query parameter and wires
 * download, chrome and page listeners. Main-frame load failures go first to the subclass's
 * onLoadError. If that does not claim them, hasLoadError is set and retryWithHttpDns switches HTTP
 * DNS for the failing host in HttpUtils.config, then either reshows the dialog to reload or gives
 * up through onErrorHandled. hasLoadError is cleared when a page starts and after each retry
 * decision, and it is checked at full progress and on page finish. Subclasses supply the
 * preparation, URL override, error, page-loaded, shown and error-handled hooks.
 */
package com.obtarel.lcx.sdk.internal;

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

public abstract class WebViewDialog extends WebViewDialogBase {

    /**
     * show() replaces this with the URL returned by URLUtils.buildUrl, so a later show starts from
     * the already-built URL.
     */
    public String baseUrl;
    /**
     * Set by the error callbacks when onLoadError declines a failure, and cleared in onPageStarted
     * and at the end of retryWithHttpDns.
     */
    public boolean hasLoadError;
    public final Context context;

    /**
     * Looks up the dialog style by its resource name, and starts both currentUrl and baseUrl at
     * the given URL.
     */
    public WebViewDialog(Context context, String baseUrl) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        this.currentUrl = baseUrl;
        this.baseUrl = baseUrl;
    }

    public WebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onPrepare and setupWebView run here and again in show() whenever baseUrl is non-empty,
        // so subclasses must tolerate onPrepare being called more than once. The listener setters
        // replace the earlier listeners rather than adding to them.
        super.onCreate(savedInstanceState);
        onPrepare();
        setupWebView();
    }

    @Override
    public void show() {
        // On the first show, Dialog.show() runs onCreate, so setup has already happened before the
        // load below.
        super.show();
        if (!TextUtils.isEmpty(baseUrl)) {

            onPrepare();

            setupWebView();
            String url = baseUrl;
            try {
                // Reset the HTTP DNS state of the host before loading.
                URL parsedUrl = new URL(url);
                // Clears the stored IPv4 and retry count for the host before each load, so a
                // reload starts without a resolved address. A malformed URL or a failing lookup is
                // only logged, and the load still proceeds.
                HttpDnsConfig.DomainConfig domainConfig = HttpUtils.config.getDomainConfig(parsedUrl.getHost());
                domainConfig.setRetryCount(0);
                domainConfig.setHost(parsedUrl.getHost());
                domainConfig.setIpV4(null);
                HttpUtils.config.addDomainConfig(domainConfig);
            } catch (Exception e) {
                LCXLog.e(e.getMessage());
            }

            Map<String, String> maps = new HashMap<>();
            // Each show adds a fresh request stamp, so reloads triggered through retryWithHttpDns
            // also carry a new one.
            maps.put("requeststamp", AppUtil.getRequestStamp());
            baseUrl = URLUtils.buildUrl(baseUrl, maps, false);

            LCXLog.d("mBaseUrl: " + baseUrl);
            webView.loadUrl(baseUrl);
        }
    }

    public final void setupWebView() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                onDialogShown();
            }
        });

        // Downloads are handed to an external app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + userAgent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Here a null context skips the launch, and a missing handler app is caught and
                // logged instead of escaping.
                if (context != null) {
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        LCXLog.e(e.getMessage());
                    }
                }
            }
        });

        //Add webview listeners
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LCXLog.d("progress:" + newProgress);
                // A flagged error is reported with code -3 at full progress, and onPageFinished
                // checks the same flag, so one load can reach onLoadError twice. The return value
                // is ignored here.
                if (newProgress == 100) {
                    if (hasLoadError) {
                        onLoadError(view, -3, "Error occurred when page loading completed.", "");
                    }
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    LCXLog.d("WebConsoleMsg: " + consoleMessage.message() + "\n" +
                            "from line: " + consoleMessage.lineNumber() + "\n" +
                            " sourceId: " + consoleMessage.sourceId());
                }
                // Returning true marks the message as handled by this client after it is written
                // to LCXLog.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                WebLogger.log("onJsAlert: ", message);
                return super.onJsAlert(view, url, message, result);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageLoaded runs on every finish, including failed loads. Only a load without a
                // flagged error resets errorCount, sets pageLoaded and resumes.
                super.onPageFinished(view, url);
                WebLogger.log("onPageFinished:", url);
                onPageLoaded(view);
                if (hasLoadError) {
                    onLoadError(view, -3, "Error occurred on page finished.", "");
                } else {
                    errorCount = 0;
                    pageLoaded = true;
                    resumeInternal();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebLogger.log("shouldOverrideUrlLoading: ", url);

                if (url != null) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        currentUrl = url;
                        return false;
                    } else if (url.startsWith("file:///android_asset")) {
                        return false;
                    } else if (url.startsWith("javascript:")) {
                        view.evaluateJavascript(url, null);
                        return true;
                    } else if (url.startsWith("app://common")) {
                        Map<String, String> queryParams = URLUtils.parseQueryParams(url);
                        if (queryParams != null) {
                            String action = queryParams.get("action");
                            if ("close".equals(action)) {
                                dismiss();
                            } else if ("refresh".equals(action)) {
                                if (webView != null && !TextUtils.isEmpty(currentUrl)) {
                                    webView.loadUrl(currentUrl);
                                }
                            }
                        }
                        return true;
                    }
                }
                return shouldOverrideUrl(view, url);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                WebLogger.log("onLoadResource:", url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WebLogger.log("onPageStarted:", url);
                // Each new page starts with the error flag cleared, so only failures of the
                // current navigation count.
                hasLoadError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload handles errors and reaches this one only
                // through its default forwarding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                // When onLoadError returns true the subclass has handled the failure, and neither
                // the flag nor the retry is touched.
                LCXLog.d("onReceivedError, errorCode: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);

                if (onLoadError(view, errorCode, description, failingUrl)) {
                    return;
                }
                hasLoadError = true;

                retryWithHttpDns(WebViewDialog.this, view, failingUrl, errorCode, description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                int code;
                String message;
                String requestUrl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    code = error.getErrorCode();
                    message = error.getDescription().toString();
                    requestUrl = request.getUrl().toString();
                    LCXLog.d("onReceivedError, errorCode: " + error.getErrorCode() + ", description: " + error.getDescription() + ", failingUrl: " + request.getUrl());
                } else {
                    code = WebViewClient.ERROR_UNKNOWN;
                    message = error.toString();
                    requestUrl = request.getUrl().toString();
                    LCXLog.d("onReceivedError, errorCode: -1, failingUrl: " + request.getUrl());
                }

                LCXLog.d("onReceivedError, errorCode: " + code + ", description: " + message + ", failingUrl: " + requestUrl);
                // Failures of sub-resources such as images or scripts are only logged; only the
                // main frame triggers error handling.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (onLoadError(view, code, message, requestUrl)) {
                    return;
                }
                hasLoadError = true;

                retryWithHttpDns(WebViewDialog.this, view, requestUrl, code, message);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LCXLog.d("onReceivedHttpError, errorCode: " + errorResponse.getStatusCode() + ", description: " + errorResponse.getReasonPhrase() + ", failingUrl: " + request.getUrl());
                if (!request.isForMainFrame()) {
                    return;
                }
                // The HTTP status code, such as 404, is passed on as the error code to onLoadError
                // and to the retry.
                if (onLoadError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString())) {
                    return;
                }
                hasLoadError = true;
                retryWithHttpDns(WebViewDialog.this, view, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the load through the handler.
                // The failure is then reported with code -2, using currentUrl when no SslError is
                // given.
                super.onReceivedSslError(view, handler, error);
                String failingUrl = error != null ? error.getUrl() : currentUrl;
                String message = error != null ? error.toString() : "onReceivedSslError";

                WebLogger.log("onReceivedSslError, errorCode: -2, failingUrl: ", failingUrl);
                if (onLoadError(view, -2, message, failingUrl)) {
                    return;
                }
                hasLoadError = true;

                retryWithHttpDns(WebViewDialog.this, view, failingUrl, -2, message);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    LCXDnsResolver lcxDnsResolver = LCXDnsResolver.getInstance();
                    String host = request.getUrl().getHost();
                    // Serve the request through HTTP DNS when it is enabled for this host.
                    if (lcxDnsResolver.isDomainHttpDnsEnable(host)) {
                        WebResourceResponse webResourceResponse = lcxDnsResolver.getWebResourceResponse(request);
                        if (webResourceResponse != null) {
                            return webResourceResponse;
                        }
                    }

                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }


                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    // Toggles HTTP DNS for the failing host, then reloads or hands the error on.
    public static void retryWithHttpDns(WebViewDialog dialog, WebView view, String url, int errorCode, String errorDescription) {
        try {
            if (LCXDnsResolver.getInstance().isHttpDnsEnable()) {
                URL parsedUrl = new URL(url);
                String host = parsedUrl.getHost();
                HttpDnsConfig.DomainConfig domainConfig = HttpUtils.config.getDomainConfig(host);
                domainConfig.setHost(host);

                if (!domainConfig.isEnable()) {
                    if (domainConfig.getIpV4() == null) {
                        domainConfig.setEnable(true);
                        HttpUtils.config.addDomainConfig(domainConfig);
                        // show() clears the host's IPv4 again before reloading, while the enable
                        // flag set here stays in place.
                        dialog.show();

                    }
                } else {
                    if (domainConfig.getIpV4() != null) {
                        domainConfig.setEnable(false);
                        HttpUtils.config.addDomainConfig(domainConfig);
                        if (!"0".equals(domainConfig.getIpV4())) {
                            LCXEventLogger.logIpRequestError(url, errorCode, errorDescription);
                        }

                        dialog.onErrorHandled();
                    }
                }
            } else {
                dialog.onErrorHandled();
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            dialog.onErrorHandled();
        }
        // Clearing the flag after every branch stops the -3 checks at full progress and page
        // finish from reporting the failure just handled.
        dialog.hasLoadError = false;
    }

    /**
     * pauseTimers applies to every WebView in the process, not only this dialog's.
     */
    public void pauseWebView() {
        pauseInternal();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public void resumeWebView() {
        // Mirrors pauseWebView, and resumeTimers likewise applies to every WebView in the process.
        resumeInternal();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    public abstract void onPrepare();

    public abstract boolean shouldOverrideUrl(WebView view, String url);

    /**
     * Returning true claims the failure and skips the HTTP DNS retry. The -3 calls from progress
     * and page finish ignore the result.
     */
    public abstract boolean onLoadError(WebView view, int errorCode, String description, String failingUrl);

    public abstract void onPageLoaded(WebView view);

    public abstract void onDialogShown();

    /**
     * Called when the retry gives up, when HTTP DNS is off globally, or when the retry itself
     * throws.
     */
    public abstract void onErrorHandled();
}
