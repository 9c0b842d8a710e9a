package com.obtarel.lcx.sdk.common;

import android.content.Context;

import com.obtarel.lcx.sdk.common.domain.model.LCXConfiguration;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A fresh process's CommonCapabilities, given a configuration the way the sample application
 * gives it at start (SampleActivity.switchLCXConfiguration): by reflection, before init.
 */
public final class SampleStart {

    private SampleStart() {
    }

    public static CommonCapabilities inject(Context context, String configurationJson) throws Exception {
        Field instance = CommonCapabilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommonCapabilities cc = CommonCapabilities.getInstance();
        LCXConfiguration configuration = JsonUtil.toObject(configurationJson, LCXConfiguration.class);
        set(cc, "lcxConfiguration", configuration);
        set(cc, "initialized", true);
        set(cc, "context", context);
        String domain = configuration.getLCXServerDomain();
        set(cc, "region", domain.substring(domain.lastIndexOf('.') + 1));
        Method getLcxEnv = CommonCapabilities.class.getDeclaredMethod("getLcxEnv", String.class);
        getLcxEnv.setAccessible(true);
        set(cc, "lcxEnv", getLcxEnv.invoke(cc, domain));
        return cc;
    }

    private static void set(CommonCapabilities cc, String name, Object value) throws Exception {
        Field field = CommonCapabilities.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(cc, value);
    }
}
