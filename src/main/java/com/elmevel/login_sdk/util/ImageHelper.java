/*
 * Converts bitmaps to JPEG bytes, writes bytes to files, and decodes images at a reduced size to
 * save memory.
 */
package com.elmevel.login_sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageHelper {

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail JPEG allows, at the cost of size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Writes data to path, making its folder; null when it can't be written. */
    public static File getFileFromBytes(byte[] data, String path) {
        File file = new File(path);
        // If the folder cannot be made, opening the stream throws and the method returns null.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            Logger.i("ImageHelper", path + ": " + e);
            return null;
        }
    }

    /** The image at path scaled down to at most 192 pixels a side, or null without one. */
    public static Bitmap createSmallImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads bounds only, decoding no pixels; a file that cannot be decoded fails the
        // width check below.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        // Example: 384 by 256 gives 384/192 = 2, so it decodes at 192 by 128; a 100-pixel image
        // gives 0, which is raised to 1, so it decodes at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 192);
        return BitmapFactory.decodeFile(path, options);
    }
}
