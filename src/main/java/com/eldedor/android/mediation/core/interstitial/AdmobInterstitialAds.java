/*
 * Interstitial backed by an AdMob InterstitialAd. showAsInterstitial shows only an ad that has
 * loaded, and then reports onShown with the mediation's application context.
 */
package com.eldedor.android.mediation.core.interstitial;

import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.google.android.gms.ads.InterstitialAd;

/** An AdMob interstitial, shown full screen in AdMob's activity. */
public class AdmobInterstitialAds extends InterstitialAds {
    private final InterstitialAd mAd;

    public AdmobInterstitialAds(InterstitialAd ad, AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
        mAd = ad;
    }

    @Override
    public int getAdsType() {
        return 40;
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public boolean showAsInterstitial() {
        if (!mAd.isLoaded()) return false;
        mAd.show();
        // AdManager.sContext is set by AdManager.init, so init has to run before any show.
        onShown(AdManager.sContext);
        return true;
    }
}
