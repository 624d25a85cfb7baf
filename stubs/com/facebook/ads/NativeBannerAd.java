// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

import android.content.Context;

/** A banner that never fills: loadAd reports onError to its listener. */
public class NativeBannerAd implements Ad {
    public NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public void destroy() {
    }
}
