/*
 * Decorates the photo held in SaveSplitActivity.savedBitmap with a frame, stickers and text
 * overlays, then saves the composed canvas as a PNG. Frames and stickers are listed from
 * assets/frame and assets/sticker into two horizontal thumbnail strips, each toggled by its
 * button. A sticker tap, or an overlay returned by AddTextActiity, adds a StickerView to
 * canvasLayout and to stickerViews. The static currentSticker holds the one sticker in edit mode;
 * selectSticker swaps it, and deselectSticker removes its handles before capture. saveImage waits
 * two seconds, writes canvasLayout's drawing cache to external storage, then opens PreviewActivity
 * either directly or after an interstitial ad is dismissed.
 */
package com.zenverix.splitcamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ImageLoader;
import com.ImageRequest;
import com.StickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class FrameActivity extends Activity {

   /**
    * Asset names listed from assets/frame; a thumbnail's view id is its index in this array.
    */
   public String[] frameAssetNames;
   public String[] stickerAssetNames;
   public AssetManager stickerAssetManager;
   public  InterstitialAd interstitialAd;
   public NativeBannerAd nativeBannerAd;
   /**
    * Static, so the sticker in edit mode is shared across FrameActivity instances. selectSticker
    * and the sticker listeners swap it, and onDestroy clears it only when it belongs to the
    * closing activity.
    */
   public static StickerView currentSticker;
    public ProgressDialog progressDialog;
    /**
     * Adds the text bitmap returned by AddTextActiity as a StickerView, which is listed in
     * stickerViews and selected at once. Its listener differs from addStickerFromBitmap's only in
     * onSelected, which also clears edit mode on the stickerView field when that field is set.
     */
    public final void addOverlay(Bitmap bitmap) {
        final StickerView overlayView = new StickerView(this);
        overlayView.setBitmap(bitmap);
        overlayView.setOperationListener(new StickerView.OnOperationListener() {
            @Override
            public void onDelete() {
                // Deleting drops the sticker from both the list and the canvas, so a later save no
                // longer includes it.
                FrameActivity.this.stickerViews.remove(overlayView);
                FrameActivity.this.canvasLayout.removeView(overlayView);
            }

            @Override
            public void onSelected(StickerView stickerView) {
                if (FrameActivity.getStickerView(FrameActivity.this) != null) {
                    FrameActivity.getStickerView(FrameActivity.this).setInEdit(false);
                }
                FrameActivity.currentSticker.setInEdit(false);
                FrameActivity.currentSticker = stickerView;
                FrameActivity.currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Only the stickerViews list is reordered here: the entry moves to the end. For
                // example, [A, B, C] with A raised becomes [B, C, A], and an entry that is already
                // last stays put.
                int indexOf = FrameActivity.this.stickerViews.indexOf(stickerView);

                if (indexOf != FrameActivity.this.stickerViews.size() - 1) {
                    FrameActivity.this.stickerViews.add(FrameActivity.this.stickerViews.remove(indexOf));
                }
            }
        });
        // The sticker spans the whole canvas and handles its own placement.
        this.canvasLayout.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The list entry and the selection follow the addView call, so the new overlay starts with
        // edit handles and the previously selected sticker loses them.
        this.stickerViews.add(overlayView);
        selectSticker(overlayView);

    }

   public ImageView backButton,frameButton,stickerButton,textButton;
    public LayoutInflater frameInflater, stickerInflater;
    public RelativeLayout canvasLayout;
    public ImageView mainImage;
    public ImageView frameImage;
    public Bitmap frameBitmap,stickerBitmap;
    /**
     * Created in loadStickers, which onCreate runs before any sticker or overlay can be added.
     * Both add methods and the delete handlers rely on it being non-null.
     */
    public ArrayList<View> stickerViews;
    public StickerView stickerView;
    public LinearLayout frameLayout;
    public AssetManager assetManager;
    public HorizontalScrollView frameScroll,stickerScroll;
    public LinearLayout stickerLayout;
    /**
     * Static, so the path of the last written PNG outlives this activity; SaveImageTask sets it.
     */
    public static File savedImageFile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

       canvasLayout = (RelativeLayout) findViewById(R.id.sFrame);
        mainImage = (ImageView) findViewById(R.id.mainIV);
        frameImage=(ImageView)findViewById(R.id.frameIV);
        backButton = (ImageView) findViewById(R.id.back);
        frameButton = (ImageView) findViewById(R.id.frmBtn);
        stickerButton = (ImageView) findViewById(R.id.stickerBtn);

    textButton=(ImageView)findViewById(R.id.text);
    textButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

                // Request code 123 is the one onActivityResult accepts for the returned overlay.
                startActivityForResult(new Intent(FrameActivity.this, AddTextActiity.class), 123);

        }
    });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

 // The photo to decorate comes from the static SaveSplitActivity.savedBitmap rather than from the
 // Intent.
 mainImage.setImageBitmap(SaveSplitActivity.savedBitmap);
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opening one strip always hides the other, so at most one is visible; tapping the
                // same button again toggles it.
                stickerScroll.setVisibility(View.GONE);
                if (frameScroll.getVisibility() == View.VISIBLE) {
                    frameScroll.setVisibility(View.GONE);
                } else {
                    frameScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        loadFrames();
        loadStickers();
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameScroll.setVisibility(View.GONE);
                if (stickerScroll.getVisibility() == View.VISIBLE) {
                    stickerScroll.setVisibility(View.GONE);
                } else {
                    stickerScroll.setVisibility(View.VISIBLE);
                }
            }
        });

        loadNativeBanner();
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    public void loadNativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The view lookups are wrapped so that a view absent from the layout is logged
                // rather than crashing the ad callback.
                try {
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
                // Render the native banner once it has loaded and add it to its container.
                View adView = NativeBannerAdView.render(FrameActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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
        // Load the Native Banner ad.
        nativeBannerAd.loadAd();
    }


    /**
     * Same flow as addOverlay, for a sticker picked from the strip: the StickerView fills
     * canvasLayout, joins stickerViews and becomes the selected sticker. Its onSelected hands edit
     * mode straight from currentSticker to the tapped sticker.
     */
    public void addStickerFromBitmap(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OnOperationListener() {
            @Override
            public void onSelected(StickerView stickerView) {
                FrameActivity.currentSticker.setInEdit(false);
                FrameActivity.currentSticker = stickerView;
                FrameActivity.currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                int indexOf = FrameActivity.this.stickerViews.indexOf(stickerView);

                if (indexOf != FrameActivity.this.stickerViews.size() - 1) {
                    FrameActivity.this.stickerViews.add(FrameActivity.this.stickerViews.remove(indexOf));
                }
            }

            @Override
            public void onDelete() {
                FrameActivity.this.stickerViews.remove(stickerView);
                FrameActivity.this.canvasLayout.removeView(stickerView);
            }
        });
        this.canvasLayout.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.stickerViews.add(stickerView);
        selectSticker(stickerView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After this screen finishes, StartActivity is opened with FLAG_ACTIVITY_CLEAR_TOP. This
        // closes anything above an existing StartActivity in the task.
        returnToStart();
    }

    public void returnToStart() {
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Fills the frame strip from assets/frame. Each entry becomes a row_hori thumbnail loaded
     * through ImageLoader at 200x200, with its index as the view id. If listing the assets throws,
     * the strip stays empty and nothing is reported.
     */
    public void loadFrames() {
        this.frameInflater = LayoutInflater.from(this);
        this.frameLayout = (LinearLayout) findViewById(R.id.hFrameLay);
        this.frameScroll = (HorizontalScrollView) findViewById(R.id.hscrollFrame);
        this.assetManager = getAssets();
        try {
            frameAssetNames = this.assetManager.list("frame");
            for (int i = 0; i < this.frameAssetNames.length; i++) {
                View view = this.frameInflater.inflate(R.layout.row_hori, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.hor_image_item);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The id doubles as the index into frameAssetNames, so the click handler can find
                // its file without holding a reference.
                imageView.setId(i);
                ImageRequest imageRequest = ImageLoader.with(getApplicationContext()).load(Uri.parse("file:///android_asset/frame/" + frameAssetNames[i]));
                imageRequest.resize(200, 200);
                imageRequest.into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first frame entry clears the frame.
                        if (view.getId() == 0) {
                            frameImage.setImageDrawable(null);
                        } else {
                            // The full-size frame is decoded on the main thread at tap time. If
                            // opening fails, frameBitmap keeps its previous value and the
                            // previously chosen frame is shown again.
                            try (InputStream in = FrameActivity.this.getApplicationContext().getAssets().open("frame/"+FrameActivity.this.frameAssetNames[view.getId()])) {
                                frameBitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            frameImage.setImageBitmap(frameBitmap);
                        }
                    }
                });
                this.frameLayout.addView(view);
            }
        } catch (IOException e2) {
        }

    }
    /**
     * Same scheme as loadFrames, applied to assets/sticker. It also creates the stickerViews list
     * and the sticker inflater used later.
     */
    public void loadStickers() {
        this.stickerViews = new ArrayList<>();
        this.stickerInflater = LayoutInflater.from(this);
        this.stickerLayout = (LinearLayout) findViewById(R.id.hLinSticker);
        this.stickerScroll = (HorizontalScrollView) findViewById(R.id.hscSticker);
        this.stickerAssetManager = getAssets();
        try {
            stickerAssetNames = this.stickerAssetManager.list("sticker");
            for (int i = 0; i < this.stickerAssetNames.length; i++) {
                View view = this.stickerInflater.inflate(R.layout.row_hori, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.hor_image_item);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setId(i);
                ImageRequest imageRequest = ImageLoader.with(getApplicationContext()).load(Uri.parse("file:///android_asset/sticker/" + stickerAssetNames[i]));
                imageRequest.resize(200, 200);
                imageRequest.into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every tap decodes the asset again and adds a new, independent
                        // StickerView, so tapping one thumbnail twice puts two copies on the
                        // canvas. A failed open adds nothing.
                        try (InputStream in = FrameActivity.this.getApplicationContext().getAssets().open("sticker/" + FrameActivity.this.stickerAssetNames[view.getId()])) {
                            stickerBitmap = BitmapFactory.decodeStream(in);
                            FrameActivity.this.addStickerFromBitmap(stickerBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                this.stickerLayout.addView(view);
            }
        } catch (IOException e2) {
        }
    }
    /**
     * Static accessor for the stickerView field, used by addOverlay's onSelected.
     */
    public static StickerView getStickerView(FrameActivity activity) {
        return activity.stickerView;
    }

    /**
     * Static accessor that SaveImageTask uses to decide between showing the ad and opening the
     * preview.
     */
    public static InterstitialAd getInterstitialAd(FrameActivity activity) {
        return activity.interstitialAd;
    }

    /**
     * Creates and loads the interstitial. Its only active callback is dismissal, which opens
     * PreviewActivity, so when the ad is shown the preview follows it. A load error is ignored and
     * leaves isAdLoaded false.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_Interstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad arg0) {
                startActivity(new Intent(FrameActivity.this, PreviewActivity.class));
            }

            @Override
            public void onInterstitialDisplayed(Ad arg0) {
            }

            @Override
            public void onError(Ad arg0, AdError arg1) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

    }
    /**
     * Runs on the thread that posted it (see saveImage) and captures canvasLayout through its
     * drawing cache. deselectSticker comes first so the edit handles of the selected sticker are
     * not part of the saved image.
     */
    public class SaveImageTask implements Runnable {

        @Override
        public void run() {
            deselectSticker();
            FrameActivity.this.canvasLayout.setDrawingCacheEnabled(true);
            FrameActivity.this.canvasLayout.buildDrawingCache();
            Bitmap screenshot = FrameActivity.this.canvasLayout.getDrawingCache();
            String appName = FrameActivity.this.getResources().getString(R.string.app_name);
            try {
                // The folder is named after app_name under the external storage root. If it cannot
                // be made, the FileOutputStream constructor throws and the inner catch only logs
                // it, so no preview opens.
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + appName);
                folder.mkdirs();
                // The name starts at a random Image-0 to Image-9999. A taken name steps on to the
                // next free number, so an older image is never replaced.
                int number = new Random().nextInt(10000);
                // The loop counts upward without wrapping: if Image-9999.png exists, the next
                // candidate is Image-10000.png, so names can run past the random range.
                FrameActivity.savedImageFile = new File(folder, "Image-" + number + ".png");
                while (FrameActivity.savedImageFile.exists()) {
                    FrameActivity.savedImageFile = new File(folder, "Image-" + ++number + ".png");
                }
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(FrameActivity.savedImageFile);
                    screenshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // With no loaded ad the preview opens right away; otherwise the ad is shown
                    // and PreviewActivity is started from onInterstitialDismissed instead.
                    if (FrameActivity.getInterstitialAd(FrameActivity.this) == null || !FrameActivity.getInterstitialAd(FrameActivity.this).isAdLoaded()) {
                        FrameActivity.this.startActivity(new Intent(FrameActivity.this, PreviewActivity.class));
                    } else {
                        FrameActivity.getInterstitialAd(FrameActivity.this).show();
                    }
                } catch (Exception e) {                  e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Dismissed on failure too, so a failed write leaves the screen usable.
            FrameActivity.this.progressDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and runs SaveImageTask 2000 ms later through a
     * Handler on the calling thread's looper. The task dismisses the dialog when it is done.
     */
    public void saveImage(View view) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Handler().postDelayed(new SaveImageTask(), 2000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The static selection must not keep this screen alive once it is gone.
        if (currentSticker != null && currentSticker.getContext() == this) {
            currentSticker = null;
        }
    }

    /**
     * Only a RESULT_OK answer to request 123 is handled, so a cancelled text screen adds nothing.
     * The bytes are the PNG that AddTextActiity wrote under "overlay".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 123) {
            byte[] overlay = data.getByteArrayExtra("overlay");
            FrameActivity.this.addOverlay(BitmapFactory.decodeByteArray(overlay, 0, overlay.length));
        }
    }

    /**
     * Keeps at most one sticker in edit mode: the previous selection, if any, leaves edit mode
     * before the new one enters it.
     */
    public final void selectSticker(StickerView sticker) {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = sticker;
        currentSticker.setInEdit(true);
    }

    /**
     * Leaves currentSticker set while turning off its edit mode, so a later selectSticker still
     * clears it correctly.
     */
    public void deselectSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
    }


    /**
     * Only clears edit mode on the selected sticker; the selection itself is kept.
     */
    public void mainTouch(View view) {
        deselectSticker();
    }

}
