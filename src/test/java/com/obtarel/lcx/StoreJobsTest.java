/*
 * Exercises store sign-in against the backend's store login server, driving both the sample's rows
 * and the store's own login, user center, menu bar and achievement screens. Most tests begin with
 * signIn, which starts the app afresh, waits for the login dialog, fills account and password in
 * one tap and waits until the screen shows a userID. Store work finishes asynchronously, so
 * results are awaited with waitFor or expect instead of being read right after a tap. Other tests
 * open the login dialog themselves to try phone codes, outside accounts, kept tokens and transfer
 * codes.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.Backend;

import org.junit.Test;

/**
 * The store-mode jobs (backend.json: store type DSTORE, no auth modules), through the sample's rows
 * and the store's own screens, against the store login server of the backend stand-in.
 */
public class StoreJobsTest extends AppTestBase {

    /** The store's login screen the start opens, filled in and sent. */
    private void login(String... fields) throws Exception {
        // The start opens the login dialog asynchronously, so this waits for it. The screen is the
        // failure message.
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().contains("Sign in")));
        fill(fields);
        app.tap("Sign in");
    }

    private void fill(String... fields) throws Exception {
        // Joins the values with "|" into one "=" tap, one value for each field in order. For
        // example, fill("player1", "secret1") taps "=player1|secret1".
        app.tap("=" + String.join("|", fields));
    }

    private boolean signedIn() throws Exception {
        // Only the signed-in menu shows "userID: ".
        return app.waitFor(() -> app.screen().contains("userID: "));
    }

    private App signIn(String account, String password) throws Exception {
        // Always starts from backend.json, so each test signs in against fresh data.
        app = App.start("backend.json");
        login(account, password);
        assertTrue(app.screen(), signedIn());
        return app;
    }

    /** Waits until the screen, its dialogs or a new toast show the text. */
    private void expect(String text) throws Exception {
        // A one-element array lets the lambda keep the last screen it saw, since a captured local
        // must be effectively final. A timeout then reports that screen.
        String[] last = {""};
        boolean shown = app.waitFor(() -> (last[0] = app.screen()).contains(text));
        assertTrue("no \"" + text + "\" in\n" + last[0], shown);
    }

    @Test
    public void signInWithCnSignsUpThroughTheLoginScreens() throws Exception {
        // An account the server doesn't know is signed up, and the new user is the backend's last
        // one.
        signIn("newplayer", "secret9");
        assertTrue(app.screen().contains("userID: " + Backend.lastUserId()));
    }

    @Test
    public void showUserCenterShowsTheStoreAccount() throws Exception {
        signIn("player1", "secret1");
        app.tap("Show User Center");
        // The store ID 700001 of player1 comes from the backend data.
        expect("Account: player1\nStore ID: 700001");
    }

    @Test
    public void scanCodeNeedsACamera() throws Exception {
        signIn("player1", "secret1");
        app.tap("Scan Code");
        // The test device has no camera, so the row ends in this toast.
        expect("toast: This device has no camera to scan a code.");
    }

    @Test
    public void showMenuBarOpensTheUserCenter() throws Exception {
        signIn("player1", "secret1");
        app.tap("Show Menu Bar=#3");
        app.tap("Account");
        // The bar's Account entry opens the same user center as Show User Center.
        expect("dialog: User center | Account: player1");
    }

    @Test
    public void hideMenuBarRemovesIt() throws Exception {
        signIn("player1", "secret1");
        app.tap("Show Menu Bar=#0");
        expect("Sign out | Account");
        app.tap("Hide Menu Bar");
        // Once the bar is hidden, its "Sign out | Account" row is gone.
        assertFalse(app.screen(), app.screen().contains("Sign out | Account"));
    }

    @Test
    public void getAccountBindInfoListsThePhoneOfAnSmsSignIn() throws Exception {
        app = App.start("backend.json");
        assertTrue(app.waitFor(() -> app.dialog().contains("Sign in")));
        // the one-click page can't start here, so its SMS page opens instead
        app.tap("One-tap phone");
        expect("One-tap phone | +86");
        fill("13800138000");
        app.tap("Send code");
        // The backend records the code it sends. The test waits for it, then uses it as the
        // password on the login screen.
        assertTrue(app.waitFor(() -> Backend.smsCode("13800138000") != null));
        login("13800138000", Backend.smsCode("13800138000"));
        assertTrue(app.screen(), signedIn());
        app.tap("Get Account Bind Info");
        // An SMS sign-in lists the phone number as the accountId, with type PHONE.
        expect("\"accountId\": \"13800138000\"");
        assertTrue(app.dialog(), app.dialog().contains("\"accountType\": \"PHONE\""));
    }

    /** The login screen's icon of an outside account, and that account's sign-in. */
    private String signInBy(String icon, String account) throws Exception {
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().contains("Sign in")));
        // The icon's tap takes the outside account as input. The backend's last user id is read
        // only after the sign-in shows.
        app.tap(icon + "=" + account);
        assertTrue(app.screen(), signedIn());
        return Backend.lastUserId();
    }

    @Test
    public void theGoogleAndFacebookIconsSignInTheirAccounts() throws Exception {
        app = App.start("backend.json");
        String google = signInBy("Google", "alice");
        app.tap("Sign out").tap("Sign in with CN");
        String facebook = signInBy("Facebook", "alice");
        // The same account name through two services gives two users. Google again gives back the
        // first user.
        assertFalse(google.equals(facebook));
        app.tap("Sign out").tap("Sign in with CN");
        assertEquals(google, signInBy("Google", "alice"));
    }

    @Test
    public void bindAccountBindsGoogleAndFacebook() throws Exception {
        signIn("player1", "secret1");
        app.tap("Bind Account=google").tap("Cancel");
        // Cancelling the bind returns ErrorCode 6.
        expect("\"ErrorCode\": 6");
        app.tap("OK").tap("Bind Account=google").tap("=alice");
        app.tap("Bind Account=facebook").tap("=alice");
        app.tap("Get Account Bind Info");
        expect("\"accountType\": \"FACEBOOK\"");
        assertTrue(app.dialog(), app.dialog().contains("\"accountType\": \"GOOGLE\""));
    }

    @Test
    public void getFriendsListShowsTheOtherFacebookUsers() throws Exception {
        app = App.start("backend.json");
        signInBy("Facebook", "bob");
        app.tap("Get Friends List=#0");
        // friends() strips whitespace, so the JSON can be matched without its pretty-printing.
        assertTrue(app.screen(), app.waitFor(() -> friends().contains("\"user\":{\"id\":\"bob\"")));
        // a refresh signs in to Facebook anew
        app.tap("OK").tap("Get Friends List=#1").tap("=carol");
        assertTrue(app.screen(), app.waitFor(() -> friends().contains("\"user\":{\"id\":\"carol\"")));
        // Carol's list holds bob, who signed in through Facebook earlier.
        assertTrue(friends(), friends().matches(".*\"friends\":\\[.*\\{\"id\":\"bob\".*"));
    }

    /** The last dialog, the friends list's JSON, without its spaces. */
    private String friends() {
        return app.dialog().replaceAll("\\s", "");
    }

    @Test
    public void showAchievementsListsTheUnlockedOnes() throws Exception {
        signIn("player1", "secret1");
        app.tap("Unlock Achievement=first_win");
        app.tap("Show Achievements");
        expect("dialog: Achievements | first_win: unlocked");
    }

    @Test
    public void unlockAchievementIsConfirmed() throws Exception {
        signIn("player1", "secret1");
        app.tap("Unlock Achievement=first_win");
        expect("toast: Achievement unlocked: first_win");
    }

    @Test
    public void achievementIncrementAddsUpTheSteps() throws Exception {
        signIn("player1", "secret1");
        app.tap("Achievement Increment={\"achievementId\":\"runs\",\"increment\":\"2\"}");
        app.tap("Achievement Increment={\"achievementId\":\"runs\",\"increment\":\"3\"}");
        // Steps add up across calls: 2 plus 3 gives 5.
        expect("toast: runs: 5 steps");
    }

    @Test
    public void requestAppReviewOpensTheGamesStorePage() throws Exception {
        signIn("player1", "secret1");
        app.tap("Request App Review").tap("Rate");
        // app.started keeps the intents the app started. The first one opens the game's store
        // page.
        assertEquals("market://details?id=com.dgames.laplace1", app.started.get(0).getDataString());
    }

    @Test
    public void backPressShowsTheQuitDialog() throws Exception {
        signIn("player1", "secret1");
        app.sample().onBackPressed();
        expect("dialog: Quit the game? | Back | Exit");
    }

    @Test
    public void signOutLeavesTheStoreAndOffersItsAccountAgain() throws Exception {
        signIn("player1", "secret1");
        app.tap("Sign out");
        assertTrue(app.screen(), app.waitFor(() -> app.rows().contains("Sign in with CN")));
        app.tap("Sign in with CN");
        // After signing out, the login offers the last account, shown as [player1].
        expect("[player1]");
    }
    @Test
    public void leavingTheFirstLoginScreenCancelsTheSignIn() throws Exception {
        app = menu("backend.json");
        // menu leaves the start's login, and that cancel answers ErrorCode 6.
        assertTrue(app.screen(), app.dialog().contains("\"ErrorCode\": 6"));
        // so does the first screen opened again from another one
        app.tap("OK").tap("Sign in with CN").tap("One-tap phone").tap("Password").tap("Back");
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().contains("\"ErrorCode\": 6")));
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() throws Exception {
        app = App.start("backend.json");
        login("player1", "wrong-password");
        expect("toast: wrong account or password");
        // A refused password keeps the login open with the account still offered.
        assertTrue(app.dialog().contains("[player1]"));
    }

    @Test
    public void aSecondStartSignsInWithTheKeptStoreToken() throws Exception {
        signIn("player1", "secret1");
        String user = Backend.lastUserId();
        app.close();
        app = App.launch();
        assertTrue(app.screen(), signedIn());
        assertTrue(app.screen().contains("userID: " + user));
        // The kept token signs in without any login screen, so "Forgot password?" never shows.
        assertFalse(app.screen(), app.screen().contains("Forgot password?"));
    }

    @Test
    public void aKeptTokenTheStoreRefusesOpensTheLastLoginScreen() throws Exception {
        signIn("player1", "secret1");
        // Replaces the kept token with one the server doesn't know. commit writes synchronously,
        // so the value is saved before close.
        app.sample().getSharedPreferences("dena_store_auth", Context.MODE_PRIVATE).edit()
                .putString("token", "ds.unknown").commit();
        app.close();
        app = App.launch();
        // The refused token opens the last login screen with player1 offered.
        assertTrue(app.screen(), app.waitFor(() -> app.dialog().contains("[player1]")));
        login("player1", "secret1");
        assertTrue(app.screen(), signedIn());
    }

    @Test
    public void theTransferCodeSignsInTheSameAccount() throws Exception {
        signIn("player1", "secret1");
        String user = Backend.lastUserId();
        app.tap("Show User Center").tap("Transfer code");
        expect("Transfer ID: 700001");
        // Takes the digits after "Transfer password: ". (?s) lets the match cross the dialog's
        // lines.
        String code = app.dialog().replaceAll("(?s).*Transfer password: (\\d+).*", "$1");
        app.tap("OK").tap("Sign out");
        assertTrue(app.waitFor(() -> app.rows().contains("Sign in with CN")));
        app.tap("Sign in with CN").tap("Back").tap("Account transfer");
        // The transfer ID and password are entered as account and password. The user afterwards
        // must equal the original one.
        login("700001", code);
        expect("dialog: Transfer complete");
        expect("userID: " + user);
    }

    @Test
    public void signingOutInTheUserCenterSignsOutOfTheSdk() throws Exception {
        signIn("player1", "secret1");
        // Signing out inside the store's user center also signs out of the SDK, so the menu offers
        // Sign in with CN again.
        app.tap("Show User Center").tap("Sign out");
        assertTrue(app.screen(), app.waitFor(() -> app.rows().contains("Sign in with CN")));
    }
}
