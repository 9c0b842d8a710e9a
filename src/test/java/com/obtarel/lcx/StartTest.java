/*
 * Checks the app's start and session from end to end: the rows of the signed-out and signed-in
 * menus, what holds after a restart, recovery from a failed init, and what the start downloads.
 * Tests that need backend data changed pass a lambda to launch, which applies it before the app
 * starts. The others begin from menu or signedIn.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import com.obtarel.application.MiitHelper;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start and session: the menus, Sign in with GUEST, Sign out, Try Init, a second start,
 * the language pack and the OA-ID certificate the start fetches. In store mode (backend.json) the
 * start signs in through the store first; its login is left.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheSignedOutMenu() throws Exception {
        app = menu("backend.json");
        assertTrue(app.rows().contains("Sign in with GUEST"));
        assertTrue(app.rows().contains("Account Transfer"));
        // Rows that need a user, such as Get Id Token, are absent while signed out.
        assertFalse(app.rows().contains("Get Id Token"));
    }

    @Test
    public void signInWithGuestShowsTheSignedInMenu() throws Exception {
        app = menu("backend.json");
        app.tap("Sign in with GUEST");
        assertTrue(app.screen(), app.screen().contains("userID: " + Backend.lastUserId()));
        assertTrue(app.rows().contains("Get Id Token"));
        // A guest sign-in leaves the ZoneId Purchase dialog open on top of the signed-in menu.
        assertTrue(app.dialog().startsWith("ZoneId Purchase"));
    }

    @Test
    public void signOutReturnsToTheSignedOutMenu() throws Exception {
        app = signedIn("backend.json").tap("Sign out");
        assertTrue(app.rows().contains("Sign in with GUEST"));
        assertFalse(app.screen().contains("userID:"));
    }

    @Test
    public void retryAfterAFailedInit() throws Exception {
        // Only the next /environment request answers 503 with "maintenance", so init fails and its
        // dialog shows that text. Try Init then gets the normal answer, and the start goes on to
        // the store login.
        launch("backend.json", () -> Backend.failNext("/environment", 503, "503", "maintenance"));
        assertTrue(app.dialog(), app.dialog().contains("maintenance"));
        app.tap("Try Init");
        app.leaveStoreLogin();
    }

    @Test
    public void aSecondStartSignsInByItself() throws Exception {
        app = menu("backend.json");
        app.tap("Sign in with GUEST");
        String user = Backend.lastUserId();
        app.close();
        app = App.launch();
        // The restart signs in with no tap. The backend's last user id is unchanged, so no new
        // user was made.
        assertTrue(app.screen(), app.screen().contains("userID: " + user));
        assertEquals(user, Backend.lastUserId());
    }

    @Test
    public void theStartsLanguagePackReplacesTheBundledStrings() throws Exception {
        String sdk = SDKVersion.getSDKVersion();
        launch("backend.json", () -> {
            Backend.set("moduleConfig.agreements.disable", "false");
            // Enabling agreements makes Disagree show the reminder. The default pack is version 1
            // and the laplace1 pack is version 2, both for this SDK version. Their files are keyed
            // id_sdk_version.
            Backend.set("languageConfig", "{'defaultConfig': [{'version': 1, 'sdkVersion': '" + sdk + "'}],"
                    + " 'gamesConfig': [{'id': 'laplace1', 'version': 2, 'sdkVersion': '" + sdk + "'}]}");
            Backend.set("languageFiles", "{'default_" + sdk + "_1': {'en.json': '{\"lcx_agreement_reminder_content\": \"Default pack.\"}'},"
                    + " 'laplace1_" + sdk + "_2': {'en.json': '{\"lcx_agreement_reminder_content\": \"Agree first, please.\"}'}}");
        });
        app.tap("Disagree");
        // The game's pack text is shown, not "Default pack.", so the laplace1 pack replaces the
        // default one.
        assertTrue(app.dialog(), app.dialog().startsWith("Notice | Agree first, please."));
    }

    @Test
    public void theStartFetchesTheOaidCertificate() throws Exception {
        launch("backend.json", () -> {
            Backend.set("oaid.file", "'laplace1-oaid'");
            Backend.set("files.laplace1-oaid", "'local certificate'");
        });
        File cert = new File(MiitHelper.getCertLocalPath(app.sample()), "laplace1-oaid");
        // The certificate is written off the test thread. waitFor polls until the file exists, and
        // settle lets the write finish before the content is read.
        assertTrue(app.waitFor(cert::exists));
        app.settle();
        assertEquals("local certificate", Files.readString(cert.toPath()));
    }
}
