package com;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable whose intrinsic size is the bitmap's pixel size, whatever the densities, so a
 * view matrix maps bitmap pixels 1:1.
 */
public class ZoomDrawable extends BitmapDrawable {

    public ZoomDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBitmap().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBitmap().getHeight();
    }
}
