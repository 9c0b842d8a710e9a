package com.obtarel.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.Backend;

import org.junit.Test;

/** Auth mode (stubs/backend/auth.json): sign-in through Google and Apple, the link rows, Has Any Link. */
public class SignInJobsTest extends AppTestBase {

    /** Links the account through the row "Link <store>"; signing in with that account alone reaches this user. */
    private void linkThenSignInWith(String store, String account) throws Exception {
        String user = userId();
        app.tap("Link " + store + "=" + account);
        assertDialog("Link" + store + " | {\n  \"message\": \"success\"");
        app.tap("OK").tap("Sign out").tap("Sign in with " + store.toUpperCase() + "=" + account);
        assertEquals(user, userId());
    }

    @Test
    public void signInWithGoogle() throws Exception {
        app = App.start("auth.json");
        app.tap("Cancel").tap("OK");
        assertTrue(app.rows().contains("Sign in with GOOGLE"));
        app.tap("Sign in with GOOGLE=alice");
        String user = userId();
        assertEquals(Backend.lastUserId(), user);
        assertTrue(app.rows().contains("Link Google"));
    }

    @Test
    public void signInWithApple() throws Exception {
        app = App.start("apple.json");
        app.tap("Cancel").tap("OK");
        app.tap("Sign in with APPLE=carol");
        String user = userId();
        assertEquals(Backend.lastUserId(), user);
        assertTrue(app.rows().contains("Link Apple"));
    }

    @Test
    public void linkGoogleNamesTheSameUserByTheLinkedAccount() throws Exception {
        app = signedInWithGoogle("alice");
        linkThenSignInWith("Google", "bob");
    }

    @Test
    public void linkAppleOnceTheServerOffersApple() throws Exception {
        app = signedInWithGoogle("alice");
        // The server's module config now offers Apple too; the stored store type signs in again.
        Backend.set("moduleConfig.auth", "[{\"type\": \"GOOGLE\", \"params\": {}}, {\"type\": \"APPLE\", \"params\": {}}]");
        app.close();
        app = App.launch();
        app.tap("=alice").tap("Cancel");
        linkThenSignInWith("Apple", "carol");
    }

    @Test
    public void hasAnyLinkAfterASignInThroughGoogle() throws Exception {
        app = signedInWithGoogle("alice");
        app.tap("Has Any Link");
        assertDialog("HasAnyLink | {\n  \"message\": \"true\"");
    }
}
