/*
 * Holds an announcement's title, content, skip flag and whether it appears before sign-in.
 * showDefault hands these values to AnnouncementDialog together with an LCXAnnouncementListener
 * bound to this object. proceed resumes sign-in only for pre-sign-in announcements: when
 * LCXSDK.checkUpdate returns true it stops, otherwise it runs LCXSDK.lifecycleSignIn.
 */
package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.core.extras.announcement.AnnouncementDialog;

/**
 * 账号公告
 */

public class LCXAnnouncement {
    private String title;
    private boolean canSkip;
    private String content;
    /**
     * Package-private so that LCXAnnouncementListener can read it directly.
     */
    boolean isPreAnnouncement;

    /** @return 公告内容 */
    public String getContent() {
        return content;
    }

    /** @return 公告标题 */
    public String getTitle() {
        return title;
    }

    /** @return 公告是否可跳过 */
    public boolean isCanSkip() {
        return canSkip;
    }

    public boolean isPreAnnouncement()
    {
        return  isPreAnnouncement;
    }

    @Deprecated
    public boolean isPreSignIn(){
        // Returns the same flag as isPreAnnouncement.
        return  isPreAnnouncement;
    }

    /**
     * 通知SDK在公告关闭后可以继续
     */
    public void proceed() {
        LCXLog.d("Announcement displayed and proceed.");
        if (isPreAnnouncement) {
            if (LCXSDK.checkUpdate()){
                return;
            }
            LCXSDK.lifecycleSignIn();
        }
    }

    /**
     * 更新是否可跳过
     * @param canSkip 新标志
     */
    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    /**
     * 更新公告内容
     * @param content 新内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setPreAnnouncement(boolean preAnnouncement) {
        isPreAnnouncement = preAnnouncement;
    }

    /**
     * 更新公告标题
     * @param title 新标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 显示公告SDK默认对话框
     */
    public void showDefault(final Activity activity){
        AnnouncementDialog.showDialog(activity, title, content, isPreAnnouncement, canSkip, new LCXAnnouncementListener(this, activity));
    }
}
