package com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Folders under external storage and bitmap files in them.
 */
public class ImageFileUtils {

    /**
     * The folder of that name under external storage, made if missing.
     */
    public static String getFolderPath(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Writes the bitmap to exactly getFolderPath(folder) + "/" + fileName; no extension is added.
     */
    public static void saveBitmap(Context context, String folder, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(getFolderPath(folder) + "/" + fileName)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
