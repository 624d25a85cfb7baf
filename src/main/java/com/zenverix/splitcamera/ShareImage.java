/*
 * Opens the file chosen from the saved list: the "id" extra indexes MyCreationActivity.imageFiles,
 * which must still hold that entry when this screen starts. ImageLoader decodes the file into the
 * preview on the calling thread. The share button wraps the same file in a provider uri.
 */
package com.zenverix.splitcamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.ImageLoader;

import java.io.File;

/**
 * Shows the saved image at position "id" of MyCreationActivity.imageFiles and shares it.
 */
public class ShareImage extends Activity {

    public File imageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // A missing "id" extra falls back to 0, the first image in the list.
        imageFile = new File(MyCreationActivity.imageFiles.get(getIntent().getIntExtra("id", 0)));
        ImageLoader.with(this).load(imageFile).into((ImageView) findViewById(R.id.iv_share_image));
        findViewById(R.id.iv_back_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
    }

    /**
     * Sends the image through a chooser, with a content uri the receiver may read.
     */
    public void shareImage() {
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // with paths covering this file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the app picked in the chooser open the content uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share image using.."));
    }
}
