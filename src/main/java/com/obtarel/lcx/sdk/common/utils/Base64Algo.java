package com.obtarel.lcx.sdk.common.utils;

import android.util.Base64;

/**
 * Standard Base64 on one line, for values embedded in JSON.
 */
public final class Base64Algo {

    private Base64Algo() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
