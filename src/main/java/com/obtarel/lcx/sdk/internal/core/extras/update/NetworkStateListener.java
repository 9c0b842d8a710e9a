/*
 * Watches for networks that have internet access over cellular or Wi-Fi, and shows a short toast
 * warning when one that is cellular or metered becomes available. The request is built once in the
 * constructor. enable registers this callback with the connectivity service and disable
 * unregisters it. Both do nothing when the context is null.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;

public class NetworkStateListener extends ConnectivityManager.NetworkCallback {
    private final Context context;
    private final NetworkRequest networkRequest;

    public NetworkStateListener(Context context) {
        this.context = context;
        // The transport types are alternatives, so a network matches if it has internet and is
        // either cellular or Wi-Fi.
        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable() {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerNetworkCallback(networkRequest, this);
        }
    }

    public void disable() {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(this);
        }
    }

    @Override
    public void onAvailable(Network network) {
        LCXLog.d("onAvailable");
        if (context != null && network != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null result skips the warning.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
                LCXLog.d("NetworkCapabilities: " + networkCapabilities.toString());
                // Any cellular network warns, and so does a Wi-Fi network that lacks NOT_METERED.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                    // The message text is looked up by key through LCXResources.
                    Toast.makeText(context, LCXResources.getInstance(context).getString("lcx_update_download_warning_using_metered_network"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
