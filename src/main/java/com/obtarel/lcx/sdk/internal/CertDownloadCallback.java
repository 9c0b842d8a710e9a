/*
 * Receives the OA-ID certificate download. Progress and failures are only logged, and on success
 * the file at filePath is checked against the expected MD5 before MiitHelper is told the
 * certificate changed.
 */
package com.obtarel.lcx.sdk.internal;

import android.text.TextUtils;

import com.obtarel.application.MiitHelper;
import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.utils.MD5;

import java.io.File;

public class CertDownloadCallback extends FileCallBack {

    /**
     * Compared case-insensitively with the computed checksum, and an empty value skips the check.
     */
    public final String expectedMd5;
    public final String filePath;

    public CertDownloadCallback(OaidCertManager oaidCertManager, String md5, String filePath) {
        super();
        this.expectedMd5 = md5;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(HttpError error) {
        LCXLog.e("file download failed: " + error);
    }

    @Override
    public void onProgress(int currentProgress) {
        LCXLog.d("progress: " + currentProgress);
    }

    @Override
    public void onStart(long maxLength) {
        LCXLog.d("maxLength: " + maxLength);
    }

    @Override
    public void onSuccess(File file) {
        LCXLog.d("file -> size: " + file.length());
        LCXLog.d("file -> path: " + file.getAbsolutePath());
        // validation of downloaded file.
        if (!TextUtils.isEmpty(expectedMd5)) {
            String fileCheckSum = MD5.fileCheckSum(filePath);
            // On a mismatch the method returns before the update notice, so the file is never
            // announced; with an empty MD5 the notice is still sent.
            if (!expectedMd5.equalsIgnoreCase(fileCheckSum)) {
                LCXLog.d("file check sum failed");
                return;
            }
            LCXLog.d("file check sum succeed");
        } else {
            LCXLog.d("md5 is empty");
        }
        MiitHelper.onCertUpdated();
    }
}
