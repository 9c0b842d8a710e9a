/*
 * Talks to the main LCX server domain and passes responses through as raw strings, converting
 * transport errors with LCXErrorFactory. A request-limited error is not reported to the caller; it
 * shows the request-limit dialog instead, so that callback never completes. The class also
 * assembles the default header map. It always adds app, SDK and request identifiers, and adds
 * optional store, affiliate and product values when they are present. A bearer token is added when
 * an access token is stored, and device details are added only after agreement acceptance or
 * sign-in.
 */
package com.obtarel.lcx.sdk.internal.common.http;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.SDKVersion;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.common.utils.LCXErrorFactory;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.extras.risk.RequestLimitProvider;

import java.util.HashMap;
import java.util.Map;

public class LCXCommonHttpClient extends LCXBaseHttpClient {

    public LCXCommonHttpClient() {
        super(CommonCapabilities.getInstance().getLCXServerDomain());
    }

    public LCXCommonHttpClient(String domain) {
        super(domain);
    }

    @Override
    public void onRequest(String url) {
        logRequestEvent(url);
    }

    @Override
    public void onResponse(LCXCommonError error, String data, FunctionalCallback2<LCXError, String> callback) {
        if (null != error) {
            LCXError err = LCXErrorFactory.fromCommonError(error);

            // The check compares numeric codes from LCXErrorCode; on this path the callback is not
            // invoked, so a caller waiting on it gets no reply.
            if (err.getErrorCode() == LCXErrorCode.REQUEST_LIMITED.getErrorCode()) {
                RequestLimitProvider.getInstance().showRequestLimitedDialog(err.getErrorMessage(), true);
            } else {
                callback.onComplete(err, null);
            }
            return;
        }

        // Successful data is forwarded untouched because no envelope is parsed here, so even an
        // empty body counts as success.
        callback.onComplete(null, data);
    }

    /**
     * Builds a new map and reads every value anew on each call.
     */
    public Map<String, Object> makeDefaultHeaders() {

        CommonCapabilities cc = CommonCapabilities.getInstance();

        Map<String, Object> headers = new HashMap<>();
        headers.put("LCX-Locale", AppUtil.getLocale());
        headers.put("LCX-OS-Type", AppUtil.getOsName());
        headers.put("LCX-App-Version", AppUtil.getAppVersion(cc.getContext()));
        headers.put("LCX-SDK-Version", SDKVersion.getSDKVersion());
        headers.put("LCX-Request-Stamp", AppUtil.getRequestStamp());
        headers.put("LCX-Request-ID", AppUtil.getRequestId(cc.getContext()));
        headers.put("LCX-Package-Name", CommonCapabilities.getInstance().getPackageName());

        // Optional values are added only when they are non-null and non-empty, so absent ones are
        // left out rather than sent blank.
        if (cc.getStoreType() != null && !cc.getStoreType().isEmpty()) {
            headers.put("LCX-Published-Store", cc.getStoreType());
        }

        if (cc.getAffCode() != null && !cc.getAffCode().isEmpty()) {
            headers.put("LCX-AffCode", cc.getAffCode());
        }

        if (cc.getProductId()  != null && !cc.getProductId().isEmpty()) {
            headers.put("LCX-ProductId", cc.getProductId());
        }

        // The Authorization header is sent as "Bearer " followed by the stored token, and only
        // when such a token exists.
        String accessToken = DataContainer.getInstance().getAccessToken();
        if (accessToken != null && !accessToken.isEmpty()) {
            headers.put("Authorization", "Bearer " + accessToken);
        }

        // Device and network identifiers are attached only when the agreement is accepted or a
        // user is signed in; otherwise the map holds just the basic app, SDK and request headers.
        if (CommonCapabilities.getInstance().isAgreementAccepted()
            || DataContainer.getInstance().isSignedIn()) {
            if (cc.getAdvertisingId() != null && !cc.getAdvertisingId().isEmpty()) {
                headers.put("LCX-Advertising-ID", cc.getAdvertisingId());
            }

            if (cc.getAndroidId() != null && !cc.getAndroidId().isEmpty()) {
                headers.put("LCX-Android-Id", cc.getAndroidId());
            }

            if (cc.getCarrier() != null && !cc.getCarrier().isEmpty()) {
                headers.put("LCX-Carrier", cc.getCarrier());
            }

            if (cc.getDeviceName() != null && !cc.getDeviceName().isEmpty()) {
                headers.put("LCX-Device-Name", cc.getDeviceName());
            }

            if ((cc.getManufacturer() != null) && !cc.getManufacturer().isEmpty()) {
                headers.put("LCX-Manufacturer", cc.getManufacturer());
            }

            if (cc.getNetworkType() != null && !cc.getNetworkType().isEmpty()) {
                headers.put("LCX-Network-Type", cc.getNetworkType());
            }

            if (cc.getOsVersion() != null && !cc.getOsVersion().isEmpty()) {
                headers.put("LCX-OS-Version", cc.getOsVersion());
            }

            if (cc.getTimezone() != null && !cc.getTimezone().isEmpty()) {
                headers.put("LCX-Timezone", cc.getTimezone());
            }

            if (cc.getCountryCode() != null && !cc.getCountryCode().isEmpty()) {
                headers.put("LCX-Country-Code", cc.getCountryCode());
            }

            // The value is joined from getters without null checks, so a missing one appears as
            // the text "null". For example, app 1.2, SDK 3.0, device DeviceX and OS 14 give
            // "1.2/3.0 DeviceX/14LCXSDK/3.0".
            headers.put("User-Agent",
                cc.getAppVersion() + "/" + cc.getSdkVersion() + " " + cc.getDeviceName() + "/" + cc.getOsVersion() + "LCXSDK/" + cc.getSdkVersion());
        }
        return headers;
    }
}
