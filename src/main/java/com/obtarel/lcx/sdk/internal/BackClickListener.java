/*
 * Bottom-bar back button handler: steps the activity's WebView back one history entry, and does
 * nothing when there is no earlier page.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class BackClickListener implements View.OnClickListener {

    final LCXWebBrowserActivity activity;

    public BackClickListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
