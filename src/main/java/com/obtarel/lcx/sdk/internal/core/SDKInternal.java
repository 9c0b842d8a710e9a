/*
 * Drives SDK startup for one activity as a chain of asynchronous steps. It loads the local config,
 * passes the request-queue check, fetches the environment and then the module config, runs the
 * agreement check and, for Google-store builds whose age is unknown, the underage dialogs. It ends
 * in initPlugins, which reports success through SDKCallbackHandler.onInitComplete. A config,
 * environment, module-config or agreement failure reports its error through the same callback and
 * stops the chain. Entities that initPlugins caches from the module config feed the later
 * announcement, update and age-limit calls, while the OAID certificate refresh runs in the
 * background with checksum and path checks.
 */
package com.obtarel.lcx.sdk.internal.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obtarel.application.MiitHelper;
import com.obtarel.http.okhttp.callback.FileCallBack;
import com.obtarel.http.okhttp.exception.HttpError;
import com.obtarel.lcx.sdk.Capabilities;
import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.LCXInitializer;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.SignInStoreType;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.cloud.CloudMessage;
import com.obtarel.lcx.sdk.common.cloud.CloudMessenger;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.libs.http.LCXDnsResolver;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.common.utils.MD5;
import com.obtarel.lcx.sdk.common.utils.OAIDHelper;
import com.obtarel.lcx.sdk.common.utils.UnderageHelper;
import com.obtarel.lcx.sdk.internal.common.utils.KeyStoreManager;
import com.obtarel.lcx.sdk.internal.core.extras.agreement.AgreementProvider;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceProvider;
import com.obtarel.lcx.sdk.internal.core.extras.government.google.CheckUnderageDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.google.DataCollectingConfirmDialog;
import com.obtarel.lcx.sdk.internal.core.extras.government.jp.MinorityHelper;
import com.obtarel.lcx.sdk.internal.core.extras.resources.ResourcesLoader;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RequestQueueProvider;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.PostAnnouncementEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgeLimitModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AnnouncementModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.EnvironmentEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.ModuleConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.OAIDConfigEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.UpdateModuleEntity;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;
import com.obtarel.lcx.sdk.internal.repository.plugin.store.StoreType;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Every dialog, web request and plugin call is tied to the activity given here, and the entity
 * fields stay null until initPlugins copies them from a non-null module config.
 */
public class SDKInternal {
    /**
     * Static, so every instance shares the last age-limit entity that any initPlugins call stored;
     * it stays null until that happens.
     */
    private static AgeLimitModuleEntity ageLimitEntity;
    /**
     * Read by checkPreSignInAnnouncement; while null that method reports nothing and returns
     * false.
     */
    private AnnouncementModuleEntity announcementEntity;
    /**
     * Read by checkUpdate; while null no updater is dispatched.
     */
    private UpdateModuleEntity updateEntity;
    /**
     * When true, initModules skips the agreement check, the cloud AndroidId message and the
     * underage dialogs, and the value is passed on to the LCXInitializer built on success.
     */
    private boolean isOnlyInitialize;

    private final Activity activity;

    public SDKInternal(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point; the result arrives later through onInitComplete, not as a return value, and it
     * can arrive after several network round trips or user dialogs.
     */
    public void init(boolean isOnlyInitialize) {
        this.isOnlyInitialize = isOnlyInitialize;

        // Logged before the local config is loaded, so the event is recorded even when the config
        // step fails.
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.LCX_INIT);

        /* Initializes the essential SDK components */
        try {
            // Any exception here is treated as a missing local config; the error is reported and
            // nothing after this point runs, including the DNS resolver and network steps.
            Capabilities.getInstance().init(activity);
        } catch (Exception e) {
            LCXLog.e("SDK init failed: lcx config not found.");
            LCXError error = new LCXErrorImpl(LCXErrorCode.INITIALIZATION_ERROR_CONFIG_NOT_EXIST, e.getMessage());
            onInitComplete(error, null);
            return;
        }
        // Set up before the request-queue check and the environment fetch, so any request sent
        // later can use the resolver.
        LCXDnsResolver.getInstance().init(activity);

        /* Checks request queue */
        RequestQueueProvider.getInstance().check(activity, () -> {
            // Runs only when the request-queue check calls back; resources, then the key store,
            // then the first network request, in that order.
            ResourcesLoader.getInstance().check(activity);
            // Key-store errors are logged inside initKeyStoreManager and swallowed, so a failure
            // here never blocks the environment fetch.
            initKeyStoreManager();
            initEnvironment();
        });
    }

    private void initEnvironment() {
        LCXLog.i("Fetching SDK environment.");
        WebDataStore.getInstance().getEnvironment(new FunctionalCallback2<LCXError, EnvironmentEntity>() {
            @Override
            public void onComplete(LCXError error, EnvironmentEntity environmentEntity) {
                // Stops the chain here; initModules is never reached and the caller receives the
                // error with a null initializer.
                if (error != null) {
                    LCXLog.e("Fetching environment failed: " + error);
                    onInitComplete(error, null);
                    return;
                }
                /* Environment configs retrieved successfully */
                CommonCapabilities capabilities = CommonCapabilities.getInstance();
                // The flag is inverted: an environment with isProd false puts the capabilities
                // into sandbox mode.
                capabilities.setSandbox(!environmentEntity.isProd()); // Sandbox or Production
                capabilities.setServerAppId(environmentEntity.getApplicationId()); // App ID on the server
                // Starts an independent fetch that nothing waits on, so initModules begins at
                // once, and OAID config errors never reach onInitComplete.
                updateOAIDCert(activity);
                initModules(activity);
            }
        });
    }

    private void initModules(Activity activity) {
        LCXLog.i("Init SDK modules.");
        // Module config decides which path leads to initPlugins: the direct one, the agreement
        // path, or the agreement plus underage dialogs.
        WebDataStore.getInstance().getModuleConfig(activity, new FunctionalCallback2<LCXError, ModuleConfigEntity>() {
            @Override
            public void onComplete(LCXError error, ModuleConfigEntity moduleConfig) {
                if (error != null) {
                    LCXLog.e("Fetching module config failed: " + error);
                    onInitComplete(error, null);
                    return;
                }
                /* Module configs retrieved successfully */
                LCXLog.i("Module config fetched: " + JsonUtil.toJSONString(moduleConfig));
                // Initialize-only mode goes straight to plugins with the config as fetched.
                if (isOnlyInitialize) {
                    initPlugins(activity, moduleConfig);
                } else {
                    // An agreement error ends startup; on success the cloud message is sent before
                    // any underage dialog appears.
                    AgreementProvider.getInstance().check(activity, moduleConfig.getAgreement(), new AgreementProvider.CheckAgreementListener() {
                        @Override
                        public void onChecked(LCXError error) {
                            if (error != null) {
                                onInitComplete(error, null);
                                return;
                            }
                            /* Sends AndroidId request to the cloud client before SDK init completed */
                            sendMsgToMicroClient();

                            /* Checks user underage status (For Google only) */
                            if (needToCheckUnderageStatus(moduleConfig)) {
                                // initPlugins is reached from the dialog callbacks instead, or
                                // never if the user declines and the app exits.
                                checkUserUnderageStatus(activity, moduleConfig);
                            } else {
                                initPlugins(activity, moduleConfig);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing unless the cloud client is running; otherwise it sends one JSON message of type
     * AndroidId flagged as coming from the cloud.
     */
    private void sendMsgToMicroClient() {
        if(CloudMessenger.getInstance().isCloudRunning(activity)) {
            CloudMessage helloMessageAndroidId = new CloudMessage();
            helloMessageAndroidId.setType("AndroidId");
            helloMessageAndroidId.setFromCloud(true);
            CloudMessenger.getInstance().sendMessage(helloMessageAndroidId.toJson());
        }
    }

    /**
     * Exactly one source is used: with the cloud client running it only asks for the OAID by
     * message, otherwise it initializes the helper and reads the id locally.
     */
    private void initOAID(Activity activity) {
        if(CloudMessenger.getInstance().isCloudRunning(activity)) {
                CloudMessage helloMessageOAID = new CloudMessage();
                helloMessageOAID.setType("OAId");
                helloMessageOAID.setFromCloud(true);
                CloudMessenger.getInstance().sendMessage(helloMessageOAID.toJson());

        } else {
                OAIDHelper.init(activity);
                // The returned value is discarded here.
                AppUtil.getOAId(activity);
        }
    }

    /**
     * Reached from three places: initialize-only mode, the agreement path without an age check,
     * and the underage dialog after an adult answer or guardian consent.
     */
    private void initPlugins(Activity activity, /* Nullable */ ModuleConfigEntity moduleConfig) {
        LCXLog.i("Init SDK plugins.");

        /* Pre init OA-ID */
        initOAID(activity);

        /* Pre init device info */
        Capabilities.getInstance().initDeviceInfo();

        /* Initializes the SDK plugins */
        if (moduleConfig != null) {
            // With a null config these assignments are skipped, so the cached entities keep any
            // earlier values and the DataContainer flags are left unchanged.
            announcementEntity = moduleConfig.getAnnouncement();
            updateEntity = moduleConfig.getUpdate();
            ageLimitEntity = moduleConfig.getAgeLimit();
            MinorityHelper.setMinorityEntityList(moduleConfig.getMinorityText());
            CustomerServiceProvider.getInstance().init(moduleConfig.getCs());
            DataContainer.getInstance().setWalletEnabled(moduleConfig.isWalletEnabled());
            DataContainer.getInstance().setNativeGovUI(moduleConfig.isNativeGovUI());
            DataContainer.getInstance().setDisableRealNameVerify(moduleConfig.isDisableRealNameVerify());
        }
        // The push listener stays active after init: remote messages go to SDKCallbackHandler and
        // refreshed tokens go to DataContainer, while sent, send-error and deleted events are
        // ignored.
        PluginDataStore.getInstance().init(activity, moduleConfig, new PushInterface.PushListener() {
            @Override
            public void onMessageReceived(String from, String msg, String extras) {
                LCXLog.i("Received message from " + from + ": " + msg + " extras:" + extras);
                // The sender is only logged; the callback receives just the message body and its
                // extras.
                SDKCallbackHandler.getInstance().onRemoteMessage(msg, extras);
            }

            @Override
            public void onMessageSent(String msgId) {
            }

            @Override
            public void onSendError(String msgId, String error) {
            }

            @Override
            public void onDeviceTokenRefresh(String token) {
                LCXLog.i("Push device token refreshed.");
                // Later readers get the token from DataContainer, replacing any earlier value.
                DataContainer.getInstance().setDeviceToken(token);
            }

            @Override
            public void onDeletedMessages() {
            }
        });

        // Plugins get onCreate only after init; the initialized flag is set next, before the
        // success callback, so code run from that callback sees the SDK as initialized.
        PluginDataStore.getInstance().onCreate(activity);

        /* Marks the SDK as initialized */
        DataContainer.getInstance().setSDKInitialized(true);

        /* Initializes SDK successfully */
        onInitComplete(null, new LCXInitializer(isOnlyInitialize));
    }

    /**
     * One exit for both outcomes: an error with a null initializer, or a null error with an
     * initializer that carries the initialize-only flag.
     */
    private void onInitComplete(LCXError error, LCXInitializer initializer) {
        SDKCallbackHandler.getInstance().onInitComplete(error, initializer);
    }

    /**
     * Fire-and-forget: a request error, an empty response or a missing announcement are only
     * logged, and the callback fires only when an announcement exists.
     */
    public void checkPostSignInAnnouncement() {
        WebDataStore.getInstance().getPostAnnouncement(new FunctionalCallback2<LCXError, PostAnnouncementEntity>() {
            @Override
            public void onComplete(LCXError error, PostAnnouncementEntity entity) {
                if(error != null) {
                    LCXLog.w("Fetching post sign-in announcement failed: " + error);
                } else if (entity == null || entity.getAnnouncement() == null) {
                    LCXLog.i("Post sign-in announcement not found.");
                } else {
                    LCXAnnouncement announcement = new LCXAnnouncement();
                    announcement.setTitle(entity.getAnnouncement().getTitle());
                    announcement.setContent(entity.getAnnouncement().getContent());
                    announcement.setCanSkip(entity.isCanSkip());
                    // Marks it as post sign-in, so receivers can tell it from the pre sign-in
                    // kind, which sets true.
                    announcement.setPreAnnouncement(false);
                    SDKCallbackHandler.getInstance().onAnnouncement(announcement);
                }
            }
        });
    }

    /**
     * Synchronous and based only on the cached entity; it returns true once the announcement has
     * been handed to the callback handler.
     */
    public boolean checkPreSignInAnnouncement() {
        if (announcementEntity == null) {
            LCXLog.i("Pre sign-in announcement not found.");
            return false;
        }
        LCXLog.i("Pre sign-in announcement exists.");
        LCXAnnouncement announcement = new LCXAnnouncement();
        announcement.setTitle(announcementEntity.getTitle());
        announcement.setContent(announcementEntity.getContent());
        // The skip flag comes straight from the server entity; no default is applied here.
        announcement.setCanSkip(announcementEntity.getCanSkip());
        announcement.setPreAnnouncement(true);
        SDKCallbackHandler.getInstance().onAnnouncement(announcement);
        return true;
    }

    /**
     * Like the announcement check, it uses only the entity cached by initPlugins, so it returns
     * false before init or when no update was configured.
     */
    public boolean checkUpdate() {
        if (updateEntity == null) {
            LCXLog.i("Updates not found.");
            return false;
        }
        LCXLog.i("Update exists.");
        // The updater is given the activity along with the URL, URL type, MD5, description and
        // skip flag exactly as the server sent them.
        LCXUpdater updater = new LCXUpdater(activity, updateEntity.getDownloadUrl(), updateEntity.getUrlType(),
                updateEntity.getMd5(), updateEntity.getDescription(), updateEntity.isCanSkip());
        SDKCallbackHandler.getInstance().onUpdate(updater);
        return true;
    }

    /**
     * A saved store type is used at once; otherwise the types are fetched and sign-in starts only
     * when exactly one remains after removing GUEST, e.g. [GUEST, GOOGLE] signs in with GOOGLE,
     * while [GOOGLE, FACEBOOK] or [GUEST] do nothing.
     */
    public void lifecycleSignIn() {
        String storeType = LocalDataStore.getInstance().getStoreType();
        if (!TextUtils.isEmpty(storeType)) {
            ServiceContainer.getInstance().getAuthService().signIn(activity, storeType);
        } else {
            LCXSDK.getSignInStoreTypes(new LCXSDK.GetSignInStoreTypesCallback() {
                @Override
                public void onComplete(LCXError error, List<SignInStoreType> types) {
                    if (error == null) {
                        if (types != null) {
                            // Mutates the list that the callback received.
                            types.remove(SignInStoreType.GUEST);
                            if (types.size() == 1) {
                                String storeType = types.get(0).getDetail();
                                ServiceContainer.getInstance().getAuthService().signIn(activity, storeType);
                            }
                        }
                    } else {
                        LCXLog.e("Get sign in store types failed: " + error);
                    }
                }
            });
        }
    }

    /**
     * True only when all three hold: the config enables Google collection, the store type matches
     * GOOGLE ignoring case, and no underage status has been saved yet.
     */
    private boolean needToCheckUnderageStatus(ModuleConfigEntity moduleConfig) {
        boolean needToCheck = false;
        if (moduleConfig != null && moduleConfig.isGoogleCollection()) {
            String storeType = CommonCapabilities.getInstance().getStoreType();
            if (StoreType.GOOGLE.getTypeName().equalsIgnoreCase(storeType)) {
                if (UnderageHelper.UNDERAGE_STATUS_UNKNOWN == UnderageHelper.getUnderageStatus(activity)) {
                    needToCheck = true;
                }
            }
        }
        return needToCheck;
    }

    /**
     * The first dialog asks for age; an underage answer opens a second dialog for guardian
     * consent, and only consent or an adult answer continues startup.
     */
    private void checkUserUnderageStatus(Activity activity, ModuleConfigEntity moduleConfig) {
        LCXLog.i("Checking if user is under-aged");
        new CheckUnderageDialog(activity, new CheckUnderageDialog.Listener() {
            @Override
            public void onChecked(boolean isUnderage) {
                if (isUnderage) { // The user is under-aged
                    LCXLog.i("The user is under-aged.");
                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_NO);
                    new DataCollectingConfirmDialog(activity, new DataCollectingConfirmDialog.Listener() {
                        @Override
                        public void onChecked(boolean agreed) {
                            if (agreed) {
                                LCXLog.i("User has consented to data collection.");
                                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_AGREE);
                                // Saving the status means needToCheckUnderageStatus returns false
                                // on later launches, so the dialogs are not shown again.
                                UnderageHelper.saveUnderageStatus(activity, true);
                                initPlugins(activity, moduleConfig);
                            } else {
                                LCXLog.i("User has declined data collection.");
                                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_DISAGREE);
                                // The exit waits 400 ms on the main looper, and onInitComplete is
                                // never called on this path.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppUtil.exitApp(activity);
                                    }
                                }, 400);
                            }
                        }
                    }).show();
                    // Logged right after the consent dialog is shown, not when the user answers
                    // it.
                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_INIT);
                } else { // The user is an adult
                    LCXLog.d("The user is an adult.");
                    PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_YES);
                    UnderageHelper.saveUnderageStatus(activity, false);
                    initPlugins(activity, moduleConfig);
                }
            }

            // Cancelling the age dialog counts as declining and ends the app the same way.
            @Override
            public void onCancel() {
                LCXLog.i("User has declined data collection.");
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.GUARDIAN_DISAGREE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.exitApp(activity);
                    }
                }, 400);
            }
        }).show();
        // Logged after the age dialog is shown; the answer arrives later through the listener.
        PluginDataStore.getInstance().logRestrictedEvent(LogEvent.ADULTS_INIT);
    }

    /**
     * Any exception is logged and dropped so startup can continue without a key pair.
     */
    private void initKeyStoreManager() {
        try {
            KeyStoreManager.getInstance().init();
        } catch (Exception e) {
            LCXLog.e("Generating key pair failed: " + e.getMessage());
        }
    }

    private void updateOAIDCert(Activity activity) {
        // Without the OAID SDK no config is fetched and no certificate is touched.
        if (!OAIDHelper.sdkAvailable()) {
            return;
        }

        LCXLog.i("Fetching OA-ID config.");
        WebDataStore.getInstance().getOAIDConfig(activity, new FunctionalCallback2<LCXError, OAIDConfigEntity>() {
                    @Override
                    public void onComplete(LCXError error, OAIDConfigEntity oaidConfig) {
                        if (error != null) {
                            LCXLog.e("Fetching OA-ID config failed: " + error);
                            return;
                        }
                        // A null config and an empty file name both leave the local certificate as
                        // it is.
                        if (oaidConfig == null) {
                            LCXLog.d("OAId configuration is not exist.");
                            return;
                        }
                        String filename = oaidConfig.getFileName();
                        if (!TextUtils.isEmpty(filename)) {
                            File localCertFile = OAIDHelper.getCertLocalFile(activity);
                            String downloadUrl = oaidConfig.getUrl();
                            String downloadMd5 = oaidConfig.getMd5();

                            // A newer remote file replaces the local one: the old file is deleted
                            // before the download starts, so until the download finishes there is
                            // no certificate.
                            if (OAIDHelper.isUpdatable(activity, filename)) {
                                LCXLog.i("Local OA-ID cert needs to be updated.");
                                if (localCertFile != null) {
                                    localCertFile.delete();
                                }
                                downloadCertFile(activity, downloadUrl, filename, downloadMd5);
                            } else {
                                LCXLog.i("Local OA-ID cert is up to date.");
                                // The checksum check runs only when a remote MD5 is given and a
                                // local file exists; a mismatch deletes the file and downloads it
                                // again.
                                if (localCertFile != null && !TextUtils.isEmpty(downloadMd5) && !downloadMd5.equalsIgnoreCase(MD5.fileCheckSum(localCertFile.getAbsolutePath()))) {
                                    // Local cert has the same version but a wrong check sum.
                                    localCertFile.delete();
                                    downloadCertFile(activity, downloadUrl, filename, downloadMd5);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * The target folder comes from MiitHelper; a null or empty path stops the download before
     * anything is written.
     */
    private void downloadCertFile(Context context, String url, String fileName, String fileMd5) {
        String localCertPath = MiitHelper.getCertLocalPath(context);
        if (localCertPath == null) {
            return;
        }

        if (localCertPath.isEmpty()) {
            return;
        }
        File localCertDir = new File(localCertPath);
        if (!localCertDir.exists()) {
            // mkdir creates only the last folder level and its result is not checked.
            localCertDir.mkdir();
        }

        // The name is appended with no separator added, so the result depends on how the cert path
        // ends.
        String fileDestPath = localCertPath + fileName;
        LCXLog.d("fileDestPath: " + fileDestPath);

        File fileDest = new File(fileDestPath);
        // The canonical check rejects names such as "../x" that would resolve outside the cert
        // folder.
        if (!isInsideDirectory(localCertDir, fileDest)) {
            LCXLog.e("Invalid cert file name: " + fileName);
            return;
        }
        // Any old file at the target is removed first, so the download writes to a fresh path.
        if (fileDest.exists()) {
            fileDest.delete();
        }

        WebDataStore.getInstance().download(url, fileDestPath, new FileCallBack() {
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
                LCXLog.d("file -> size: " + file.length());
                LCXLog.d("file -> path: " + file.getAbsolutePath());

                // The certificate counts as updated only when the MD5 matches or none was given;
                // on a mismatch the downloaded file stays on disk and only a log line is written.
                if (!TextUtils.isEmpty(fileMd5)) {
                    String destFileMd5 = MD5.fileCheckSum(fileDestPath);
                    if (fileMd5.equalsIgnoreCase(destFileMd5)) {
                        LCXLog.d("file check sum succeed");
                        MiitHelper.onCertUpdated();
                    } else {
                        LCXLog.d("file check sum failed");
                    }
                } else {
                    LCXLog.d("md5 is empty");
                    MiitHelper.onCertUpdated();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                LCXLog.e("file download failed: " + error);
            }
        });
    }

    /**
     * The separator is added so that a sibling such as /data/certs2/a is not taken as inside
     * /data/certs; any IOException during canonicalization counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Static access to the entity that the last initPlugins call stored; it is null before any
     * init has cached a config.
     */
    public static AgeLimitModuleEntity getAgeLimitEntity() {
        return ageLimitEntity;
    }
}
