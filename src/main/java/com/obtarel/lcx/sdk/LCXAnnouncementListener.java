/*
 * Acts when the announcement dialog closes. A confirming click continues through proceed only for
 * pre-sign-in announcements. A non-confirming close of a pre-sign-in announcement destroys the
 * dialog and exits the app, while for any other announcement it signs the user out.
 */
package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.core.extras.announcement.AnnouncementDialog;

class LCXAnnouncementListener implements AnnouncementDialog.OnAnnounceListener {
    final LCXAnnouncement announcement;
    final Activity activity;

    LCXAnnouncementListener(LCXAnnouncement announcement, Activity activity) {
        this.announcement = announcement;
        this.activity = activity;
    }

    @Override
    public void onComplete(boolean isSucceedClick) {
        if(isSucceedClick){
            if(announcement.isPreAnnouncement) {
                announcement.proceed();
            }
        }else{
            if(announcement.isPreAnnouncement) {
                AnnouncementDialog.onDestroy();
                AppUtil.exitApp(activity);
            }else {
                LCXSDK.signOut(activity);
            }
        }
    }
}
