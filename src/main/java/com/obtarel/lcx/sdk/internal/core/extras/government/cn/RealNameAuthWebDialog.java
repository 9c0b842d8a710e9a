/*
 * Shows a real-name authentication web page in a dialog that cannot be cancelled, and turns the
 * page's navigations to special lcxsdk URLs into native actions. show() adds a request stamp to
 * the stored URL and loads it. The WebViewClient then handles close (success, optionally delayed),
 * back-icon visibility and token expiry; token expiry fetches a new access token and reloads
 * through updateWebPage. Main-frame load failures other than 403 and favicon requests are logged
 * as an event and replaced by a bundled error page. The close and back icons dismiss the dialog
 * and report logout, and nothing loads unless a URL is set before show().
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.common.widgets.MultiColorProgressBar;
import com.obtarel.lcx.sdk.internal.common.ui.LCXAutoDetectionWebDialog;
import com.obtarel.lcx.sdk.internal.core.ServiceContainer;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameAuthWebDialog extends LCXAutoDetectionWebDialog implements RealNameAuthInterface{
    /**
     * onSuccess fires only from a close signal sent by the page; onLogout fires when the user taps
     * either the close icon or the back icon.
     */
    public interface OnRealNameListener {
        void onSuccess();

        void onLogout();
    }

    private final LCXResources mRes;
    private ImageView mBackIv;
    private ImageView mCloseIv;
    private MultiColorProgressBar mProgressBarTop;
    private MultiColorProgressBar mProgressBarBottom;
    private String mUrl;
    private OnRealNameListener onRealNameListener;
    /**
     * Set when the page reports an expired token, and cleared by updateWebPage, so each expiry
     * reloads the page at most once.
     */
    private boolean isRealNameRetry;

    /**
     * mUrl is assigned after the chained constructor has run initView, so nothing is loaded here;
     * loading waits for show().
     */
    public RealNameAuthWebDialog(Context context, String url) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        mUrl = url;
    }

    public RealNameAuthWebDialog(Context context, int theme) {
        super(context, theme);
        this.mRes = LCXResources.getInstance(context);
        // Outside touches and the back key cannot close the dialog; only the two icons or a close
        // signal from the page dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        enableWebDetection();
        initView();
    }

    @Override
    public void show() {
        // mUrl is overwritten with the built URL, so later reloads from refresh and the token
        // retry reuse the stamped address rather than the raw one.
        super.show();
        if (mUrl != null && !mUrl.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put("requeststamp", AppUtil.getRequestStamp());
            mUrl = URLUtils.buildUrl(mUrl, params, false);
            LCXLog.d("URL: "+mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void setRealNameUrl(String url) {
      mUrl = url;
    }

    /**
     * Called from the token refresh callback whether or not the refresh failed; it reloads only
     * while the retry flag is set.
     */
    public void updateWebPage() {
        if (isRealNameRetry) {
            isRealNameRetry = false;
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers affects every WebView in the process, not just this one, so onResume
            // must call resumeTimers to undo it.
            mWebView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }

    private void initView() {
        setContentView(mRes.getLayoutId("lcx_real_name_auth_web"));
        mProgressBarTop = findViewById(mRes.getId("lcx_gov_auth_progress_bar_top"));
        mProgressBarBottom = findViewById(mRes.getId("lcx_gov_auth_progress_bar_bottom"));
        mCloseIv = findViewById(mRes.getId("lcx_gov_auth_close"));
        mBackIv = findViewById(mRes.getId("lcx_gov_auth_back"));
        mWebView = findViewById(mRes.getId("lcx_gov_auth_web_view"));
        // Both icons behave the same: the dialog is dismissed first, and then the listener is told
        // the user logged out.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onRealNameListener != null) {
                    onRealNameListener.onLogout();
                }
            }
        });
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onRealNameListener != null) {
                    onRealNameListener.onLogout();
                }
            }
        });

        initWebView();
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        addJsInterface();

        // Downloads are handed to an external VIEW intent; if no activity can handle it, the
        // exception is only logged.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LCXLog.d("download start");
                LCXLog.d("download url:" + url);
                LCXLog.d("download agent:" + userAgent);
                LCXLog.d("download mimetype:" + mimetype);
                LCXLog.d("download contentDisposition:" + contentDisposition);
                LCXLog.d("download contentLength:" + contentLength);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LCXLog.d("progress:" + newProgress);
                // Both bars track the same progress value.
                mProgressBarTop.setProgress(newProgress);
                mProgressBarBottom.setProgress(newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null)
                    LCXLog.d("WebConsoleMsg: " + consoleMessage.message()
                            + "\n" + "from line: " + consoleMessage.lineNumber() + "\n" + " sourceId: " + consoleMessage.sourceId());
                // Returning true marks the message as handled after it has been logged through
                // LCXLog.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LCXLog.d("shouldOverrideUrlLoading: " + url);
                mProgressBarTop.setVisibility(View.VISIBLE);
                mProgressBarBottom.setVisibility(View.VISIBLE);
                if (!url.startsWith("https://") && !url.startsWith("http://")) {
                    if (url.startsWith("app://common")) {
                        handleCommonAction(url);
                        return true;
                    }
                    return true;
                }
                // For a close signal, isReal absent or "1" means success and any other value is
                // ignored; delay is in milliseconds, and an unparsable value stays 0. Example:
                // ?isReal=1&delay=500 calls authSuccess after 500 ms. The isShowing check stops a
                // success from firing after the dialog has already been dismissed.
                if (url.startsWith("https://lcxsdk/realname/close")) {
                    Map<String, String> params = parseUrlParams(url);
                    String isReal = params.get("isReal");
                    if (isReal != null && !"1".equals(isReal)) {
                        return true;
                    }
                    int delay = 0;
                    String delayParam = params.get("delay");
                    if (delayParam != null) {
                        try {
                            delay = Integer.parseInt(delayParam);
                        } catch (NumberFormatException e) {
                            LCXLog.e(e.getMessage(), e);
                        }
                    }
                    if (delay > 0) {
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShowing()) {
                                    authSuccess();
                                }
                            }
                        }, delay);
                    } else {
                        if (isShowing()) {
                            authSuccess();
                        }
                    }
                } else if (url.startsWith("https://lcxsdk/realname/back")) {
                    Map<String, String> params = parseUrlParams(url);
                    String hidden = params.get("hidden");
                    // hidden absent or "0" shows the back icon, and any other value hides it; for
                    // example, hidden=1 hides it.
                    if (hidden != null && !"0".equals(hidden)) {
                        mBackIv.setVisibility(View.GONE);
                    } else {
                        mBackIv.setVisibility(View.VISIBLE);
                    }
                } else if (url.startsWith("https://lcxsdk/realname/tokenExpired")) {
                    // The flag is set before the request so that the callback's updateWebPage
                    // actually reloads.
                    isRealNameRetry = true;
                    ServiceContainer.getInstance().getAuthService().getNewAccessToken(new FunctionalCallback2<LCXError, String>() {
                        @Override
                        public void onComplete(LCXError lcxError, String s) {
                            updateWebPage();
                        }
                    });
                } else {
                    // Ordinary http(s) links are recorded in the inherited mCurrentUrl and, by
                    // returning false, load normally in this WebView.
                    mCurrentUrl = url;
                    return false;
                }
                return true;
            }

            private void handleCommonAction(String url) {
                // action=refresh is the only action recognised; it reloads mUrl through refresh().
                Map<String, String> params = URLUtils.parseQueryParams(url);
                if (params != null) {
                    String action = params.get("action");
                    if ("refresh".equals(action)) {
                        refresh();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LCXLog.d("onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LCXLog.d("onPageFinished:" + url);
                // Each finished page hands over to the inherited detection timer enabled in the
                // constructor.
                startDetectionTimer();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LCXLog.d("onLoadResource:" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The default implementation would forward to the legacy callback below, so it is not called.
                // WebResourceError codes and descriptions are read only on API 23+. Below that, -1
                // stands in for the code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Sub-resource failures are ignored, so only a failed main document replaces
                    // the page with the error page.
                    if (!request.isForMainFrame() || isInternalError(error.getErrorCode(), request.getUrl().toString())) {
                        return;
                    }
                    onWebViewReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                } else {
                    if (isInternalError(-1, request.getUrl().toString())) {
                        return;
                    }
                    onWebViewReceivedError(view, -1, error.toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Legacy callback; it goes through the same 403 and favicon filter before showing
                // the error page.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (isInternalError(errorCode, failingUrl)) {
                    return;
                }
                onWebViewReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // The SslError carries no numeric code, so -2 is passed in its place; a super call
                // leaves the handler to the default WebViewClient, which cancels the load.
                if (isInternalError(-2, error.getUrl())) {
                    return;
                }
                onWebViewReceivedError(view, -2, error.toString(), error.getUrl());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // The HTTP status is the code that gets filtered, so a main-frame 404 shows the
                // error page while a 403 is ignored.
                if (!request.isForMainFrame() || isInternalError(errorResponse.getStatusCode(), request.getUrl().toString())) {
                    return;
                }
                onWebViewReceivedError(view, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), request.getUrl().toString());
            }
        });
    }

    protected void refresh() {
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    private boolean isInternalError(int errorCode, String failingUrl) {
        // A 403 status or any URL ending in favicon.ico is treated as not worth an error page.
        if (errorCode == HttpURLConnection.HTTP_FORBIDDEN || (!TextUtils.isEmpty(failingUrl) && failingUrl.endsWith("favicon.ico"))) {
            return true;
        }
        return false;
    }

    private void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LCXLog.e("onReceivedError errorCode:" + errorCode);
        LCXLog.e("onReceivedError description:" + description);
        LCXLog.e("onReceivedError failingUrl:" + failingUrl);
        logWebViewError(errorCode, description);
        showErrorPage(view);
    }

    private void showErrorPage(WebView view) {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        // The bundled error page gets the lowercased app locale as its lang parameter.
        view.loadUrl("file:///android_asset/web/base/error.html" + "?lang=" + AppUtil.getLocale().toLowerCase());
    }

    private void logWebViewError(int errorCode, String description) {
        // Logging failures are swallowed so that the error page is still shown.
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("code", errorCode);
            map.put("msg", description);
            PluginDataStore.getInstance().logEvent(LogEvent.GOV_WEB_ERROR, new JSONObject(map).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void authSuccess() {
        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closed.
        dismiss();
        if (onRealNameListener != null) {
            onRealNameListener.onSuccess();
        }
    }

    @Override
    public void setOnRealNameListener(OnRealNameListener onRealNameListener) {
        this.onRealNameListener = onRealNameListener;
    }

    @Override
    public void showDialog() {
        show();
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * Takes everything after the first '?'; without one, indexOf gives -1, so the whole URL is
     * parsed. Values are not URL-decoded, and for "a=b=c" only "b" is kept. A pair without '='
     * throws, which empties the whole map; for example, "?isReal=1&delay" yields no isReal, so
     * close is treated as an immediate success.
     */
    private Map<String, String> parseUrlParams(String url) {
        Map<String, String> result;
        try {
            int start = url.indexOf('?') + 1;
            String paramsStr = url.substring(start);
            String[] params = paramsStr.split("&");
            result = new HashMap<>();
            for (String param : params) {
                String[] split = param.split("=");
                result.put(split[0], split[1]);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
            result = new HashMap<>();
        }
        return result;
    }
}
