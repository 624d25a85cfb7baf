package com;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Starts image requests: ImageLoader.with(context).load(...).into(imageView).
 */
public class ImageLoader {
    public Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /**
     * A file:///android_asset/... uri reads an asset; any other file uri reads that file.
     */
    public ImageRequest load(Uri uri) {
        return new ImageRequest(context, uri);
    }

    public ImageRequest load(File file) {
        return load(Uri.fromFile(file));
    }
}
