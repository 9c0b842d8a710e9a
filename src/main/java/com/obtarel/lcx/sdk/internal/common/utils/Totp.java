/*
 * Builds the verification token as an HS256 JWT. Its issuer is the Base64 of the package name and
 * bundle seed id, its audience is the server domain, and its signing key is a time-based code from
 * TotpGenerator, so the signature changes with each 1800-second step.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.util.Base64;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class Totp {

    public static String getVerificationToken(CommonCapabilities commonCapabilities)
            throws NoSuchAlgorithmException, InvalidKeyException, JSONException {
        byte[] key = (commonCapabilities.getPackageName() + ':' + commonCapabilities.getBundleSeedId()).getBytes();
        String base64Key = Base64.encodeToString(key, Base64.NO_WRAP);
        String totpCode = new TotpGenerator(key).generate();
        // The TOTP code has at most 8 digits. Padding it with '0' to 32 characters gives a 32-byte
        // HMAC key: "1234" becomes 28 zeros followed by "1234".
        totpCode = StringUtil.leftPad(totpCode, 32, '0');
        long currentSecond = System.currentTimeMillis() / 1000;
        JsonWebToken.Payload tokenPayload = new JsonWebToken.Payload();
        tokenPayload.iss = base64Key;
        // One trailing slash is removed from the domain.
        tokenPayload.aud = CommonCapabilities.getInstance().getLCXServerDomain()
                                             .replaceAll("/$", "" );
        tokenPayload.iat = currentSecond;
        return JsonWebToken.encode(tokenPayload, totpCode.getBytes(StandardCharsets.UTF_8),
                                   JsonWebToken.HashAlgorithm.HS256);
    }
}
