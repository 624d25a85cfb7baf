// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Renders a loaded banner; with no ad ever loaded, it is only reached in principle. */
public class NativeBannerAdView {
    public enum Type {HEIGHT_50, HEIGHT_100}

    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
