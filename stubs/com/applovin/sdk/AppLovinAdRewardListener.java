/* Stand-in for the AppLovin SDK (the ad network is not rebuilt): a rewarded ad that loads at once
 * and shows the placeholder full screen; closing it after it was shown earns the reward. */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);
    void userOverQuota(AppLovinAd ad, Map<String, String> response);
    void userRewardRejected(AppLovinAd ad, Map<String, String> response);
    void validationRequestFailed(AppLovinAd ad, int responseCode);
    void userDeclinedToViewAd(AppLovinAd ad);
}
