/*
 * Loader of AppLovin rewarded ads. loadAd creates an incentivized interstitial and preloads it. On
 * receipt it wraps that interstitial and the placement in ApplovinRewardAds and reports success; a
 * failure reports the error code.
 */
package com.eldedor.android.mediation.loader.rewardloader;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.eldedor.android.mediation.core.rewardad.ApplovinRewardAds;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** Preloads an AppLovin rewarded video for its placement. */
public class ApplovinRewardAdsLoader extends NativeAdsLoader {

    public ApplovinRewardAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }

    @Override
    protected int getSSPId() {
        // The same value AdManager passes as the config id for applovin_reward.
        return 20;
    }

    @Override
    public void loadAd(Context context) {
        // A new instance on each load, so each wrapper holds the interstitial that its own preload
        // filled.
        AppLovinIncentivizedInterstitial incent = AppLovinIncentivizedInterstitial.create(context);
        incent.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                onLoadSucceed(new ApplovinRewardAds(incent, getPlacementId(), mSourceInfo, adExpireTime, mConfigId));
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onLoadFailed("AppLovin error " + errorCode);
            }
        });
    }
}
