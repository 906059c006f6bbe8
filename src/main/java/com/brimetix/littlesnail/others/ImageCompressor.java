package com.brimetix.littlesnail.others;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to JPEG bytes small enough for a WeChat thumbnail (at most 32 KB).
 */
public class ImageCompressor {
    private static final int MAX_BYTES = 32 * 1024;

    public static byte[] compress(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Lower the quality step by step until the bytes fit.
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
