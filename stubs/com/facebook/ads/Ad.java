/* Stand-in for Facebook Audience Network (the ad network is not rebuilt): a native ad that loads
 * at once with the placeholder as its content, and reports load and click. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
