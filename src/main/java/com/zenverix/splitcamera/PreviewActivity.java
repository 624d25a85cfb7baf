/*
 * Shows the finished image from FrameActivity.savedImageFile and shares it. Each share button
 * builds an ACTION_SEND intent with a FileProvider content Uri, a read grant and a store-link
 * text. Three buttons target a fixed app package, and the fourth lets any matching app receive it.
 * A native banner ad is loaded in onCreate and destroyed in onDestroy, and back navigation returns
 * to StartActivity.
 */
package com.zenverix.splitcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;

public class PreviewActivity extends Activity implements View.OnClickListener {

    public ImageView whatsappButton, facebookButton, instagramButton, shareMoreButton;
    public ImageView finalImage;
    public File imageFile;
    public ImageView backButton;


    public NativeBannerAd nativeBannerAd;

    public PreviewActivity() {
        new NativeAdViewAttributes();
    }

    /**
     * Renders the ad at HEIGHT_100 into native_banner_ad_container once loaded; on error hides
     * textLoad and dBanner, logging any exception from that.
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
                View adView = NativeBannerAdView.render(PreviewActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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
     * With FLAG_ACTIVITY_CLEAR_TOP, if StartActivity is already in the task, the activities above
     * it are finished and it comes to the top.
     */
    public void goToStart() {
        Intent nextIntent = new Intent(getApplicationContext(),
                StartActivity.class);

        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity before StartActivity is started.
        super.onBackPressed();
        goToStart();
    }

    @Override
    public void onClick(View v) {
        // The Uri is built on every click, before the button is identified. The authority is the
        // package name plus .provider, which must match a FileProvider declared for this app.
        // imageFile must lie within that provider's configured paths, or getUriForFile throws.
        Uri bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        switch (v.getId()) {
            case R.id.iv_whatsapp:
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                // setPackage limits the intent to one app; if it is not installed, startActivity
                // throws ActivityNotFoundException, which is turned into a toast below.
                waIntent.setPackage("com.whatsapp");
                // Grants the receiving app read access to the content Uri, which it could not open
                // otherwise.
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The text carries a market: link built from this app's package name.
                waIntent.putExtra(Intent.EXTRA_TEXT, "Download app from Store : \n "+"market://details?id="+ getPackageName());
                waIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                try {
                    startActivity(waIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.iv_facebook:
                Intent fbIntent = new Intent(Intent.ACTION_SEND);
                fbIntent.setType("image/*");
                fbIntent.setPackage("com.facebook.katana");
                fbIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fbIntent.putExtra(Intent.EXTRA_TEXT, "Download app from Store : \n "+"market://details?id="+ getPackageName());
                fbIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                try {
                    startActivity(fbIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "FB have not been installed.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.iv_instagram:
                Intent instaIntent = new Intent(Intent.ACTION_SEND);
                instaIntent.setType("image/*");
                instaIntent.setPackage("com.instagram.android");
                instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                instaIntent.putExtra(Intent.EXTRA_TEXT, "Download app from Store : \n "+"market://details?id="+ getPackageName());
                instaIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                try {
                    startActivity(instaIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "instagram have not been installed.", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.iv_Share_More:
                // No package is set, so any app that accepts image sends can receive it.
                Intent shareMoreIntent = new Intent(Intent.ACTION_SEND);
                shareMoreIntent.setType("image/*");
                shareMoreIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareMoreIntent.putExtra(Intent.EXTRA_TEXT, "Download app from Store : \n "+"market://details?id="+ getPackageName());
                shareMoreIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                try {
                    startActivity(shareMoreIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(this, "try again", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;

        }

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        finalImage = findViewById(R.id.imageFinal);

        backButton = (ImageView) findViewById(R.id.btnBack);

        whatsappButton = (ImageView) findViewById(R.id.iv_whatsapp);
        whatsappButton.setOnClickListener(this);

        facebookButton = (ImageView) findViewById(R.id.iv_facebook);
        facebookButton.setOnClickListener(this);

        instagramButton = (ImageView) findViewById(R.id.iv_instagram);
        instagramButton.setOnClickListener(this);

        shareMoreButton = (ImageView) findViewById(R.id.iv_Share_More);
        shareMoreButton.setOnClickListener(this);

        // The file comes from a static field of FrameActivity, which must be set before this
        // screen opens; it is used both for display and for every share.
        imageFile = FrameActivity.savedImageFile;

        ImageLoader.with(this).load(imageFile).into(finalImage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStart();
            }
        });

        setupAdBanner();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeBannerAd != null)
            nativeBannerAd.destroy();
    }

    /**
     * Sends the same content Uri with a read grant, but with no fixed package and no text.
     */
    public void share(View view) {
        Uri bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // createChooser makes the system show the app picker each time instead of going straight
        // to a default handler.
        startActivity(Intent.createChooser(shareIntent, "Share image using.."));
    }
}
