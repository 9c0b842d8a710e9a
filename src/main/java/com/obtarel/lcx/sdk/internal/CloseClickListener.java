/*
 * Close button handler: tells the page through callH5API that the view is closing, then finishes
 * the activity.
 */
package com.obtarel.lcx.sdk.internal;

import android.view.View;

import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class CloseClickListener implements View.OnClickListener {

    final LCXWebBrowserActivity activity;

    public CloseClickListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Issued before finish(), while webView is still set; callH5API skips the call once
        // onDestroy has nulled it.
        activity.callH5API("closeH5View", null);
        activity.finish();
    }
}
