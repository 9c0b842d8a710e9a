package com.obtarel.lcx.sdk.common.domain.model;

import android.graphics.Bitmap;

/**
 * What to share and where. The share plug-in of {@link #shareType} reads the fields directly.
 */
public class ShareObject {
    /**
     * Share plug-in type, for example "SYSTEM" or "QQ".
     */
    public String shareType;
    public int sceneType;
    /**
     * 0 image, 1 link, 2 video.
     */
    public int contentType;
    public String title;
    public String text;
    public String shareUrl;
    public String mediaPath;
    /**
     * Bitmaps are left out of the JSON that is logged.
     */
    public transient Bitmap imageData;
    public transient Bitmap thumbImageData;
}
