// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

/** Styling for rendered native ads; it holds none here. */
public class NativeAdViewAttributes {
}
