package com;

/** Called when a colour is tapped in the picker. */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
