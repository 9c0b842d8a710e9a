/*
 * Bottom-bar forward button handler: steps the activity's WebView forward one history entry, and
 * does nothing when there is no later page.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class ForwardClickListener implements View.OnClickListener {

    final LCXWebBrowserActivity activity;

    public ForwardClickListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoForward()) {
            activity.webView.goForward();
        }
    }
}
