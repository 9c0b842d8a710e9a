// Stand-in for the Google Sign-In plug-in: see AccountSignIn.
package com.obtarel.lcx.auth.google;

import com.obtarel.lcx.auth.AccountSignIn;

public class GoogleAuthProvider extends AccountSignIn {

    public GoogleAuthProvider() {
        super("Google");
    }
}
