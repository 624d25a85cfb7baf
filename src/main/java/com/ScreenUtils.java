/*
 * Reads the context's current display metrics for screen pixel sizes and dp-to-pixel conversion.
 */
package com;

import android.content.Context;

/**
 * Screen size and dp conversion, in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel: 6dp at density 2.625 is 15.75, so 16px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
