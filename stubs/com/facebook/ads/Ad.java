// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

/** An ad unit, as the listeners see it. */
public interface Ad {
}
