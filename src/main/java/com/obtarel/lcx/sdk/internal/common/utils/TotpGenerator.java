package com.obtarel.lcx.sdk.internal.common.utils;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TotpGenerator {

    // Time interval in seconds (30 minutes = 1800 second)
    private static final int STEP = 1800;
    private static final int TOTP_SIZE = 8;
    private final byte[] key;

    public TotpGenerator(byte[] key) {
        this.key = key;
    }

    public String generate() throws NoSuchAlgorithmException, InvalidKeyException {
        long counter = (System.currentTimeMillis() / 1000) / STEP;
        return generateHotp(counter);
    }

    // An HMAC-SHA1 is computed on the byte-array of the counter using
    // the secret key; the 20-byte result is dynamically truncated.
    private String generateHotp(long counter)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // Convert the counter to an 8-byte big-endian array
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(counter);
        byte[] data = buffer.array();

        String algorithm = "HmacSHA1";
        SecretKeySpec signingKey = new SecretKeySpec(key, algorithm);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(signingKey);
        byte[] res = mac.doFinal(data);
        int offset = res[19] & 0xf;

        // Put selected bytes into result int
        int hotp =
                ((res[offset] & 0x7f) << 24) |
                        ((res[offset + 1] & 0xff) << 16) |
                        ((res[offset + 2] & 0xff) << 8) |
                        (res[offset + 3] & 0xff);

        String fullHotp = String.valueOf(hotp);
        return fullHotp.substring(Math.max(fullHotp.length() - TOTP_SIZE, 0));
    }
}
