/*
 * Opens the request-limited screen from the SDK's shared context. It passes the limit message and
 * whether the request came from LCX. The provider is one eagerly built instance.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.content.Context;
import android.content.Intent;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

public class RequestLimitProvider {

    private static final RequestLimitProvider provider = new RequestLimitProvider();

    public static RequestLimitProvider getInstance() {
        return provider;
    }

    private RequestLimitProvider() {
    }

    public void showRequestLimitedDialog(String limitMsg, boolean isLCXRequest) {
        Context context = CommonCapabilities.getInstance().getContext();
        Intent intent = new Intent(context, RequestLimitedActivity.class);
        // The new-task flag lets startActivity succeed when the shared context is not an Activity,
        // which Android otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity logs source "LCX" when isLCXRequest is true, otherwise "DStore".
        intent.putExtra("isLCXRequest", isLCXRequest);
        intent.putExtra("message", limitMsg);
        context.startActivity(intent);
    }
}
