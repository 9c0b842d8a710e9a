/*
 * Fetches the signed-in Facebook user's profile through the Graph API and reshapes it into the key
 * maps used by the login and bind flows. requestUserInfo sends an asynchronous GET to /me with the
 * current access token and hands the parsed FacebookUserEntity, or null, to the callback.
 * getUserEntity reads the token and its expiry from the current access token as well, so the
 * profile and credential values come from the same session.
 */
package com.obtarel.store.dstore.auth.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookUtils {

    private static final String ME_ENDPOINT = "/me";
    /**
     * Full permission set including friends; PERMISSION_LIST_SMALL asks for the public profile
     * only.
     */
    public static final List<String> PERMISSION_LIST = Arrays.asList("public_profile", "user_friends");
    public static final List<String> PERMISSION_LIST_SMALL = Collections.singletonList("public_profile");
    /**
     * Facebook auth type that asks the user again for permissions declined earlier.
     */
    public static final String AUTH_TYPE = "rerequest";

    public interface IGetUserCallback {
        void onCompleted(FacebookUserEntity user);
    }

    public static void requestUserInfo(final IGetUserCallback callback) {
        final Bundle params = new Bundle();
        // Only these four fields are requested; email can still be absent from the response, which
        // getUserEntity tolerates.
        params.putString("fields", "picture,name,id,email");

        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                ME_ENDPOINT, params, HttpMethod.GET,
                response -> {
                    FacebookUserEntity user = null;

                    try {
                        final JSONObject jsonObject = response.getJSONObject();
                        // A response with no JSON body, such as a failed request, yields null at
                        // once.
                        if (jsonObject == null) {
                            callback.onCompleted(user);
                            return;
                        }
                        user = getUserEntity(jsonObject);

                    } catch (final JSONException e) {
                        // If name or id is missing, getString throws, and the callback below still
                        // fires with null.
                        e.printStackTrace();
                    }
                    callback.onCompleted(user);
                }
        ).executeAsync();
    }

    private static FacebookUserEntity getUserEntity(final JSONObject jsonObject) throws JSONException {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token there is nothing to build a credential from, so the profile is
        // discarded and null returned.
        if (accessToken == null) {
            return null;
        }

        final FacebookUserEntity facebookUserEntity = new FacebookUserEntity();
        String name = jsonObject.getString("name");
        String id = jsonObject.getString("id");
        if (jsonObject.has("email")) {
            facebookUserEntity.email = jsonObject.getString("email");
        }

        facebookUserEntity.id = id;
        facebookUserEntity.name = name;
        facebookUserEntity.accessToken = accessToken.getToken();
        // Expiry is kept as epoch milliseconds in string form, e.g. 1700000000000 ms becomes
        // "1700000000000".
        facebookUserEntity.accessExpire = String.valueOf(accessToken.getExpires().getTime());

        return facebookUserEntity;
    }

    public static JSONObject buildLoginCredential(FacebookUserEntity user) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("f_id", user.id);
        credential.put("f_access_token", user.accessToken);
        credential.put("f_access_expire", user.accessExpire);
        return new JSONObject(credential);
    }

    public static Map<String, Object> buildBindCredential(FacebookUserEntity user) {
        Map<String, Object> credential = new HashMap<>();
        // Same three values as buildLoginCredential under different key names, returned as a map
        // rather than a JSONObject.
        credential.put("facebookId", user.id);
        credential.put("facebookAccessToken", user.accessToken);
        credential.put("facebookAccessExpire", user.accessExpire);
        return credential;
    }

}
