package com.obtarel.lcx.sdk.common.libs.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.obtarel.http.okhttp.HttpClient;
import com.obtarel.http.okhttp.IDnsDelegate;
import com.obtarel.http.okhttp.domain.HttpDnsConfig;
import com.obtarel.http.okhttp.utils.HttpUtils;
import com.obtarel.lcx.sdk.common.LCXLog;

/**
 * Configures the HTTP library's DNS: HttpUtils.config, and the DNS delegate when HTTP DNS is on.
 * No configuration turns HTTP DNS on and no HTTP DNS service is reachable, so it stays off: hosts
 * resolve through the system, and the web dialogs load pages themselves.
 */
public class LCXDnsResolver implements IDnsDelegate {

    private static final LCXDnsResolver INSTANCE = new LCXDnsResolver();

    private ConnectivityManager.NetworkCallback networkCallback;

    private LCXDnsResolver() {
    }

    public static LCXDnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up HttpUtils.config and watches the network: on a new network the hosts' DNS state is
     * dropped, so each is resolved afresh.
     */
    public synchronized void init(Context context) {
        if (HttpUtils.config == null) {
            HttpUtils.config = new HttpDnsConfig();
        }
        if (isHttpDnsEnable()) {
            HttpClient.getInstance().setDnsDelegate(this);
        }
        if (networkCallback != null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    HttpUtils.config = new HttpDnsConfig();
                }
            };
            manager.registerDefaultNetworkCallback(callback);
            networkCallback = callback;
        } catch (Exception e) {
            LCXLog.e("Failed to register network callback: " + e.getMessage());
        }
    }

    public synchronized void unRegisterNetwork(Context context) {
        if (networkCallback == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
            LCXLog.e("Failed to unregister network callback: " + e.getMessage());
        }
        networkCallback = null;
    }

    public boolean isHttpDnsEnable() {
        return false;
    }

    public boolean isDomainHttpDnsEnable(String host) {
        return isHttpDnsEnable() && HttpUtils.config != null && HttpUtils.config.getDomainConfig(host).isEnable();
    }

    /** Null: without an HTTP DNS service the WebView loads the request itself. */
    public WebResourceResponse getWebResourceResponse(WebResourceRequest request) {
        return null;
    }

    /** "ipv4;ipv6" for HttpDns; "0" in both, as no HTTP DNS service answers here. */
    @Override
    public String getAddressByName(String host) {
        return "0;0";
    }
}
