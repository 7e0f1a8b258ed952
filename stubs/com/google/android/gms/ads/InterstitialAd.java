/*
 * Stand-in for AdMob's interstitial (see AdActivity): it loads at once and shows the placeholder
 * in AdActivity, started from the context it was made with.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class InterstitialAd {
    private final Context mContext;
    private final String mId = UUID.randomUUID().toString();
    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * This stub requests nothing over the network and reports the result on the next main-thread
     * turn, whereas AdMob fetches the ad from its servers.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                mListener.onAdFailedToLoad(1);
            } else {
                mLoaded = true;
                mListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        AdActivity.LISTENERS.put(mId, mListener);
        mContext.startActivity(new Intent(mContext, AdActivity.class).putExtra(AdActivity.EXTRA_AD_ID, mId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
