/*
 * Checks the dialogs that the backend's module config brings up. An announcement set before launch
 * shows before the menu and is dismissed with OK. A post-sign-in announcement with canSkip false
 * signs the guest out when Back is tapped. An update with canSkip false downloads its file and
 * hands an install intent to another app.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.Backend;

import org.junit.Test;

/** Announcements before and after sign-in, and the update check with its dialog and download. */
public class AnnouncementUpdateTest extends AppTestBase {

    @Test
    public void aPreSignInAnnouncementComesBeforeTheMenu() throws Exception {
        launch("backend.json", () -> Backend.set("moduleConfig.announcement",
                "{\"title\":\"Maintenance\",\"content\":\"Servers rest at 3:00.\",\"canSkip\":true}"));
        // dialog() joins the top dialog's visible texts with " | " in view order, which puts the
        // OK button between the title and the content.
        assertTrue(app.dialog(), app.dialog().startsWith("Maintenance | OK | Servers rest at 3:00."));
        assertTrue(app.rows().isEmpty());
        app.tap("OK").leaveStoreLogin();
    }

    @Test
    public void aPostSignInAnnouncementThatCannotBeSkippedSignsOut() throws Exception {
        launch("backend.json", () -> Backend.setPostAnnouncement("Notice", "Your data moves tonight.", false));
        app.leaveStoreLogin().tap("Sign in with GUEST");
        // dialogTexts() covers every showing dialog, not only the topmost.
        assertTrue(app.dialog(), app.dialogTexts().contains("Notice | Back | Your data moves tonight."));
        // The shown userID must be the one the backend last handed out.
        assertTrue(app.screen().contains("userID: " + Backend.lastUserId()));
        app.tap("Back");
        assertTrue(app.rows().contains("Sign in with GUEST"));
        assertFalse(app.screen().contains("userID:"));
    }

    @Test
    public void theUpdateDownloadsTheServedFileAndInstallsIt() throws Exception {
        launch("backend.json", () -> Backend.set("moduleConfig.update", "{\"downloadUrl\":\"/cdn/files/update.apk\","
                + "\"urlType\":1,\"description\":\"Version 2.5.6 brings a new chapter.\",\"canSkip\":false}"));
        assertEquals("Update | Version 2.5.6 brings a new chapter. | Update", app.dialog());
        app.tap("Update");
        // Waits, up to the driver's time limit, for the dialog to end with an Install button.
        assertTrue(app.waitFor(() -> app.dialog().endsWith("Install")));
        app.tap("Install");
        // App.started holds the intents that resolved outside this package; get() throws when no
        // ACTION_VIEW intent was handed out.
        Intent install = app.started.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        // The APK package-archive MIME type, so the system installer opens the file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(app.rows().isEmpty());
    }
}
