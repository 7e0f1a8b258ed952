/* Stand-in for the AppLovin SDK (the ad network is not rebuilt): a rewarded ad that loads at once
 * and shows the placeholder full screen; closing it after it was watched to the end earns the reward. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd mAd;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mAd = () -> "default";
            listener.adReceived(mAd);
        });
    }

    public boolean isAdReadyToDisplay() {
        return mAd != null;
    }

    /** Shows the ad full screen; closing it after it was watched to the end verifies the reward. */
    public void show(Context context, String placement, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinAd ad = mAd;
        mAd = null;
        InterstitialAd screen = new InterstitialAd(context);
        screen.setAdUnitId(placement == null ? "default" : placement);
        screen.setAdListener(new AdListener() {
            private boolean mWatched;

            @Override
            public void onAdLoaded() {
                screen.show();
            }

            @Override
            public void onAdOpened() {
                displayListener.adDisplayed(ad);
            }

            @Override
            public void onVideoCompleted() {
                mWatched = true;
            }

            @Override
            public void onAdClicked() {
                clickListener.adClicked(ad);
            }

            @Override
            public void onAdClosed() {
                if (mWatched) {
                    Map<String, String> reward = new HashMap<>();
                    reward.put("amount", "1");
                    reward.put("currency", "reward");
                    rewardListener.userRewardVerified(ad, reward);
                } else {
                    rewardListener.userDeclinedToViewAd(ad);
                }
                displayListener.adHidden(ad);
            }
        });
        screen.loadAd();
    }
}
