/*
 * Loader of Unity rewarded ads. loadAd only hands this loader to UnityBase, and success comes
 * later, when onUnityReady caches a new UnityRewardAds.
 */
package com.eldedor.android.mediation.loader.rewardloader;

import android.content.Context;

import com.eldedor.android.mediation.core.UnityRewardAds;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.loader.UnityBase;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** Loads a Unity rewarded placement: ready once Unity says so. */
public class UnityRewardAdsLoader extends NativeAdsLoader {

    public UnityRewardAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        super(sourceInfo, configId);
    }

    @Override
    protected int getSSPId() {
        return 21;
    }

    @Override
    public void loadAd(Context context) {
        UnityBase.getInstance().requestUnityAds(this);
    }

    public void onUnityReady() {
        // Every call caches another wrapper, while a pending load is finished at most once.
        onLoadSucceed(new UnityRewardAds(mSourceInfo, adExpireTime, mConfigId));
    }
}
