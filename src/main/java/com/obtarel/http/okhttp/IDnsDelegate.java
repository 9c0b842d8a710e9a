package com.obtarel.http.okhttp;

/**
 * Resolves a host for HttpDns. The reply is "ipv4;ipv6", where "0" in a field means no address.
 */
public interface IDnsDelegate {
    String getAddressByName(String host);
}
