package com.obtarel.lcx.sdk.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtarel.lcx.sdk.common.widgets.LCXPermissionInfoBaseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and reports, through the listener, the ones left ungranted (none
 * when all are granted). The activity hands its results back through onRequestPermissionsResult.
 */
public final class PermissionUtils {
    private static final int FIRST_REQUEST_CODE = 5400;

    private static final Map<Integer, OnRegisterPermissionListener> sPending = new HashMap<>();
    private static final Map<Integer, List<String>> sAsked = new HashMap<>();
    private static int sNextRequestCode = FIRST_REQUEST_CODE;
    private static LCXPermissionInfoBaseDialog sInfoDialog;

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... unGrantedPermissions);
    }

    private PermissionUtils() {
    }

    /**
     * The dialog that explains the missing permissions before the system asks for them; a copy
     * of it is shown for each request. Null asks at once.
     */
    public static void setPermissionInfoDialog(LCXPermissionInfoBaseDialog dialog) {
        sInfoDialog = dialog;
    }

    public static void registerNotificationPermission(Activity activity, OnRegisterPermissionListener listener) {
        registerPermissions(activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.POST_NOTIFICATIONS} : new String[0], listener);
    }

    public static void registerReadMediaPermission(Activity activity, MediaPermissionType type, OnRegisterPermissionListener listener) {
        registerPermissions(activity, new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? type.getPermission() : Manifest.permission.READ_EXTERNAL_STORAGE}, listener);
    }

    /**
     * Writing to shared storage needs a permission only up to Android 9.
     */
    public static void registerWriteStoragePermission(Activity activity, OnRegisterPermissionListener listener) {
        registerPermissions(activity, Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0], listener);
    }

    public static void registerPermissions(Activity activity, String[] permissions, OnRegisterPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRegisterPermissionsComplete();
            return;
        }
        LCXPermissionInfoBaseDialog dialog = sInfoDialog == null ? null : sInfoDialog.recreate(activity);
        StringBuilder instructions = new StringBuilder();
        for (String permission : missing) {
            CharSequence instruction = dialog == null ? null : dialog.getPermissionInstruction(permission);
            if (instruction != null) {
                instructions.append(instructions.length() > 0 ? "\n" : "").append(instruction);
            }
        }
        if (instructions.length() == 0) {
            request(activity, missing, listener);
            return;
        }
        // OK goes on to the system's request; Cancel reports every missing permission as denied.
        dialog.setContentText(instructions);
        dialog.setOnItemClickListener(new LCXPermissionInfoBaseDialog.OnItemClickListener() {
            @Override
            public void onOkClicked(LCXPermissionInfoBaseDialog d) {
                d.dismiss();
                request(activity, missing, listener);
            }

            @Override
            public void onCancelClicked(LCXPermissionInfoBaseDialog d) {
                d.dismiss();
                listener.onRegisterPermissionsComplete(missing.toArray(new String[0]));
            }
        });
        dialog.show();
    }

    private static void request(Activity activity, List<String> missing, OnRegisterPermissionListener listener) {
        int requestCode;
        synchronized (sPending) {
            requestCode = sNextRequestCode++;
            sPending.put(requestCode, listener);
            sAsked.put(requestCode, missing);
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Answers the listener of a request made here; results of other requests are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnRegisterPermissionListener listener;
        List<String> asked;
        synchronized (sPending) {
            listener = sPending.remove(requestCode);
            asked = sAsked.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        // An interrupted request answers with empty arrays: none of the permissions asked for is granted.
        List<String> denied = new ArrayList<>(permissions.length == 0 ? asked : new ArrayList<>());
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        listener.onRegisterPermissionsComplete(denied.toArray(new String[0]));
    }
}
