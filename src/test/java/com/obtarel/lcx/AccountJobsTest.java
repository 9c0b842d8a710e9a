/*
 * Drives the sample app's account rows and checks the dialogs and screen against the Backend
 * class. Most tests sign in through signIn, tap rows, and match the dialog text with regular
 * expressions. They tap OK to close a dialog before going on. User ids are compared with
 * Backend.lastUserId. The tests cover the id token, registering and using a transfer credential,
 * with the right and the wrong password and with none registered. They also cover putting and
 * getting in-game user info, including across a relaunch, rejecting an invalid report, deleting
 * the user, and refusing to register while signed out.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The signed-in account rows against the backend stand-in: id token, account transfer, in-game
 * user info, deleting the user; and the error paths they rest on.
 */
public class AccountJobsTest extends AppTestBase {

    /**
     * A RoleLevelUp report that putInGameUserInfoIsKeptByTheServer reads back under lower-camel
     * keys as eventName, roleName "Mia" and roleLevel 12.
     */
    private static final String ROLE = "{\"EventName\":\"RoleLevelUp\",\"RoleId\":\"r7\",\"RoleName\":\"Mia\","
            + "\"RoleLevel\":12,\"CreateRoleTime\":1700000000,\"ZoneId\":\"2\",\"ZoneName\":\"z2\","
            + "\"PartyName\":\"p\",\"Vip\":3,\"Balance\":40}";

    /** Starts the app, signs in as a guest and closes the zone id dialog; gives the user id. */
    private String signIn() throws Exception {
        // Stores the app in the shared app field that every later tap uses.
        app = signedIn("backend.json");
        return Backend.lastUserId();
    }

    @Test
    public void getIdTokenShowsATokenOfTheUser() throws Exception {
        String user = signIn();
        app.tap("Get Id Token");
        // Captures the middle of the token's three dot-separated parts, which is base64url-encoded
        // JSON claims. For "a.b.c", group(1) is "b", and its decoded text must carry the user id
        // as "sub".
        Matcher jwt = Pattern.compile("GetIdToken \\| \\{\\s*\"message\": \"[\\w-]+\\.([\\w-]+)\\.").matcher(app.dialog());
        assertTrue(app.dialog(), jwt.find());
        String claims = new String(Base64.getUrlDecoder().decode(jwt.group(1)), StandardCharsets.UTF_8);
        assertTrue(claims, claims.contains("\"sub\":\"" + user + "\""));
    }

    @Test
    public void registerAccountTransferCredentialShowsTheCredential() throws Exception {
        signIn();
        app.tap("Register Account Transfer Credential");
        // Each tap shows a generated ID and password, each made only of word characters inside
        // square brackets.
        assertTrue(app.dialog(), app.dialog().matches("Account Transfer Credential Register \\| ID \\| \\[\\w+] \\| Password \\| \\[\\w+].*"));
        app.tap("OK").tap("Register Account Transfer Credential=PLAYER42|pass42");
        assertTrue(app.dialog(), app.dialog().matches("(?s)RegisterAccountTransferCredential .*\"id\": \"PLAYER42\",\\s*\"password\": \"pass42\".*"));
    }

    @Test
    public void accountTransferSignsInAsTheRegisteredUser() throws Exception {
        String user = signIn();
        // Registers a known credential, then signs out, so the Account Transfer tap below starts
        // from signed out.
        app.tap("Register Account Transfer Credential=PLAYER42|pass42").tap("OK").tap("Sign out");
        app.tap("Account Transfer");
        assertTrue(app.dialog(), app.dialog().contains("[PLAYER42] | Password | [pass42]"));
        app.tap("OK");
        // The transfer must sign in as the same user id that registered, not as a new user.
        assertTrue(app.screen(), app.screen().contains("userID: " + user));
    }

    @Test
    public void accountTransferWithAWrongPasswordStaysSignedOut() throws Exception {
        signIn();
        app.tap("Register Account Transfer Credential=PLAYER42|pass42").tap("OK").tap("Sign out");
        app.tap("Account Transfer=PLAYER42|wrong");
        // The failure comes back through onSignInComplete with an LCXError, and the guest sign-in
        // row still shows, so the app stays signed out.
        assertTrue(app.dialog(), app.dialog().startsWith("onSignInComplete") && app.dialog().contains("LCXError"));
        assertTrue(app.rows().contains("Sign in with GUEST"));
        // After the failed attempt, the right password still signs in.
        app.tap("OK").tap("Account Transfer=PLAYER42|pass42");
        assertTrue(app.screen(), app.screen().contains("userID: "));
    }

    @Test
    public void accountTransferWithoutARegisteredCredentialOpensNothing() throws Exception {
        // Opens the menu without signing in, so no credential exists and the dialog count must not
        // change.
        app = menu("backend.json");
        int dialogs = app.dialogs().size();
        app.tap("Account Transfer");
        assertEquals(dialogs, app.dialogs().size());
    }

    @Test
    public void putInGameUserInfoIsKeptByTheServer() throws Exception {
        signIn();
        app.tap("Put In Game User Info=" + ROLE);
        assertTrue(app.dialog(), app.dialog().matches("(?s)PutInGameUserInfo .*\"message\": \"succeed\".*"));
        app.tap("OK").tap("Get In Game User Info");
        assertTrue(app.dialog(), app.dialog().matches("(?s).*\"eventName\": \"RoleLevelUp\".*\"roleName\": \"Mia\",\\s*\"roleLevel\": 12,.*"));
    }

    @Test
    public void getInGameUserInfoShowsWhatWasPutBeforeTheAppRestarted() throws Exception {
        signIn();
        // With no value after the label, the report stored is the StartPlay one with roleId
        // "12345". It must still be returned after the close and the fresh App.launch below.
        app.tap("Put In Game User Info").tap("OK").tap("OK");
        app.close();
        app = App.launch();
        app.tap("Cancel").tap("Get In Game User Info");
        assertTrue(app.dialog(), app.dialog().matches("(?s)GetInGameUserInfo .*\"eventName\": \"StartPlay\".*\"roleId\": \"12345\".*"));
    }

    @Test
    public void putInGameUserInfoWithAnInvalidReportMakesNoCall() throws Exception {
        signIn();
        // A report that has only EventName is rejected in the app, so no put is made and a later
        // get shows an empty message list.
        app.tap("Put In Game User Info={\"EventName\":\"StartPlay\"}");
        assertTrue(app.dialog(), app.dialog().contains("error invalid report"));
        app.tap("OK").tap("Get In Game User Info");
        assertTrue(app.dialog(), app.dialog().contains("\"message\": []"));
    }

    @Test
    public void deleteLCXUserSignsOutAndTheNextSignInIsANewUser() throws Exception {
        String user = signIn();
        app.tap("Delete LCX User");
        // Deleting the user also signs out, so the guest row returns and no user id is shown.
        assertTrue(app.rows().contains("Sign in with GUEST"));
        assertFalse(app.screen().contains("userID:"));
        app.tap("Sign in with GUEST");
        assertTrue(app.screen(), app.screen().contains("userID: "));
        // The guest sign-in after the delete must produce a new user id, not the deleted one.
        assertNotEquals(user, Backend.lastUserId());
    }

    @Test
    public void signedOutRegisterIsRefusedAndOffersNoCredential() throws Exception {
        app = menu("backend.json");
        // Calls the sample's handler directly and then settles, since the signed-out state is
        // checked with no row tap.
        app.sample().clickRegisterAccountTransferCredential();
        app.settle();
        assertTrue(app.dialog(), app.dialog().startsWith("GetAccountTransferCredentialSuggestion") && app.dialog().contains("LCXError"));
        // The register dialog must not appear, so no credential is offered while signed out.
        assertFalse(String.join("\n", app.dialogTexts()).contains("Account Transfer Credential Register"));
    }
}
