/*
 * Connects the account config's ad positions to the mediation's AdManager. requestAdBySourceName
 * collects the sources of every position whose davinciId equals the space and asks AdManager to
 * load them. The fetch calls then take the first ready ad of that space. The interstitial path
 * tries to show once, and on failure starts a load for a later call. The reward path loads on
 * demand when nothing is ready and shows from the load callback. The callbacks passed in are
 * called without a null check.
 */
package com.daltedex.business.func.ads;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.RewardAds;
import com.eldedor.android.mediation.core.RewardedAdListener;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

import java.util.ArrayList;
import java.util.List;

/** The SDK's side of the ad mediation: load an ad space, then show what it loaded. */
public class AdsManager {

    public interface OnCheckAdCanLoadCallBack {
        void OnSuccess();

        void OnTokenFail();

        void OnError();
    }

    public interface OnInterstitialAdFetchCallback {
        void onFailed();

        void onSuccess(InterstitialAds interstitialAds);
    }

    public interface OnRewardAdFetchCallback {
        void onFailed();

        void onSuccess(RewardAds rewardAds);
    }

    /** Ads load only once the account config names ad positions. */
    public void checkAdCanLoad(OnCheckAdCanLoadCallBack callBack) {
        // Checks only that some position exists, not that one matches a given space; OnTokenFail
        // is never called here.
        if (bbase.account().getAds().getOthers().isEmpty()) {
            callBack.OnError();
        } else {
            callBack.OnSuccess();
        }
    }

    public void requestAdBySourceName(int adSpace) {
        // A null callback starts a load without being told when it ends.
        requestAdBySourceName(adSpace, null);
    }

    /** Loads the ad position with this id through its sources in the account config. */
    public void requestAdBySourceName(int adSpace, AdsSource.LoadAdsCallBack callBack) {
        List<AdsSourceInfo> sources = new ArrayList<>();
        // Every position with a matching davinciId adds its sources in config order; with no
        // match, an empty list is still handed to load.
        for (AccountConfig.ADBean position : bbase.account().getAds().getOthers()) {
            if (position.getDavinciId() != adSpace) continue;
            for (AccountConfig.SourceBean source : position.getSources()) {
                sources.add(new AdsSourceInfo(adSpace, source.getType(), source.getPlacement()));
            }
        }
        AdManager.getInstance().load(bbase.app(), adSpace, sources, callBack);
    }

    public InterstitialAds fetchInterstitialAd(int adSpace) {
        List<InterstitialAds> ads = AdManager.getInstance().fetch(adSpace, InterstitialAds.class);
        // Null when the space has nothing ready.
        return ads.isEmpty() ? null : ads.get(0);
    }

    public void showAdByInterstitial(int adSpace, OnInterstitialAdFetchCallback callback) {
        InterstitialAds ads = fetchInterstitialAd(adSpace);
        // An ad that exists but whose showAsInterstitial returns false also counts as a failure.
        if (ads != null && ads.showAsInterstitial()) {
            callback.onSuccess(ads);
        } else {
            // On failure a load is started so that a later call may find an ad ready, but onFailed
            // fires right away and does not wait for that load.
            requestAdBySourceName(adSpace);
            callback.onFailed();
        }
    }

    /** Shows a rewarded ad of this space, loading one first when none is ready. */
    public void showAdByReward(int adSpace, RewardedAdListener listener, Ads.OnAdsClickListener clickListener,
                               Ads.OnAdsCloseListener closeListener, OnRewardAdFetchCallback callback) {
        List<RewardAds> ready = AdManager.getInstance().fetch(adSpace, RewardAds.class);
        if (!ready.isEmpty()) {
            showReward(ready.get(0), listener, clickListener, closeListener, callback);
            return;
        }
        requestAdBySourceName(adSpace, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                // The ad is fetched again here because the load callback carries no ad; a load
                // that finishes with nothing for this space ends in onFailed.
                List<RewardAds> loaded = AdManager.getInstance().fetch(adSpace, RewardAds.class);
                if (loaded.isEmpty()) {
                    callback.onFailed();
                } else {
                    showReward(loaded.get(0), listener, clickListener, closeListener, callback);
                }
            }

            @Override
            public void onFailed() {
                callback.onFailed();
            }
        });
    }

    private void showReward(RewardAds ads, RewardedAdListener listener, Ads.OnAdsClickListener clickListener,
                            Ads.OnAdsCloseListener closeListener, OnRewardAdFetchCallback callback) {
        // The listeners are attached before show() so they are in place for events that happen
        // during the show.
        ads.setRewardedAdListener(listener);
        ads.setOnAdsClickListener(clickListener);
        ads.setOnAdsCloseListener(closeListener);
        if (ads.show(bbase.app())) {
            callback.onSuccess(ads);
        } else {
            callback.onFailed();
        }
    }
}
