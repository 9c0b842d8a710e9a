/*
 * Builds a signed compact token string from a JSON header naming the algorithm and type, and a
 * JSON payload of issuer, audience and issued-at time. Each part is Base64 URL-safe encoded
 * without line breaks and joined by a dot, then followed by an HMAC signature over those two
 * parts. encode drives the whole flow, HashAlgorithm supplies the JCA MAC name, and Payload
 * serializes its own fields.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility for generating JSON Web Token.
 */
public class JsonWebToken {

    public static String encode(Payload payload, byte[] secretKey, HashAlgorithm algorithm)
            throws JSONException, NoSuchAlgorithmException, InvalidKeyException {
        JSONObject header = new JSONObject();
        header.put("alg", algorithm.name());
        header.put("typ", "JWT");
        byte[] headerBytes = header.toString().getBytes(StandardCharsets.UTF_8);

        byte[] payloadBytes = payload.toJsonBytes();

        String base64Header = new String(Base64.encode(headerBytes, Base64.URL_SAFE | Base64.NO_WRAP));
        String base64Payload = new String(Base64.encode(payloadBytes, Base64.URL_SAFE | Base64.NO_WRAP));
        // The signature covers exactly the encoded header, a dot and the encoded payload, so
        // changing either segment after signing makes the signature no longer match.
        String dataWithoutSignature = base64Header + '.' + base64Payload;
        byte[] signingInput = dataWithoutSignature.getBytes(StandardCharsets.UTF_8);

        String algString = algorithm.toMACString();
        SecretKeySpec signingKey = new SecretKeySpec(secretKey, algString);
        Mac mac = Mac.getInstance(algString);
        mac.init(signingKey);
        String digest = Base64.encodeToString(mac.doFinal(signingInput), Base64.URL_SAFE | Base64.NO_WRAP);

        return base64Header + '.' + base64Payload + '.' + digest;
    }

    public enum HashAlgorithm {
        HS256;

        public String toMACString() {
            switch (this) {
                case HS256:
                    return "HmacSHA256";
            }

            return "";
        }
    }

    public static class Payload {

        public String iss;

        public String aud;

        public long iat;

        /**
         * A null iss or aud is left out of the JSON, because JSONObject.put removes the key when
         * the value is null; iat is a primitive and is always written, as 0 if it was never set.
         */
        byte[] toJsonBytes() throws JSONException {
            JSONObject payload = new JSONObject();
            payload.put("iss", iss);
            payload.put("aud", aud);
            payload.put("iat", iat);

            String payloadString = payload.toString();

            return payloadString.getBytes(StandardCharsets.UTF_8);
        }
    }
}
