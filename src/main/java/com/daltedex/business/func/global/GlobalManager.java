/*
 * Contract for the manager stored through Ext.setGlobalManager: init and lifecycle calls, and
 * holding and showing the exit interstitial for an ad position.
 */
package com.daltedex.business.func.global;

import com.daltedex.business.base.AccountConfig;
import com.eldedor.android.mediation.core.InterstitialAds;

public interface GlobalManager {
    void init();

    void create();

    void destroy();

    InterstitialAds getExitAds();

    void setExitAds(InterstitialAds ads);

    void exitAdsShow(AccountConfig.ADBean adBean);
}
