/*
 * Checks the split renderer in SaveSplitActivity with a red left and a blue right 300x300 bitmap.
 * The two inputs reach the activity through MainActivity's static fields, so they must be set
 * before the activity is built. Pressing next leaves the result in the static savedBitmap, which
 * the tests read back. band counts mixed pixels across the split to compare feather widths, and
 * the last checks cover the editor that opens next and the left-image setter.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSplitActivityTest {

    /**
     * Puts the split at 150, the middle of the 300-pixel inputs, under whichever extra key the
     * layout reads.
     */
    private SaveSplitActivity open(String type, String key) {
        MainActivity.leftBitmap = fill(Color.RED);
        MainActivity.rightBitmap = fill(Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveSplitActivity.class)
                .putExtra("type", (CharSequence) type).putExtra(key, 150);
        SaveSplitActivity a = Robolectric.buildActivity(SaveSplitActivity.class, intent).setup().get();
        // Runs work posted to the main looper so views and bitmaps are ready before the test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Bitmap fill(int color) {
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Blended pixels along the middle row (mode 1) or column (mode 2), away from other edges. */
    private static int band(SaveSplitActivity a, int feather, boolean rows) {
        ((SeekBar) a.findViewById(R.id.seek_feather)).setProgress(feather);
        a.findViewById(R.id.btn_next).performClick();
        Bitmap out = SaveSplitActivity.savedBitmap;
        int n = 0;
        // Scans 180 pixels from 60 to 239, 60 px clear of the image ends; a pixel counts as
        // blended only when both red and blue exceed 10.
        for (int i = 60; i < 240; i++) {
            int c = rows ? out.getPixel(150, i) : out.getPixel(i, 150);
            if (Color.red(c) > 10 && Color.blue(c) > 10) n++;
        }
        // Pixels 120 px from the seam on either side must stay the pure input colour.
        assertEquals(Color.RED, rows ? out.getPixel(150, 30) : out.getPixel(30, 150));
        assertEquals(Color.BLUE, rows ? out.getPixel(150, 270) : out.getPixel(270, 150));
        return n;
    }

    @Test
    public void leftRightBlendsAtSplitWiderWithFeatherAndOpensEditor() {
        SaveSplitActivity a = open("leftright", "imgRight_left");
        int soft = band(a, 20, false);
        int seam = SaveSplitActivity.savedBitmap.getPixel(150, 150);
        assertTrue(Color.red(seam) > 40 && Color.blue(seam) > 40);
        int wide = band(a, 100, false);
        // Raising feather from 20 to 100 must widen the band by more than 5 pixels.
        assertTrue(soft + " < " + wide, soft > 0 && wide > soft + 5);

        Intent next = shadowOf(a).getNextStartedActivity();
        FrameActivity f = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
        ImageView main = f.findViewById(R.id.mainIV);
        assertSame(SaveSplitActivity.savedBitmap, ((BitmapDrawable) main.getDrawable()).getBitmap());
    }

    @Test
    public void sameLeftBitmapStaysUsableAndWiderOneFillsThePicture() {
        SaveSplitActivity a = open("leftright", "imgRight_left");
        // Passing back the bitmap already shown must not recycle it.
        a.shareMainView.setLeftImageBitmap(MainActivity.leftBitmap);
        assertFalse(MainActivity.leftBitmap.isRecycled());

        Bitmap wide = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        a.shareMainView.setLeftImageBitmap(wide);
        // (290,290) lies past the 150 split, near the far corner of the 300-pixel inputs, so green
        // there shows the larger bitmap covers it.
        assertEquals(Color.GREEN, a.shareMainView.renderPicture(a.side).getPixel(290, 290));
    }

    @Test
    public void topBottomSplitsRows() {
        assertTrue(band(open("topbottom", "imgRight_top"), 100, true) > 5);
    }
}
