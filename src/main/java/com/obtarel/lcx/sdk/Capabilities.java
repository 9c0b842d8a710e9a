/*
 * Singleton facade over CommonCapabilities that exposes device, app and store settings. init sets
 * up CommonCapabilities, then copies in the zone id from DataContainer and the debug and
 * store-environment settings from LocalDataStore. Only after that does it keep a reference to
 * CommonCapabilities. Every getter and initDeviceInfo read through that reference, so calling them
 * before init has completed fails with a NullPointerException.
 */
package com.obtarel.lcx.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

public class Capabilities {
    private CommonCapabilities commonCapabilities;

    /**
     * Created lazily on the first getInstance call.
     */
    private static Capabilities instance;

    private Capabilities() {
    }

    public static Capabilities getInstance() {
        if (instance == null) {
            instance = new Capabilities();
        }
        return instance;
    }

    public void init(Context context) throws Exception {
        // If this or any later step throws, commonCapabilities stays unassigned, because the
        // assignment is the last statement of init.
        CommonCapabilities.getInstance().init(context);
        // The zone id is read from DataContainer once, at init time.
        CommonCapabilities.getInstance().setZoneId(DataContainer.getInstance().getZoneId());

        // 获取 debug模式配置
        CommonCapabilities.getInstance().setDebugMode(LocalDataStore.getInstance().isDebugMode());
        CommonCapabilities.getInstance().setDebugLog(LocalDataStore.getInstance().isDebugLog());
        CommonCapabilities.getInstance().setDebugEnv(LocalDataStore.getInstance().getDebugEnv());
        // 获取 store 环境/沙盒配置
        String storeEnv = LocalDataStore.getInstance().getDebugStoreEnv();
        // A null or empty stored store environment leaves the store environment and sandbox
        // settings of CommonCapabilities untouched.
        if (!TextUtils.isEmpty(storeEnv)) {
            CommonCapabilities.getInstance().setDebugStoreEnv(storeEnv);
            // The comparison is exact and case-sensitive, so only "sandbox" applies the stored
            // sandbox flag. Any other non-empty value is recorded as the environment without
            // changing the flag.
            if ("sandbox".equals(storeEnv)) {
                boolean sandbox = LocalDataStore.getInstance().isDebugStoreSandbox();
                CommonCapabilities.getInstance().setStoreSandBox(sandbox);
            }
        }
        commonCapabilities = CommonCapabilities.getInstance();
    }

    public String getAdvertisingId() {
        return commonCapabilities.getAdvertisingId();
    }
    public String getAffCode() {
        return commonCapabilities.getAffCode();
    }
    public String getBundleSeedId() {
        return commonCapabilities.getBundleSeedId();
    }
    public String getStoreType() {
        return commonCapabilities.getStoreType();
    }
    public String getAndroidId() {
        return commonCapabilities.getAndroidId();
    }
    public String getAppVersion() {
        return commonCapabilities.getAppVersion();
    }
    public int getLogLevel() {
        return commonCapabilities.getLogLevel();
    }
    public String getSdkVersion() {
        return commonCapabilities.getSdkVersion();
    }
    public String getCarrier() {
        return commonCapabilities.getCarrier();
    }
    public String getDeviceName() {
        return commonCapabilities.getDeviceName();
    }
    public String getLCXServerDomain() {
        return commonCapabilities.getLCXServerDomain();
    }
    public String getServerAppId() {
        return commonCapabilities.getServerAppId();
    }
    public boolean isSandbox() {
        return commonCapabilities.isSandbox();
    }
    public String getLocale() {
        return commonCapabilities.getLocale();
    }
    public String getNetworkType() {
        return commonCapabilities.getNetworkType();
    }
    public String getOsVersion() {
        return commonCapabilities.getOsVersion();
    }
    public String getCountryCode() {
        return commonCapabilities.getCountryCode();
    }
    public String getPackageName() {
        return commonCapabilities.getPackageName();
    }
    public String getManufacturer() {
        return commonCapabilities.getManufacturer();
    }
    public String getTimezone() {
        return commonCapabilities.getTimezone();
    }

    /**
     * Delegates device-info setup to CommonCapabilities and requires init to have completed first.
     */
    public void initDeviceInfo() {
        commonCapabilities.setupDeviceInfo();
    }
}
