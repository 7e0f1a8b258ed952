/* Stand-in for Unity Ads (the ad network is not rebuilt): placements are ready once it is
 * initialized; a shown placement plays the placeholder full screen and finishes when it is closed,
 * completed when it was watched to the end, else skipped. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INVALID_ARGUMENT, SHOW_ERROR
    }

    private static IUnityAdsListener sListener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        if (gameId == null || gameId.isEmpty()) {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
            return;
        }
        sListener = listener;
    }

    public static boolean isReady(String placementId) {
        return sListener != null && placementId != null;
    }

    public static void show(Context context, String placementId) {
        if (!isReady(placementId)) return;
        IUnityAdsListener listener = sListener;
        InterstitialAd screen = new InterstitialAd(context);
        screen.setAdUnitId(placementId);
        screen.setAdListener(new AdListener() {
            private boolean mWatched;

            @Override
            public void onAdLoaded() {
                screen.show();
            }

            @Override
            public void onAdOpened() {
                listener.onUnityAdsStart(placementId);
            }

            @Override
            public void onVideoCompleted() {
                mWatched = true;
            }

            @Override
            public void onAdClosed() {
                listener.onUnityAdsFinish(placementId, mWatched ? FinishState.COMPLETED : FinishState.SKIPPED);
            }
        });
        screen.loadAd();
    }
}
