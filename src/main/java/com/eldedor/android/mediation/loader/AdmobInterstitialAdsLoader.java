/*
 * Loads an AdMob interstitial and connects its listener to the mediation. A load wraps the ad and
 * reports success, a failure reports the error code, and clicks and closes go to the wrapped ad.
 */
package com.eldedor.android.mediation.loader;

import android.content.Context;

import com.eldedor.android.mediation.core.interstitial.AdmobInterstitialAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an AdMob interstitial. AdMob gets a BrowserRedirectContext, so its activity and its
 * click-throughs are redirected.
 */
public class AdmobInterstitialAdsLoader extends NativeAdsLoader {

    public AdmobInterstitialAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }

    @Override
    protected int getSSPId() {
        return 1;
    }

    @Override
    public void loadAd(Context context) {
        InterstitialAd ad = new InterstitialAd(new BrowserRedirectContext(context));
        // A one-element array lets the listener, which exists before the wrapper, reach the
        // wrapper created in onAdLoaded; click and close events read it after that.
        AdmobInterstitialAds[] ads = new AdmobInterstitialAds[1];
        ad.setAdUnitId(getPlacementId());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The wrapper takes the loader's expiry and config id and is cached by
                // onLoadSucceed.
                ads[0] = new AdmobInterstitialAds(ad, mSourceInfo, adExpireTime, mConfigId);
                onLoadSucceed(ads[0]);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // For example, code 3 becomes "AdMob error 3"; the message is not passed on to the
                // load callback.
                onLoadFailed("AdMob error " + errorCode);
            }

            @Override
            public void onAdClicked() {
                ads[0].onClick(context);
            }

            @Override
            public void onAdClosed() {
                ads[0].onClose();
            }
        });
        ad.loadAd();
    }
}
