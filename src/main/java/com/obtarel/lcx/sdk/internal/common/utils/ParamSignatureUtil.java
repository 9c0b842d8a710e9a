/*
 * Produces a request signature from a parameter map, a random nonce and a seconds timestamp.
 * getSignature sorts the parameters into one key-value string and orders it together with the
 * nonce and timestamp. It then computes an HMAC-SHA1 whose key joins a fixed secret with that same
 * timestamp and nonce, so the caller must send the very nonce and timestamp it passed in. The
 * result is standard Base64 without line breaks, or an empty string if signing fails.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.util.Base64;

import com.obtarel.lcx.sdk.common.LCXLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ParamSignatureUtil {
    private static final String UUID_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String SIGN_ALGORITHM = "HmacSHA1";

    public static String getNonce() {
        // A random UUID with its hyphens removed: 32 lowercase hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    }

    public static String getTimestamp() {
        // Whole seconds since the Unix epoch, as decimal text.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getSignature(Map<String,Object> params, String nonce, String timestamp) {
        String paramText = sortParams(params);
        String signText = getSignText(paramText, nonce, timestamp);
        String signKey = UUID_SIGN_KEY + timestamp + nonce;

        try {
            return hmacBase64(signText, signKey, "utf-8", SIGN_ALGORITHM);
        } catch (Exception e) {
            LCXLog.e("sign text: " + signText + " error: " + e.getLocalizedMessage());
            return "";
        }
    }

    private static String sortParams (Map<String,Object> params) {
        // A null or empty map contributes an empty parameter string.
        if (params == null || params.isEmpty()) { return ""; }

        List<Map.Entry<String,Object>> paramList = new ArrayList<>(params.entrySet());
        Collections.sort(paramList, new Comparator<Map.Entry<String,Object>>() {
            @Override
            public int compare(Map.Entry<String,Object> left, Map.Entry<String,Object> right) {
                char[] preChars = left.getKey().toCharArray();
                char[] proChars = right.getKey().toCharArray();
                int i = 0;

                for (; i < preChars.length && i < proChars.length; i++) {
                    if (preChars[i] > proChars[i]) {
                        return 1;
                    }
                    if (preChars[i] < proChars[i]) {
                        return -1;
                    }
                }

                // After a common prefix the shorter key sorts first, so "ab" precedes "abc".
                // Characters compare by UTF-16 code unit, so uppercase letters sort before
                // lowercase.
                if (i == preChars.length) {
                    return -1;
                }
                if (i == proChars.length) {
                    return 1;
                }
                return 0;
            }
        });

        StringBuilder strBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : paramList) {
            strBuilder.append(entry.getKey());
            // Keys and values are joined with no separator, using each value's string form, so
            // {b=2, a=1} gives "a1b2" and a null value appends "null".
            strBuilder.append(entry.getValue());
        }

        return strBuilder.toString();
    }

    private static String getSignText(String paramText, String nonce, String timestamp) {
        List<String> array = new ArrayList<>(Arrays.asList(paramText, nonce, timestamp));
        // Nulls are dropped first, because natural String ordering would throw on a null element.
        array.removeAll(Collections.singleton(null));
        // The parts are ordered lexicographically, not by role: "a1", "9f" and "17" join as
        // "179fa1".
        Collections.sort(array);

        StringBuilder signTextBuilder = new StringBuilder();
        for (String text : array) {
            signTextBuilder.append(text);
        }

        return signTextBuilder.toString();
    }

    private static String hmacBase64(String paramText, String signKey, String encoding, String hashAlgorithm) throws Exception {
        byte[] bytes = hmac(paramText, signKey, encoding, hashAlgorithm);
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    private static byte[] hmac(String paramText, String signKey, String encoding, String hashAlgorithm) throws Exception {
        byte[] keyBytes = signKey.getBytes(encoding);
        SecretKeySpec key = new SecretKeySpec(keyBytes, hashAlgorithm);

        Mac mac = Mac.getInstance(hashAlgorithm);
        mac.init(key);
        return mac.doFinal(paramText.getBytes(encoding));
    }
}
