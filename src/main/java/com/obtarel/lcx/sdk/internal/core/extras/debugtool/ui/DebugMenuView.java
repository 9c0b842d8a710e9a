/*
 * Holds the menu's inflated layout and, on click, opens a DebugSettingDialog that is created once
 * and reused for later clicks. Configuration changes are passed on to that dialog once it exists.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * DescriptionDebug菜单View
 */
public class DebugMenuView extends RelativeLayout {

    // 上下文
    private final Context mContext;
    /**
     * Created on the first click and kept, so any state the dialog holds lasts across openings.
     */
    private DebugSettingDialog settingWindow;

    public DebugMenuView(Context context) {
        super(context);
        this.mContext = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the named layout resource into this view as its parent.
        LCXResources.getInstance(context).getLayout("lcx_debug_tool_view", this);
    }


    public void onConfigurationChanged(final Activity context, Configuration newConfig) {
        if (settingWindow != null) {
            settingWindow.onConfigurationChanged(context, newConfig);
        }
    }

    @Override
    public boolean performClick() {
        showDebugSettingDialog();
        return super.performClick();
    }

    private void showDebugSettingDialog() {
        if (settingWindow == null) {
            settingWindow = new DebugSettingDialog(mContext);
        }

        if (!settingWindow.isShowing()) {
            settingWindow.show();
        }
    }
}
