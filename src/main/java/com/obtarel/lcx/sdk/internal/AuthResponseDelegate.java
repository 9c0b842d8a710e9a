/*
 * Hooks into the SDK HTTP client in two ways: it records the country code the server reports in
 * response headers, and it fetches a new user access token when asked. Both methods write into the
 * shared SessionStore singleton.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtarel.http.okhttp.IResponseDelegate;
import com.obtarel.http.okhttp.response.HttpRequest;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.libs.http.LCXHttpClient;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AccessTokenEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthResponseDelegate implements IResponseDelegate {
    @Override
    public void handleResponseHeaders(Map<String, List<String>> headers) {
        // Only the first value of the "LCX-Country-Code" header is used; a null header map, a
        // missing or empty list, or an empty value changes nothing.
        if (headers != null) {
            List<String> values = headers.get("LCX-Country-Code");
            if (values != null && !values.isEmpty()) {
                String countryCode = values.get(0);
                if (!TextUtils.isEmpty(countryCode)) {
                    // The session copy is replaced, lowercased, on every response that carries a
                    // value; for example "DE" becomes "de".
                    SessionStore.getInstance().remoteCountryCode = countryCode.toLowerCase();
                    // The persisted copy is written only when AppPreferences reports no country
                    // code yet, so the first reported value stays in the "lcx_agreement"
                    // preferences under "CountryCode".
                    if (TextUtils.isEmpty(AppPreferences.getInstance().getCountryCode())) {
                        AppPreferences preferences = AppPreferences.getInstance();
                        String lowerCountryCode = countryCode.toLowerCase();
                        SharedPreferences.Editor editor = preferences.getPreferences("lcx_agreement").edit();
                        editor.putString("CountryCode", lowerCountryCode);
                        editor.apply();
                    }
                }
            }
        }
    }

    @Override
    public String updateAccessToken() {
        String accessToken = null;
        try {
            String verificationToken = VerificationTokens.generate(CommonCapabilities.getInstance());
            String sessionToken = SessionStore.getInstance().getSignInSessionToken();
            HashMap body = new HashMap<>();
            body.put("signInSessionToken", sessionToken);
            body.put("verificationToken", verificationToken);
            String lcxServerDomain = CommonCapabilities.getInstance().getLCXServerDomain();
            LCXHttpClient.obtain().init(new AuthResponseDelegate());
            HttpRequest request = new HttpRequest.Builder().url(lcxServerDomain + "/auth/user-access-token")
                    .headers(null).body(body).build();
            // The result of post is mapped onto AccessTokenEntity; a null entity leaves the cached
            // token untouched and the method returns null.
            AccessTokenEntity entity = JsonUtil.toObject(LCXHttpClient.obtain().post(request), AccessTokenEntity.class);
            if (entity != null) {
                SessionStore.getInstance().accessToken = entity.getAccessToken();
                accessToken = entity.getAccessToken();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, LogMessages.builder("Failed to get access token: "));
        }
        return accessToken;
    }
}
