/*
 * Copies picked content into the app's cache, writes photos as scaled and upright JPEGs, and asks
 * the media scanner to index a file. from names its copy through fileName, which falls back from
 * the provider's display name to the URI's last path segment and then to a fixed name.
 * saveScaledPhotoToFile reads the EXIF rotation of the file at path through exifRotation, then
 * writes over that same file. All methods are static and keep no state between calls.
 */
package com.alrovik.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Longest side of a photo saved by saveScaledPhotoToFile. */
    private static final int MAX_PHOTO_SIZE = 1280;

    /** Copies the content behind {@code uri} (e.g. a picked image) into a file in the app's cache. */
    public static File from(Context context, Uri uri) throws IOException {
        if (context == null || uri == null)
            throw new IOException("No content to copy");
        // Copies go to an uploads folder under the cache directory, which is created on first use;
        // if mkdirs fails, the call ends with an IOException before any copy is attempted.
        File directory = new File(context.getCacheDir(), "uploads");
        if (!directory.exists() && !directory.mkdirs())
            throw new IOException("Cannot create " + directory);
        // The millisecond prefix keeps two picks with the same display name from overwriting each
        // other in the folder.
        File file = new File(directory, System.currentTimeMillis() + "_" + fileName(context, uri));
        // Both streams are closed when the block exits, even when reading or writing throws; a
        // partly written file stays in place and the IOException reaches the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, and only the count actually read is written, so a
            // short last chunk adds no stale bytes from the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    private static String fileName(Context context, Uri uri) {
        String name = null;
        // Only content URIs are queried for OpenableColumns.DISPLAY_NAME; if the query throws, the
        // error is logged and the fallbacks below take over.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    name = cursor.getString(0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (Validators.isNullOrEmpty(name))
            name = uri.getLastPathSegment();
        if (Validators.isNullOrEmpty(name))
            name = "file";
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, e.g. My Photo (1).jpg gives My_Photo__1_.jpg.
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Writes {@code bitmap} upright (per the photo's EXIF orientation) and scaled down to at most
     * MAX_PHOTO_SIZE px as a JPEG over the file at {@code path}. Null when there is no bitmap or it
     * cannot be written.
     */
    public static File saveScaledPhotoToFile(Context context, Bitmap bitmap, String path) {
        if (bitmap == null || Validators.isNullOrEmpty(path))
            return null;
        Matrix matrix = new Matrix();
        // The scale is capped at 1, so small photos are not enlarged; a 4000x3000 bitmap gets
        // 1280/4000 = 0.32 and comes out 1280x960.
        float scale = Math.min(1f, (float) MAX_PHOTO_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        // The rotation is read from the file at path before that file is overwritten below,
        // because the JPEG written by compress has no EXIF orientation of its own.
        int rotation = exifRotation(path);
        if (rotation != 0)
            matrix.postRotate(rotation);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // createBitmap can return the source bitmap itself when the matrix leaves it
            // unchanged; recycling only a separate copy keeps the caller's bitmap usable.
            if (scaled != bitmap)
                scaled.recycle();
        }
        return file;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A missing or unreadable file counts as no rotation.
            return 0;
        }
    }

    /** Lets the media scanner pick up the file at {@code path}. */
    public static void refreshGallery(Context context, String path) {
        if (context == null || Validators.isNullOrEmpty(path) || !new File(path).exists())
            return;
        // The scan runs with the application context and without a completion callback.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
