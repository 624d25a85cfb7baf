/*
 * Shows the launcher layout, asks at creation for camera and external-storage read and write
 * access, and wires two buttons: one starts the camera screen, the other My Creation.
 */
package com.zenverix.splitcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher screen: opens the camera screen or My Creation, and asks for the camera and storage
 * permissions.
 */
public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Runtime permission requests exist only from Android 6.0 on, so on older releases the
        // call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1; no result callback is shown here, so the buttons work whatever the
            // user answers.
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });
        findViewById(R.id.btn_my_creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MyCreationActivity.class));
            }
        });
    }
}
