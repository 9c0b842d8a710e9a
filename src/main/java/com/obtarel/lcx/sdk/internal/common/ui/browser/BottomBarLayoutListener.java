/*
 * Layout listener that copies the bottom bar's measured height into its height field on each
 * global layout, so the field follows size changes.
 */
package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.view.ViewTreeObserver;

/**
 * 布局完成后记录底部工具栏的高度
 */
class BottomBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BrowserBottomBar bottomBar;

    BottomBarLayoutListener(BrowserBottomBar bottomBar) {
        this.bottomBar = bottomBar;
    }

    @Override
    public void onGlobalLayout() {
        bottomBar.height = bottomBar.getMeasuredHeight();
    }
}
