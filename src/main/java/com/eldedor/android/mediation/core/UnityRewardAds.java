/*
 * Rewarded ad backed by a Unity Ads placement. show checks that Unity is ready, passes this ad to
 * UnityBase.trackUnityAds and then shows it. notifyFinishState turns the finish state into a
 * reward or a dismissal, then closes.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;

import com.eldedor.android.mediation.loader.UnityBase;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.unity3d.ads.UnityAds;

/** A Unity rewarded placement; a completed play earns the reward, then the ad closes. */
public class UnityRewardAds extends RewardAds {

    public UnityRewardAds(AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
    }

    @Override
    public int getAdsType() {
        return 31;
    }

    @Override
    protected int getSSPId() {
        return 21;
    }

    @Override
    public boolean show(Context context) {
        if (!UnityAds.isReady(placement)) return false;
        UnityBase.getInstance().trackUnityAds(this);
        UnityAds.show(context, placement);
        return true;
    }

    public void notifyFinishState(UnityAds.FinishState state) {
        // Only COMPLETED earns the reward, with a fixed amount of 1 and the currency "reward".
        // Every other state dismisses, and onClose follows in both cases.
        if (state == UnityAds.FinishState.COMPLETED) onRewarded(1, "reward");
        else onDismiss();
        onClose();
    }
}
