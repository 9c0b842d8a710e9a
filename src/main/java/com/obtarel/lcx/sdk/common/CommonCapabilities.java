/*
 * Holds the SDK's process-wide state in one lazily created instance. init reads the configuration
 * JSON from the app's assets and derives a region and an env from its server domain, after which
 * setupDeviceInfo captures device and network details. The configuration getters read
 * lcxConfiguration and the device code reads context, so both must be set first. The env callers
 * see is the domain's one unless debug mode supplies its own.
 */
package com.obtarel.lcx.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.domain.model.LCXConfiguration;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Process-wide state of the SDK: the configuration, device information and runtime flags.
 * The sample application sets lcxConfiguration, initialized, context, region and lcxEnv by
 * reflection before init runs, so those names stay as they are.
 */
public class CommonCapabilities {
    /**
     * Asset holding the JSON of LCXConfiguration, read when no configuration was set before init.
     */
    private static final String CONFIG_ASSET = "lcx_config.json";

    /**
     * Created on the first getInstance call; getInstance is synchronized so concurrent first calls
     * still share one instance.
     */
    private static CommonCapabilities instance;

    private LCXConfiguration lcxConfiguration;
    private boolean initialized;
    private Context context;
    private String region;
    private String lcxEnv;

    private String advertisingId;
    private String androidId;
    private String carrier;
    private String networkType;
    private String timezone;
    private String countryCode;
    private String locale;

    private boolean sandbox;
    private String serverAppId;
    private String zoneId;
    private String lcxUserId;
    private String signInSessionId;
    private String pushType;
    private boolean agreementAccepted;
    private boolean ratingShowing;
    private boolean debugMode;
    private boolean debugLog;
    private String debugEnv;
    private String debugStoreEnv;
    private boolean storeSandBox;

    private CommonCapabilities() {
    }

    public static synchronized CommonCapabilities getInstance() {
        if (instance == null) {
            instance = new CommonCapabilities();
        }
        return instance;
    }

    /**
     * Loads the configuration from the bundled asset unless one is already set, and derives the
     * region and env from its server domain. A second call keeps what the first one set.
     *
     * @throws Exception when no configuration can be found.
     */
    public void init(Context ctx) throws Exception {
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived object; a context already present is left alone.
        if (context == null) {
            context = ctx.getApplicationContext();
        }
        // Returns early only when both the flag and a configuration are present; otherwise the
        // asset is read and any configuration already held is replaced.
        if (initialized && lcxConfiguration != null) {
            return;
        }
        LCXConfiguration configuration = null;
        // The \A delimiter (start of input) makes the whole asset one token, so an empty file
        // yields no token and "" is parsed instead; the try closes both the stream and the
        // scanner.
        try (InputStream in = ctx.getAssets().open(CONFIG_ASSET);
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            configuration = JsonUtil.toObject(scanner.hasNext() ? scanner.next() : "", LCXConfiguration.class);
        } catch (Exception e) {
            LCXLog.e("Reading " + CONFIG_ASSET + " failed: " + e.getMessage());
        }
        // An empty server domain is refused too, since region, env and getLCXServerDomain are all
        // derived from it.
        if (configuration == null || TextUtils.isEmpty(configuration.getLCXServerDomain())) {
            throw new Exception("lcx config not found: " + CONFIG_ASSET);
        }
        lcxConfiguration = configuration;
        String domain = configuration.getLCXServerDomain();
        String base = domain.replaceFirst("(:\\d+)?/?$", "");
        region = base.substring(base.lastIndexOf('.') + 1);
        lcxEnv = getLcxEnv(domain);
        initialized = true;
    }

    /**
     * The env that a label of the server domain's host names (sandbox, test or staging), else
     * "prod": "https://api.sandbox.example.cn" gives "sandbox".
     */
    private String getLcxEnv(String serverDomain) {
        String host = serverDomain.toLowerCase(Locale.ROOT).replaceFirst("^[a-z]+://", "").split("[/:]")[0];
        List<String> labels = Arrays.asList(host.split("[.-]"));
        // Whole labels are compared, so "testing" does not count as test, and the fixed order
        // means a host with both sandbox and test labels gives "sandbox".
        for (String env : new String[]{"sandbox", "test", "staging"}) {
            if (labels.contains(env)) {
                return env;
            }
        }
        return "prod";
    }

    /**
     * Reads the device fields. Runs only once the agreement check has passed.
     */
    public void setupDeviceInfo() {
        // Needs the context set by init. Values are read once here and are not refreshed when the
        // network, time zone or locale later change.
        androidId = AppUtil.getAndroidId(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Carrier is null when the telephony service is unavailable; network type is "NONE" when
        // there is no connectivity service or no capabilities for the active network.
        carrier = tm == null ? null : tm.getNetworkOperatorName();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Transports are tested in this order, so a network reporting both Wi-Fi and cellular
        // counts as "WIFI".
        networkType = nc == null ? "NONE"
                : nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI"
                : nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "CELLULAR"
                : nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ETHERNET" : "OTHER";
        timezone = TimeZone.getDefault().getID();
        countryCode = Locale.getDefault().getCountry();
        locale = AppUtil.getLocale();
        // The advertising id lookup runs on its own thread because the Play services call blocks
        // and may not run on the main thread; until it finishes, getAdvertisingId returns null.
        new Thread(() -> {
            // Google's advertising id, when its client library is in the app.
            try {
                // Reflection avoids a compile-time dependency on the ads library; the static
                // method is invoked with a null receiver, and Throwable is caught so that a
                // missing class or a failing call only leaves the id null.
                Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                        .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
            } catch (Throwable e) {
                LCXLog.d("No advertising id: " + e);
            }
        }).start();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The configured server domain without a trailing slash; callers append "/path".
     */
    public String getLCXServerDomain() {
        String domain = lcxConfiguration.getLCXServerDomain();
        return domain.endsWith("/") ? domain.substring(0, domain.length() - 1) : domain;
    }

    /**
     * The debug tool's env while debug mode is on, else the env of the server domain.
     */
    public String getLcxEnv() {
        return debugMode && !TextUtils.isEmpty(debugEnv) ? debugEnv : lcxEnv;
    }

    public boolean isRegionCN() {
        return "cn".equalsIgnoreCase(region);
    }

    /**
     * This and the following configuration getters read lcxConfiguration directly and throw
     * NullPointerException when no configuration is set.
     */
    public String getProductId() {
        return lcxConfiguration.getProductId();
    }

    public String getProductKey() {
        return lcxConfiguration.getProductKey();
    }

    public String getStoreType() {
        return lcxConfiguration.getStoreType();
    }

    public String getAffCode() {
        return lcxConfiguration.getAffCode();
    }

    public String getBundleSeedId() {
        return lcxConfiguration.getBundleSeedId();
    }

    public int getLogLevel() {
        return lcxConfiguration.getLogLevel();
    }

    public boolean isAutoRecovery() {
        return lcxConfiguration.isAutoRecovery();
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public String getAppVersion() {
        return AppUtil.getAppVersion(context);
    }

    public String getSdkVersion() {
        return SDKVersion.getSDKVersion();
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public String getServerAppId() {
        return serverAppId;
    }

    public void setServerAppId(String serverAppId) {
        this.serverAppId = serverAppId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setLcxUserId(String lcxUserId) {
        this.lcxUserId = lcxUserId;
    }

    public void setSignInSessionId(String signInSessionId) {
        this.signInSessionId = signInSessionId;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public boolean isAgreementAccepted() {
        return agreementAccepted;
    }

    public void setAgreementAccepted(boolean agreementAccepted) {
        this.agreementAccepted = agreementAccepted;
    }

    public void setRatingShowing(boolean ratingShowing) {
        this.ratingShowing = ratingShowing;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public String getDebugEnv() {
        return debugEnv;
    }

    public void setDebugEnv(String debugEnv) {
        this.debugEnv = debugEnv;
    }

    public String getDebugStoreEnv() {
        return debugStoreEnv;
    }

    public void setDebugStoreEnv(String debugStoreEnv) {
        this.debugStoreEnv = debugStoreEnv;
    }

    public void setStoreSandBox(boolean storeSandBox) {
        this.storeSandBox = storeSandBox;
    }
}
