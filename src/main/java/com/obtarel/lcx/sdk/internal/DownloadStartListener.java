/*
 * Handles WebView download requests by logging the request details and handing the URL to another
 * app through an ACTION_VIEW intent, rather than downloading inside the WebView.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;

public class DownloadStartListener implements DownloadListener {

    final LCXWebBrowserActivity activity;

    public DownloadStartListener(LCXWebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition,
            String mimetype, long contentLength) {
        LCXLog.d("download start");
        LCXLog.d("download url:" + url);
        LCXLog.d("download agent:" + userAgent);
        LCXLog.d("download mimetype:" + mimetype);
        LCXLog.d("download contentDisposition:" + contentDisposition);
        LCXLog.d("download contentLength:" + contentLength);
        // No MIME type is set on the intent, so the system matches a handler from the URL alone;
        // mimetype is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If no app can open the URL, startActivity throws; the message is logged and the
            // download is dropped.
            LCXLog.e(e.getMessage());
        }
    }
}
