package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXLog;

import java.io.File;

/**
 * Access to the OA-ID (MSA) SDK through its app-side helper, com.obtarel.application.MiitHelper,
 * looked up by name so that the common library does not need it. Reading the OA-ID itself is the
 * MSA SDK's work, which is not part of this app.
 */
public final class OAIDHelper {
    private static final String MIIT_HELPER = "com.obtarel.application.MiitHelper";

    private OAIDHelper() {
    }

    public static void init(Context context) {
        LCXLog.i("OA-ID SDK " + (sdkAvailable() ? "present" : "absent"));
    }

    public static boolean sdkAvailable() {
        try {
            Class.forName(MIIT_HELPER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The cert file in the OA-ID SDK's cert directory, or null when there is none.
     */
    public static File getCertLocalFile(Context context) {
        try {
            String dir = (String) Class.forName(MIIT_HELPER).getMethod("getCertLocalPath", Context.class)
                    .invoke(null, context);
            File[] files = dir == null ? null : new File(dir).listFiles(File::isFile);
            return files == null || files.length == 0 ? null : files[0];
        } catch (Exception e) {
            LCXLog.e("Reading the OA-ID cert path failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * A cert of another name than the local one (or any, when there is none locally) is newer.
     */
    public static boolean isUpdatable(Context context, String serverFileName) {
        File local = getCertLocalFile(context);
        return local == null || !local.getName().equals(serverFileName);
    }
}
