/*
 * Sets up a JavaScript-enabled web view that loads the url extra, handles the page's close and
 * debug requests itself and hands other native calls to the base web activity. A file chooser
 * request from the page is parked in fileChooserCallback while a read-images permission is
 * requested; CustomerServicePermissionListener carries the flow on, and onActivityResult hands the
 * picked files back to the page. The web view is destroyed together with the activity.
 */
package com.obtarel.lcx.sdk.internal.core.extras.customerservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.permission.MediaPermissionType;
import com.obtarel.lcx.sdk.common.permission.PermissionUtils;
import com.obtarel.lcx.sdk.internal.CustomerServicePermissionListener;
import com.obtarel.lcx.sdk.internal.common.ui.LCXAutoDetectionWebActivity;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.util.PasscodeVerifier;

/**
 * The customer-service and account-cancellation page, started by CustomerServiceProvider with the
 * action "com.obtarel.lcx.customer_service" and the extras "url" and "type". The page talks to it
 * through the "jsInterface" object; a "debugModel" call with today's debug passcode closes it with
 * the result extra "debugModel", which opens the debug tool. Other calls go to the base page's.
 */
public class CustomerServiceActivity extends LCXAutoDetectionWebActivity {

    /**
     * The request code CustomerServicePermissionListener starts the file chooser with.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 5320;

    /**
     * JavaScript interface calls arrive on a background thread of the WebView, so finish and
     * setResult are posted to the main thread through this handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The page's pending file chooser; answered once, from onActivityResult or on a denied
     * permission.
     */
    public ValueCallback<Uri[]> fileChooserCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LCXResources resources = LCXResources.getInstance(this);
        setContentView(resources.getLayoutId("lcx_customer_service"));
        // Stored in the inherited mWebView field, which onDestroy later destroys.
        mWebView = findViewById(resources.getId("cs_web_view"));
        findViewById(resources.getId("cs_close_btn")).setOnClickListener(v -> finish());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Added before the page loads; an interface added later is only visible to the page after
        // a reload.
        addJsInterface();
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // Returning true promises the page an answer; a second request before then
                // replaces the held callback.
                fileChooserCallback = callback;
                PermissionUtils.registerReadMediaPermission(CustomerServiceActivity.this,
                        MediaPermissionType.IMAGES, new CustomerServicePermissionListener(CustomerServiceActivity.this));
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        LCXLog.d("cs url: " + url);
        // With no url extra the page stays blank, but the close button still works.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @JavascriptInterface
    public void callNativeAPI(final String funcName, final String parameters) {
        LCXLog.d("cs callNativeAPI funcName:" + funcName);
        // The match ignores case, so "CLOSEH5VIEW" is handled here just like "closeH5View".
        if (!"closeH5View".equalsIgnoreCase(funcName) && !"debugModel".equalsIgnoreCase(funcName)) {
            super.callNativeAPI(funcName, parameters);
            return;
        }
        handler.post(() -> {
            if ("closeH5View".equalsIgnoreCase(funcName)) {
                finish();
            } else if ("debugModel".equalsIgnoreCase(funcName) && isDebugPasscode(parameters)) {
                // The caller learns of debug mode only from this extra on a RESULT_OK result.
                setResult(RESULT_OK, new Intent().putExtra("debugModel", true));
                finish();
            }
        });
    }

    /**
     * Any exception while getting the passcode counts as a mismatch after its message is logged; a
     * null parameters string simply fails equals.
     */
    private static boolean isDebugPasscode(String passcode) {
        try {
            return PasscodeVerifier.getPasscode().equals(passcode);
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or results after the callback was already answered, are
        // left to the base class.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && fileChooserCallback != null) {
            // parseResult gives null when the chooser was cancelled, which tells the page that no
            // file was picked.
            fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            // Cleared so the page's callback is answered at most once.
            fileChooserCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
