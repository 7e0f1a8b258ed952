/*
 * Base for rewarded ads. It copies the placement from the source info at construction and forwards
 * a reward or a dismissal to one optional RewardedAdListener. Subclasses implement show and call
 * onRewarded or onDismiss.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** A rewarded video: it reports the reward to its listener, and a dismissal without one. */
public abstract class RewardAds extends Ads {
    public String placement;
    private RewardedAdListener mRewardedAdListener;

    public RewardAds(AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
        // sourceInfo has to be non-null, because its placement is read here.
        placement = sourceInfo.placement;
    }

    public abstract boolean show(Context context);

    public void setRewardedAdListener(RewardedAdListener listener) {
        mRewardedAdListener = listener;
    }

    public void onRewarded(float amount, String currency) {
        if (mRewardedAdListener != null) mRewardedAdListener.onRewarded(amount, currency);
    }

    public void onDismiss() {
        if (mRewardedAdListener != null) mRewardedAdListener.onDismissed();
    }
}
