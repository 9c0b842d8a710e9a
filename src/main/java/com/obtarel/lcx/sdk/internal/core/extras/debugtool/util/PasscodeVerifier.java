package com.obtarel.lcx.sdk.internal.core.extras.debugtool.util;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Passcode for the debug tool: a six-digit code keyed by the product id that changes once per day.
 */
public class PasscodeVerifier {

    // Each passcode remains valid for 24 hours (86400 seconds).
    private final static int STEP = 86400;

    private final static int TOTP_SIZE = 6;

    public static String getPasscode() throws Exception {
        String source = "LCX" + CommonCapabilities.getInstance().getProductId();
        // The key is "LCX" plus the product id. The counter counts whole days since the epoch, so
        // the code changes at 00:00 UTC; 172800 seconds gives counter 2.
        return generateHotp(source.getBytes(), (System.currentTimeMillis() / 1000) / STEP);
    }

    private static String generateHotp(byte[] source, long counter) throws NoSuchAlgorithmException, InvalidKeyException {
        // Allocate the buffer.
        byte[] value = ByteBuffer.allocate(8).putLong(counter).array();

        // Now sign the binary counter with the binary key.
        SecretKeySpec key = new SecretKeySpec(source, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        byte[] digest = mac.doFinal(value);

        // Truncate the hash.
        int offset = digest[19] & 0xf;
        // The HMAC-SHA1 digest is 20 bytes, so offset is 0..15 and offset + 3 stays inside it.
        // Masking with 0x7f keeps the result non-negative.
        int truncatedHash = (((digest[offset] & 0x7f) << 24) | ((digest[offset + 1] & 0xff) << 16)
                | ((digest[offset + 2] & 0xff) << 8) | (digest[offset + 3] & 0xff));

        // Convert it to a string.
        String hotp = String.valueOf(truncatedHash);

        // Keep only the last TOTP_SIZE digits.
        return hotp.substring(Math.max(hotp.length() - TOTP_SIZE, 0));
    }
}
