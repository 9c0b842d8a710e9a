/*
 * Static helpers for the store: the app's package and version name read through a Context, and a
 * phone-number check whose pattern depends on the area code.
 */
package com.obtarel.store.common.utils;

import android.content.Context;

import com.obtarel.lcx.sdk.common.utils.AppUtil;

import java.util.regex.Pattern;

public final class DenaStoreUtils {
    /** Mainland China: 11 digits starting with 1. */
    private static final Pattern CN_MOBILE = Pattern.compile("1\\d{10}");
    /** Elsewhere: the 4 to 15 digits of a subscriber number. */
    private static final Pattern OTHER_MOBILE = Pattern.compile("\\d{4,15}");

    private DenaStoreUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return AppUtil.getAppVersion(context);
    }

    /**
     * Area 86 needs exactly 11 digits starting with 1; any other area takes 4 to 15 digits, so
     * "12345" passes there but fails under 86, since matches() must cover the whole string.
     */
    public static boolean validatePhoneNumber(int areaId, String number) {
        return (areaId == 86 ? CN_MOBILE : OTHER_MOBILE).matcher(number).matches();
    }
}
