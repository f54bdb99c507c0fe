/*
 * The camera path and the pick path each use one fixed file in the external cache dir, so every
 * new photo overwrites the last. deleteOldPhotos removes both files once a save is done. A Uri
 * from newPhotoUri or copyRotatedPhoto goes to loadBitmap or loadBase64, which decode it, shrink
 * it to the ThumbnailSize and, for loadBase64, encode it as JPEG text. Failures are logged and
 * returned as null rather than thrown.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's side of taking a student's photo: the file a camera app writes to, a local copy of a
 * picked photo turned upright by its EXIF rotation, the photo as Base64 JPEG in full size or as a
 * thumbnail, and the removal of these temporary files.
 */
public final class PhotoProvider
{
    private static final String CAMERA_FILE = "student_photo.jpg";
    private static final String PICKED_FILE = "student_photo_picked.jpg";


    private PhotoProvider()
    {
    }


    /**
     * Tells a camera app to write its photo to the file of newPhotoUri.
     */
    public static void addOutputExtra(Intent intent)
    {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoUri(AppUtils.getAppContext()));
    }


    public static Uri newPhotoUri(Context context)
    {
        // Always the same file, so a second photo replaces the first before it is read.
        return Uri.fromFile(new File(photoDir(context), CAMERA_FILE));
    }


    /**
     * Copies a picked photo into a file of its own, turned by its EXIF rotation; null if it cannot
     * be read or written.
     */
    public static Uri copyRotatedPhoto(Uri picked, Context context)
    {
        File copy = new File(photoDir(context), PICKED_FILE);
        try
        {
            // The photo is copied first because getExifRotation reads from a file path, which a
            // picked content Uri need not have.
            InputStream in = context.getContentResolver().openInputStream(picked);
            try
            {
                writeStream(in, copy);
            }
            finally
            {
                // The input is closed even when writing fails; the IOException then reaches the
                // catch below.
                in.close();
            }

            float rotation = AppUtils.getExifRotation(copy.getPath());
            // An upright photo is used as copied, with no re-encoding.
            if (rotation != 0)
            {
                Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath());
                if (bitmap == null)
                {
                    // A copy that can't be decoded gives null but stays on disk until
                    // deleteOldPhotos.
                    return null;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Turning a 4000 by 3000 photo by 90 degrees gives 3000 by 4000; filtering smooths
                // the result.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Overwrites the copy in place with JPEG at quality 90, written from pixels that
                // are already turned.
                OutputStream out = new FileOutputStream(copy);
                try
                {
                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                finally
                {
                    out.close();
                }
            }
            return Uri.fromFile(copy);
        }
        catch (IOException e)
        {
            AppLogger.logWarnException(e);
            return null;
        }
    }


    /**
     * Reads the photo, scaled so its longest edge fits the size; null if it cannot be read.
     */
    public static Bitmap loadBitmap(Uri photo, Context context, ThumbnailSize size)
    {
        Bitmap bitmap;
        try
        {
            InputStream in = context.getContentResolver().openInputStream(photo);
            try
            {
                // decodeStream returns null for data it can't decode, and that null passes through
                // the size check untouched.
                bitmap = BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            AppLogger.logWarnException(e);
            return null;
        }

        if (bitmap != null && size.getMaxEdge() > 0)
        {
            // SMALL on a 640 by 480 photo gives a scale of 52/640 = 0.08125 and a size of 52 by
            // 39. A photo already within 52 pixels gets a scale of 1 or more and is never
            // enlarged.
            float scale = (float) size.getMaxEdge() / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1)
            {
                // The max with 1 keeps a thin side from rounding to 0, which createScaledBitmap
                // would reject.
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        return bitmap;
    }


    public static String bitmapToBase64(Bitmap bitmap)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // NO_WRAP keeps the text on one line.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }


    public static String loadBase64(Uri photo, Context context, ThumbnailSize size)
    {
        Bitmap bitmap = loadBitmap(photo, context, size);
        // A null from loadBitmap, whether the photo was unreadable or undecodable, passes through
        // as null.
        return bitmap == null ? null : bitmapToBase64(bitmap);
    }


    /**
     * Deletes the camera's file and the copy of a picked photo.
     */
    public static void deleteOldPhotos()
    {
        File dir = photoDir(AppUtils.getAppContext());
        // delete returns false for a missing file and that is ignored, so this can run when no
        // photo was taken.
        new File(dir, CAMERA_FILE).delete();
        new File(dir, PICKED_FILE).delete();
    }


    /**
     * External, so that a camera app may write there.
     */
    private static File photoDir(Context context)
    {
        return context.getExternalCacheDir();
    }


    private static void writeStream(InputStream in, File file) throws IOException
    {
        // Truncates any earlier file; only the output is closed here, and the caller closes the
        // input.
        OutputStream out = new FileOutputStream(file);
        try
        {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        finally
        {
            out.close();
        }
    }
}
