package com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding and scaling that keep the aspect ratio.
 */
public class BitmapScaleUtils {

    /**
     * Decodes a file to the given width; null when it cannot be decoded.
     */
    public static Bitmap decodeByWidth(String path, int width) {
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded == null) {
            return null;
        }
        return replace(decoded, width, Math.round(decoded.getHeight() * width / (float) decoded.getWidth()));
    }

    /**
     * Decodes a file to the given height; null when it cannot be decoded.
     */
    public static Bitmap decodeByHeight(String path, int height) {
        Bitmap decoded = BitmapFactory.decodeFile(path);
        if (decoded == null) {
            return null;
        }
        return replace(decoded, Math.round(decoded.getWidth() * height / (float) decoded.getHeight()), height);
    }

    /**
     * A bitmap of the given width; a mutable source is always copied, so the caller may recycle
     * the result.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, Math.round(bitmap.getHeight() * width / (float) bitmap.getWidth()), true);
    }

    /**
     * Brings the longer side down to maxSize; a bitmap already within is returned as it is.
     */
    public static Bitmap scale(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        float factor = maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (factor >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor), Math.round(bitmap.getHeight() * factor), true);
    }

    /**
     * Scales a decoded bitmap and recycles it when a new one was made.
     */
    public static Bitmap replace(Bitmap decoded, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
