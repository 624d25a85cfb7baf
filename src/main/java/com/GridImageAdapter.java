/*
 * Backs a grid of saved images. getCount and getItem read the shared path list. getView reuses or
 * builds a centre-cropped ImageView 100dp tall and loads that path's file into it at 200x200
 * pixels.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells showing each saved image's thumbnail. It reads the list it is given, so the owner's
 * later changes to that list show after notifyDataSetChanged.
 */
public class GridImageAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> paths;

    public GridImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a cell this adapter built earlier, so the cast holds, and
        // only new cells need their layout params and scale type set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 100)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Each call decodes the file on the calling thread and replaces the bitmap a reused cell
        // was showing. A file that fails to decode leaves that old picture in place.
        ImageLoader.with(context).load(new File(paths.get(position))).resize(200, 200).into(imageView);
        return imageView;
    }
}
