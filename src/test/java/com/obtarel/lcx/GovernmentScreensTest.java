/*
 * Each test starts the app through launch with one Backend data file. Its state step may set a
 * Backend value that makes a limit apply at once. The test then taps through the sample's rows and
 * compares the dialog texts the SDK shows. A later dialog only shows once the earlier one is
 * answered, so each test taps its answers in the order the flow asks for them.
 */
package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import org.junit.Test;

/**
 * The CN real-name and anti-addiction flows and the rating reminder (stand-in data cn.json, a
 * domain whose region is cn), the JP minority confirmation (jp.json) and Google's underage and
 * data-collection confirmations (auth.json, a Google store).
 */
public class GovernmentScreensTest extends AppTestBase {

    /**
     * The tests below show how these two ids behave: ADULT_ID completes the real-name sign-in, and
     * MINOR_ID puts the session under the minor reminders and limits.
     */
    private static final String ADULT_ID = "110105199003070025";
    private static final String MINOR_ID = "110105201206150033";

    @Test
    public void aCnSignInWaitsForTheRealName() throws Exception {
        // An empty state step keeps the data file's values unchanged.
        launch("cn.json", () -> { });
        app.leaveStoreLogin().tap("Sign in with GUEST");
        assertTrue(app.dialog().startsWith("Real-name verification | Enter your name and id number, as the law requires."));
        assertFalse(app.screen().contains("userID:"));
        // Neither this number nor the next is accepted: after each Submit no user id shows, so the
        // sign-in stays open until a number passes.
        app.tap("=Li Lei|110105199003070026").tap("Submit");
        assertFalse(app.screen().contains("userID:"));
        app.tap("=Li Lei|!!!!!!!!!!!!!!!!!!").tap("Submit");
        assertFalse(app.screen().contains("userID:"));
        app.tap("=Li Lei|" + ADULT_ID).tap("Submit");
        assertTrue(app.screen(), app.screen().contains("userID: " + Backend.lastUserId()));
    }

    @Test
    public void aMinorIsRemindedThenStoppedByTheDailyPlayTime() throws Exception {
        // With a daily allowance of "0" minutes, the time-up dialog follows the minor reminder as
        // soon as it is dismissed. Its only button signs the player out, back to the guest row.
        launch("cn.json", () -> Backend.set("gov.minorDailyMinutes", "0"));
        app.leaveStoreLogin().tap("Sign in with GUEST").tap("=Han Mei|" + MINOR_ID).tap("Submit");
        assertEquals("Reminder | Players under 18 have limited play time and spending. | Back | OK", app.dialog());
        app.tap("OK");
        assertTrue(app.waitFor(() -> app.dialog().equals("Time is up | Today's play time is used up. | Sign out")));
        app.tap("Sign out");
        assertTrue(app.rows().contains("Sign in with GUEST"));
    }

    @Test
    public void aMinorsPurchaseOverTheMonthlyLimitShowsTheSpendingLimit() throws Exception {
        launch("cn.json", () -> Backend.set("gov.minorMonthlyLimit", "1"));
        // OK dismisses the minor reminder and Cancel puts away the dialog after it, the same way
        // signedIn closes the zone id dialog. This leaves the product rows reachable.
        app.leaveStoreLogin().tap("Sign in with GUEST").tap("=Han Mei|" + MINOR_ID).tap("Submit").tap("OK").tap("Cancel");
        app.tap("Get Product List").tap("OK").tap("Purchase=#1");
        // With a monthly limit of 1 and nothing spent, the first product is refused by the
        // spending-limit dialog instead of going to the store.
        assertTrue(app.dialog(), app.dialog().startsWith("Spending limit | This month's limit is 1; 0 is spent. | Back"));
    }

    @Test
    public void theRatingReminderShowsTheAgeRating() throws Exception {
        launch("cn.json", () -> { });
        // The badge shows before sign-in, and tapping it then shows the rating.
        app.leaveStoreLogin();
        assertTrue(app.screen(), app.waitFor(() -> app.screen().contains("popup RatingReminder")));
        app.tap("Rating");
        assertEquals("Age rating | This game suits players of the rated age and up. | Back", app.dialog());
        // After Back closes the badge's dialog, a sign-in with another id makes the reminder show
        // a rating with a "Learn more" button instead.
        app.tap("Back").tap("Sign in with GUEST").tap("=Xiao Ming|110105201601010057").tap("Submit");
        assertTrue(app.dialog(), app.dialog().startsWith("Age rating | This game is rated for ages 12 and up. | Learn more"));
    }

    @Test
    public void aJpMinorsBirthdayIsBoundBeforeThePurchase() throws Exception {
        // The limit set in this JSON is the 2 that the dialog reports as the month's limit once
        // the birthday is entered.
        launch("jp.json", () -> Backend.set("minority.limits", "{\"16\": 2}"));
        app.leaveStoreLogin().tap("Sign in with GUEST").tap("Cancel").tap("Get Product List").tap("OK").tap("Purchase=#1");
        assertEquals("Age check | Are you 20 years old or older? | No | Yes", app.dialog());
        app.tap("No");
        assertTrue(app.dialog(), app.dialog().startsWith("Birthday | Enter your year and month of birth."));
        // Answering "No" to the age check asks for the year and month of birth. Only after they
        // are bound does the purchase show its monthly limit.
        app.tap("=2012|6").tap("Submit");
        assertTrue(app.dialog(), app.dialog().contains("This month's limit is 2; 0 is spent."));
    }

    @Test
    public void anUnderagePlayerMustAllowDataCollectionOnce() throws Exception {
        // Turning on the collection setting makes a Google-store launch ask for age confirmation
        // first. Declining it leads to the data-collection question, and allowing that question
        // reaches the Google sign-in.
        launch("auth.json", () -> Backend.set("moduleConfig.googleCollection", "true"));
        assertEquals("Please confirm that you are old enough to play. | Decline | Confirm", app.dialog());
        app.tap("Decline");
        assertEquals("Allow the game to collect usage data? | Decline | Allow", app.dialog());
        app.tap("Allow");
        assertTrue(app.dialog(), app.dialog().startsWith("Google sign-in"));
        app.close();
        // After the relaunch the sign-in appears at once and the age question is absent, so the
        // answer lasts across launches.
        app = App.launch();
        assertTrue(app.dialog(), app.dialog().startsWith("Google sign-in"));
        assertFalse(app.screen().contains("old enough"));
    }
}
