// Stand-in for the ad SDK, which no registry here serves: it never has an ad to give.
package com.facebook.ads;

/** Why an ad did not load; the stand-in only ever reports that there is no ad. */
public class AdError {
}
