/*
 * Part of the stand-in for the SDK's backend (see Backend.java): the checks and signatures the
 * server side of the SDK's protocol needs. Verification tokens are checked the way Totp and
 * JsonWebToken in sdk/internal/common/utils build them, the anti-fraud signature the way
 * ParamSignatureUtil builds it, and AES payloads are opened the way the SDK's AESUtil seals them.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    private static final int TOTP_STEP = 1800;

    private Crypto() {
    }

    static byte[] hmac(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 4226 code of the counter, last eight digits, as TotpGenerator computes it. */
    private static String hotp(byte[] key, long counter) {
        byte[] res = hmac("HmacSHA1", key, ByteBuffer.allocate(8).putLong(counter).array());
        int offset = res[19] & 0xf;
        int code = ((res[offset] & 0x7f) << 24) | ((res[offset + 1] & 0xff) << 16)
                | ((res[offset + 2] & 0xff) << 8) | (res[offset + 3] & 0xff);
        String full = String.valueOf(code);
        return full.substring(Math.max(full.length() - 8, 0));
    }

    /**
     * Checks a verificationToken: an HS256 JWT whose secret is the TOTP code of the key it names
     * in "iss" (package name ":" bundle seed id), left-padded with '0' to 32 characters, for a
     * server domain "aud" and an issue time "iat" near now. expectedKey may be null (not
     * configured); a step either side of iat's is accepted.
     */
    static boolean verifyTotpToken(String token, String audience, byte[] expectedKey) {
        try {
            String[] parts = token.split("\\.");
            if (parts.length != 3) {
                return false;
            }
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            byte[] key = Base64.getDecoder().decode(payload.get("iss").getAsString());
            long iat = payload.get("iat").getAsLong();
            if ((expectedKey != null && !Arrays.equals(expectedKey, key))
                    || !audience.equals(payload.get("aud").getAsString())
                    || Math.abs(System.currentTimeMillis() / 1000 - iat) > TOTP_STEP) {
                return false;
            }
            byte[] signed = (parts[0] + '.' + parts[1]).getBytes(StandardCharsets.UTF_8);
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            for (long counter = iat / TOTP_STEP - 1; counter <= iat / TOTP_STEP + 1; counter++) {
                StringBuilder secret = new StringBuilder(hotp(key, counter));
                while (secret.length() < 32) {
                    secret.insert(0, '0');
                }
                byte[] expected = hmac("HmacSHA256", secret.toString().getBytes(StandardCharsets.UTF_8), signed);
                if (MessageDigest.isEqual(expected, signature)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A compact HS256 JWT (base64url without padding) signed with the server's own secret. */
    static String signJwt(JsonObject payload, byte[] secret) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + '.' + enc.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return head + '.' + enc.encodeToString(hmac("HmacSHA256", secret, head.getBytes(StandardCharsets.UTF_8)));
    }

    /** The account a store's id token names: a JWT's subject, or the token itself. */
    static String subject(String token) {
        JsonObject claims = jwtPayload(token);
        return claims != null && claims.has("sub") ? Backend.str(claims, "sub") : token;
    }

    /** The UTF-8 text of base64 (MIME alphabet), or "" when it is not base64. */
    static String decode64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The payload of a JWT-shaped token, unchecked, or null when the token has no such shape. */
    static JsonObject jwtPayload(String token) {
        try {
            String[] parts = token.split("\\.");
            return parts.length == 3 ? JsonParser.parseString(new String(
                    Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The anti-fraud signature: params sorted by key, each key+value joined; that text, the nonce
     * and the timestamp sorted as strings and joined; HMAC-SHA1 keyed with signKey + timestamp +
     * nonce; base64.
     */
    static String antiFraudSignature(Map<String, String> params, String nonce, String timestamp, String signKey) {
        StringBuilder paramText = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            paramText.append(e.getKey()).append(e.getValue());
        }
        List<String> parts = new ArrayList<>(Arrays.asList(paramText.toString(), nonce, timestamp));
        Collections.sort(parts);
        byte[] mac = hmac("HmacSHA1", (signKey + timestamp + nonce).getBytes(StandardCharsets.UTF_8),
                String.join("", parts).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(mac);
    }

    /**
     * Opens an AESUtil payload: base64 of AES/CBC/PKCS5Padding under the key's bytes, with the
     * key's first 16 bytes as IV. Null when it does not open.
     */
    static String aesDecrypt(String data, String key, String iv) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(data.replace('-', '+').replace('_', '/'));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
            return new String(cipher.doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
