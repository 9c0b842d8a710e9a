/*
 * Starts the APK download once a network becomes available, reusing or discarding an existing
 * local file. On each onAvailable it fetches the remote size through
 * AppUpdater.fetchRemoteFileSize, then, on that fetch thread, compares the file at apkPath with it
 * and either reports a verified complete file through AppUpdater.downloadListener or starts
 * DownloadService with the URL and target path.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.content.Context;
import android.content.Intent;
import android.net.Network;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.NetworkCallbackBase;

import java.io.File;

public class DownloadNetworkCallback extends NetworkCallbackBase {

    public final AppUpdater updater;

    public DownloadNetworkCallback(AppUpdater updater, Context context) {
        super(context);
        this.updater = updater;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        // With no URL nothing is fetched, and the callback stays registered.
        if (TextUtils.isEmpty(this.updater.downloadUrl)) {
            LCXLog.e("Download url is empty.");
        } else {
            updater.fetchRemoteFileSize(this.updater.downloadUrl, size -> {
                // Zero or -1 means the size could not be read, so no download starts.
                if (size <= 0) {
                    LCXLog.d("Remote file size is 0, there may be network problems.");
                } else {
                    File targetFile = new File(this.updater.apkPath);
                    if (AppUpdater.isValidFile(updater, targetFile)) {
                        long localSize = targetFile.length();
                        // E.g. with remote 2048: local 4096 is deleted and downloaded anew, local
                        // 1024 is kept, and local 2048 is reused only if its MD5 matches.
                        if (localSize > size) {
                            LCXLog.d("Local file size is greater than remote file size.");
                            targetFile.delete();
                        } else if (localSize == size) {
                            LCXLog.d("Local file size is equal to remote file size.");
                            if (updater.verifyMd5()) {
                                LCXLog.d("local file is valid, skip downloading and install it.");
                                // Reporting full progress completes the dialog through
                                // postProgress, and returning skips the download service.
                                AppUpdater.downloadListener.onDownloading(localSize, size);
                                return;
                            }
                            LCXLog.e("Local file is invalid, delete it and download again.");
                            targetFile.delete();
                        } else {
                            LCXLog.d("Local file size is less than remote file size.");
                        }
                    }
                    LCXLog.d("Start download service.");
                    Intent updateIntent = new Intent(this.updater.activity, DownloadService.class);
                    updateIntent.putExtra("download_url", this.updater.downloadUrl);
                    updateIntent.putExtra("target_path", this.updater.apkPath);
                    this.updater.activity.startService(updateIntent);
                }
            });
        }
    }
}
