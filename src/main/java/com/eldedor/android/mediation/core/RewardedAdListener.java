/*
 * Callback pair for a rewarded ad: a reward with an amount and a currency, or a dismissal.
 */
package com.eldedor.android.mediation.core;

public interface RewardedAdListener {
    void onRewarded(float amount, String currency);

    void onDismissed();
}
