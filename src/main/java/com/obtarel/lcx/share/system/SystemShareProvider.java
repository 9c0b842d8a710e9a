package com.obtarel.lcx.share.system;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXCommonErrorCode;
import com.obtarel.lcx.sdk.common.LCXFileProvider;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.interfaces.ShareInterface;
import com.obtarel.lcx.sdk.common.domain.model.ShareObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares through Android's share sheet: an ACTION_SEND chooser of the text and link, or of the
 * image or video with the text. An image given as a Bitmap is written to the app's cache; it and a
 * media file path go out as content URIs of the app's file provider, a content URI as given. The
 * callback gets the package of the app the user picked, or USER_CANCEL when the sheet returns
 * without a pick.
 */
public class SystemShareProvider implements ShareInterface {
    private static final int REQUEST_CODE = 0x5e5d;
    private static final int CONTENT_VIDEO = 2;

    private FunctionalCallback2<LCXCommonError, String> pending;
    private BroadcastReceiver receiver;

    @Override
    public void init(Activity activity) {
    }

    /**
     * The share sheet is part of the system, so it is always there.
     */
    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public void share(Activity activity, ShareObject shareObject, FunctionalCallback2<LCXCommonError, String> callback) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(shareObject.title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, shareObject.title);
        }
        String text = TextUtils.isEmpty(shareObject.text) ? shareObject.shareUrl
                : TextUtils.isEmpty(shareObject.shareUrl) ? shareObject.text : shareObject.text + "\n" + shareObject.shareUrl;
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            Uri stream = stream(activity, shareObject);
            if (stream == null) {
                send.setType("text/plain");
            } else {
                send.setType(shareObject.contentType == CONTENT_VIDEO ? "video/*" : "image/*");
                send.putExtra(Intent.EXTRA_STREAM, stream);
                send.setClipData(ClipData.newRawUri(null, stream));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (IOException | IllegalArgumentException e) {
            callback.onComplete(new LCXCommonError(LCXCommonErrorCode.SYSTEM_ERROR, "Share failed: " + e.getMessage()), null);
            return;
        }
        pending = callback;
        String action = activity.getPackageName() + ".lcx.share.CHOSEN";
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                    complete(null, chosen == null ? null : chosen.getPackageName());
                }
            };
            Context app = activity.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(receiver, new IntentFilter(action));
            }
        }
        // Mutable, so that the share sheet can fill in the component the user picked.
        PendingIntent picked = PendingIntent.getBroadcast(activity, REQUEST_CODE,
                new Intent(action).setPackage(activity.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        activity.startActivityForResult(Intent.createChooser(send, shareObject.title, picked.getIntentSender()), REQUEST_CODE);
    }

    /**
     * The image or video to send: mediaPath (a content URI or a file), else imageData written to the
     * cache; null for a link or when neither is given.
     */
    private static Uri stream(Activity activity, ShareObject shareObject) throws IOException {
        if (!TextUtils.isEmpty(shareObject.mediaPath)) {
            return shareObject.mediaPath.startsWith(ContentResolver.SCHEME_CONTENT + ":") ? Uri.parse(shareObject.mediaPath)
                    : LCXFileProvider.getUriForFile(activity, new File(shareObject.mediaPath));
        }
        if (shareObject.imageData == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "share/image.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shareObject.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return LCXFileProvider.getUriForFile(activity, file);
    }

    private void complete(LCXCommonError error, String activityType) {
        FunctionalCallback2<LCXCommonError, String> callback = pending;
        pending = null;
        if (callback != null) {
            callback.onComplete(error, activityType);
        }
    }

    /**
     * The share sheet returned. When it named no pick first, the user closed it.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            complete(new LCXCommonError(LCXCommonErrorCode.USER_CANCEL, "Share canceled"), null);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (receiver != null) {
            activity.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
