/*
 * Drives an in-app update prompt. The constructor stores the update parameters, builds a fixed APK
 * path for this app and clears stale saved-update state; showDefault then either shows the update
 * dialog or resumes a download already under way. Dialog buttons either leave the app through a
 * chain of fallback view intents to a store or browser, or start a download. A download first
 * waits for a network callback, reads the remote size on a worker thread, reuses or deletes any
 * local file, and starts DownloadService. Progress reaches the dialog through a static listener
 * exposed by getProgressUpdateListener, and at completion the file's MD5 is checked before the
 * system installer is opened.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXFileProvider;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;

import java.io.File;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

public class UpdaterImpl {

    /**
     * Connect timeout in milliseconds, here 30 seconds, used by the remote size probe.
     */
    public static final int CONNECTION_TIMEOUT = 30000;

    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String SAMSUNG_APP_PREFIX = "samsungapps://ProductDetail/";
    private static final String SAMSUNG_WEB_PREFIX = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
    private static final String ONE_STORE_APP_PREFIX = "onestore://common/product/";
    private static final String ONE_STORE_WEB_PREFIX = "https://onesto.re/";

    /**
     * Values of urlType as passed to the constructor. Any other value matches none of the
     * is...Update checks, so the main dialog button treats it like a direct download and calls
     * startUpdate.
     */
    private static final int URL_TYPE_REDIRECT_TO_STORE = 0; // google play
    private static final int URL_TYPE_DIRECTLY_DOWNLOAD = 1; // download
    private static final int URL_TYPE_WEB_LINK = 2;          // open in browser

    private final String downloadUrl;
    private final int urlType;
    private final String fileMD5;
    private final String description;
    private final boolean canSkip;
    private final String targetPath;

    private final LCXResources resources;
    private final Activity mActivity;
    /**
     * Static, so the listener set by the most recent download() call on any instance is reachable
     * through getProgressUpdateListener without a reference to an updater. A newer download
     * replaces it.
     */
    private static ProgressUpdateListener progressUpdateListener;
    /**
     * Kept so that a repeated download() can disable the previous network callback before
     * registering a new one, leaving only one callback reacting to network changes.
     */
    private NetworkStateListener networkStateListener;

    public UpdaterImpl(Activity activity, String downloadUrl, int urlType, String fileMD5, String description, boolean canSkip) {
        mActivity = activity;
        resources = LCXResources.getInstance(activity);
        this.downloadUrl = downloadUrl;
        this.urlType = urlType;
        this.fileMD5 = fileMD5;
        this.description = description;
        this.canSkip = canSkip;
        // The path depends only on the package name, so every instance in the app uses the same
        // file and can find a partial or finished download from an earlier run.
        this.targetPath = getDefaultTargetPath(activity);

        // Runs after downloadUrl is assigned because clearDownloadCache compares the saved URL
        // against getDownloadUrl().
        clearDownloadCache();
    }

    /**
     * Only a skippable direct-download update with a download already running skips the dialog:
     * the dismiss callback fires at once and startUpdate attaches a new progress listener. Every
     * other combination shows the reminder dialog.
     */
    public void showDefault(OnDismissListener onDismissListener) {
        if (canSkip) {
            if (isDownloadUpdate()) {
                if(DownloadTask.isDownloading) {
                    onDismissListener.onDismiss();
                    startUpdate();
                } else {
                    showUpdateReminder(onDismissListener);
                }
            } else {
                showUpdateReminder(onDismissListener);
            }
        } else {
            showUpdateReminder(onDismissListener);
        }
    }

    private void showUpdateReminder(OnDismissListener onDismissListener) {
        // The dialog is built inside runOnUiThread, so showDefault can be called from any thread.
        mActivity.runOnUiThread(() -> {
            // Main button: web and store types leave the app through redirectToBrowserOrStore,
            // while the direct-download type and any unrecognised type download in place.
            DialogInterface.OnClickListener buttonClick = (dialog, which) -> {
                if (isWebUpdate() || isStoreUpdate()) {
                    redirectToBrowserOrStore();
                } else {
                    startUpdate();
                }
            };
            // The MD5 is checked again on each tap, so a file that changed after the download
            // finished is not handed to the installer.
            View.OnClickListener installClick = v -> {
                if (checkMD5()) {
                    install(mActivity);
                } else {
                    Toast.makeText(mActivity, resources.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                }
            };
            // The cancel handler and the dismiss callback are supplied only when canSkip is true,
            // so onDismissListener is reported only for skippable updates.
            UpdaterDialog.getInstance(mActivity).showDialog(
                    null,
                    description,
                    false,
                    null,
                    buttonClick,
                    null,
                    canSkip ? (dialog, which) -> dialog.dismiss() : null,
                    installClick,
                    canSkip ? dialog -> {
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }
                    } : null
            );
        });
    }

    /**
     * The dialog switches to progress mode before the download starts, so early progress callbacks
     * find the bar already visible.
     */
    private void startUpdate() {
        showProgressDialog();
        download(new ProgressUpdateListener() {
            @Override
            public void onProgressUpdated(long current, long totalSize) {
                updateProgress(current, totalSize);
            }

            @Override
            public void onError(LCXError error) {
                LCXLog.e("Download failed: " + error.toString());
                // Posted to the main looper so the dialog views are touched on the UI thread
                // whatever thread reports the error. Buttons come back only for forced updates,
                // because showProgressDialog has already dismissed the dialog for skippable ones.
                new Handler(Looper.getMainLooper()).post(() -> {
                    UpdaterDialog dialog = UpdaterDialog.getInstance();
                    if (dialog != null && !canSkip) {
                        dialog.showProgressBar(false);
                        dialog.showDialogButtons(true);
                    }
                });
            }
        });
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCanSkip() {
        return canSkip;
    }

    /**
     * Skippable updates dismiss the dialog and download in the background. Forced updates keep the
     * dialog open with its buttons hidden and the progress bar shown.
     */
    private void showProgressDialog() {
        UpdaterDialog dialog = UpdaterDialog.getInstance();
        if (dialog != null) {
            if (canSkip) {
                dialog.dismiss();
            } else {
                dialog.showDialogButtons(false);
                dialog.showProgressBar(true);
            }
        }
    }

    /**
     * current and totalSize must be in the same unit; both are cast to int for the ProgressBar.
     * Example: current 512 and total 2048 give a percent of 512 * 100.0 / 2048 = 25, so the text
     * reads "25%" and the size reads "512K / 2M".
     */
    private void updateProgress(long current, long totalSize) {
        new Handler(Looper.getMainLooper()).post(() -> {
            UpdaterDialog dialog = UpdaterDialog.getInstance();
            if (dialog != null) {
                if (dialog.getProgressBar() != null) {
                    dialog.getProgressBar().setMax((int) totalSize);
                    dialog.getProgressBar().setProgress((int) current);
                }
                if (dialog.getPercentView() != null) {
                    int percent = (int) (current * 100.0 / totalSize);
                    String percentText = percent + "%";
                    dialog.getPercentView().setText(percentText);
                }
                if (dialog.getSizeView() != null) {
                    String sizeText = getSizeText(current) + " / " + getSizeText(totalSize);
                    dialog.getSizeView().setText(sizeText);
                }
            }
            // Completion is detected by exact equality, so the install step runs only on a
            // callback whose current equals totalSize. Forced updates then wait for the install
            // button; skippable ones, which have no dialog, verify the MD5 and install at once.
            if (current == totalSize) {
                if (dialog != null) {
                    dialog.showProgressBar(false);
                    dialog.showInstallButton(true);
                }
                if (canSkip) {
                    if (checkMD5()) {
                        install(mActivity);
                    } else {
                        Toast.makeText(mActivity, resources.getString("lcx_update_install_error_file_check_failed"), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Each time a network becomes available, the callback reads the remote size and then either
     * reuses the local file or starts DownloadService.
     */
    private void download(ProgressUpdateListener listener) {
        LCXLog.d("Start downloading.");
        // Stored before any network work, so the listener is in place before the first progress
        // report can arrive.
        progressUpdateListener = listener;

        if(networkStateListener != null) {
            networkStateListener.disable();
            networkStateListener = null;
        }
        networkStateListener = new NetworkStateListener(mActivity) {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                {
                    if (TextUtils.isEmpty(downloadUrl)) {
                        LCXLog.e("Download url is empty.");
                        return;
                    }
                    // The size probe runs on its own thread, so the whole callback below runs off
                    // the main thread.
                    getRemoteFileSizeAsync(downloadUrl, fileSize -> {
                        // 0 comes from an exception in the probe and -1 from a missing or
                        // unparsable length; either one ends this attempt without starting the
                        // service.
                        if (fileSize <= 0) {
                            LCXLog.d("Remote file size is 0, there may be network problems.");
                            return;
                        }

                        File file = new File(targetPath);
                        // A file from an earlier download may already exist
                        if (fileExists(file)) {
                            long localFileSize = file.length();
                            // A local file larger than the remote one cannot belong to this
                            // download, so it is deleted and fetched again. Equal sizes go through
                            // the MD5 check. A smaller file is kept and handed to DownloadService
                            // unchanged.
                            if (localFileSize > fileSize) {
                                LCXLog.d("Local file size is greater than remote file size.");
                                file.delete(); // delete invalid file
                            } else if (localFileSize == fileSize) {
                                LCXLog.d("Local file size is equal to remote file size.");
                                if (checkMD5()) {
                                    LCXLog.d("local file is valid, skip downloading and install it.");
                                    // Reports completion directly in kilobytes, so updateProgress
                                    // sees current equal to totalSize and reaches its install step
                                    // without downloading. Example: 2048000 bytes becomes 2000 /
                                    // 2000.
                                    progressUpdateListener.onProgressUpdated(localFileSize / 1024, fileSize / 1024);
                                    return;
                                } else {
                                    LCXLog.e("Local file is invalid, delete it and download again.");
                                    file.delete(); // delete invalid file
                                }
                            }else {
                                LCXLog.d("Local file size is less than remote file size.");
                            }
                        }

                        LCXLog.d("Start download service.");
                        // The intent carries only the URL and the target path; the listener is not
                        // part of it.
                        Intent intent = new Intent(mActivity, DownloadService.class);
                        intent.putExtra("download_url", downloadUrl);
                        intent.putExtra("target_path", targetPath);
                        mActivity.startService(intent);
                    });
                }
            }
        };
        networkStateListener.enable();
    }

    private boolean fileExists(File file) {
        return file.exists() && file.isFile();
    }

    /**
     * Hashes the file at targetPath and compares it with the expected value ignoring case, so
     * upper- and lowercase hex digests match.
     */
    private boolean checkMD5() {
        String fileMD5 = MD5.fileCheckSum(targetPath);
        boolean result = this.fileMD5.equalsIgnoreCase(fileMD5);
        LCXLog.i("File MD5 check: " + result);
        return result;
    }

    /**
     * Opens a GET connection only to read the content length from the response headers; the body
     * is never read, and the connection is disconnected in finally. The callback runs on this
     * worker thread.
     */
    private void getRemoteFileSizeAsync(String url, OnGetFileSize callback) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                LCXLog.d("Get file size from URL: " + url);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");
                long length = -1; // -1 means failed to get file size not empty file
                // getContentLengthLong needs API 24. Older versions read the header themselves; a
                // missing header leaves -1, because parseLong(null) throws NumberFormatException,
                // which is ignored here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    length = conn.getContentLengthLong();
                } else {
                    String lengthStr = conn.getHeaderField("content-length");
                    try {
                        length = Long.parseLong(lengthStr);
                    } catch (Exception ignored) {
                    }
                }
                callback.onGetFileSize(length);
            } catch (Exception e) {
                LCXLog.e("Get remote file size failed: " + e.getMessage());
                callback.onGetFileSize(0);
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

    private static String getDefaultTargetPath(Context context) {
        // The path is the app root directory plus /download/ plus the MD5 hex of the package name
        // plus .apk.
        return AppUtil.getAppRootDir(context) + "/download/" + MD5.encode2Hex(context.getPackageName()) + ".apk";
    }

    /**
     * The input is in kilobytes. Values under 1024 are shown with K; larger ones are divided by
     * 1024 and cut down to one decimal, so 1536 gives "1.5M" and 1100 gives "1M". Separators
     * follow the default locale.
     */
    private String getSizeText(long fileSize) {
        if (fileSize < 1024) {
            return fileSize + "K";
        } else {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(1);
            nf.setRoundingMode(RoundingMode.DOWN);
            String size = nf.format((fileSize * 1.00) / 1024);
            return size + "M";
        }
    }

    /**
     * Does nothing when no URL was saved. If the saved URL matches this update, only the
     * unfinished-update flag is cleared. If it differs and a path was saved, the saved file is
     * also deleted and both the stored URL and path are reset to null.
     */
    private void clearDownloadCache() {
        String updateUrl = LocalDataStore.getInstance().getUpdateUrl();
        if (updateUrl != null) {
            if (updateUrl.equals(getDownloadUrl())) {
                LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
            } else {
                String updatePath = LocalDataStore.getInstance().getUpdatePath();
                if (updatePath != null) {
                    LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
                    try {
                        File file = new File(updatePath);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalDataStore.getInstance().saveUpdateUrl(null);
                    LocalDataStore.getInstance().saveUpdatePath(null);
                }
            }
        }
    }

    private boolean isDownloadUpdate() {
        return urlType == URL_TYPE_DIRECTLY_DOWNLOAD;
    }

    private boolean isWebUpdate() {
        return urlType == URL_TYPE_WEB_LINK;
    }

    private boolean isStoreUpdate() {
        return urlType == URL_TYPE_REDIRECT_TO_STORE;
    }

    private String getMarketUrl(Activity context) {
        return MARKET_PREFIX + context.getPackageName();
    }

    /**
     * Accepts either the app-scheme prefix or the web prefix and returns the rest of the URL. A
     * bare prefix with nothing after it returns null, as does any other URL.
     */
    private String getOneStoreProductId() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        if (downloadUrl.startsWith(ONE_STORE_APP_PREFIX) && downloadUrl.length() > ONE_STORE_APP_PREFIX.length()) {
            return downloadUrl.substring(ONE_STORE_APP_PREFIX.length());
        }
        if (downloadUrl.startsWith(ONE_STORE_WEB_PREFIX) && downloadUrl.length() > ONE_STORE_WEB_PREFIX.length()) {
            return downloadUrl.substring(ONE_STORE_WEB_PREFIX.length());
        }
        return null;
    }

    /**
     * Needs all of these: a forced update, an affiliate code, and a non-empty tap_channel_id
     * meta-data value that occurs inside that code.
     */
    private boolean isTapTapAvailable() {
        String code = CommonCapabilities.getInstance().getAffCode();
        String channelId = AppUtil.getMetaDataString(mActivity, "tap_channel_id");
        return !canSkip && code != null && !TextUtils.isEmpty(channelId) && code.contains(channelId);
    }

    /**
     * Order matters. The plugin update path wins over the store type, and the store type wins over
     * urlType. Only the Samsung branch reads urlType again; the other store branches ignore it.
     */
    private void redirectToBrowserOrStore() {
        String storeType = CommonCapabilities.getInstance().getStoreType();
        if (isTapTapAvailable()) {
            PluginDataStore.getInstance().update(mActivity, () -> LCXLog.d("User cancel."));
        } else if (StoreType.HUAWEI_HW.getTypeName().equalsIgnoreCase(storeType)) {
            redirectToHuaweiStore(mActivity);
        } else if (StoreType.ONESTORE.getTypeName().equalsIgnoreCase(storeType)) {
            handleOneStore(mActivity);
        } else if (StoreType.SAMSUNG.getTypeName().equalsIgnoreCase(storeType)) {
            handleSamsungStore(mActivity);
        } else if (urlType == URL_TYPE_REDIRECT_TO_STORE) {
            redirectToStore(mActivity);
        } else if (urlType == URL_TYPE_WEB_LINK) {
            redirectToBrowser(mActivity, downloadUrl);
        }
    }

    /**
     * Without a product id, tries the raw URL and then the market link. With one, tries the app
     * scheme, the web link, the raw URL and then the market link, stopping at the first that
     * resolves.
     */
    private void handleOneStore(Activity activity) {
        String productId = getOneStoreProductId();
        if (TextUtils.isEmpty(productId)) {
            redirectToBrowser(activity, downloadUrl, getMarketUrl(activity));
        } else {
            redirectToBrowser(activity,
                    ONE_STORE_APP_PREFIX + productId,
                    ONE_STORE_WEB_PREFIX + productId,
                    downloadUrl,
                    getMarketUrl(activity));
        }
    }

    /**
     * Store updates try the store links first, and web updates try the given link first; the
     * market link comes last in both. Any other urlType opens nothing.
     */
    private void handleSamsungStore(Activity activity) {
        if (urlType == URL_TYPE_REDIRECT_TO_STORE) {
            redirectToBrowser(activity,
                    SAMSUNG_APP_PREFIX + activity.getPackageName(),
                    SAMSUNG_WEB_PREFIX + activity.getPackageName(),
                    downloadUrl,
                    getMarketUrl(activity));
        } else if (urlType == URL_TYPE_WEB_LINK) {
            redirectToBrowser(activity,
                    downloadUrl,
                    SAMSUNG_APP_PREFIX + activity.getPackageName(),
                    SAMSUNG_WEB_PREFIX + activity.getPackageName(),
                    getMarketUrl(activity));
        }
    }

    /**
     * On API 26 and later, the permission is read before installApk runs. If it was missing, the
     * unknown-sources settings screen for this package opens after the installer intent.
     */
    private void install(Activity context) {
        LCXLog.d("Start install.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            installApk(context);
            if (!hasInstallPermission) {
                // 跳转至“安装未知应用”权限界面
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            installApk(context);
        }
    }

    /**
     * API 24 and later need a content URI from LCXFileProvider with a read grant, because file
     * URIs passed to other apps throw FileUriExposedException there. Older versions use the file
     * URI directly.
     */
    private void installApk(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(targetPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = LCXFileProvider.getUriForFile(context, file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Returns the listener from the latest download() call of any instance, or null if none has
     * run.
     */
    public static ProgressUpdateListener getProgressUpdateListener() {
        return progressUpdateListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface ProgressUpdateListener {
        void onProgressUpdated(long current, long totalSize);

        void onError(LCXError error);
    }

    private interface OnGetFileSize {
        void onGetFileSize(long length);
    }

    /**
     * Tries the market details link for this package first, then the raw downloadUrl if no app can
     * handle the market link.
     */
    private void redirectToStore(Activity context) {
        if (!startIntent(context, getMarketUrl(context))) {
            startIntent(context, downloadUrl);
        }
    }

    /**
     * Tries each URI in turn and stops at the first one that starts. If none resolves, nothing
     * opens and no error is reported.
     */
    private void redirectToBrowser(Activity context, String... uris) {
        if (uris != null && uris.length > 0) {
            for (String uri : uris) {
                if (startIntent(context, uri)) {
                    return;
                }
            }
        }
    }

    /**
     * An explicit intent to the vendor market's detail screen for this package. It falls back to
     * downloadUrl in a browser when no activity resolves or when starting throws.
     */
    private void redirectToHuaweiStore(Activity activity) {
        try {
            Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
            intent.setPackage("com.huawei.appmarket");
            intent.putExtra("APP_PACKAGENAME", activity.getPackageName());
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                redirectToBrowser(activity, downloadUrl);
            }
        } catch (Exception e) {
            LCXLog.e("Failed to start intent: " + e.getMessage());
            redirectToBrowser(activity, downloadUrl);
        }
    }

    /**
     * Returns true only after an activity has started. An empty URI, an intent no app can handle,
     * or an exception returns false, so callers move on to the next fallback.
     */
    private boolean startIntent(Activity context, String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uri));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                LCXLog.e("Failed to start intent [uri: '" + uri + "']: " + e.getMessage());
            }
        }
        return false;
    }
}
