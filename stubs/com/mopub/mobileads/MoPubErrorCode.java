/* Stand-in for the MoPub SDK (the ad network is not rebuilt): a banner that loads the placeholder
 * ad at once, in a web view as MoPub renders its banners, and reports load and click. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, MISSING_AD_UNIT_ID
}
