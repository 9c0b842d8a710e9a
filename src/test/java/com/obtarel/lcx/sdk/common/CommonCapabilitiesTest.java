/*
 * Drives the CommonCapabilities singleton the way the sample app starts it. A JSON configuration
 * is written to shared preferences, and SampleActivity switches to it. The test then reads the
 * product, store, domain, region and environment derived from it. The last test checks that init
 * with no configuration throws but still stores the context.
 */
package com.obtarel.lcx.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.obtarel.lcx.SampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class CommonCapabilitiesTest {

    @Test
    public void initKeepsTheInjectedConfigurationAndDerivesRegionAndEnv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonCapabilities cc = inject(app, "{\"lcxServerDomain\":\"https://api.sandbox.lcx.cn\","
                + "\"productId\":\"p1\",\"storeType\":\"DSTORE\"}");
        cc.init(app);
        // A second init must leave the injected values unchanged.
        cc.init(app);

        assertEquals("p1", cc.getProductId());
        assertEquals("DSTORE", cc.getStoreType());
        assertEquals("https://api.sandbox.lcx.cn", cc.getLCXServerDomain());
        assertTrue(cc.isRegionCN());
        assertEquals("sandbox", cc.getLcxEnv());
        // ServerConstant builds its domains from the configured domain by appending /rq and /cdn/.
        assertEquals("https://api.sandbox.lcx.cn/rq", ServerConstant.getRequestQueueServerDomain());
        assertEquals("https://api.sandbox.lcx.cn/cdn/", ServerConstant.getLanguageCDNServerDomain());

        // The debug tool's env counts only in debug mode.
        cc.setDebugEnv("staging");
        assertEquals("sandbox", cc.getLcxEnv());
        cc.setDebugMode(true);
        assertEquals("staging", cc.getLcxEnv());
        cc.setDebugMode(false);

        cc = inject(app, "{\"lcxServerDomain\":\"http://127.0.0.1:8080/\"}");
        // The trailing slash of the configured domain is dropped.
        assertEquals("http://127.0.0.1:8080", cc.getLCXServerDomain());
        assertFalse(cc.isRegionCN());
        assertEquals("prod", cc.getLcxEnv());
        // A port and a trailing slash don't stop a .cn host from counting as the CN region.
        assertTrue(inject(app, "{\"lcxServerDomain\":\"https://api.lcx.cn:8443/\"}").isRegionCN());
        cc = inject(app, "{\"lcxServerDomain\":\"https://test-api.lcx.jp\"}");
        assertEquals("test", cc.getLcxEnv());
    }

    /** The configuration as the sample application gives it at start: its setting, then its switch. */
    public static CommonCapabilities inject(Application app, String configurationJson) {
        // commit writes synchronously, so the switch that follows reads this configuration.
        app.getSharedPreferences("lcx_conf", 0).edit().putString("LCXConfiguration", configurationJson).commit();
        SampleActivity.switchLCXConfiguration(app);
        return CommonCapabilities.getInstance();
    }

    @Test
    public void initWithoutConfigurationFailsButKeepsTheContext() throws Exception {
        // Clears the static singleton by reflection, so getInstance builds an instance with no
        // configuration applied.
        Field instance = CommonCapabilities.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        try {
            CommonCapabilities.getInstance().init(app);
            fail("init without a configuration must throw");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("lcx config not found"));
        }
        // The context is kept even though init threw.
        assertSame(app, CommonCapabilities.getInstance().getContext());
    }
}
