/*
 * Static helpers that find and load media from the device's MediaStore and copy asset or content
 * data into the app's external cache directory. The two image lookups query images newest first by
 * date added: one returns the file path column and the other a content URI built from the row id.
 * getLatestBitmap passes that URI to getBitmapFromUri, which downsamples while decoding. Failures
 * are logged or printed and reported as a null return rather than thrown.
 */
package com.obtarel.lcx.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.obtarel.lcx.sdk.common.LCXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * 从assets拷贝文件到内部存储
     *
     * @param context       the context
     * @param assetFileName the asset file name
     * @param outFileName   the out file name
     * @return the string
     */
    public static String copyToInternalStorage(Context context, String assetFileName, String outFileName) {
        // Any failure, including a missing asset or a null cache directory, is caught below and
        // yields null.
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream inputStream = assetManager.open(assetFileName)) {
                File outFile = new File(context.getExternalCacheDir(), outFileName);
                // FileOutputStream creates or truncates the file either way, so an existing file
                // is overwritten.
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                try (OutputStream outputStream = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // Copies in 1 KB chunks until read reports end of stream.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                }
                // The returned path is rebuilt from the same directory and name used for outFile.
                return context.getExternalCacheDir() + "/" + outFileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取得路径
     *
     * @param activity the activity
     * @return the string
     */
    public static String getLatestPhotoImagePath(Activity activity) {
        String latestImagePath = null;
        // Sorting by date added, descending, puts the newest image in the first row; only the DATA
        // column, the file path, is fetched.
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " desc")) {
            // A null cursor or an empty result leaves the path null.
            if (cursor != null && cursor.moveToFirst()) {
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                latestImagePath = cursor.getString(pathIndex);
                LCXLog.d("latest photo path: " + latestImagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latestImagePath;
    }

    /**
     * Get the latest image content URI.
     *
     * @param activity the activity
     * @return the uri
     */
    public static Uri getLatestImageUri(Activity activity) {
        Uri latestImageUri = null;
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                long id = cursor.getLong(idIndex);
                // Appends the row id to the collection URI; for example, id 42 gives the images
                // URI ending in /42.
                latestImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                LCXLog.d("latest photo uri: " + latestImageUri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latestImageUri;
    }

    /**
     * Gets bitmap from uri.
     *
     * @param context  the context
     * @param imageUri the image uri
     * @return the bitmap from uri
     */
    public static Bitmap getBitmapFromUri(Context context, Uri imageUri) {
        // A null URI, which getLatestImageUri returns when no image is found, short-circuits to
        // null.
        if (imageUri == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;
        try {
            inputStream = contentResolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass decodes only the bounds, filling outWidth and outHeight without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(inputStream, null, opts);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int oriWidth = opts.outWidth;
        int oriHeight = opts.outHeight;
        // Bounds of -1 mean the stream could not be decoded as an image.
        if (oriWidth == -1 || oriHeight == -1) {
            return null;
        }

        // The sample size is the integer ratio of the long side to 480 for landscape images or to
        // 800 for portrait ones; for example, 1920x1080 gives 4 and 1080x2400 gives 3. Square
        // images and images within these limits keep 1.
        int sampleSize = 1;
        if (oriWidth > oriHeight && oriWidth > 480) {
            sampleSize = (int) (oriWidth / 480f);
        } else if (oriWidth < oriHeight && oriHeight > 800) {
            sampleSize = (int) (oriHeight / 800f);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        // Fresh options leave inJustDecodeBounds false, so the second pass decodes pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inDither = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        inputStream = null;
        try {
            // The stream is reopened because the bounds pass has already consumed the first one.
            inputStream = contentResolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // May be null if decoding fails.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Gets latest bitmap.
     *
     * @param activity the activity
     * @return the latest bitmap
     */
    public static Bitmap getLatestBitmap(Activity activity) {
        return getBitmapFromUri(activity, getLatestImageUri(activity));
    }

    /**
     * 取得最近的Video
     *
     * @param activity the activity
     * @return the video uri
     */
    public static Uri getLatestVideoUri(Activity activity) {
        // No projection or sort order is passed, so every column is fetched and rows come in the
        // provider's default order.
        Cursor cursor = activity
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                        null, null, null);
        Uri uri = null;
        // Takes the last row in that order; a null or empty cursor yields null, and the cursor is
        // closed on both branches.
        if (cursor != null && cursor.moveToLast()) {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * 取得媒体路径
     *
     * @param activity    the activity
     * @param uri         the media uri
     * @param outFileName the out file name
     * @return the path of the copied file, or null on failure
     */
    public static String getMediaPath(Activity activity, Uri uri, String outFileName) {
        InputStream input = null;
        OutputStream output = null;
        File outFile = null;
        try {
            input = activity.getContentResolver().openInputStream(uri);
            outFile = new File(activity.getApplicationContext().getExternalCacheDir(), outFileName);
            // Any existing copy is deleted first so the new content replaces it entirely.
            if (outFile.exists()) {
                outFile.delete();
            }
            output = new FileOutputStream(outFile);
            // Copies in 4 KB chunks until end of stream.
            byte[] buf = new byte[4 * 1024];
            int numRetVal = -1;
            while ((numRetVal = input.read(buf)) != -1) {
                output.write(buf, 0, numRetVal);
            }
        } catch (Exception e) {
            // Any failure, including a null stream from openInputStream, clears outFile so the
            // method returns null.
            LCXLog.e(e.getMessage());
            outFile = null;
        } finally {
            // Both streams are closed here whether or not the copy succeeded; errors on close are
            // only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
            }
        }
        return outFile != null ? outFile.getAbsolutePath() : null;
    }
}
