/*
 * Runs the split-camera screen: a square MainView preview, buttons for layout, shot, flash, camera
 * switch and focus, and a native banner ad. A shot takes two taps. The first asks MainView to
 * capture. After MainView's ready callback, a second tap takes both bitmaps at previewSize, stores
 * them in the static leftBitmap and rightBitmap fields, and starts SaveSplitActivity with the
 * layout type and the right-image rectangle. The ready, paused and capturing flags tie this to the
 * lifecycle. onPause closes the camera, and onResume either reopens it or, after a save was
 * launched, reloads the two images named in imagePaths behind a processing dialog.
 */
package com.zenverix.splitcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BaseCameraActivity;
import com.BitmapScaleUtils;
import com.ProgressDialogFragment;
import com.ScreenUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.zenverix.splitcamera.view.CameraView;
import com.zenverix.splitcamera.view.MainView;

public class MainActivity extends BaseCameraActivity {
    public ImageView flashButton;
    public ImageView switchButton;
    public ImageView focusButton;
    public LinearLayout layoutButton;
    public LinearLayout shotLayout;

    /**
     * SaveSplitActivity gets the bitmaps through these static fields rather than through the
     * intent; ShotClickListener assigns them just before starting it.
     */
    public static Bitmap leftBitmap;
    public static Bitmap rightBitmap;

    public ProgressDialogFragment processDialog;
    public MainView mainView;
    /**
     * Side in pixels of the square preview, set once in initViews and used as the target size for
     * every decode and bitmap request here.
     */
    public int previewSize = 0;

    /**
     * Set on the first shot tap and cleared in onPictureReady or after SaveSplitActivity is
     * launched, so taps in between are ignored.
     */
    public boolean capturing = false;
    /**
     * When false, the next onResume reloads the images from imagePaths instead of only showing the
     * controls; initViews sets it true and a completed shot sets it false.
     */
    public boolean ready = false;
    public Bitmap lastBitmap;

    /**
     * Records that onPause closed the camera, so onResume knows to reopen it.
     */
    public boolean paused = false;

    public static int layoutType;
    /**
     * Paths of the left and right source images, read by loadImagesIntoView; both start empty, and
     * any decode failure there is caught and logged.
     */
    public static String[] imagePaths = new String[]{"", ""};
    public NativeBannerAd nativeBannerAd;

    public MainActivity() {
        new NativeAdViewAttributes();
    }

    /**
     * Creates the dialog once and reuses it on later calls. Any exception from show() is
     * swallowed, so the dialog may simply not appear; dismissProcessing still works either way.
     */
    public void showProcessing() {
        if (processDialog == null) {
            processDialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", "Processing");
            processDialog.setArguments(args);
        }
        try {
            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        initViews();

        setupAdBanner();


    }

    @Override
    public void onDestroy() {
        // Recycles lastBitmap only if it exists and is not already recycled, then drops the
        // reference.
        if (lastBitmap != null && !lastBitmap.isRecycled()) {
            lastBitmap.recycle();
        }
        lastBitmap = null;

        super.onDestroy();
        // The ad is destroyed after super.onDestroy(); the null check covers the case where
        // setupAdBanner never assigned it.
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();

    }

    @Override
    public void onPause() {
        paused = true;
        // The camera is released on every pause; onResume reopens it only while paused is still
        // true.
        mainView.getCameraView().closeCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume ready is already true because initViews set it, so only the controls
        // are shown. After a shot launched SaveSplitActivity, ready is false and the images are
        // reloaded instead.
        if (ready) {
            setControlsVisibility(View.VISIBLE);
        } else {
            ready = true;
            showProcessing();
            // The reload runs 200 ms later on this thread's looper, after the dialog was shown;
            // RefreshRunnable dismisses the dialog when loading ends.
            new Handler().postDelayed(new RefreshRunnable(), 200);
        }
        // Reopens only if onPause closed the camera and getCameraState() is false; on failure
        // paused stays true, so the next resume tries again.
        if (paused && !mainView.getCameraState()) {
            if (mainView.getCameraView().openCamera()) {
                mainView.getCameraView().configureAndStartPreview();
                paused = false;
            } else {
                Toast.makeText(this, "Fail to connect to camera service", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            loadImagesIntoView();
            dismissProcessing();
        }
    }

    /**
     * Loads a native banner ad with the unit id from resources. On error both the loading text and
     * the banner frame are hidden. On success the loading text is hidden and a HEIGHT_50 rendering
     * is appended to native_banner_ad_container.
     */
    public void setupAdBanner() {
        // Instantiate a NativeBannerAd object.
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));

        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                try {
                    // Any exception here, such as from a missing view, is caught and only logged.
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                    findViewById(R.id.dBanner).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View adView = NativeBannerAdView.render(MainActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);
                LinearLayout nativeBannerAdContainer = (LinearLayout) findViewById(R.id.native_banner_ad_container);
                nativeBannerAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }


        });

        nativeBannerAd.loadAd();
    }

    /**
     * Applies the given visibility to all three buttons, then forces GONE on any whose feature the
     * CameraView reports as unsupported, so VISIBLE never reveals an unsupported button.
     */
    public void setControlsVisibility(int visibility) {
        flashButton.setVisibility(visibility);
        switchButton.setVisibility(visibility);
        focusButton.setVisibility(visibility);
        CameraView cameraView = mainView.getCameraView();
        if (!cameraView.getCameraSuportFlash()) {
            flashButton.setVisibility(View.GONE);
        }
        if (!cameraView.getCameraSuportFocus()) {
            focusButton.setVisibility(View.GONE);
        }
        if (!cameraView.getCameraSuportSwitch()) {
            switchButton.setVisibility(View.GONE);
        }
    }

    public void dismissProcessing() {
        if (processDialog != null)
            processDialog.dismiss();
    }

    /**
     * Each image is first decoded at width 320 only to learn its orientation, then decoded again
     * with previewSize: by width if wider than tall, otherwise by height. For example, a 4000 x
     * 3000 source is wider than tall, so decodeByWidth(path, previewSize) is used. An exception
     * skips the remaining loads, but the background and ready are still set afterwards.
     */
    public void loadImagesIntoView() {
        Bitmap leftBitmap = null;
        try {
            leftBitmap = BitmapScaleUtils.decodeByWidth(imagePaths[0], 320);
            boolean leftIsHorizontal = leftBitmap.getWidth() > leftBitmap.getHeight();
            // The probe bitmap is recycled before the real decode replaces it.
            leftBitmap.recycle();
            if (leftIsHorizontal) {
                leftBitmap = BitmapScaleUtils.decodeByWidth(imagePaths[0], previewSize);
            } else {
                leftBitmap = BitmapScaleUtils.decodeByHeight(imagePaths[0], previewSize);
            }

            mainView.setLeftImageWithStatKeep(leftBitmap);

            Bitmap rightBitmap = BitmapScaleUtils.decodeByWidth(imagePaths[1], 320);
            boolean rightIsHorizontal = rightBitmap.getWidth() > rightBitmap.getHeight();
            rightBitmap.recycle();
            if (rightIsHorizontal) {
                rightBitmap = BitmapScaleUtils.decodeByWidth(imagePaths[1], previewSize);
            } else {
                rightBitmap = BitmapScaleUtils.decodeByHeight(imagePaths[1], previewSize);
            }
            mainView.setRightImageWithStatKeep(rightBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainView.setBackgroundColor(Color.BLACK);
        ready = true;
    }

    public final void initViews() {
        ready = true;
        layoutButton = (LinearLayout) findViewById(R.id.bottom_template);
        layoutButton.setOnClickListener(new LayoutClickListener());
        layoutImage = (ImageView) findViewById(R.id.im_template);
        shotImage = (ImageView) findViewById(R.id.im_shot);
        shotLayout = (LinearLayout) findViewById(R.id.bottom_shot);
        shotLayout.setOnClickListener(new ShotClickListener());
        flashButton = (ImageView) findViewById(R.id.btflash);
        flashButton.setOnClickListener(new FlashClickListener());
        flashButton.setImageResource(R.drawable.img_flash_auto);
        switchButton = (ImageView) findViewById(R.id.btCameraSwitch);
        switchButton.setOnClickListener(new SwitchCameraClickListener());
        focusButton = (ImageView) findViewById(R.id.btfocus);
        focusButton.setOnClickListener(new FocusClickListener());

        mainView = (MainView) findViewById(R.id.size);
        // MainView calls this when a capture finishes. The dialog from the shot tap is dismissed.
        // If getCameraState() is true, the shot icon changes and the controls hide. capturing is
        // then cleared so the next tap can proceed.
        mainView.readyListener = new MainView.ImagesReadyListener() {
            @Override
            public void onPictureReady() {
                dismissProcessing();
                if (mainView.getCameraState()) {
                    shotImage.setImageResource(R.drawable.img_camera_finish);
                    setControlsVisibility(View.INVISIBLE);
                }
                capturing = false;
            }
        };
        // The preview is square. Its side is screenHeight - dpToPx(220), capped at the screen
        // width. For example, if that gives 1400 on a 1080-wide screen, the view becomes 1080 x
        // 1080 and previewSize is 1080.
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int defaultSize = screenHeight - ScreenUtils.dpToPx(this, 220);

        int screenWidth = ScreenUtils.getScreenWidth(this);
        if (defaultSize > screenWidth) {
            // The existing layout params are changed in place; this runs from onCreate, before the
            // view's first layout.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mainView.getLayoutParams();
            layoutParam.width = screenWidth;
            layoutParam.height = screenWidth;
            previewSize = screenWidth;
        } else {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mainView.getLayoutParams();
            layoutParam.width = defaultSize;
            layoutParam.height = defaultSize;
            previewSize = defaultSize;
        }

        mainView.setBackgroundColor(Color.BLACK);

        // Feature-support changes reported by the CameraView reach the controls through
        // CameraSupportListener.
        mainView.getCameraView().supportChangeListener = new CameraSupportListener();
    }

    /**
     * The first tap, with getCameraState() false, shows the dialog, clears the images and starts a
     * capture; onPictureReady ends that phase. The next tap reads both bitmaps and the right-image
     * rectangle at previewSize, bundles the layout type and the rectangle, then recycles
     * MainView's images and starts SaveSplitActivity.
     */
    public class ShotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (capturing) {
                return;
            }
            capturing = true;
            if (mainView.getCameraState()) {
                Bitmap leftBitmap = mainView.getLeftBitmap(previewSize);
                Bitmap rightBitmap = mainView.getRightBitmap(previewSize);
                MainActivity.leftBitmap = leftBitmap;
                MainActivity.rightBitmap = rightBitmap;
                Intent nextIntent = new Intent(MainActivity.this,
                        SaveSplitActivity.class);
                Bundle bundle = new Bundle();
                // A layout type other than these two leaves the type extra unset.
                if (mainView.getLayoutType() == MainView.LayoutType.LEFTRIGHT) {
                    bundle.putCharSequence("type", "leftright");
                } else if (mainView.getLayoutType() == MainView.LayoutType.TOPBOTTOM) {
                    bundle.putCharSequence("type", "topbottom");
                }

                Rect rightRect = mainView.getRightRect(previewSize);
                bundle.putInt("imgRight_left", rightRect.left);
                bundle.putInt("imgRight_top", rightRect.top);
                bundle.putInt("imgRight_right", rightRect.right);
                bundle.putInt("imgRight_bottom", rightRect.bottom);
                nextIntent.putExtras(bundle);

                // Both bitmaps and the rectangle are read before recycleImages() runs. Setting
                // ready to false below makes the next onResume reload the images.
                mainView.recycleImages();
                startActivity(nextIntent);
                ready = false;
                capturing = false;
            } else {
                showProcessing();
                mainView.clearImages();
                mainView.capture();
            }
        }
    }

    public class CameraSupportListener implements CameraView.SupportChangeListener {

        @Override
        public void onSupportChanged() {
            // Controls appear only while getCameraState() is false, the opposite case from
            // onPictureReady, which hides them when it is true.
            if (!mainView.getCameraState()) {
                setControlsVisibility(View.VISIBLE);
            }
        }

    }

    public class FlashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mainView.cycleFlashMode();
            // If the new mode matches none of these three, the icon is left unchanged.
            if (mainView.getFlashMode() == Camera.Parameters.FLASH_MODE_AUTO) {
                flashButton.setImageResource(R.drawable.img_flash_auto);
            } else if (mainView.getFlashMode() == Camera.Parameters.FLASH_MODE_OFF) {
                flashButton.setImageResource(R.drawable.img_flash_off);
            } else if (mainView.getFlashMode() == Camera.Parameters.FLASH_MODE_ON) {
                flashButton.setImageResource(R.drawable.img_flash_on);
            }

        }
    }

    public class FocusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            mainView.resetFocus();
        }
    }

    public class SwitchCameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike setControlsVisibility, this does not consult the camera's support flags.
            mainView.switchCamera();
            int visibility = View.VISIBLE;
            // The front camera hides flash and focus. The facing is read after switchCamera() has
            // run.
            if (mainView.getCameraInfoFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                visibility = View.GONE;
            }
            flashButton.setVisibility(visibility);
            focusButton.setVisibility(visibility);
        }
    }

    public class LayoutClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tap switches to the other layout and updates layoutImage; any other layout type
            // leaves both unchanged.
            if (mainView.getViewLayoutType() == MainView.LayoutType.TOPBOTTOM) {
                mainView.setViewLayout(MainView.LayoutType.LEFTRIGHT);
                layoutImage.setImageResource(R.drawable.img_layout_virtical);
            } else if (mainView.getViewLayoutType() == MainView.LayoutType.LEFTRIGHT) {
                mainView.setViewLayout(MainView.LayoutType.TOPBOTTOM);
                layoutImage.setImageResource(R.drawable.img_layout_horizontal);
            }
        }
    }

    public ImageView layoutImage, shotImage;
}
