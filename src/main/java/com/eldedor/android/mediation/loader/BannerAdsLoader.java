package com.eldedor.android.mediation.loader;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** A loader of banners: a view the network fills and can refresh in place. */
public abstract class BannerAdsLoader extends NativeAdsLoader {
    public BannerAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }
}
