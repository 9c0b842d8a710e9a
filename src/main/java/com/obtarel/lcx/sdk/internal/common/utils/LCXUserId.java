/*
 * Reads and writes the stored user id under the key "lcxUserId" in the private "SessionInfo"
 * preferences file; get returns null until a value has been set.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LCXUserId {

    private static SharedPreferences sharedPreferences;

    public static String getLCXUserId(Context context) {
        sharedPreferences = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        return sharedPreferences.getString("lcxUserId", null);
    }

    public static void setLCXUserId(Context context, String lcxUserId) {
        sharedPreferences = context.getSharedPreferences("SessionInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lcxUserId", lcxUserId);
        // apply writes to disk asynchronously, but a later get in the same process already sees
        // the new value.
        editor.apply();
    }

}
