package com.obtarel.lcx.sdk;

import android.util.Log;

import com.obtarel.lcx.sdk.common.CommonApplication;
import com.obtarel.lcx.sdk.common.domain.model.LogEvent;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

public class LCXApplication extends CommonApplication {
    private static final String TAG = "LCXApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        excuteInitJob();
    }

    /**
     * SDK setup runs only in the original process. Any other process of the app skips it.
     */
    private void excuteInitJob(){
        try {
            if (AppUtil.isOriginalProcess(this)){
                Log.d(TAG, "onCreate");

                // The order matters. The skin is set up first, then Capabilities, then the log
                // provider. The APP_INIT report below needs the log provider to exist.
                Skin.initData(this);

                // 初始化 lcx sdk
                Capabilities.getInstance().init(this);

                PluginDataStore.getInstance().initLog(this);

                // 上报 APP_INIT 事件
                // With no log interface, APP_INIT is silently not reported, and a reporting
                // failure is only logged, not treated as an init failure.
                PluginDataStore.getInstance().logRestrictedEvent(LogEvent.APP_INIT, true);
            }else{
                Log.d(TAG, "The current app process is not the original one.");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
