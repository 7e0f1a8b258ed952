/* Stand-in for AdMob's ad listener (see AdActivity): the events of one ad. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    /** A video ad was watched to its end; it comes just before onAdClosed. */
    public void onVideoCompleted() {
    }

    public void onAdClosed() {
    }
}
