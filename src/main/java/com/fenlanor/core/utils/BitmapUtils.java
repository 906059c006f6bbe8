/*
 * Two bitmap helpers. One writes a bitmap to a JPEG file, creating parent folders and closing the
 * stream in every case. The other returns a mirrored copy made with a scale matrix. Neither
 * changes the source bitmap.
 */
package com.fenlanor.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG file at path (folders made as needed). False when it failed.
     */
    public static boolean saveJPGE_After(Context context, Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // throws FileNotFoundException, an IOException, and false is returned.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // quality goes to compress on its 0 to 100 scale; the result is compress's own, and a
            // flush error jumps to the catch.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtil.e("BitmapUtils", "save failed: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * A mirrored copy: left to right when horizontal, otherwise top to bottom.
     */
    public static Bitmap reverseBitmap(Bitmap bitmap, boolean horizontal) {
        Matrix matrix = new Matrix();
        if (horizontal) {
            // A scale of -1 on x flips the columns; createBitmap moves the result back into place,
            // so the copy keeps the source's width and height.
            matrix.postScale(-1f, 1f);
        } else {
            matrix.postScale(1f, -1f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
