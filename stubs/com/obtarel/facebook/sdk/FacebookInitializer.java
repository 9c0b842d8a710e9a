// Stand-in for the host app's FacebookInitializer, which starts the Facebook SDK. That SDK is not
// here (see the com.facebook stand-ins), so there is nothing to start.
package com.obtarel.facebook.sdk;

import android.content.Context;

public class FacebookInitializer {

    public static void initFacebookSdk(Context context) {
    }
}
