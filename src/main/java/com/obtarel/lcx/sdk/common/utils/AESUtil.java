package com.obtarel.lcx.sdk.common.utils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding encryption of text for the server, which holds the same key; the result is
 * Base64 of the cipher text.
 */
public final class AESUtil {

    private AESUtil() {
    }

    /**
     * @param key 16, 24 or 32 bytes of UTF-8 text.
     * @param iv  UTF-8 text, of which the first 16 bytes are used (zero-padded when shorter).
     */
    public static String encrypt(String data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return Base64Algo.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Encrypts with the configured product key as key and IV.
     */
    public static String encrypt(String data) throws Exception {
        String productKey = CommonCapabilities.getInstance().getProductKey();
        return encrypt(data, productKey, productKey);
    }
}
