package com.zenverix.splitcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.zenverix.splitcamera.view.ShareMainView;

/**
 * Blend screen: the two halves from MainActivity in a ShareMainView, with the seam's feather set
 * by a SeekBar. Going on renders the composite into savedBitmap for FrameActivity.
 */
public class SaveSplitActivity extends Activity {

    public static Bitmap savedBitmap;

    public ShareMainView shareMainView;
    /**
     * Side of the square view: the halves' width, so the render methods map 1:1.
     */
    public int side;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_split);
        Bundle extras = getIntent().getExtras();

        shareMainView = (ShareMainView) findViewById(R.id.share_main_view);
        side = MainActivity.leftBitmap.getWidth();
        ViewGroup.LayoutParams params = shareMainView.getLayoutParams();
        params.width = side;
        params.height = side;

        // The mode must be set before the right image, which fixes rightImageSize from it.
        if ("topbottom".equals(extras.getString("type"))) {
            shareMainView.setSplitMode(2);
            shareMainView.setLocation(extras.getInt("imgRight_top"));
        } else {
            shareMainView.setSplitMode(1);
            shareMainView.setLocation(extras.getInt("imgRight_left"));
        }
        shareMainView.setLeftImageBitmap(MainActivity.leftBitmap);
        shareMainView.setRightImageBitmap(MainActivity.rightBitmap);

        ((SeekBar) findViewById(R.id.seek_feather)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                shareMainView.setFeatherPercent(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.iv_back_split).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedBitmap = shareMainView.renderComposite(side);
                startActivity(new Intent(SaveSplitActivity.this, FrameActivity.class));
            }
        });
    }
}
