/*
 * Provides the hooks called by the HTTP layer: token refresh fetches a new access token
 * synchronously from WebDataStore, and each response's headers are checked for a country code.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import android.text.TextUtils;

import com.obtarel.http.okhttp.IResponseDelegate;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

import java.util.List;
import java.util.Map;

public class LCXHttpDelegate implements IResponseDelegate {

    @Override
    public String updateAccessToken() {
        return WebDataStore.getInstance().getAccessTokenSync();
    }

    @Override
    public void handleResponseHeaders(Map<String, List<String>> headers) {
        if (null != headers) {
            List<String> lCXCountryHeader = headers.get("LCX-Country-Code");
            if (null != lCXCountryHeader && !lCXCountryHeader.isEmpty()) {
                // Only the first header value is used, lowercased, so "US" becomes "us". It always
                // updates the in-memory code but is persisted only when no code is stored yet.
                String countryCode = lCXCountryHeader.get(0);
                if (!TextUtils.isEmpty(countryCode)) {
                    DataContainer.getInstance().setCountryCode(countryCode.toLowerCase());
                    // 本地初始设备地域码
                    if (TextUtils.isEmpty(LocalDataStore.getInstance().getCountryCode())) {
                        LocalDataStore.getInstance().saveCountryCode(countryCode.toLowerCase());
                    }
                }
            }
        }
    }
}
