/*
 * Robolectric tests for the preview screen, opened on a 30 by 20 PNG saved as Split
 * Camera/Image-1.png and named in FrameActivity.savedImageFile. They check that the image is shown
 * and that both back paths return to StartActivity with CLEAR_TOP. They also check that each share
 * button sends the file as a content URI with a read grant, or shows a toast when no app can take
 * it.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import androidx.core.content.FileProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /** FileProvider keeps its roots in a static cache, while each test has its own storage. */
    static void resetFileProviderRoots() throws Exception {
        // Reflection reaches the private static sCache map; clearing it makes the next URI lookup
        // rebuild its roots from the current storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static PreviewActivity open() throws Exception {
        resetFileProviderRoots();
        File f = new File(Environment.getExternalStorageDirectory(), "Split Camera/Image-1.png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FrameActivity.savedImageFile = f;
        return Robolectric.setupActivity(PreviewActivity.class);
    }

    /**
     * Clicks a share button and checks the sent intent: ACTION_SEND aimed at pkg, a provider URI
     * whose path is relative to external storage with the space written as %20, and the read grant
     * flag.
     */
    private static Intent sent(PreviewActivity a, int id, String pkg) {
        a.findViewById(id).performClick();
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals(pkg, s.getPackage());
        Uri uri = s.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenverix.splitcamera.provider/external/Split%20Camera/Image-1.png", uri.toString());
        assertTrue((s.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return s;
    }

    @Test
    public void showsSavedImageAndBackOpensStart() throws Exception {
        PreviewActivity a = open();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageFinal)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        // The back button and system back each start StartActivity, so two intents are queued and
        // checked in turn.
        a.findViewById(R.id.btnBack).performClick();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        for (int i = 0; i < 2; i++) {
            Intent start = shadowOf(a).getNextStartedActivity();
            assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
            assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void sharesToAppsOrToastsWhenMissing() throws Exception {
        PreviewActivity a = open();
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, Robolectric throws when no activity resolves an intent, and
        // Share More then shows "try again".
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.iv_Share_More).performClick();
        assertEquals("try again", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_instagram};
        String[] pkgs = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        String[] names = {"Whatsapp", "FB", "instagram"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(names[i] + " have not been installed.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                    new android.content.ComponentName(pkgs[i], pkgs[i] + ".Share"));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkgs[i]), ri);
            Intent s = sent(a, ids[i], pkgs[i]);
            assertEquals("Download app from Store : \n market://details?id=com.zenverix.splitcamera",
                    s.getStringExtra(Intent.EXTRA_TEXT));
        }
        // With checks off, Share More sends without a target package, and btn_share wraps the send
        // in a chooser.
        shadowOf(app).checkActivities(false);
        sent(a, R.id.iv_Share_More, null);
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertNotNull(inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
