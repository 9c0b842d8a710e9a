// Stand-in for the Sign in with Apple plug-in: see AccountSignIn.
package com.obtarel.lcx.auth.apple;

import com.obtarel.lcx.auth.AccountSignIn;

public class AppleAuthProvider extends AccountSignIn {

    public AppleAuthProvider() {
        super("Apple");
    }
}
