/*
 * Robolectric tests for the frame and sticker editor, started on a 300 by 300 green picture. They
 * cover the frame strip and its place above the bottom bar, and adding, selecting, dragging and
 * deleting stickers by touch. Saving must write a PNG of the canvas size without the selection
 * handles and then open the preview. A failed write must still close the progress dialog, and an
 * earlier Image-N.png file is never overwritten.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.StickerView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {
    private FrameActivity a;

    @Before
    public void setUp() {
        // currentSticker is static, so it is cleared before and after each test to keep the tests
        // independent.
        FrameActivity.currentSticker = null;
        SaveSplitActivity.savedBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        SaveSplitActivity.savedBitmap.eraseColor(Color.GREEN);
        a = Robolectric.setupActivity(FrameActivity.class);
        idle();
    }

    @After
    public void tearDown() {
        FrameActivity.currentSticker = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each strip entry is a group whose first child is the clickable image.
     */
    private static View item(ViewGroup strip, int i) {
        return ((ViewGroup) strip.getChildAt(i)).getChildAt(0);
    }

    private StickerView addSticker(int i) {
        item(a.stickerLayout, i).performClick();
        idle();
        return FrameActivity.currentSticker;
    }

    /**
     * Sends one single-pointer event at p, with down time and event time both set to now.
     */
    private static boolean touch(View v, int action, float[] p) {
        long t = SystemClock.uptimeMillis();
        return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
    }

    @Test
    public void frameStripShowsChosenFrameAndFirstClears() throws Exception {
        // The strip holds one entry per file in the assets frame folder.
        assertEquals(a.getAssets().list("frame").length, a.frameLayout.getChildCount());
        ImageView frame = a.findViewById(R.id.frameIV);
        // Picking entry 1 puts a frame into frameIV, 300 wide at intrinsic size, and picking entry
        // 0 removes it.
        item(a.frameLayout, 1).performClick();
        assertNotNull(((ImageView) item(a.frameLayout, 1)).getDrawable());
        assertEquals(300, frame.getDrawable().getIntrinsicWidth());
        item(a.frameLayout, 0).performClick();
        assertNull(frame.getDrawable());

        // Once opened, the frame strip must have a height and sit directly on top of the bottom
        // bar, which stays at the bottom of its parent.
        a.frameButton.performClick();
        idle();
        View bar = a.findViewById(R.id.bottomBar);
        assertTrue(a.frameScroll.getHeight() > 0);
        assertEquals(bar.getTop(), a.frameScroll.getBottom());
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
    }

    @Test
    public void stickersSelectDragAndDelete() {
        StickerView first = addSticker(0);
        StickerView second = addSticker(1);
        assertNotSame(first, second);
        assertTrue(second.inEdit);
        assertFalse(first.inEdit);
        // Each added sticker becomes a canvas child: two stickers bring the count to 4, and
        // deleting one later leaves 3.
        assertEquals(4, a.canvasLayout.getChildCount());

        // mapPoints turns the sticker's own point (60, 60) into view coordinates, so the touch
        // lands inside its bitmap wherever the sticker was placed.
        float[] older = {60, 60};
        first.matrix.mapPoints(older);
        assertTrue(touch(first, MotionEvent.ACTION_DOWN, older));
        touch(first, MotionEvent.ACTION_UP, older);
        assertTrue(first.inEdit);
        assertFalse(second.inEdit);
        // Touching an older sticker selects it, deselects the other one and moves it to the end of
        // stickerViews.
        assertSame(first, a.stickerViews.get(a.stickerViews.size() - 1));

        float[] p = {60, 60};
        second.matrix.mapPoints(p);
        float[] before = {0, 0};
        second.matrix.mapPoints(before);
        touch(second, MotionEvent.ACTION_DOWN, p);
        touch(second, MotionEvent.ACTION_MOVE, new float[] {p[0] + 30, p[1] + 20});
        touch(second, MotionEvent.ACTION_UP, new float[] {p[0] + 30, p[1] + 20});
        float[] corner = {0, 0};
        second.matrix.mapPoints(corner);
        assertEquals(before[0] + 30, corner[0], 0.01);
        assertEquals(before[1] + 20, corner[1], 0.01);
        // A touch at (1, 1), outside the sticker, is not consumed, so the event can reach the
        // views below.
        assertFalse(touch(second, MotionEvent.ACTION_DOWN, new float[] {1, 1}));

        // The mapped origin, the bitmap's top-left corner, holds the delete handle; touching it
        // removes the sticker from both the canvas and the list.
        assertTrue(touch(second, MotionEvent.ACTION_DOWN, corner));
        assertEquals(3, a.canvasLayout.getChildCount());
        assertFalse(a.stickerViews.contains(second));
    }

    @Test
    public void saveWritesCanvasWithoutHandlesThenPreviewAndBackGoesHome() {
        StickerView s = addSticker(0);
        a.findViewById(R.id.im_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper two seconds lets the posted save work finish and the dialog
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        File f = FrameActivity.savedImageFile;
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Split Camera"), f.getParentFile());
        assertTrue(f.getName().matches("Image-\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(f.getPath());
        assertEquals(a.canvasLayout.getWidth(), png.getWidth());
        assertEquals(a.canvasLayout.getHeight(), png.getHeight());
        float[] h = {0, 0};
        s.matrix.mapPoints(h);
        // The saved pixel 8 above the sticker's mapped corner must not be red, showing that the
        // selection handles are left out of the file.
        assertNotEquals(Color.RED, png.getPixel((int) h[0], (int) h[1] - 8));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.back).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // Back starts StartActivity with CLEAR_TOP and finishes this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedWriteEndsTheDialogAndEarlierImagesAreNeverOverwritten() throws Exception {
        // A plain file where the folder belongs makes the write fail; the dialog must still close
        // and no preview opens.
        File folder = new File(Environment.getExternalStorageDirectory(), "Split Camera");
        assertTrue(folder.createNewFile());
        a.findViewById(R.id.im_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        assertTrue(folder.delete() && folder.mkdirs());
        // With Image-0 to Image-9999 already present and empty, the save must take Image-10000.png
        // and leave all earlier files at length 0.
        for (int i = 0; i < 10000; i++) {
            assertTrue(new File(folder, "Image-" + i + ".png").createNewFile());
        }
        a.findViewById(R.id.im_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Image-10000.png", FrameActivity.savedImageFile.getName());
        for (int i = 0; i < 10000; i++) {
            assertEquals(0, new File(folder, "Image-" + i + ".png").length());
        }
    }
}
