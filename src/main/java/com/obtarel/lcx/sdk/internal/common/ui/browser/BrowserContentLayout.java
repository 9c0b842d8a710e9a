package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The browser page's content: the web view with the bottom tool bar laid over its lower edge.
 */
public class BrowserContentLayout extends FrameLayout {

    public ScrollAwareWebView webView;
    public BrowserBottomBar bottomBar;

    public BrowserContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollAwareWebView getWebView() {
        return webView;
    }

    public BrowserBottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * 0 keeps the tool bar shown, 1 lets it slide away while the page scrolls, 2 hides it.
     */
    public void setBottomBarDisplayMode(int mode) {
        bottomBar.keepVisible = mode != 1;
        bottomBar.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
        bottomBar.scrollTo(0, 0);
    }
}
