/*
 * Keeps session state in one shared instance, which is created when the nested holder class is
 * first initialised by getInstance. The access token field is volatile, so a token set on one
 * thread is visible to readers on other threads.
 */
package com.obtarel.http.okhttp.session;

import com.obtarel.http.okhttp.utils.HttpLog;

public class Session {

    private volatile String storeAccessToken;

    private String dnsIdSuffix;

    private String dnsKeySuffix;

    private Session() {}

    public static Session getInstance() {
        return Holder.instance;
    }

    public String getStoreAccessToken() {
        return storeAccessToken;
    }

    public void setStoreAccessToken(String storeAccessToken) {
        this.storeAccessToken = storeAccessToken;
        HttpLog.d("Session", "setStoreAccessToken: " + storeAccessToken);
    }

    public static class Holder {
        static Session instance = new Session();
    }
}
