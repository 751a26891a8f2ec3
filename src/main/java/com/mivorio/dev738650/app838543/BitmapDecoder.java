/*
 * Decodes an image stream into a bitmap and shrinks it by power-of-two sampling so that it fits a
 * width and height bound. The static bounds are shared settings that callers read through the
 * getters and isSizeConfigured to decide what to pass to decodeStream.
 */
package com.mivorio.dev738650.app838543;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images scaled down to fit the configured bounds. A bound of 0 or less means none.
 */
public final class BitmapDecoder {
    /**
     * These are package-visible and not final, so code in this package can set them. While either
     * is 0, isSizeConfigured reports no bounds.
     */
    static int maxWidth = 0;
    static int maxHeight = 0;

    public static boolean isSizeConfigured() {
        return maxWidth > 0 && maxHeight > 0;
    }

    public static int getMaxWidth() {
        return maxWidth;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Reads the stream once, then decodes it with the largest power-of-two sample size that keeps
     * the image at least as large as the bounds, halving further while it is still larger.
     */
    public static Bitmap decodeStream(InputStream in, int maxWidth, int maxHeight) throws IOException {
        // The whole stream is buffered because it is decoded twice, once for the size and once for
        // the pixels, and a stream cannot be rewound.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // If either bound is 0 or less, sampling is skipped and the image decodes at full size.
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // For a 320 px wide photo in a 100x100 bound: 320/1 and 320/2 exceed 100 and 320/4 =
            // 80 fits. A height of 240 gives 240/4 = 60, so sampleSize ends at 4 and the result is
            // 80x60.
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off and only the sample size carries over to
            // the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
