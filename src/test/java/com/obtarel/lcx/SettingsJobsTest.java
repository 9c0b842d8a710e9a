/*
 * Drives the sample app's settings and information rows through the test harness and checks each
 * result in the dialog the tap opens, in the sample's shared preferences, in the log provider's
 * recorded events or in the package manager. Each test first brings the app to a menu with menu,
 * signedIn or launch, where launch runs a backend change before the start. It then taps rows by
 * label, with any text after "=" given as the row's input. When a test chains several rows, it
 * dismisses each result dialog with "OK" before tapping the next row.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import backend.Backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtarel.lcx.log.aliyun.AliyunLogProvider;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;

import org.junit.Test;

/**
 * The settings and information rows: SDK version, aff code, analytics permission, report event,
 * the sample's configuration and skin switches, country code, agreement acceptance, app icon.
 */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Reads the message value out of the latest dialog, whose text has the form "Title | {
     * "message": value } | Copy | OK". The title may not contain "|", and (?s) lets the match span
     * the pretty-printed JSON's newlines. For example, "GetAffCode | {\n  "message": "aff-7"\n} |
     * Copy | OK" gives aff-7. A dialog of any other shape does not match, so the whole text comes
     * back and a failing assertion shows it in full.
     */
    private String message() {
        String dialog = app.dialog();
        return dialog.replaceAll("(?s)^[^|]*\\| \\{\\s*\"message\": \"?(.*?)\"?\\s*} \\| Copy \\| OK$", "$1");
    }

    @Test
    public void getLCXSDKVersionShowsTheSdkVersion() throws Exception {
        app = menu("backend.json");
        app.tap("Get LCX SDK Version");
        assertEquals(SDKVersion.getSDKVersion(), message());
    }

    @Test
    public void getAffCodeShowsTheConfiguredCode() throws Exception {
        // The backend value is itself JSON, so the code is written with its quotes.
        // leaveStoreLogin closes the store login that this data file's start opens.
        launch("backend.json", () -> Backend.set("app.affCode", "\"aff-7\"")).leaveStoreLogin();
        app.tap("Get Aff Code");
        assertEquals("aff-7", message());
    }

    @Test
    public void putLCXConfigurationIsSavedAndApplied() throws Exception {
        app = menu("backend.json");
        // Starts from the configuration the backend serves and changes only affCode, so every
        // other field still holds a served value.
        JsonObject configuration = JsonParser.parseString(Backend.appConfiguration()).getAsJsonObject();
        configuration.addProperty("affCode", "aff-9");
        app.tap("Put LCX Configuration=" + configuration);
        // The saved string must equal the sent object's toString exactly, so the configuration is
        // stored as given under lcx_conf/LCXConfiguration.
        assertEquals(configuration.toString(), app.sample().getSharedPreferences("lcx_conf", Context.MODE_PRIVATE)
                .getString("LCXConfiguration", null));
        app.tap("Get Aff Code");
        assertEquals("aff-9", message());
    }

    @Test
    public void setSkinEnableSavesTheChoiceForTheNextStart() throws Exception {
        app = menu("backend.json");
        app.tap("Set Skin Enable=#0");
        // The toast says the choice needs a restart, so the test checks the stored SkinEnable flag
        // instead of the screen.
        assertTrue(app.toasts().contains("设置开启/关闭自定义UI需重启应用。"));
        assertTrue(app.sample().getSharedPreferences("lcx_conf", Context.MODE_PRIVATE).getBoolean("SkinEnable", false));
    }

    @Test
    public void putAnalyticsPermissionThenGetShowsIt() throws Exception {
        app = signedIn("backend.json");
        app.tap("Put Analytics Permission=#0");
        assertEquals("success", message());
        app.tap("OK").tap("Get Analytics Permission");
        // Input #0 leads to true here, and #1 below leads to false.
        assertEquals("true", message());
        app.tap("OK").tap("Put Analytics Permission=#1").tap("OK").tap("Get Analytics Permission");
        assertEquals("false", message());
    }

    @Test
    public void reportEventReachesTheLogService() throws Exception {
        app = signedIn("backend.json");
        app.tap("Report Event={\"eventName\":\"LevelClear\",\"payload\":{\"level\":3}}");
        // Each recorded entry has the form "game <eventName> <payload JSON>". The whole list is
        // the failure message.
        assertTrue(AliyunLogProvider.EVENTS.toString(), AliyunLogProvider.EVENTS.contains("game LevelClear {\"level\":3}"));
    }

    @Test
    public void reportEventWithoutAPayloadIsAnInvalidReport() throws Exception {
        app = signedIn("backend.json");
        app.tap("Report Event={\"eventName\":\"Event\"}");
        // Without a payload the row answers with this error text and sends nothing to be checked.
        assertEquals("error invalid report", message());
    }

    @Test
    public void getCountryCodeShowsTheServersCode() throws Exception {
        launch("backend.json", () -> Backend.set("countryCode", "\"JP\"")).leaveStoreLogin();
        app.tap("Get Country Code=true");
        // With input true the row shows the backend's code in lower case: JP becomes jp.
        assertEquals("jp", message());
    }

    @Test
    public void setCountryCodeStoresItInLowerCase() throws Exception {
        app = menu("backend.json");
        app.tap("Set Country Code=FR");
        assertEquals("succeed", message());
        app.tap("OK").tap("Get Country Code=false");
        // With input false the row shows the code stored by Set Country Code, lower-cased from FR.
        assertEquals("fr", message());
    }

    @Test
    public void emptyCountryCodeInputsMakeNoCall() throws Exception {
        app = menu("backend.json");
        // Counts the dialogs before the taps. Empty inputs must open none, which shows that
        // neither row made its call.
        int dialogs = app.dialogs().size();
        app.tap("Set Country Code=").tap("Get Country Code=");
        assertEquals(dialogs, app.dialogs().size());
        app.tap("Get Country Code=false");
        // With nothing set, false gives us.
        assertEquals("us", message());
    }

    @Test
    public void setAgreementAcceptedHoldsOnTheNextStart() throws Exception {
        app = menu("backend.json");
        // Agreement acceptance starts out false on a fresh start from backend.json.
        assertFalse(CommonCapabilities.getInstance().isAgreementAccepted());
        app.tap("Set Agreement Accepted");
        assertEquals("true", message());
        app.close();
        // App.launch starts again without a data file, so the second run reads what the first one
        // saved.
        app = App.launch();
        assertTrue(CommonCapabilities.getInstance().isAgreementAccepted());
    }

    @Test
    public void setAppIconSwitchesTheLauncherEntryAndBack() throws Exception {
        app = menu("backend.json");
        app.tap("Set App Icon");
        PackageManager pm = app.sample().getPackageManager();
        // Set App Icon disables the SampleActivity launcher component. The next launch then opens
        // FestivalActivity, which shows the signed-out menu.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app.sample(), SampleActivity.class)));
        app.close();
        app = App.launch().leaveStoreLogin();
        assertEquals(FestivalActivity.class, app.top().getClass());
        assertTrue(app.rows().contains("Sign in with GUEST"));
        // Calling setAppIcon with SampleActivity's name switches the launcher entry back, which
        // the third launch confirms.
        LCXSDK.setAppIcon(app.top(), SampleActivity.class.getName());
        app.close();
        app = App.launch();
        assertEquals(SampleActivity.class, app.top().getClass());
    }
}
