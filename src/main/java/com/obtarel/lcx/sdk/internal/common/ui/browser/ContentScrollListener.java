/*
 * Bridges WebView scroll events to the bottom bar: while the bar is showing, scrolling moves it
 * with the content and the end of a scroll lets it settle; a downward fling brings a hidden bar
 * back.
 */
package com.obtarel.lcx.sdk.internal.common.ui.browser;

/**
 * 根据WebView的滚动显示或隐藏底部工具栏
 */
class ContentScrollListener implements ScrollAwareWebView.OnWebViewScrollListener {

    final BrowserContentLayout layout;

    ContentScrollListener(BrowserContentLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScroll(float distanceY) {
        com.obtarel.lcx.sdk.common.LCXLog.d("onScroll: distanceY=" + distanceY);
        if (layout.bottomBar.isShowing()) {
            // The cast applies before the negation, so fractions are dropped: distanceY 12.7
            // scrolls the bar by -12.
            layout.bottomBar.scrollBy(0, (int) distanceY * (-1));
        }
    }

    @Override
    public void onScrollFinished() {
        com.obtarel.lcx.sdk.common.LCXLog.d("onScrollFinished");
        if (layout.bottomBar.isShowing()) {
            layout.bottomBar.onScrollFinished();
        }
    }

    @Override
    public void onFlingDown(float velocityY) {
        com.obtarel.lcx.sdk.common.LCXLog.d("onFlingDown: velocityY=" + velocityY);
        if (!layout.bottomBar.isShowing()) {
            layout.bottomBar.show(600);
        }
    }
}
