// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that never loads: loadAd reports onError, isAdLoaded() stays false. */
public class InterstitialAd implements Ad {
    public InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
