/*
 * Full-screen browser activity hosting a scroll-aware WebView with a bottom toolbar, letting page
 * JavaScript and native code call each other. onCreate wires things in order: window flags, layout
 * and toolbar views, WebView settings, the jsInterface bridge, the first load from the "url"
 * extra, then listeners and clients that each receive this activity. Those helpers share its
 * webView, bottomBar and mCurrentUrl fields. Load errors reach handleReceivedError, which can show
 * a bundled error page that reload() later replaces with mCurrentUrl.
 */
package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.HttpURLConnection;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.internal.BackClickListener;
import com.obtarel.lcx.sdk.internal.BaseBrowserActivity;
import com.obtarel.lcx.sdk.internal.BrowserChromeClient;
import com.obtarel.lcx.sdk.internal.BrowserWebViewClient;
import com.obtarel.lcx.sdk.internal.CloseClickListener;
import com.obtarel.lcx.sdk.internal.DownloadStartListener;
import com.obtarel.lcx.sdk.internal.ForwardClickListener;
import com.obtarel.lcx.sdk.internal.FullscreenUiListener;
import com.obtarel.lcx.sdk.internal.RefreshClickListener;
import com.obtarel.lcx.sdk.internal.WebLogger;

import org.json.JSONObject;

/**
 * 内置WebView的页面
 */
public class LCXWebBrowserActivity extends BaseBrowserActivity {

    /**
     * Root content view holding the WebView and bottom bar; setToolbarDisplayMode passes
     * display-mode changes to it.
     */
    public BrowserContentLayout contentLayout;
    /**
     * Static, so a single callback serves every instance of this activity; handleReceivedError
     * reads it.
     */
    private static WebViewClientCallback webViewClientCallback;

    /**
     * Same bar as contentLayout.getBottomBar(); BrowserWebViewClient updates its back and forward
     * states after each load.
     */
    public BrowserBottomBar bottomBar;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than ORIENTATION_PORTRAIT, including a missing extra
        // (ORIENTATION_UNDEFINED), locks the screen to sensor landscape.
        int orientation = getIntent().getIntExtra("orientation", Configuration.ORIENTATION_UNDEFINED);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        fullScreen = true;
        // requestWindowFeature must run before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only navigation is hidden here; when the system bars next change, FullscreenUiListener
        // applies the full immersive flag set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(new FullscreenUiListener(this));

        int screenWidth = DeviceUtil.getScreenWidth(this);
        int screenHeight = DeviceUtil.getScreenHeight(this);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(screenWidth, screenHeight);
        }

        final LCXResources resources = LCXResources.getInstance(this);
        setContentView(
                LCXResources.getInstance(this).getLayoutId("lcx_web_browser_activity"));
        contentLayout =
                findViewById(
                        resources.getId("lcx_web_browser_web_layout"));

        // 初始化内容布局中的WebView与底部工具栏
        contentLayout.webView = contentLayout.findViewById(
                LCXResources.getInstance(this).getId("lcx_web_browser_web_view"));
        // The bar's icon views are looked up and stored on it here, before backEnabled and the
        // click listeners below use them.
        BrowserBottomBar bar = contentLayout.findViewById(
                LCXResources.getInstance(this).getId("lcx_web_browser_bottom_bar"));
        contentLayout.bottomBar = bar;
        bar.backIcon = bar.findViewById(
                LCXResources.getInstance(bar.context).getId("lcx_web_browser_back_icon"));
        bar.forwardIcon = bar.findViewById(
                LCXResources.getInstance(bar.context).getId("lcx_web_browser_forward_icon"));
        bar.refreshIcon = bar.findViewById(
                LCXResources.getInstance(bar.context).getId("lcx_web_browser_refresh_icon"));
        bar.closeIcon = bar.findViewById(
                LCXResources.getInstance(bar.context).getId("lcx_web_browser_close_icon"));
        // Both arrows start disabled; BrowserWebViewClient.onPageFinished enables them from the
        // WebView's history.
        bar.backEnabled(false);
        bar.forwardEnabled(false);
        bar.keepVisible = true;
        bar.scrollTo(0, 0);
        bar.setClickable(true);
        bar.setVisibility(View.VISIBLE);
        // ContentScrollListener reads contentLayout.bottomBar on every event, so the bar must be
        // assigned before the first scroll.
        contentLayout.webView.setOnWebViewScrollListener(new ContentScrollListener(contentLayout));

        // The activity's own fields point at the same views so the listener classes can reach them
        // through the activity.
        webView = contentLayout.getWebView();
        bottomBar = contentLayout.getBottomBar();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        // LOAD_NO_CACHE fetches every page from the network, ignoring the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // add js support.
        webView.addJavascriptInterface(this, "jsInterface");

        // With a missing or empty "url" extra nothing loads and mCurrentUrl is not set by this
        // path.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            WebLogger.log("url：", url);
            mCurrentUrl = url;
            webView.loadUrl(mCurrentUrl);
        }

        bottomBar.setBackListener(new BackClickListener(this));
        bottomBar.setForwardListener(new ForwardClickListener(this));
        bottomBar.setRefreshListener(new RefreshClickListener(this));
        bottomBar.setCloseListener(new CloseClickListener(this));

        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebViewClient(this));
    }


    /**
     * 调用H5页面的callH5API方法
     */
    public final void callH5API(final String method, final String params) {
        // Skipped after onDestroy, which sets webView to null.
        if (webView != null) {
            // JSONObject.quote turns each argument into an escaped JavaScript string literal;
            // String.valueOf maps null to "null", so callH5API("closeH5View", null) loads
            // javascript:callH5API("closeH5View","null");.
            String url = "javascript:callH5API(" + JSONObject.quote(String.valueOf(method)) + "," + JSONObject.quote(String.valueOf(params)) + ");";
            WebLogger.log("callH5API load: ", url);
            webView.loadUrl(url);
        }
    }

    /**
     * Does nothing without a WebView or a current URL. When an asset page such as the error page
     * is showing, plain reload would only redisplay it, so mCurrentUrl is loaded instead.
     */
    public final void reload() {
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 如果当前加载的是本地错误页面
        if (url.startsWith("file:///android_asset")) {
            LCXLog.d("mCurrentUrl: " + mCurrentUrl);
            if (!TextUtils.isEmpty(mCurrentUrl)) {
                webView.clearView();
                webView.loadUrl(mCurrentUrl);
            }
        } else {
            webView.reload();
        }
    }

    /**
     * The callback is static: it is told of the load errors of every browser page opened after it
     * is set.
     */
    public static void setWebViewClientCallback(WebViewClientCallback callback) {
        webViewClientCallback = callback;
    }

    public interface WebViewClientCallback {
        void onError(int errorCode, String description, String failingUrl);
    }

    public interface ErrorListener {
        void onReceivedError(int errorCode, String description, String failingUrl);
    }

    /**
     * Reached from page JavaScript as jsInterface.callNativeAPI(name, params) on a WebView
     * background thread, so the work is posted to the main looper where UI and WebView calls are
     * allowed; names match case-insensitively.
     */
    @Override
    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String parameters) {
        LCXLog.d("callNativeAPI funcName:" + funcName + " params:" + parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("nativeLog".equalsIgnoreCase(funcName)) {
                    printNativeLog(parameters);
                } else if ("closeH5View".equalsIgnoreCase(funcName)) {
                    // Same shutdown as CloseClickListener: the page is told it is closing, then
                    // the activity finishes.
                    callH5API("closeH5View", null);
                    finish();
                } else if ("refreshH5View".equalsIgnoreCase(funcName)) {
                    reload();
                } else if ("goForward".equalsIgnoreCase(funcName)) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                } else if ("goBack".equalsIgnoreCase(funcName)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                } else if ("setToolbarDisplayMode".equalsIgnoreCase(funcName)) {
                    setToolbarDisplayMode(parameters);
                } else {
                    // 将所有JS发送的参数原封不动发送回H5
                    if (funcName != null && !funcName.isEmpty()) {
                        // Unknown non-empty names are echoed back to the page with the same
                        // parameters; a null or empty name is dropped.
                        callH5API(funcName, parameters);
                    }
                }
            }
        });
    }

    /**
     * A missing or non-numeric displayMode is logged and falls back to mode 0: "abc" gives 0, "2"
     * gives 2.
     */
    private void setToolbarDisplayMode(String displayMode) {
        int mode = 0;
        try {
            mode = Integer.parseInt(displayMode);
        } catch (Exception e) {
            LCXLog.e(e.getMessage(), e);
        }
        if (contentLayout != null) {
            contentLayout.setBottomBarDisplayMode(mode);
        }
    }

    @Override
    public void onDestroy() {
        // webView is nulled after destroy so callH5API and reload skip it afterwards.
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 展示JS回调的Log
     */
    private void printNativeLog(String message) {
        if (message != null) {
            LCXLog.d(message);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Common error sink for BrowserWebViewClient's network, HTTP and SSL callbacks; filtered
     * errors are only logged, others may swap in the error page tagged with the app language and
     * always reach the static callback.
     */
    public static void handleReceivedError(final LCXWebBrowserActivity webActivity,
            WebView view,
            final int errorCode, String description, final String failingUrl) {
        LCXLog.e("onReceivedError errorCode:" + errorCode);
        LCXLog.e("onReceivedError description:" + description);
        LCXLog.e("onReceivedError failingUrl:" + failingUrl);

        // Favicon failures are ignored: ".../favicon.ico" returning 404 neither shows the error
        // page nor reaches the callback.
        boolean isFaviconIco = !TextUtils.isEmpty(failingUrl) && failingUrl
                .endsWith("favicon.ico");
        if (!isFaviconIco) {
            LCXLog.d(
                    "check if 404 redirect: errorCode: " + errorCode + " failingUrl: "
                            + failingUrl);
            // 404 if redirect to error page ,we return
            boolean isPageRedirect = HttpURLConnection.HTTP_NOT_FOUND == errorCode
                    && (failingUrl != null && failingUrl.contains("redirect=1"));
            // A 404 on a URL containing "redirect=1" is treated as a deliberate redirect and only
            // logged.
            if (!isPageRedirect) {
                // Only a failure of the main page replaces content; a failed image or script,
                // whose URL differs from mCurrentUrl, leaves the page showing.
                if (failingUrl != null && failingUrl.equals(webActivity.mCurrentUrl)) {
                    view.loadUrl(
                            "file:///android_asset/web/base/error.html?lang=" + AppUtil.getLanguage());
                }
                if (webViewClientCallback != null) {
                    webViewClientCallback.onError(errorCode, description, failingUrl);
                }
            }
        }
    }

}
