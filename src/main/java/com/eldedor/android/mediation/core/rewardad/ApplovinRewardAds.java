/*
 * Adapts an AppLovin incentivized interstitial to the mediation RewardAds type. show plays the ad
 * under the stored placement only when the SDK reports it ready. It then maps AppLovin's reward,
 * display and click callbacks onto the base hooks onRewarded, onShown, onClose, onDismiss and
 * onClick.
 */
package com.eldedor.android.mediation.core.rewardad;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.eldedor.android.mediation.core.RewardAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

import java.util.Map;

public class ApplovinRewardAds extends RewardAds {

    private AppLovinIncentivizedInterstitial mIncent;

    public ApplovinRewardAds (AppLovinIncentivizedInterstitial incent, String placement, AdsSourceInfo adsSourceInfo, long expireTime, int configId) {
        super(adsSourceInfo, expireTime, configId);
        mIncent = incent;
        // The placement field is inherited and is later passed to the SDK's show call.
        this.placement = placement;
    }

    @Override
    protected long getDefaultExpireTime() {
        return 86400000L;
    }

    @Override
    public int getAdsType() {
        return 30;
    }

    @Override
    protected int getSSPId() {
        return 20;
    }

    @Override
    public boolean show(Context context) {
        boolean ret = false;
        if (mIncent.isAdReadyToDisplay()) {
            // The SDK gets the application context, while onShown receives the caller's context
            // and clicks report AdManager.sContext.
            mIncent.show(context.getApplicationContext(), placement, new AppLovinAdRewardListener() {
                @Override
                public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                    // A missing, empty or non-numeric amount leaves 0, while "10" becomes 10.0f;
                    // the currency is passed on as is, and may be null.
                    float amount = 0;
                    String amountStr = map.get("amount");
                    if (!TextUtils.isEmpty(amountStr)) {
                        try {
                            amount = Float.parseFloat(amountStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    String type = map.get("currency");
                    onRewarded(amount, type);
                }

                @Override
                public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                    //达到激励限制次数，暂不处理
                }

                @Override
                public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                    // A rejected reward and a declined view both end as onDismiss; over-quota and
                    // validation failures trigger no callback.
                    onDismiss();
                }

                @Override
                public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                    //暂不处理
                }

                @Override
                public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                    onDismiss();
                }
            }, null, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    onShown(context);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    onClose();
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    onClick(AdManager.sContext);
                }
            });
            // True means display was requested; when the ad is not ready, false is returned and no
            // listener is attached.
            ret = true;
        }
        return ret;
    }
}
