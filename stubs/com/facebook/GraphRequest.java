// Stand-in for the Facebook SDK's GraphRequest: a Graph whose users are the accounts signed in
// through the LoginManager stand-in in this process (AccessToken.USERS), each named by its id.
// "/me" answers the token's user {id, name}; "/{id}/friends" answers {"data": [{id, name}]}, the
// other users; a request without a token, or of another path, answers with an error and no JSON.
// Answers come on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject answer = null;
        String error = null;
        if (accessToken == null) {
            error = "no access token";
        } else if ("/me".equals(graphPath)) {
            answer = user(accessToken.getUserId());
        } else if (graphPath.endsWith("/friends")) {
            String id = graphPath.substring(1, graphPath.length() - "/friends".length());
            List<JSONObject> friends = new ArrayList<>();
            synchronized (AccessToken.USERS) {
                for (String user : AccessToken.USERS) {
                    if (!user.equals(id)) {
                        friends.add(user(user));
                    }
                }
            }
            answer = new JSONObject(Map.of("data", new JSONArray(friends)));
        } else {
            error = "no such Graph API path";
        }
        GraphResponse response = new GraphResponse(answer, error == null ? null : error + ": " + graphPath);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private static JSONObject user(String id) {
        return new JSONObject(Map.of("id", id, "name", id));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
