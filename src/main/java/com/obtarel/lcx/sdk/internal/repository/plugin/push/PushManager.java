/*
 * Loads one push provider plugin by reflection from a type name and forwards Activity lifecycle,
 * intent, result and permission callbacks to it. init resolves the name through PushType, builds
 * the mapped class with the activity's class loader and public no-arg constructor, stores it, then
 * hands the listener to the provider's own init. Every forwarding method does nothing until a
 * provider has loaded. Each one logs any Exception the provider throws instead of passing it to
 * the caller.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.push;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;

public class PushManager {
    /**
     * Assigned only inside the private getProvider; an unknown type name leaves an earlier
     * provider in place, while a failed load sets it to null.
     */
    private PushInterface mProvider;
    /**
     * Holds the caller's string as given, not the enum name: init("fcm", ...) stores "fcm". It is
     * not cleared when a later init fails, so it can name a type whose provider did not load.
     */
    private String mType;

    /**
     * The provider's init runs only after a successful load, so the listener is never registered
     * with a missing provider.
     */
    public void init(Activity activity, String pushType, PushInterface.PushListener listener) {
        PushInterface provider = getProvider(activity, pushType);
        if (provider != null) {
            mType = pushType;
            provider.init(activity, listener);
        }
    }

    /**
     * Null before init, after a failed load, or when init was only ever given unknown type names.
     */
    public PushInterface getProvider() {
        return mProvider;
    }

    public String getPushType() {
        return mType;
    }

    /**
     * Looks the name up case-insensitively through PushType.find, so "Baidu" and "BAIDU" resolve
     * to the same class.
     */
    private PushInterface getProvider(Activity activity, String pushType) {
        PushType type = PushType.find(pushType);
        if (type == null) {
            return null;
        }

        try {
            String providerClass = type.getClassName();
            // If the plugin class is not on the classpath, lacks a public no-arg constructor or
            // does not implement PushInterface, the resulting exception is caught below.
            mProvider = (PushInterface) activity.getClassLoader().loadClass(providerClass).getConstructor().newInstance();
        } catch (Exception e) {
            LCXLog.e("Get push provider failed: " + e.getMessage());
            mProvider = null;
        }
        return mProvider;
    }

    /**
     * The lifecycle forwarders share one pattern: a null check, then a delegated call inside a try
     * that logs only the exception message.
     */
    public void onCreate(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onCreate(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStart(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onRestart(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onRestart(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onResume(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onResume(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onPause(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onPause(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onStop(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onStop(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onDestroy(Activity activity) {
        try {
            if (mProvider != null) {
                mProvider.onDestroy(activity);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        try {
            if (mProvider != null) {
                mProvider.onNewIntent(activity, intent);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (mProvider != null) {
                mProvider.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        try {
            if (mProvider != null) {
                mProvider.onConfigurationChanged(activity, newConfig);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }

    /**
     * The permission arrays are passed through unchanged; the provider decides whether the request
     * code belongs to it.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (mProvider != null) {
                mProvider.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            LCXLog.e(e.getMessage());
        }
    }
}
