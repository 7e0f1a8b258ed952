/* Stand-in for Facebook Audience Network (the ad network is not rebuilt): a native ad that loads
 * at once with the placeholder as its content, and reports load and click. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
