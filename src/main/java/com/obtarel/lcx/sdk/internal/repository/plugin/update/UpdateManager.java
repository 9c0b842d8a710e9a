/*
 * Loads an update plugin by reflection from the class name UpdateType maps to a type, initializes
 * it with the activity, and passes it the update request and callback. Every update call rebuilds
 * the provider; on any failure it stays null and the update is skipped.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.update;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.UpdateInterface;

import java.lang.reflect.Constructor;

public class UpdateManager {
    private UpdateInterface mProvider;

    public UpdateInterface getProvider() {
        return mProvider;
    }

    // Loads the update plugin for the given type by reflection; leaves no provider on failure.
    private void initProvider(Activity activity, String typeName) {
        UpdateType type = UpdateType.find(typeName);
        if (type == null) return;
        try {
            String pluginClassPath = type.getClassName();
            Class<?> pluginClazz = activity.getClassLoader().loadClass(pluginClassPath);
            Constructor<?> pluginCon = pluginClazz.getConstructor();
            // Needs a public no-argument constructor; a class not implementing UpdateInterface
            // fails the cast and is caught below.
            mProvider = (UpdateInterface) pluginCon.newInstance();
            mProvider.init(activity);
        } catch (Exception e) {
            LCXLog.e("Get update provider failed: " + e.getMessage());
            this.mProvider = null;
        }
    }

    public void update(Activity activity, UpdateInterface.UpdateCallback callback) {
        initProvider(activity, UpdateType.TAPTAP.getTypeName());
        if (mProvider != null) {
            mProvider.update(activity, callback);
        }
    }
}
