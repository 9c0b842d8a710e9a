/*
 * Stores and reads one boolean flag recording whether the user agreement was accepted, kept in a
 * private preferences file that both methods open lazily, so either may be called first.
 */
package com.obtarel.lcx.utils;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 利用SharedPreferences制作的工具
 */

public class SharedPreferenceUtil {
    /**
     * Cached on the first call and reused afterwards, whichever activity calls later.
     */
    private static SharedPreferences preferences = null;
    private static final String SAMPLE_PREFS_NAME = "sample_info";
    private static final String SAMPLE_AGREEMENT_ACCEPTED = "SampleAgreementAccepted";

    /**
     * 检查是否接受Sample USER_AGREEMENT
     */
    public static boolean isAgreementAccepted(Activity activity) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences(SAMPLE_PREFS_NAME, Activity.MODE_PRIVATE);
        }

        // Returns false until a value has been stored.
        return preferences.getBoolean(SAMPLE_AGREEMENT_ACCEPTED, false);
    }

    /**
     * 设定是否接受Sample USER_AGREEMENT
     */
    public static void setAgreementAccepted(Activity activity, boolean agreed) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences(SAMPLE_PREFS_NAME, Activity.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(SAMPLE_AGREEMENT_ACCEPTED, agreed);

        // apply writes to disk asynchronously, but isAgreementAccepted sees the new value at once.
        edit.apply();
    }
}
