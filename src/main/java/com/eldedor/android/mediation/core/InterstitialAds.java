/*
 * Base for full-screen ads, adding showAsInterstitial, which reports whether the ad was actually
 * shown.
 */
package com.eldedor.android.mediation.core;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

public abstract class InterstitialAds extends Ads {
    public InterstitialAds(AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
    }

    public abstract boolean showAsInterstitial();
}
