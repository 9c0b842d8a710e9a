// Stand-in for the Facebook SDK's CallbackManagerImpl. No Facebook activity runs here, so no
// activity result is ever one of its own.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public enum RequestCodeOffset {
        Login;

        /** Request codes start at 0xface. */
        public int toRequestCode() {
            return 0xface + ordinal();
        }
    }
}
