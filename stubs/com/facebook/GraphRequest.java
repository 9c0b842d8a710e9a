// Stand-in for the Facebook SDK's GraphRequest. The Graph API can't be reached without the
// Facebook SDK and a signed-in user, so every request answers, on the main thread, with an error
// and no JSON.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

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
        String error = accessToken == null ? "no access token" : "Facebook Graph API not available";
        GraphResponse response = new GraphResponse(null, error + ": " + graphPath);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
