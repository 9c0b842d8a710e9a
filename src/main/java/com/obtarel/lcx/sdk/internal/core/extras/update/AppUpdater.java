/*
 * Drives an in-app update from a dialog: on confirm it either sends the user to a store or web
 * page, or downloads the APK to a fixed per-package path and installs it after an MD5 check. A
 * download starts indirectly: startDownload registers a DownloadNetworkCallback, and its
 * network-available handler checks the remote size, reuses or deletes the local file and starts
 * DownloadService. Progress reported through the static downloadListener reaches postProgress,
 * which moves to the main thread to update the shared UpdateDialog.currentDialog. Preferences
 * remember the last update URL and path, so a changed URL discards the old file when the next
 * updater is built.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXFileProvider;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.interfaces.UpdateInterface;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.internal.DialogDismissListener;
import com.obtarel.lcx.sdk.internal.ExceptionLogger;
import com.obtarel.lcx.sdk.internal.LcxSdkDispatcher;
import com.obtarel.lcx.sdk.internal.LogMessageBuilder;
import com.obtarel.lcx.sdk.internal.ModuleIdResolver;
import com.obtarel.lcx.sdk.internal.NetworkCallbackBase;
import com.obtarel.lcx.sdk.internal.PreferenceManager;
import com.obtarel.lcx.sdk.internal.TapTapProviderInfo;
import com.obtarel.lcx.sdk.internal.UpdateDialog;
import com.obtarel.lcx.sdk.internal.UpdateProviderHolder;

import java.io.File;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public class AppUpdater {

    public final Activity activity;
    public final LCXResources rs;
    public final String downloadUrl;
    /**
     * Values 0 and 2 route the positive dialog button to launchStoreUpdate and any other value to
     * startDownload; in the SAMSUNG and default store branches, 0 tries store links first while 2
     * tries downloadUrl first or alone.
     */
    public final int updateMode;
    public final String expectedMd5;
    public final String updateMessage;
    /**
     * Fixed per app (see getApkPath); DownloadNetworkCallback compares this file's size with the
     * remote one and passes the path to DownloadService as the target.
     */
    public final String apkPath;
    /**
     * When true, the dialog can be dismissed, it is closed instead of showing progress, and a
     * finished download installs automatically; when false, the user must press the install
     * button, and the provider branch of launchStoreUpdate becomes possible.
     */
    public final boolean canSkip;
    /**
     * Static, so it is shared by all instances: each startDownload call replaces it, and
     * DownloadNetworkCallback calls it directly when a complete local file passes the MD5 check.
     */
    public static DownloadProgressListener downloadListener;
    /**
     * Kept so that a later startDownload can unregister the previous callback before registering a
     * new one.
     */
    public NetworkCallbackBase networkCallback;

    public AppUpdater(Activity activity, String downloadUrl, int updateMode, String md5, String updateMessage, boolean canSkip) {
        this.activity = activity;
        this.rs = LCXResources.getInstance(activity);
        this.downloadUrl = downloadUrl;
        this.updateMode = updateMode;
        this.expectedMd5 = md5;
        this.updateMessage = updateMessage;
        this.canSkip = canSkip;
        this.apkPath = getApkPath(activity);
        // Runs in the constructor, so stale state is handled before any dialog or download uses
        // apkPath.
        clearStaleUpdate();
    }

    public static String getApkPath(Context context) {
        // The file name is the MD5 hex of the package name, so every instance in the same app
        // targets the same file, which lets an earlier download be found and size-checked again.
        return AppUtil.getAppRootDir(context) + "/download/" + MD5.encode2Hex(context.getPackageName()) + ".apk";
    }

    public static boolean isValidFile(AppUpdater appUpdater, File file) {
        // True only for an existing regular file; a directory at the path counts as absent.
        return file.exists() && file.isFile();
    }

    /**
     * 判断本次的update url是否和上一次的一致
     */
    public final void clearStaleUpdate() {
        // A null stored URL means no earlier update was recorded, so nothing is reset.
        String lastUrl = PreferenceManager.getInstance().getUpdateUrl();
        if (lastUrl == null) {
            return;
        }
        // 与上一次的update url一致时只重置标记；否则，清除状态并删除上次的更新文件
        if (lastUrl.equals(downloadUrl)) {
            PreferenceManager.getInstance().setHasUnfinishedUpdate(false);
        } else {
            // The old path is read straight from the lcx_force_update preferences; when it is
            // absent, a changed URL leaves the stored URL and flag as they are.
            String lastPath = PreferenceManager.getInstance().getPreferences("lcx_force_update").getString("UpdatePath", null);
            if (lastPath != null) {
                PreferenceManager.getInstance().setHasUnfinishedUpdate(false);
                try {
                    // File.delete reports failure by returning false, which is not checked; the
                    // catch only covers thrown exceptions.
                    new File(lastPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing both keys makes the next constructor call return early at the null URL
                // check.
                PreferenceManager.getInstance().setUpdateUrl(null);
                PreferenceManager.getInstance().setUpdatePath(null);
            }
        }
    }

    /**
     * Positive-button handler: updateMode 0 or 2 goes to launchStoreUpdate, while for example mode
     * 1 goes to startDownload; the dialog and button arguments are not read.
     */
    private void onUpdateDialogClick(DialogInterface dialog, int which) {
        boolean webLinkUpdate = updateMode == 2;
        boolean storeOrWebUpdate = webLinkUpdate || updateMode == 0;
        if (storeOrWebUpdate) {
            launchStoreUpdate();
        } else {
            startDownload();
        }
    }

    public final void launchStoreUpdate() {
        final String storeType = CommonCapabilities.getInstance().getStoreType();
        String affCode = CommonCapabilities.getInstance().getAffCode();
        String channelId = AppUtil.getMetaDataString(activity, "tap_channel_id");
        // The provider path runs only for a non-skippable update whose affCode contains the
        // tap_channel_id meta-data value, e.g. affCode "ab12cd" with channel "12" matches;
        // otherwise storeType picks the branch, and an unknown type falls to the generic market
        // and URL handling.
        if (!canSkip && affCode != null && !TextUtils.isEmpty(channelId) && affCode.contains(channelId)) {
            UpdateInterface.UpdateCallback callback = new UpdateInterface.UpdateCallback() {
                @Override
                public void onActionCancel() {
                    LCXLog.d("User cancel.");
                }
            };
            UpdateProviderHolder providerHolder = LcxSdkDispatcher.getInstance().updateProviderHolder;
            // Only the first resolved module id is used; an empty result yields 0, which skips
            // loading and leaves any provider already in the holder in place.
            int[] moduleIds = ModuleIdResolver.getModuleIds(1);
            int moduleId;
            if (moduleIds.length > 0) {
                moduleId = moduleIds[0];
                TapTapProviderInfo.checkId(moduleId);
            } else {
                moduleId = 0;
            }
            if (moduleId != 0) {
                try {
                    TapTapProviderInfo.resolveId(moduleId);
                    // TapTap的更新实现按类名动态加载
                    providerHolder.updateProvider = (UpdateInterface) activity.getClassLoader()
                            .loadClass("com.obtarel.store.dstore.taptap.update.TapTapUpdateProvider").getConstructor()
                            .newInstance();
                    // init runs on the new instance before update is called; a failure while
                    // resolving, loading or initialising clears the holder, so update is then
                    // skipped.
                    providerHolder.updateProvider.init(activity);
                } catch (Exception e) {
                    ExceptionLogger.logException(e, LogMessageBuilder.createMessage("Get update provider failed: "));
                    providerHolder.updateProvider = null;
                }
            }
            UpdateInterface updateProvider = providerHolder.updateProvider;
            if (updateProvider != null) {
                // The callback only logs cancellation; nothing else in this class reacts to the
                // outcome.
                updateProvider.update(activity, callback);
            }
        } else if ("HUAWEI_HW".equalsIgnoreCase(storeType)) {
            // 华为商店通过应用详情信息来更新
            try {
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", activity.getPackageName());
                // resolveActivity checks that an app can handle the intent; if none can, or if
                // starting throws, downloadUrl is opened instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    openFirstAvailable(activity, downloadUrl);
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, LogMessageBuilder.createMessage("Failed to start intent: "));
                openFirstAvailable(activity, downloadUrl);
            }
        } else if ("ONESTORE".equalsIgnoreCase(storeType)) {
            String productId = null;
            if (!TextUtils.isEmpty(downloadUrl)) {
                // The length test rejects a bare prefix, so productId stays null and the raw-URL
                // path below is taken.
                if (downloadUrl.startsWith("onestore://common/product/") && downloadUrl.length() > "onestore://common/product/".length()) {
                    productId = downloadUrl.substring("onestore://common/product/".length());
                } else if (downloadUrl.startsWith("https://onesto.re/") && downloadUrl.length() > "https://onesto.re/".length()) {
                    productId = downloadUrl.substring("https://onesto.re/".length());
                }
            }

            if (TextUtils.isEmpty(productId)) {
                // no product id, try the url itself, then the market
                openFirstAvailable(activity, downloadUrl, getMarketUrl(activity));
            } else {
                // With a product id, both link forms are rebuilt from it, e.g. id X gives the
                // scheme link and the https link for X, which are tried before downloadUrl and
                // finally the market link.
                String urlScheme = "onestore://common/product/" + productId;
                String urlHttp = "https://onesto.re/" + productId;
                openFirstAvailable(activity, urlScheme, urlHttp, downloadUrl, getMarketUrl(activity));
            }
        } else if ("SAMSUNG".equalsIgnoreCase(storeType)) {
            // Any mode other than 0 or 2 opens nothing in this branch.
            if (updateMode == 0) {
                openFirstAvailable(activity, "samsungapps://ProductDetail/" + activity.getPackageName(), "http://www.samsungapps.com/appquery/appDetail.as?appId=" + activity.getPackageName(), downloadUrl, getMarketUrl(activity));
            } else if (updateMode == 2) {
                openFirstAvailable(activity, downloadUrl, "samsungapps://ProductDetail/" + activity.getPackageName(), "http://www.samsungapps.com/appquery/appDetail.as?appId=" + activity.getPackageName(), getMarketUrl(activity));
            }
        } else {
            if (updateMode == 0) {
                // Mode 0 tries the market details link first and falls back to downloadUrl; mode 2
                // opens only downloadUrl.
                if (!openUri(activity, getMarketUrl(activity))) {
                    openUri(activity, downloadUrl);
                }
            } else if (updateMode == 2) {
                openFirstAvailable(activity, downloadUrl);
            }
        }
    }

    public final void startDownload() {
        // The dialog is shared through a static field; a skippable update closes it, otherwise the
        // message and buttons are hidden and the progress area is shown.
        UpdateDialog currentDialog = UpdateDialog.currentDialog;
        if (currentDialog != null) {
            if (canSkip) {
                currentDialog.dismiss();
            } else {
                if (currentDialog.updateButtonLayout != null) {
                    currentDialog.messageView.setVisibility(View.GONE);
                    currentDialog.updateButtonLayout.setVisibility(View.GONE);
                }
                RelativeLayout progressLayout = currentDialog.progressLayout;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Progress may be reported off the main thread, so it is forwarded to postProgress rather
        // than touching views here.
        DownloadProgressListener downloadListener = new DownloadProgressListener() {
            @Override
            public void onDownloading(long downloadProgressSize, long downloadTotalSize) {
                postProgress(downloadProgressSize, downloadTotalSize);
            }
        };

        LCXLog.d("Start downloading.");
        // Assigned before the network callback is registered, so it is set by the time onAvailable
        // can report a complete local file.
        AppUpdater.downloadListener = downloadListener;
        // Unregistering the old callback first keeps repeated calls from leaving several callbacks
        // that would each start a download on the next available network.
        if (networkCallback != null) {
            Context callbackContext = networkCallback.context;
            if (callbackContext != null) {
                ((ConnectivityManager) callbackContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }
        // The download itself begins only when the system reports a network matching
        // networkRequest, which triggers DownloadNetworkCallback.onAvailable.
        networkCallback = new DownloadNetworkCallback(this, activity);
        Context callbackContext = networkCallback.context;
        if (callbackContext != null) {
            ((ConnectivityManager) callbackContext.getSystemService(Context.CONNECTIVITY_SERVICE)).registerNetworkCallback(networkCallback.networkRequest, networkCallback);
        }
    }

    public final void postProgress(long downloadProgressSize, long downloadTotalSize) {
        // Views may only be changed on the main thread; the lambda passes total before progress,
        // matching the parameter order of updateDownloadProgress.
        new Handler(Looper.getMainLooper()).post(() -> updateDownloadProgress(downloadTotalSize, downloadProgressSize));
    }

    private void updateDownloadProgress(long downloadTotalSize, long downloadProgressSize) {
        UpdateDialog currentDialog = UpdateDialog.currentDialog;
        if (currentDialog != null) {
            ProgressBar progressBar = currentDialog.progressBar;
            if (progressBar != null) {
                // Max and progress use the same units, so the bar fill is the ratio of the two
                // sizes.
                progressBar.setMax((int) downloadTotalSize);
                currentDialog.progressBar.setProgress((int) downloadProgressSize);
            }
            if (currentDialog.percentView != null) {
                // The percent is truncated, e.g. 512 of 2048 gives 25% and 2047 of 2048 gives 99%.
                String percent = (int) (downloadProgressSize * 100.0 / downloadTotalSize) + "%";
                currentDialog.percentView.setText(percent);
            }
            if (currentDialog.sizeView != null) {
                String size = formatFileSize(downloadProgressSize) + " / " + formatFileSize(downloadTotalSize);
                currentDialog.sizeView.setText(size);
            }
        }

        // Completion is detected only by exact equality of the two sizes; the progress area is
        // then swapped back for the message and install button.
        if (downloadProgressSize == downloadTotalSize) {
            if (currentDialog != null) {
                RelativeLayout progressLayout = currentDialog.progressLayout;
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (currentDialog.installButtonLayout != null) {
                    currentDialog.messageView.setVisibility(View.VISIBLE);
                    currentDialog.installButtonLayout.setVisibility(View.VISIBLE);
                }
            }

            // Only a skippable update installs automatically; a non-skippable one waits for the
            // install button wired in showInstallDialog, which runs the same check.
            if (canSkip) {
                if (verifyMd5()) {
                    installApk(activity);
                } else {
                    Toast.makeText(activity, rs.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public final boolean verifyMd5() {
        // Hashes the whole file at apkPath and compares the hex strings case-insensitively with
        // the expected value.
        String md5 = MD5.fileCheckSum(apkPath);
        boolean valid = expectedMd5.equalsIgnoreCase(md5);
        LCXLog.i("File MD5 check: " + valid);
        return valid;
    }

    public final void installApk(Activity activity) {
        LCXLog.d("Start install.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 先发起安装，未允许安装未知应用时再打开对应的设置页
            boolean preInstallGranted = activity.getPackageManager().canRequestPackageInstalls();
            startInstallIntent(activity);
            if (!preInstallGranted) {
                // The package: URI opens the unknown-sources setting for this app's own package.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse(LogMessageBuilder.createMessage("package:").append(activity.getPackageName()).toString()));
                intent.addFlags(FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } else {
            startInstallIntent(activity);
        }
    }

    public final void startInstallIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File targetFile = new File(apkPath);
        Uri downloadFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            downloadFileUri = LCXFileProvider.getUriForFile(activity, targetFile);
        } else {
            intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
            downloadFileUri = Uri.fromFile(targetFile);
        }
        // The package-archive MIME type lets the system package installer handle the intent.
        intent.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public final boolean openUri(Activity activity, String url) {
        // Returns true only when url is non-empty, an activity resolves for it and starting it
        // does not throw; unhandled or failing URLs yield false so callers can try the next one.
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    result = true;
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e, new StringBuilder().append("Failed to start intent [uri: '").append(url).append("']: "));
            }
        }
        return result;
    }

    public final String getMarketUrl(Activity activity) {
        return LogMessageBuilder.createMessage("market://details?id=").append(activity.getPackageName()).toString();
    }

    public final void openFirstAvailable(Activity activity, String... direct) {
        // Tries each URL in order and stops at the first that opens; null or empty entries are
        // skipped by openUri, and if none opens nothing is shown.
        if (direct.length > 0) {
            for (String it : direct) {
                if (openUri(activity, it)) {
                    break;
                }
            }
        }
    }

    public final void fetchRemoteFileSize(String url, FileSizeCallback cb) {
        // Runs on a new thread, and cb is called on that thread rather than the main one.
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                LCXLog.d("Get file size from URL: " + url);
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("GET");
                long length;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // getContentLengthLong returns -1 when the length is unknown; before N the
                    // header is parsed by hand, and a missing or malformed value also gives -1.
                    length = conn.getContentLengthLong();
                } else {
                    String lengthStr = conn.getHeaderField("content-length");
                    try {
                        length = Long.parseLong(lengthStr);
                    } catch (Exception e) {
                        length = -1;
                    }
                }
                cb.onFileSize(length);
            } catch (Exception e) {
                LCXLog.e("Get remote file size failed: " + e.getMessage());
                // Any failure reports 0, so callers treat a size of 0 or less as unusable.
                cb.onFileSize(0);
            } finally {
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void showInstallDialog(ProceedCallback callback) {
        // The positive button reuses the dialog-click routing, while the install button re-checks
        // the MD5 before installing.
        DialogInterface.OnClickListener confirm = this::onUpdateDialogClick;
        View.OnClickListener install = view -> {
            if (verifyMd5()) {
                installApk(activity);
            } else {
                Toast.makeText(activity, rs.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
            }
        };
        // Reuses the static dialog if one exists, so startDownload and progress updates find the
        // same instance.
        if (UpdateDialog.currentDialog == null) {
            UpdateDialog.currentDialog = new UpdateDialog(activity);
        }
        UpdateDialog updateDialog = UpdateDialog.currentDialog;
        // For a non-skippable update the negative listener and the dismiss action are null, so no
        // path here calls callback.proceed.
        DialogInterface.OnClickListener cancel = canSkip ? (dialog, which) -> dialog.dismiss() : null;
        DialogInterface.OnDismissListener dismiss = canSkip ? dialog -> onInstallDialogDismiss(callback, dialog) : null;
        // Not cancelable, so the back key and outside taps do not close it.
        updateDialog.setCancelable(false);
        updateDialog.setTitle(null);
        updateDialog.messageView.setText(updateMessage);
        updateDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, null, confirm);
        updateDialog.setDialogButton(DialogInterface.BUTTON_NEGATIVE, null, cancel);
        Button installButton = updateDialog.installButton;
        if (installButton != null) {
            installButton.setOnClickListener(install);
        }
        updateDialog.setOnDismissListener(new DialogDismissListener(updateDialog, dismiss));
        updateDialog.show();
    }

    public static void onInstallDialogDismiss(ProceedCallback callback, DialogInterface dialog) {
        // The dialog argument is not read; only the callback, if given, is notified.
        if (callback != null) {
            callback.proceed();
        }
    }

    public final void showInstallDialogOnUiThread(ProceedCallback callback) {
        // Building the dialog touches views, so it is posted to the UI thread and callers may be
        // on any thread.
        activity.runOnUiThread(() -> showInstallDialog(callback));
    }

    public final String formatFileSize(long fileSize) {
        // Values below 1024 are shown as they are with K, larger ones divided by 1024 with one
        // decimal rounded down, e.g. 512 gives 512K, 1536 gives 1.5M and 1100 gives 1M; separators
        // follow the default locale.
        if (fileSize < 1024) {
            return fileSize + "K";
        } else {
            NumberFormat fmt = NumberFormat.getInstance();
            fmt.setMaximumFractionDigits(1);
            fmt.setRoundingMode(RoundingMode.DOWN);
            return fmt.format(1.0 * fileSize / 1024) + "M";
        }
    }

    /**
     * Receives downloaded and total sizes in the same unit; the active instance is kept in the
     * static downloadListener.
     */
    public interface DownloadProgressListener {

        void onDownloading(long downloadProgressSize, long downloadTotalSize);
    }

    /**
     * Notified when a skippable install dialog is dismissed.
     */
    public interface ProceedCallback {

        void proceed();
    }

    /**
     * Receives -1 for an unknown length and 0 when the request fails.
     */
    public interface FileSizeCallback {

        void onFileSize(long size);
    }
}
