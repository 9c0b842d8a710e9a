/*
 * SDKInternal subclass that replaces init, the pre- and post-sign-in announcement checks and the
 * update check with canned results from the feature data. Each override looks up its own key. When
 * a value is found and DebugFeature.isDebugMode() is still true, it sends a made-up result through
 * SDKCallbackHandler and returns early; otherwise it calls the superclass. The activity is kept
 * only to build the updater.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.proxy;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXAnnouncement;
import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXUpdater;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.core.SDKCallbackHandler;
import com.obtarel.lcx.sdk.internal.core.SDKInternal;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.DebugFeature;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureType;
import com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util.FeatureUtil;

import org.json.JSONObject;

public class DebugInternalProxy extends SDKInternal {

    private final Activity activity;
    private final JSONObject data;

    public DebugInternalProxy(Activity activity, JSONObject data) {
        super(activity);
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void init(boolean success) {
        
        // With a configured error, init reports it with a null result and the success argument is
        // ignored.
        LCXError err = FeatureUtil.getDebugError(data, FeatureType.INIT.getKey());
        if (err != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug init: " + err);
            SDKCallbackHandler.getInstance().onInitComplete(err, null);
            return;
        }

        super.init(success);
    }

    @Override
    public void checkPostSignInAnnouncement() {

        JSONObject json = FeatureUtil.getFirstJSONObject(data, FeatureType.POST_ANN.getKey());
        if (json != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug postAnnouncement: " + json);

            // optInt gives 0 for a missing or unconvertible code, so the announcement can be
            // skipped unless code is a nonzero number; e.g. code 1 makes it mandatory.
            boolean canSkip = json.optInt("code") == 0;
            LCXAnnouncement announcement = new LCXAnnouncement();
            // Title and content are fixed text; only canSkip comes from the data.
            announcement.setTitle("登录后公告");
            announcement.setContent("测试登录后公告内容");
            announcement.setCanSkip(canSkip);
            announcement.setPreAnnouncement(false);
            SDKCallbackHandler.getInstance().onAnnouncement(announcement);
            return;
        }

        super.checkPostSignInAnnouncement();
    }

    @Override
    public boolean checkPreSignInAnnouncement() {

        JSONObject json = FeatureUtil.getFirstJSONObject(data, FeatureType.PRE_ANN.getKey());
        if (json != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug preAnnouncement: " + json);

            boolean canSkip = json.optInt("code") == 0;
            LCXAnnouncement announcement = new LCXAnnouncement();
            announcement.setTitle("登录前公告");
            announcement.setContent("测试登录前公告内容");
            announcement.setCanSkip(canSkip);
            announcement.setPreAnnouncement(true);
            SDKCallbackHandler.getInstance().onAnnouncement(announcement);
            // Returns true after sending the made-up announcement, and the superclass check is
            // skipped.
            return true;
        }

        return super.checkPreSignInAnnouncement();
    }

    @Override
    public boolean checkUpdate() {

        // Reads the whole object with getJSONObject, unlike the announcement checks, which use
        // getFirstJSONObject. Missing fields fall back to an empty string, 0 or false through the
        // opt getters.
        JSONObject json = FeatureUtil.getJSONObject(data, FeatureType.UPDATE.getKey());
        if (json != null && DebugFeature.isDebugMode()) {
            LCXLog.d("debug update: " + json);

            LCXUpdater updater = new LCXUpdater(activity,
                    json.optString("downloadUrl"),
                    json.optInt("urlType"),
                    json.optString("md5"),
                    json.optString("description"),
                    json.optBoolean("canSkip"));
            SDKCallbackHandler.getInstance().onUpdate(updater);
            return true;
        }
        
        return super.checkUpdate();
    }

    /**
     * True when any of the four keys is present; null data gives false.
     */
    public static boolean canDebug(JSONObject data) {
        if (data != null) {
            if (data.has(FeatureType.INIT.getKey())) {
                return true;
            }
            if (data.has(FeatureType.PRE_ANN.getKey())) {
                return true;
            }
            if (data.has(FeatureType.POST_ANN.getKey())) {
                return true;
            }
            return data.has(FeatureType.UPDATE.getKey());
        }
        return false;
    }
}
