/*
 * Refresh button handler; reload() reloads the page, or retries mCurrentUrl when a bundled asset
 * error page is showing.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class RefreshClickListener implements View.OnClickListener {

    final LCXWebBrowserActivity activity;

    public RefreshClickListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.reload();
    }
}
