/*
 * Loader of Facebook native ads, traffic-controlled with a 60,000 ms interval. loadAd creates a
 * NativeAd for the placement and sets a listener on it. The listener reports errors by message,
 * wraps a loaded ad in FacebookNativeAds to report success, and forwards clicks to the wrapper
 * held in mAds.
 */
package com.eldedor.android.mediation.loader.nativeloader;

import android.content.Context;

import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.loader.TrafficControlledAdsLoader;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/** Loads a Facebook native ad, at most once a minute for its ad space. */
public class FacebookNativeAdsLoader extends TrafficControlledAdsLoader {
    private FacebookNativeAds mAds;

    public FacebookNativeAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        // The placement is also handed to TrafficControlledAdsLoader.
        super(sourceInfo, sourceInfo.placement, configId);
    }

    @Override
    public String getPlacementId() {
        return mSourceInfo.placement;
    }

    @Override
    public long getLoadInterval() {
        // AdManager stamps the time of each request to this loader in Settings, per ad space,
        // before the load starts.
        return 60 * 1000L;
    }

    @Override
    public void loadAd(Context context) {
        NativeAd ad = new NativeAd(context, getPlacementId());
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad a, AdError error) {
                onLoadFailed(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad a) {
                mAds = new FacebookNativeAds(ad, mSourceInfo, adExpireTime, mConfigId);
                onLoadSucceed(mAds);
            }

            @Override
            public void onAdClicked(Ad a) {
                mAds.onClick(context);
            }
        });
        ad.loadAd();
    }
}
