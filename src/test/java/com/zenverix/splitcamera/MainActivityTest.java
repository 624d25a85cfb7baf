/*
 * Robolectric tests for the split-camera screen. The helpers register cameras, replay the preview
 * surface callbacks at 250 by 333, feed a solid-colour JPEG straight into CameraView's picture
 * callback, and build touch events. The tests check that two shots fill the left and then the
 * right pane and lead to SaveSplitActivity. They also check that the layout button and divider
 * drag reshape the panes within limits, and that the flash, switch and focus buttons reach the
 * camera. Further tests check that a captured pane pans under a finger and that the square preview
 * leaves room for the bars.
 */
package com.zenverix.splitcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.ImageFileUtils;
import com.ScreenUtils;
import com.zenverix.splitcamera.view.CameraView;
import com.zenverix.splitcamera.view.MainView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Cameras 0 (back) .. n-1 (front); plays the host's surfaceCreated and surfaceChanged. */
    static ActivityController<MainActivity> start(int cameras) {
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        CameraView v = c.get().mainView.cameraView;
        // The fake holder does not run its callbacks by itself, so each one is invoked here; later
        // assertions expect 250-wide panes.
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(v.getHolder());
            cb.surfaceChanged(v.getHolder(), 0, 250, 333);
        }
        return c;
    }

    /** Presses the shot button and hands CameraView a JPEG of the colour in the host's place. */
    static void shoot(MainActivity a, int color) {
        Camera camera = a.mainView.cameraView.camera;
        a.shotLayout.performClick();
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The bytes go straight into the picture callback, as if the camera had returned a 400 by
        // 300 JPEG of that colour.
        a.mainView.cameraView.pictureCallback.onPictureTaken(out.toByteArray(), camera);
    }

    /** DOWN at the first point, MOVE to each later point, UP at the last. */
    static void touch(View v, float... p) {
        int n = p.length;
        // For n coordinates this sends n/2 + 1 events. With 100, 100, 100, 10 (n = 4) that is DOWN
        // (action 0) at (100, 100) and MOVE (2) at (100, 10). At i = 4, j is clamped to 2, giving
        // UP (1) at (100, 10).
        for (int i = 0; i <= n; i += 2) {
            int j = Math.min(i, n - 2);
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == n ? 1 : 2, p[j], p[j + 1], 0));
        }
    }

    /** One event with a pointer at each (x, y) pair, ids 0, 1, ... */
    static MotionEvent pointers(int action, float... p) {
        int n = p.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[2 * i];
            coords[i].y = p[2 * i + 1];
        }
        // The action may carry a pointer index in bits 8 and up, as the pinch test does with 1 <<
        // 8; precision is 1 on both axes.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static int icon(ImageView v) {
        // Returns the drawable resource id the image was created from, so icons can be compared by
        // id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    static void assertColor(int channel, Bitmap b) {
        // Samples a pixel 9 in from the top-right corner. channel is the bit shift, 16 for red and
        // 0 for blue, and that byte must exceed 200; the hex colour is the failure message.
        int p = b.getPixel(b.getWidth() - 9, 9);
        assertTrue(Integer.toHexString(p), (p >> channel & 255) > 200);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoShotsOpenSaveAndReloadOnReturn() {
        // An empty supported-flash list on camera 0 hides the flash button, and a single camera
        // hides the switch button.
        shadowOf(Camera.open(0).getParameters()).setSupportedFlashModes();
        ActivityController<MainActivity> c = start(1);
        MainActivity a = c.get();
        MainView m = a.mainView;
        assertEquals(View.GONE, a.switchButton.getVisibility());
        assertEquals(View.GONE, a.flashButton.getVisibility());
        assertEquals(View.VISIBLE, a.focusButton.getVisibility());

        // The first shot fills only the left pane and keeps the camera open for the second shot.
        shoot(a, Color.RED);
        assertColor(16, m.leftImage.getImageBitmap());
        assertNull(m.rightImage.getImageBitmap());
        assertNotNull(m.cameraView.camera);
        Camera camera = m.cameraView.camera;
        // The second shot fills the right pane, releases the camera, swaps the shot icon for the
        // finish icon and hides focus.
        shoot(a, Color.BLUE);
        assertColor(0, m.rightImage.getImageBitmap());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.img_camera_finish, icon(a.shotImage));
        assertEquals(View.INVISIBLE, a.focusButton.getVisibility());
        // Both pictures are also written under the .tmp folder, and the same pictures come back
        // after pause and resume below.
        String tmp = ImageFileUtils.getFolderPath(".tmp");
        assertTrue(new File(tmp + "/tmppictureleft").exists());
        assertTrue(new File(tmp + "/tmppictureright").exists());
        // getLeftBitmap(500) gives the left picture at size 500, and its pixel at (490, 490) must
        // still be red.
        int corner = m.getLeftBitmap(500).getPixel(490, 490);
        assertTrue(Integer.toHexString(corner), Color.red(corner) > 200 && Color.green(corner) < 60);

        // A third press opens SaveSplitActivity. With the 250-wide view split evenly, the right
        // pane rectangle is (125, 0, 250, 250).
        a.shotLayout.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveSplitActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("leftright", i.getStringExtra("type"));
        assertArrayEquals(new int[]{125, 0, 250, 250}, new int[]{i.getIntExtra("imgRight_left", -1),
                i.getIntExtra("imgRight_top", -1), i.getIntExtra("imgRight_right", -1),
                i.getIntExtra("imgRight_bottom", -1)});
        // The captured pictures are handed over in static fields.
        assertColor(16, MainActivity.leftBitmap);
        assertColor(0, MainActivity.rightBitmap);

        // Pause and resume reload both panes at the 250-pixel view width.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertColor(16, m.leftImage.getImageBitmap());
        assertColor(0, m.rightImage.getImageBitmap());
        assertEquals(250, m.leftImage.getImageBitmap().getWidth());
    }

    @Test
    public void layoutButtonTogglesAndDividerDragIsClamped() {
        MainActivity a = start(1).get();
        MainView m = a.mainView;
        // In top-bottom mode the left pane starts as the top half, 250 by 125.
        a.layoutButton.performClick();
        assertEquals(MainView.LayoutType.TOPBOTTOM, m.getViewLayoutType());
        assertEquals(R.drawable.img_layout_horizontal, icon(a.layoutImage));
        assertEquals(new RectF(0, 0, 250, 125), m.leftImage.getDisplayLayout());
        // Dragging the divider up to y 10 stops at 50, and dragging it down to 250 stops at 200,
        // so the split stays between 50 and 200 of the 250 view.
        touch(m.dragLayout, 100, 100, 100, 10);
        assertEquals(new RectF(0, 0, 250, 50), m.leftImage.getDisplayLayout());
        assertEquals(new RectF(0, 50, 250, 250), m.rightImage.getDisplayLayout());
        touch(m.dragLayout, 100, 100, 100, 250);
        assertEquals(new RectF(0, 200, 250, 250), m.rightImage.getDisplayLayout());

        a.layoutButton.performClick();
        assertEquals(MainView.LayoutType.LEFTRIGHT, m.getViewLayoutType());
        assertEquals(R.drawable.img_layout_virtical, icon(a.layoutImage));
        assertEquals(new RectF(125, 0, 250, 250), m.rightImage.getDisplayLayout());
        // The same bounds hold side by side: x 0 gives 50 and x 215 gives 200.
        touch(m.dragLayout, 100, 100, 0, 100);
        assertEquals(new RectF(0, 0, 50, 250), m.leftImage.getDisplayLayout());
        touch(m.dragLayout, 100, 100, 215, 100);
        assertEquals(new RectF(200, 0, 250, 250), m.rightImage.getDisplayLayout());
    }

    @Test
    public void flashSwitchAndFocusButtonsDriveTheCamera() {
        MainActivity a = start(2).get();
        ImageView flash = a.flashButton;
        assertEquals(View.VISIBLE, a.switchButton.getVisibility());
        // Each press steps the flash through off, on and auto, and the last mode reaches the
        // camera parameters.
        for (int id : new int[]{R.drawable.img_flash_off, R.drawable.img_flash_on, R.drawable.img_flash_auto}) {
            flash.performClick();
            assertEquals(id, icon(flash));
        }
        assertEquals("auto", a.mainView.cameraView.camera.getParameters().getFlashMode());

        // Switching to camera 1, the front one here, hides flash and focus; switching back shows
        // focus again.
        a.switchButton.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.GONE, flash.getVisibility());
        assertEquals(View.GONE, a.focusButton.getVisibility());
        a.switchButton.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, a.focusButton.getVisibility());
        // Recreating the surface reopens the current camera, 0, not the other one.
        CameraView v = a.mainView.cameraView;
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(v.getHolder());
            cb.surfaceCreated(v.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        Camera camera = a.mainView.cameraView.camera;
        // The centre focus image shows while autofocus runs and hides when the callback reports.
        a.focusButton.performClick();
        assertEquals(View.VISIBLE, a.mainView.centerFocusImage.getVisibility());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.INVISIBLE, a.mainView.centerFocusImage.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturedPaneFollowsOneFingerDrag() {
        MainActivity a = start(1).get();
        shoot(a, Color.RED);
        RectF before = a.mainView.leftImage.getBitmapRect();
        // A one-finger drag of (20, 30) must move the bitmap rectangle by exactly that offset.
        touch(a.mainView, 50, 100, 70, 130);
        RectF after = a.mainView.leftImage.getBitmapRect();
        after.offset(-20, -30);
        assertEquals(before, after);

        // Pinch, lift the second finger, then drag on with the first.
        View left = a.mainView.leftImage;
        left.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 50, 100));
        // 1 << 8 puts pointer index 1 into the action, so the second finger goes down and then up.
        left.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 50, 100, 150, 100));
        left.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 50, 100, 150, 100));
        before = a.mainView.leftImage.getBitmapRect();
        // After the second finger lifts, the first finger's moves must pan by the same (20, 30)
        // without a jump.
        left.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 50, 100));
        left.dispatchTouchEvent(pointers(MotionEvent.ACTION_MOVE, 70, 130));
        after = a.mainView.leftImage.getBitmapRect();
        after.offset(-20, -30);
        assertEquals(before, after);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void squareLeavesRoomForTheBarsOnDenseScreens() {
        MainActivity a = start(1).get();
        // At xhdpi, 220 dp is 440 pixels. The square preview is the screen height minus that, and
        // MainView uses the same size.
        int bars = ScreenUtils.dpToPx(a, 220);
        assertEquals(ScreenUtils.getScreenHeight(a) - bars, a.previewSize);
        assertEquals(a.previewSize, a.mainView.viewSize);
    }
}
