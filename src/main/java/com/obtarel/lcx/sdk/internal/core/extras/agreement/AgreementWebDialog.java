package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.URLUtils;
import com.obtarel.lcx.sdk.internal.common.ui.LCXBaseWebDialog;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses the base web dialog's load and error hooks; mWebView and mBaseUrl are fields it inherits.
 */
public class AgreementWebDialog extends LCXBaseWebDialog implements AgreementInterface {
    protected View mContentView;
    protected ImageView mCloseView;

    private AgreementErrorDialog mErrorDialog;
    /**
     * Set through setListener and cleared after the first accept or decline, so each listener gets
     * at most one result.
     */
    public AgreementInterface.Listener mListener;

    public AgreementWebDialog(Context context, String url) {
        super(context, url);
        enableWebDetection();
    }

    /**
     * The views must be found before setDialogSize runs, because it resizes mContentView. The web
     * view starts hidden and transparent so nothing shows until onPageFinished. With cancel and
     * outside touch off, only the close icon or an agreement action closes the dialog.
     */
    @Override
    protected void initViews() {
        Resources res = getContext().getResources();
        Configuration configuration = res.getConfiguration();
        LCXResources resources = LCXResources.getInstance(getContext());
        setContentView(resources.getLayoutId("lcx_agreement_web_dialog"));
        mContentView = findViewById(resources.getId("lcx_agreement_web_layout_parent"));
        mWebView = findViewById(resources.getId("lcx_agreement_web_view"));
        mCloseView = findViewById(resources.getId("lcx_agreement_web_close"));
        mCloseView.setOnClickListener(v -> dismiss());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVisibility(View.GONE);
        initWebViewSettings();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setDialogSize(configuration);
        setFullScreen();
    }

    /**
     * Runs on every show, so a retry from the error dialog logs the display events again.
     */
    @Override
    public void onShow() {
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_INIT);
        PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_DISPLAY.getAction(), null);
    }

    @Override
    protected void onPageFinished(WebView webView) {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the page and the close icon, so the error dialog is the only thing the user can act
     * on.
     */
    @Override
    protected void onPageError() {
        mContentView.setVisibility(View.GONE);
        mCloseView.setVisibility(View.GONE);
        showAgreementErrorDialog();
    }

    /**
     * The error dialog is created once and reused. Its click listener is set again on each call,
     * and a click closes it and shows this dialog again.
     */
    private void showAgreementErrorDialog() {
        if (mErrorDialog == null) {
            mErrorDialog = new AgreementErrorDialog(getContext());
        }
        mErrorDialog.setOnClickListener(v -> {
            mErrorDialog.dismiss();
            AgreementWebDialog.this.show();
        });
        mErrorDialog.show();
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("app://agreement")) {
            handleAgreementAction(url);
            return true;
        }
        return false;
    }

    /**
     * Failed favicon or .gif loads and redirect pages return true without logging. Any other
     * failure is logged first and then returns false.
     */
    @Override
    public boolean onInterruptWebError(WebView view, int errorCode, String description, String failingUrl) {
        if (isFavIconError(failingUrl) || isRedirectDefault(errorCode, failingUrl)) {
            return true;
        }
        logWebViewError(errorCode, description, failingUrl);
        return false;
    }


    private void handleAgreementAction(String url) {
        Map<String, String> params = URLUtils.parseQueryParams(url);
        if (null != params) {
            String action = params.get("action");
            if ("0".equals(action)) {
                declineAgreement();
            } else if ("1".equals(action)) {
                acceptAgreement();
            } else if ("2".equals(action)) {
                dismiss();
            }
        }
    }

    /**
     * The listener is cleared before dismiss, so a later action cannot report the result a second
     * time. The dialog still closes when no listener is set.
     */
    private void acceptAgreement() {
        if (mListener != null) {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_AGREE);
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_ACCEPTED.getAction(), null);
            mListener.onChecked(true);
            mListener = null;
        }
        dismiss();
    }

    private void declineAgreement() {
        if (mListener != null) {
            PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_DISAGREE);
            PluginDataStore.getInstance().logGameEvent(LogEvent.GAME_EVENT_AGREEMENT_REJECTED.getAction(), null);
            mListener.onChecked(false);
            mListener = null;
        }
        dismiss();
    }

    /**
     * For example, a URL ending in favicon.ico or .gif returns true. A null or empty URL returns
     * false.
     */
    private boolean isFavIconError(String failingUrl) {
        return !TextUtils.isEmpty(failingUrl) && (failingUrl.endsWith("favicon.ico") || failingUrl.endsWith(".gif"));
    }

    /**
     * Only the URL is checked; errorCode is just logged.
     */
    private boolean isRedirectDefault(int errorCode, String failingUrl) {
        LCXLog.d("check if redirect: errorCode: " + errorCode + " failingUrl: " + failingUrl);
        return failingUrl != null && failingUrl.contains("redirect=1"); // web error of redirect page
    }

    /**
     * Builds a JSON string such as {"code":-2,"msg":"...","url":"..."}. Failures under mBaseUrl
     * are logged as AGREEMENT_WEB_ERROR and all others as AGREEMENT_VIEW_ERROR. Any exception is
     * printed and swallowed.
     */
    private void logWebViewError(int code, String msg, String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("msg", msg);
            map.put("url", url);
            String ext = (new JSONObject(map)).toString();
            if (!TextUtils.isEmpty(url) && url.startsWith(mBaseUrl)) {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_WEB_ERROR, ext);
            } else {
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.AGREEMENT_VIEW_ERROR, ext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Whenever the system bars change visibility, the hide flags are applied again, together
        // with the stable and full-screen layout flags.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
    }

    /**
     * Landscape uses 440x280 dp and portrait uses 280x360 dp. The window gets these sizes and a
     * transparent background only when it exists. mContentView always gets the same size through
     * FrameLayout params.
     */
    public void setDialogSize(Configuration configuration) {
        Window w = getWindow();
        if (w != null) {
            boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
            int width = DeviceUtil.dip2px(getContext(), isLandscape ? 440F : 280F);
            int height = DeviceUtil.dip2px(getContext(), isLandscape ? 280F : 360F);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(width, height);
        }
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int width = DeviceUtil.dip2px(getContext(), isLandscape ? 440F : 280F);
        int height = DeviceUtil.dip2px(getContext(), isLandscape ? 280F : 360F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mContentView.setLayoutParams(params);
    }

    /**
     * Sizes the dialog again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        setDialogSize(configuration);
    }
}
