/*
 * Maps files under four app directories to content URIs and serves them read-only. getUriForFile
 * builds a URI from a file, and getFile reverses it for openFile and query, rejecting any path
 * that resolves outside its root. Both directions compare canonical paths, so symbolic links and
 * ".." are resolved before the prefix check. Insert, delete and update always throw.
 */
package com.obtarel.lcx.sdk.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's own files (such as a downloaded APK) with other apps as content URIs.
 * Declared in the manifest with the authority {@code <package>.lcx.fileprovider},
 * exported="false" and grantUriPermissions="true". A URI is
 * {@code content://<authority>/<root>/<path under the root>}, the roots being the app's files,
 * cache, external files and external cache directories (named as in res/xml/lcx_file_paths.xml).
 */
public class LCXFileProvider extends ContentProvider {
    /**
     * Searched in this order, so a file lying under two roots gets the first; an external
     * directory can be null when external storage is unavailable and is then skipped.
     */
    private static final String[] ROOTS = {"files", "cache", "external_files", "external_cache"};

    public static Uri getUriForFile(Context context, File file) {
        String path = canonical(file);
        for (String root : ROOTS) {
            File dir = rootDir(context, root);
            if (dir == null) {
                continue;
            }
            String dirPath = canonical(dir);
            // The separator suffix keeps a sibling such as files2 from matching files, and means
            // the root directory itself is never shareable.
            if (path.startsWith(dirPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".lcx.fileprovider")
                        .appendPath(root).appendEncodedPath(Uri.encode(path.substring(dirPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("File outside the shared roots: " + file);
    }

    private static File rootDir(Context context, String root) {
        switch (root) {
            case "files":
                return context.getFilesDir();
            case "cache":
                return context.getCacheDir();
            case "external_files":
                return context.getExternalFilesDir(null);
            // Any other name, including an unrecognised first segment of an incoming URI, maps to
            // the external cache directory.
            default:
                return context.getExternalCacheDir();
        }
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * The file a URI of this provider stands for; a path leaving its root is refused.
     */
    private File getFile(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() < 2) {
            throw new FileNotFoundException(uri.toString());
        }
        File dir = rootDir(getContext(), uri.getPathSegments().get(0));
        // getPath is decoded; skipping the leading slash, the root name and the slash after it
        // leaves the relative path: "/cache/apk/a b.apk" gives "apk/a b.apk".
        String rest = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
        File file = new File(dir, rest);
        if (dir == null || !canonical(file).startsWith(canonical(dir) + File.separator)) {
            throw new FileNotFoundException(uri.toString());
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode throws IllegalArgumentException for a mode string it does not know.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = getFile(uri);
            // The projection is ignored; the cursor always has the name and size columns, and null
            // is returned for a URI that getFile refuses.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // With no dot the whole last segment is treated as the extension; an APK falls back to the
        // package-archive type when MimeTypeMap lacks it, and anything else unknown becomes
        // application/octet-stream.
        String extension = name == null ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null && "apk".equals(extension)) {
            type = "application/vnd.android.package-archive";
        }
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
