/*
 * Shows the images in the app-named folder of external storage as a grid, with a native banner ad
 * and a back button. onCreate empties the static imageFiles list, refills it through scanImages,
 * and attaches a GridImageAdapter built from that list. Tapping a cell opens ShareImage with the
 * cell's position. onResume asks the adapter to refresh, and onDestroy destroys the ad.
 */
package com.zenverix.splitcamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BaseActivity;
import com.GridImageAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends BaseActivity {

    public GridView gridView;
    public GridImageAdapter gridAdapter;
    public ImageView backButton;

    public NativeBannerAd nativeBannerAd;

    public MyCreationActivity() {
        new NativeAdViewAttributes();
    }

    /**
     * Same ad flow as in MainActivity but rendered at HEIGHT_100; on error the loading text and
     * banner frame are hidden, and exceptions are only logged.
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
                View adView = NativeBannerAdView.render(MyCreationActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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
     * Static, so the list outlives this activity; onCreate clears it before each scan, so entries
     * do not pile up across visits.
     */
    public static ArrayList<String> imageFiles = new ArrayList<>();

    /**
     * Walks only the folder's direct entries, in reverse of the order listFiles returns. Entries
     * of 1024 bytes or less are skipped. Others are added when the path contains .jpg, .png or
     * .jpeg anywhere, not only as an ending. A null from listFiles, as for a missing folder, adds
     * nothing.
     */
    public final void scanImages(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                String path = file.toString();

                Log.d(file.length() + "", file.length() + "");

                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");

                } else {
                    if (path.contains(".jpg") || path.contains(".png") || path.contains(".jpeg")) {
                        imageFiles.add(path);
                    }
                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        gridView = (GridView) findViewById(R.id.lv_my_creation);
        // The adapter is built from imageFiles before the list is cleared and refilled by
        // scanImages; setAdapter runs only after the scan.
        gridAdapter = new GridImageAdapter(MyCreationActivity.this, imageFiles);
        imageFiles.clear();
        scanImages(new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name)));
        gridView.setAdapter(gridAdapter);

        backButton = (ImageView) findViewById(R.id.Iv_back_creation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(MyCreationActivity.this, ShareImage.class);
                // Passes the clicked grid position under the id extra.
                intent.putExtra("id", position);
                startActivity(intent);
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshes the grid on each resume without rescanning the folder; exceptions are only
            // logged.
            gridAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
