package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One image to decode, optionally at a fixed size, and show in an ImageView.
 */
public class ImageRequest {
    public static final String ASSET_PREFIX = "/android_asset/";

    public Context context;
    public Uri uri;
    public int width;
    public int height;

    public ImageRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public ImageRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Decodes the image, at the resize size when one was given, and shows it; an image that
     * cannot be read leaves the view as it is.
     */
    public void into(ImageView imageView) {
        Bitmap bitmap = null;
        String path = uri.getPath();
        if (path.startsWith(ASSET_PREFIX)) {
            try (InputStream in = context.getAssets().open(path.substring(ASSET_PREFIX.length()))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            return;
        }
        if (width > 0 && height > 0) {
            bitmap = BitmapScaleUtils.replace(bitmap, width, height);
        }
        imageView.setImageBitmap(bitmap);
    }
}
