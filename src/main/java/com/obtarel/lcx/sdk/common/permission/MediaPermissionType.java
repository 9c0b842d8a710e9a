package com.obtarel.lcx.sdk.common.permission;

import android.Manifest;

/**
 * The kind of media an app asks to read; each maps to its runtime permission (Android 13 and up).
 */
public enum MediaPermissionType {
    IMAGES(Manifest.permission.READ_MEDIA_IMAGES),
    VIDEO(Manifest.permission.READ_MEDIA_VIDEO);

    private final String permission;

    MediaPermissionType(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
