/*
 * Robolectric tests for the My Creation grid over the Split Camera folder in external storage. The
 * first test writes two 64-pixel images, a tiny PNG and a text file, and expects only the two
 * large images to be listed. It then taps one and follows it into ShareImage, whose share button
 * must offer the file through the app's FileProvider. The second test expects an empty grid when
 * the folder is missing, even if the static list still holds an old path.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest {
    final File dir = new File(Environment.getExternalStorageDirectory(), "Split Camera");

    /**
     * Fills the bitmap with seeded random opaque pixels so the file stays large after compression.
     * Sizes of 4 or less stay blank and compress to a tiny file.
     */
    File write(String name, int size, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        if (size > 4) for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) b.setPixel(x, y, 0xFF000000 | r.nextInt());
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(format, 90, out);
        }
        return f;
    }

    @Test
    public void gridListsLargeImagesAndTapSharesOne() throws Exception {
        dir.mkdirs();
        File png = write("big.png", 64, Bitmap.CompressFormat.PNG);
        File jpg = write("photo.jpg", 64, Bitmap.CompressFormat.JPEG);
        // The tiny PNG, at most 1024 bytes, and the 2000-byte text file must both stay out of the
        // grid.
        assertTrue(write("tiny.png", 4, Bitmap.CompressFormat.PNG).length() <= 1024);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "notes.txt"))) {
            out.write(new byte[2000]);
        }
        MyCreationActivity a = Robolectric.setupActivity(MyCreationActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad stand-in never fills, so the banner slot is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textLoad).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dBanner).getVisibility());

        GridView grid = a.findViewById(R.id.lv_my_creation);
        assertEquals(2, grid.getAdapter().getCount());
        // imageFiles is a static list of paths, and comparing sets ignores the listing order.
        assertEquals(new HashSet<>(Arrays.asList(png.getPath(), jpg.getPath())), new HashSet<>(MyCreationActivity.imageFiles));

        int pos = MyCreationActivity.imageFiles.indexOf(png.getPath());
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), open.getComponent().getClassName());

        // FileProvider caches its roots statically; clearing them makes the URI use this test's
        // storage.
        PreviewActivityTest.resetFileProviderRoots();
        ShareImage share = Robolectric.buildActivity(ShareImage.class, open).setup().get();
        ImageView shown = share.findViewById(R.id.iv_share_image);
        assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND with a read grant. Its content URI carries the app's
        // provider authority and reads back the whole PNG.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.zenverix.splitcamera.provider", uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertEquals(png.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void missingFolderGivesEmptyGrid() {
        // An old path left in the static list must not reach the adapter when the folder does not
        // exist.
        MyCreationActivity.imageFiles.add(new File(dir, "stale.png").getPath());
        MyCreationActivity a = Robolectric.setupActivity(MyCreationActivity.class);
        assertEquals(0, ((GridView) a.findViewById(R.id.lv_my_creation)).getAdapter().getCount());
    }
}
