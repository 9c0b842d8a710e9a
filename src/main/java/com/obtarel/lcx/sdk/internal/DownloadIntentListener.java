/*
 * Handles WebView downloads by logging each download detail and opening the URL with an
 * ACTION_VIEW intent, started from the host's context, so that another app handles the file.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.obtarel.lcx.sdk.common.LCXLog;

public class DownloadIntentListener implements DownloadListener {

    public final WebViewHost host;

    public DownloadIntentListener(WebViewHost host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LCXLog.d("download start");
        LCXLog.d("download url:" + url);
        LCXLog.d("download agent:" + userAgent);
        LCXLog.d("download mimetype:" + mimetype);
        LCXLog.d("download contentDisposition:" + contentDisposition);
        LCXLog.d("download contentLength:" + contentLength);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app resolves the intent, startActivity throws ActivityNotFoundException
        // out of this callback.
        host.getContext().startActivity(intent);
    }
}
