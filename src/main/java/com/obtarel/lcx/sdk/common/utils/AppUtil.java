package com.obtarel.lcx.sdk.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.obtarel.lcx.sdk.common.LCXLog;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * App and device helpers. The HTTP library creates it by reflection for getRequestStamp, so it
 * keeps a public no-argument constructor.
 */
public class AppUtil {
    private static String sRequestStamp;

    public AppUtil() {
    }

    /**
     * Finishes the activity's task, when there is an activity, and ends the process.
     */
    public static void exitApp(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Whether this process is the app's main one, whose name is the package name.
     */
    public static boolean isOriginalProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                }
            }
        }
        return context.getPackageName().equals(name);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? Bundle.EMPTY : info.metaData;
        } catch (Exception e) {
            LCXLog.e("Reading meta-data failed: " + e.getMessage());
            return Bundle.EMPTY;
        }
    }

    public static boolean getMetaDataBoolean(Context context, String key, boolean defaultValue) {
        return getMetaData(context).getBoolean(key, defaultValue);
    }

    public static int getMetaDataInteger(Context context, String key, int defaultValue) {
        return getMetaData(context).getInt(key, defaultValue);
    }

    /**
     * The meta-data value as text (a number given in the manifest is stored as one), or null.
     */
    public static String getMetaDataString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isNotificationEnable(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    /**
     * Enables the given launcher component (an activity-alias) and disables the app's other
     * launcher components, so the launcher shows that component's icon.
     */
    public static void setAppIcon(Activity activity, String activityAlias) {
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            if (!info.activityInfo.name.equals(activityAlias)) {
                pm.setComponentEnabledSetting(new ComponentName(activity, info.activityInfo.name),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        pm.setComponentEnabledSetting(new ComponentName(activity, activityAlias),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * One stamp for the life of the process, identifying it to the server and web pages.
     */
    public static synchronized String getRequestStamp() {
        if (sRequestStamp == null) {
            sRequestStamp = UUID.randomUUID().toString().replace("-", "");
        }
        return sRequestStamp;
    }

    /**
     * An id made once per installation and kept in the app's preferences.
     */
    public static synchronized String getRequestId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lcx_app", Context.MODE_PRIVATE);
        String id = prefs.getString("RequestId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("RequestId", id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device locale as language-COUNTRY, e.g. "ja-JP".
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app's own storage root, without a trailing slash: external files, else internal files.
     */
    public static String getAppRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void clearClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cm.clearPrimaryClip();
        } else {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * The OA-ID is read by the device maker's MSA SDK, which this app does not contain; so there
     * is none (null). See OAIDHelper.
     */
    public static String getOAId(Context context) {
        return null;
    }

    /**
     * The device's first non-loopback IPv4 address, or "".
     */
    public static String getIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LCXLog.e("Reading the IP address failed: " + e.getMessage());
        }
        return "";
    }
}
