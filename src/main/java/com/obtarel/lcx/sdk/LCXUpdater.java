package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.internal.core.extras.update.UpdaterImpl;

/**
 * 更新器用以辅助开发者更新APP
 */
public class LCXUpdater {

    private final UpdaterImpl impl;

    /**
     * All arguments are handed unchanged to UpdaterImpl and exposed through the getters below.
     */
    public LCXUpdater(Activity activity, String msg, int urlType, String url, String md5, boolean force) {
        impl = new UpdaterImpl(activity, msg, urlType, url, md5, force);
    }

    /** @return 更新说明 */
    public String getDescription(){
        return impl.getDescription();
    }
    /** @return 下载链接 */
    public String getDownloadUrl(){
        return impl.getDownloadUrl();
    }
    /** @return 下载内容的MD5值 */
    public String getFileMD5(){
        return impl.getFileMD5();
    }
    /** @return 下载内容的应用保存路径 */
    public String getTargetPath(){
        return impl.getTargetPath();
    }
    /** @return 下载内容的链接类型 */
    public int getUrlType(){
        return impl.getUrlType();
    }
    /** @return 是否可跳过 */
    public boolean isCanSkip(){
        return impl.isCanSkip();
    }

    /**
     * 通知SDK可以继续
     */
    public void proceed(){
        // Continues to sign-in whatever the outcome of the update.
        LCXSDK.lifecycleSignIn();
    }

    /**
     * 显示应用更新SDK默认对话框
     */
    public void showDefault(){
        // A skippable update with urlType 1, while a download is already running, shows no
        // dialog. Sign-in proceeds first and the download starts afterwards.
        impl.showDefault(new LCXUpdaterDismissListener(this));
    }
}
