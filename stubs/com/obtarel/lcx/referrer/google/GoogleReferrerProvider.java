// Stand-in for the Google Play install-referrer plug-in. There is no Play Store on this device, so
// the install referrer is unavailable: the answer is always null, as while no referrer is known.
package com.obtarel.lcx.referrer.google;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.interfaces.ReferrerInterface;

import org.json.JSONObject;

public class GoogleReferrerProvider implements ReferrerInterface {

    @Override
    public void getData(Activity activity, FunctionalCallback<JSONObject> callback) {
        callback.onComplete(null);
    }
}
