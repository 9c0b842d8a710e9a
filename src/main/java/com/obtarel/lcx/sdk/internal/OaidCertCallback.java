/*
 * Handles the fetched OA-ID configuration and decides whether the local certificate must be
 * replaced. A fetch error, a missing configuration or an empty file name ends the process.
 * Otherwise a stale local file is deleted and the certificate is downloaded from the configured
 * URL, with its MD5 passed along for checking.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.OAIDHelper;
import com.obtarel.lcx.sdk.internal.repository.entities.init.OAIDConfigEntity;

import java.io.File;

public class OaidCertCallback implements FunctionalCallback2 {

    public final OaidCertManager oaidManager;
    public final Activity activity;

    public OaidCertCallback(OaidCertManager oaidManager, Activity activity) {
        this.oaidManager = oaidManager;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object e, Object config) {
        LCXError error = (LCXError) e;
        OAIDConfigEntity oaidConfigEntity = (OAIDConfigEntity) config;
        if (error != null) {
            ErrorLogger.logError("Fetching OA-ID config failed: ", error);
            return;
        }
        if (oaidConfigEntity == null) {
            LCXLog.d("OAId configuration is not exist.");
            return;
        }
        String fileName = oaidConfigEntity.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        File localFile = OAIDHelper.getCertLocalFile(activity);
        String certUrl = oaidConfigEntity.getUrl();
        String md5 = oaidConfigEntity.getMd5();
        // Check if local file needs to be updated.
        if (OAIDHelper.isUpdatable(activity, fileName)) {
            LCXLog.i("Local OA-ID cert needs to be updated.");
            if (localFile != null) {
                localFile.delete();
            }
        } else {
            LCXLog.i("Local OA-ID cert is up to date.");
            // With no local file or no MD5 to compare against, the method stops here and downloads
            // nothing.
            if (localFile == null || TextUtils.isEmpty(md5)) {
                return;
            }
            String fileCheckSum = MD5.fileCheckSum(localFile.getAbsolutePath());
            // A matching checksum, compared case-insensitively, keeps the current file; a mismatch
            // deletes it and falls through to the download.
            if (md5.equalsIgnoreCase(fileCheckSum)) {
                return;
            }
            localFile.delete();
        }

        // Download online cert file.
        OaidCertManager.downloadCert(oaidManager, activity, certUrl, fileName, md5);
    }
}
