/* Stand-in for Unity Ads (the ad network is not rebuilt): placements are ready once it is
 * initialized; a shown placement plays the placeholder full screen and finishes when it is closed. */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
