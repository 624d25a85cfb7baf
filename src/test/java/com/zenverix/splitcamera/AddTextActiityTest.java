/*
 * Robolectric tests for the text-sticker editor, run with native graphics so drawn pixels are
 * real. The first test makes a full round trip: FrameActivity's text button starts the editor for
 * result 123, the text is styled and confirmed, and its PNG overlay is decoded and checked. That
 * overlay is then fed back to FrameActivity, which must make it the selected sticker. The second
 * test checks that OK with empty text does nothing and cancel returns RESULT_CANCELED.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.widget.EditText;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextActiityTest {

    /**
     * Drives the editor through create, start and resume, so its views exist before the test
     * touches them.
     */
    private static AddTextActiity open(Intent i) {
        return Robolectric.buildActivity(AddTextActiity.class, i).setup().get();
    }

    /**
     * Runs posted main-looper work, such as spinner selection and dialog callbacks, before
     * assertions read state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void styledTextComesBackAsSelectedSticker() {
        // Seeds the shared 50 by 50 picture before the frame screen is built.
        SaveSplitActivity.savedBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        FrameActivity frame = Robolectric.setupActivity(FrameActivity.class);
        frame.findViewById(R.id.text).performClick();
        IntentForResult req = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(123, req.requestCode);
        AddTextActiity a = open(req.intent);
        idle();
        // Kept so the test can prove that choosing another spinner entry replaces the typeface
        // object.
        Typeface first = a.typeface;
        EditText text = a.findViewById(R.id.tatootext);
        text.setText("HI");
        ((NiceSpinner) a.findViewById(R.id.buttonchange)).setSelection(1);
        idle();
        assertNotNull(first);
        assertNotSame(first, a.typeface);

        a.findViewById(R.id.imgtextcolor).performClick();
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour dialog's swatches are tagged with their colour int, so the red one is found
        // by its tag.
        colours.getWindow().getDecorView().findViewWithTag(Integer.valueOf(Color.RED)).performClick();
        colours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, text.getCurrentTextColor());

        a.findViewById(R.id.textstypebold).performClick();
        assertTrue(text.getTypeface().isBold());
        // After the neutral button of the dialog opened by the alter view, the seek bar sets the
        // text size in pixels, so 60 gives 60.
        a.findViewById(R.id.alter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        ((DiscreteSeekBar) a.findViewById(R.id.seekbarbrightness)).setProgress(60);
        assertEquals(60f, text.getTextSize(), 0.01f);
        idle();

        a.findViewById(R.id.llokbutton).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        byte[] png = data.getByteArrayExtra("overlay");
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(a.imageLayout.getWidth(), b.getWidth());
        assertEquals(a.imageLayout.getHeight(), b.getHeight());
        // Counts pure-red pixels. Each must lie in the left half, showing the left alignment
        // survives into the bitmap, and more than 100 rules out a near-empty overlay.
        int red = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == Color.RED) {
                    red++;
                    assertTrue("left aligned", x < b.getWidth() / 2);
                }
        assertTrue(red > 100);

        // Clearing the static first proves that the result handler, not an earlier test, set the
        // selected sticker.
        FrameActivity.currentSticker = null;
        shadowOf(frame).receiveResult(req.intent, Activity.RESULT_OK, data);
        assertTrue(FrameActivity.currentSticker.inEdit);
        assertEquals(b.getWidth(), FrameActivity.currentSticker.bitmap.getWidth());
    }

    @Test
    public void emptyOkStaysOpenAndCancelReturnsCanceled() {
        // With no text entered, OK must neither finish nor set a result; cancel then finishes with
        // RESULT_CANCELED.
        AddTextActiity a = open(new Intent());
        a.findViewById(R.id.llokbutton).performClick();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
        a.findViewById(R.id.llcancelbutton).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
