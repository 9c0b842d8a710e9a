/*
 * Keeps the SDK's string resources up to date from a CDN. check first loads any previously
 * unpacked JSON for the device language into ResourcesTool on a background thread. It then fetches
 * a config, picks the entry for this game or a default entry matching the SDK version and sandbox
 * mode, and downloads that entry's zip when its version is newer than the stored one. UnzipTask
 * extracts the JSON files, records "<sdkVersion>_<version>" and the folder in LocalDataStore,
 * reloads, and clears the downloading flag. Two volatile flags are checked so that no load or
 * download starts while one is marked running.
 */
package com.obtarel.lcx.sdk.internal.core.extras.resources;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.ServerConstant;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.domain.model.StringResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.ResourcesTool;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ResourcesConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ResourcesLoader {

    private static ResourcesLoader instance;
    /**
     * Set and cleared on the loading thread itself; loadResources returns early while it is true.
     */
    private volatile boolean mResourcesLoading;
    /**
     * True from the start of download until the download fails or UnzipTask finishes;
     * checkNewResources skips downloading while it is set.
     */
    private volatile boolean mResourcesDownloading;

    private ResourcesLoader() {

    }

    public static ResourcesLoader getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ResourcesLoader();
        }

        return instance;
    }

    private String getGameId() {
        return CommonCapabilities.getInstance().getProductId();
    }

    private boolean isSandbox() {
        String lcxEnv = CommonCapabilities.getInstance().getLcxEnv();
        // An empty env counts as production. Any other value that does not start with "prod", such
        // as "sandbox", selects sandbox entries.
        return !TextUtils.isEmpty(lcxEnv) && !lcxEnv.startsWith("prod");
    }

    private String getResourcesConfigUrl() {
        return ServerConstant.getLanguageCDNServerDomain() + "language.json";
    }

    // <id>_<sdkVersion>_<version>
    private String getFileName(String id, int version) {
        if (TextUtils.isEmpty(id)) {
            id = "default";
        }

        // For example, id "g1" with version 5 under SDK version S gives "g1_S_5", and an empty id
        // gives "default_S_5". The name is used both for the zip file and for the extraction
        // folder.
        return id + "_" + SDKVersion.getSDKVersion() + "_" + version;
    }

    private String getDownloadUrl(String fileName) {
        return ServerConstant.getLanguageCDNServerDomain() + "resource/" + fileName + ".zip";
    }

    private String getResourcesDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "lcx_updated_resources";
    }

    public void setResourcesDownloading(boolean flag) {
        // Lets UnzipTask clear the flag once extraction ends.
        this.mResourcesDownloading = flag;
    }

    public void check(Context context) {
        try {
            // Cached resources are applied first, so strings from an earlier download are
            // available while the config request runs.
            loadResources();
            checkNewResources(context);
        } catch (Exception e) {
            LCXLog.e("Failed to check language resources: " + e.getMessage());
        }
    }

    private void checkNewResources(Context context) {
        LCXLog.i("Fetching resources config.");
        WebDataStore.getInstance().getResourcesConfig(getResourcesConfigUrl(), (error, entity) -> {
            if (error != null) {
                LCXLog.e("Failed to get resources config: " + error);
                com.obtarel.lcx.sdk.common.domain.model.InternalError internalError = error.getInternalError();
                // A 404 is only logged locally and is not sent as an error event; errors without
                // an internal error are not sent either.
                if (internalError != null && internalError.getHttpErrorCode() != HttpURLConnection.HTTP_NOT_FOUND) {
                    logCheckConfigError(error.getErrorCode(), error.getErrorMessage());
                }

                return;
            }

            try {

                LCXLog.i("Resources config fetched.");
                ResourcesConfigEntity.Item item = getGamesConfigItem(entity.getGamesConfig());
                // A game-specific entry takes precedence over the default list.
                if (item == null) {
                    item = getDefaultConfigItem(entity.getDefaultConfig());
                }

                // Downloads only if an entry matched, its version is newer than the stored one,
                // and no download is running.
                if (item != null && isNewVersion(item.getVersion()) && !mResourcesDownloading) {
                    LCXLog.i("New resources available: version " + item.getVersion());
                    download(item, context);
                }
            } catch (Exception e) {
                LCXLog.e("Failed to check resource config: " + e.getMessage());
            }
        });
    }

    private void logCheckConfigError(int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        PluginDataStore.getInstance().logEvent(LogEvent.CHECK_LANG_RES_ERROR, new JSONObject(params).toString());
    }
    private void logDownloadError(int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("msg", msg);
        PluginDataStore.getInstance().logEvent(LogEvent.DOWNLOAD_LANG_RES_ERROR, new JSONObject(params).toString());
    }

    // Read resources from files to memory
    private void loadResources() {
        final String version = LocalDataStore.getInstance().getResourcesVersion();
        // Resources stored under another SDK version are ignored, because their version string
        // lacks the current "<sdkVersion>_" prefix.
        if (TextUtils.isEmpty(version) || !version.startsWith(SDKVersion.getSDKVersion() + "_")) {
            return;
        }
        final String dir = LocalDataStore.getInstance().getResourcesDirectory();
        if (TextUtils.isEmpty(dir) || mResourcesLoading) {
            return;
        }

        Thread task = new Thread(() -> {
            mResourcesLoading = true;
            try {
                String lang = AppUtil.getLanguage().toLowerCase();
                // The file name is the lowercased device language, such as "en.json", inside the
                // stored directory; a missing file leaves the current resources unchanged.
                File langFile = new File(dir + File.separator + lang + ".json");
                if (langFile.exists()) {
                    String json = readJsonFromFile(langFile);
                    LCXLog.i("JSON content successfully read from: " + langFile.getAbsolutePath());

                    Map<String, String> map = JsonUtil.toMap(json,
                            new TypeToken<HashMap<String, String>>() {
                            });
                    // An empty or unparsable file keeps the existing string resources.
                    if (map != null && !map.isEmpty()) {
                        LCXLog.d("resources count: " + map.size());
                        StringResources resources = new StringResources(lang, map);
                        ResourcesTool.getInstance().setStringResources(resources);
                    }
                }
            } catch (Exception e) {
                LCXLog.e("Failed to load resources: " + e.getMessage());
            }
            // Cleared after the try/catch, so a failed load does not block later loads.
            mResourcesLoading = false;
        });
        task.start();
    }

    private String readJsonFromFile(File file) {
        StringBuilder jsonBuilder = new StringBuilder();
        try (FileInputStream fileInputStream = new FileInputStream(file);
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
             BufferedReader reader = new BufferedReader(inputStreamReader)) {

            String line;
            // Lines are joined without separators, which does not change the JSON; on a read
            // error, whatever was read so far (possibly nothing) is returned.
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
            }

        } catch (IOException e) {
            LCXLog.e("Error reading JSON from file: " + e.getMessage());
        }

        return jsonBuilder.toString();
    }

    private void download(ResourcesConfigEntity.Item item, Context context) {

        // Set before any other work, so a second config callback will not start a parallel
        // download.
        mResourcesDownloading = true;
        LCXLog.d("Start to download resources.");

        try {

            String fileName = getFileName(item.getId(), item.getVersion());

            String url = getDownloadUrl(fileName);
            String dir = getResourcesDir(context);
            File folder = new File(dir);
            // Creates filesDir/lcx_updated_resources if absent; the zip is saved there and
            // unpacked into a sibling folder with the same base name.
            folder.mkdirs();  // multiple dirs

            String filePath = dir + File.separator + fileName + ".zip";
            String fileDir = dir + File.separator + fileName;

            WebDataStore.getInstance().download(url, filePath, new FileCallBack() {
                @Override
                public void onStart(long maxLength) {
                    LCXLog.d("maxLength: " + maxLength);
                }

                @Override
                public void onProgress(int progress) {
                    LCXLog.d("progress: " + progress);
                }

                @Override
                public void onSuccess(File file) {
                    LCXLog.i("Zip file successfully downloaded.");
                    LCXLog.d("file size: " + file.length());
                    // Extraction runs off the main thread, and the downloading flag stays set
                    // until UnzipTask's onPostExecute clears it.
                    LCXLog.d("file path: " + file.getAbsolutePath());

                    // Start async task to unzip the downloaded file
                    new UnzipTask(item.getVersion()).execute(file.getAbsolutePath(), fileDir);
                }

                @Override
                public void onFailure(HttpError error) {
                    LCXLog.e("file download failed: " + error);
                    mResourcesDownloading = false;

                    // -1 marks a failure with no HTTP response; -2 below marks an exception thrown
                    // while preparing or starting the request.
                    int errCode = error.hasNetworkResponse() ? error.networkCode() : -1;
                    logDownloadError(errCode, error.getMessage());
                }
            });
        } catch (Exception e) {
            LCXLog.e("Error downloading file: " + e.getMessage());
            mResourcesDownloading = false;

            logDownloadError(-2, e.getMessage());
        }
    }

    // ====================

    private ResourcesConfigEntity.Item getGamesConfigItem(List<ResourcesConfigEntity.Item> items) {
        if (items != null) {
            for (ResourcesConfigEntity.Item item : items) {
                // Returns the first entry whose id equals the product id, whose SDK version equals
                // this SDK's, and whose sandbox flag matches the current environment; returns null
                // if none matches or the list is null.
                if (item != null && !TextUtils.isEmpty(item.getId())
                        && !TextUtils.isEmpty(item.getSdkVersion())
                        && item.getId().equals(getGameId())
                        && item.getSdkVersion().equals(SDKVersion.getSDKVersion())
                        && item.isSand() == isSandbox()) {
                    return item;
                }
            }
        }

        return null;
    }

    private ResourcesConfigEntity.Item getDefaultConfigItem(List<ResourcesConfigEntity.Item> items) {
        if (items != null) {
            // Same rule as getGamesConfigItem but without the id check, so the first entry for
            // this SDK version and environment is used.
            for (ResourcesConfigEntity.Item item : items) {
                if (item != null && !TextUtils.isEmpty(item.getSdkVersion())
                        && item.getSdkVersion().equals(SDKVersion.getSDKVersion())
                        && item.isSand() == isSandbox()) {
                    return item;
                }
            }
        }

        return null;
    }

    private boolean isNewVersion(int remoteVersion) {
        String version = LocalDataStore.getInstance().getResourcesVersion();
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        // <sdkVersion>_<version>
        String prefix = SDKVersion.getSDKVersion() + "_";
        if (!version.startsWith(prefix)) {
            return true;
        }

        try {
            // A stored "S_3" with remote 4 gives true and with remote 3 gives false; empty,
            // foreign-SDK or unparsable stored values all count as outdated, so a download is
            // tried.
            int localVersion = Integer.parseInt(version.substring(prefix.length()));
            return remoteVersion > localVersion;
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
            return true;
        }
    }

    // ===================

    private static class UnzipTask extends AsyncTask<String, Void, String> {

        /**
         * Kept from doInBackground so that onPostExecute can delete the zip after extraction.
         */
        private String filePath;
        private final int version;

        UnzipTask(int version) {
            super();
            this.version = version;
        }

        @Override
        protected String doInBackground(String... params) {

            // The params are the zip path and the destination folder, in that order.
            filePath = params[0];
            final String destinationDir = params[1];
            LCXLog.d("Start to unzip file: " + filePath);
            LCXLog.d("dest dir: " + destinationDir);

            try {
                File destDir = new File(destinationDir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                // Unzip the file
                String resultDir = null;
                try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(filePath));)
                {
                    ZipEntry zipEntry = zipInputStream.getNextEntry();
                    byte[] buffer = new byte[1024];
                    while (zipEntry != null) {
                        if (zipEntry.isDirectory()) {
                            // Directory
                        } else {
                            // File
                            String fileName = zipEntry.getName();
                            // Only file entries whose names contain ".json" are written; names
                            // containing "../", "__MACOSX" or ".DS_Store" are skipped.
                            if (fileName != null && !fileName.contains("../")
                                    && !fileName.contains("__MACOSX")
                                    && !fileName.contains(".DS_Store")
                                    && fileName.contains(".json")) {
                                File file = new File(destinationDir + File.separator + fileName);
                                LCXLog.d("Unzipping to file: " + destinationDir + File.separator + fileName);

                                File parentDir = new File(file.getParent());
                                parentDir.mkdirs(); // multiple dirs

                                // A file left by an earlier extraction is replaced.
                                if (file.exists()) {
                                    file.delete();
                                }

                                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                    int len;
                                    // read stops at the end of the current entry, so each file
                                    // gets only its own bytes.
                                    while ((len = zipInputStream.read(buffer)) > 0) {
                                        fileOutputStream.write(buffer, 0, len);
                                    }
                                    // Holds the folder of the last written JSON file. For an entry
                                    // "lang/en.json" the stored directory is destinationDir/lang,
                                    // which is where loadResources then reads.
                                    resultDir = file.getParent();
                                }
                            }
                        }
                        zipEntry = zipInputStream.getNextEntry();
                    }
                }

                // Null when no JSON entry was written, which onPostExecute treats as failure.
                return resultDir;
            } catch (Exception e) {
                LCXLog.e("Error unzipping file: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String resultDir) {
            // Runs on the main thread. The version is saved only after a successful extraction, so
            // after a failed unzip, isNewVersion still reports the entry as new on the next check.
            if (resultDir != null) {
                LCXLog.i("Zip file successfully extracted to: " + resultDir);
                // save version name
                LocalDataStore.getInstance().saveResourcesVersion(SDKVersion.getSDKVersion() + "_" + version, resultDir);
                // loadResources reads the version and directory just saved, so it must come after
                // saveResourcesVersion.
                ResourcesLoader.getInstance().loadResources();
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    LCXLog.e("Error deleting file: " + ex.getMessage());
                }
            } else {
                LCXLog.e("Failed to unzip the file.");
            }
            // Reset downloading flag
            ResourcesLoader.getInstance().setResourcesDownloading(false);
        }
    }
}
