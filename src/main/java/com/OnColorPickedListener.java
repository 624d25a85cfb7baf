package com;

import android.content.DialogInterface;

/** Called when the picker's positive button confirms a colour. */
public interface OnColorPickedListener {
    void onColorPicked(DialogInterface dialog, int color, Integer[] colors);
}
