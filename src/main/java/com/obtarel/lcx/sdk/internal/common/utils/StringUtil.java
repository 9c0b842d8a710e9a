/*
 * Left-pads a string with one character up to a minimum length; a string already that long is
 * returned unchanged.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

public final class StringUtil {
    public static String leftPad(String str, int minLength, char c) {
        if (str.length() >= minLength) {
            return str;
        }

        StringBuilder builder = new StringBuilder();
        // For example, ("42", 5, '0') adds three zeros, giving "00042".
        while (builder.length() < minLength - str.length()) {
            builder.append(c);
        }
        builder.append(str);
        return builder.toString();
    }

}
