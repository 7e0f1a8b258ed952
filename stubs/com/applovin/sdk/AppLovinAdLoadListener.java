/* Stand-in for the AppLovin SDK (the ad network is not rebuilt): a rewarded ad that loads at once
 * and shows the placeholder full screen; closing it after it was shown earns the reward. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);
    void failedToReceiveAd(int errorCode);
}
