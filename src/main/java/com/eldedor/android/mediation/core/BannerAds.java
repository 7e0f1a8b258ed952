/*
 * A NativeAds whose content is a network-built view. All three texts are null, and getMedia wraps
 * the banner view in an ISSPMedia whose load and recycle do nothing. AdView then places that view
 * in the template's media slot.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;
import android.view.View;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** A banner: the network's own view, shown as the media of the template. */
public abstract class BannerAds extends NativeAds {
    /**
     * Told whether a refresh of the banner succeeded or failed.
     */
    public interface BannerRefreshListener {
        void onBannerLoaded();

        void onBannerFailed(String errorMsg);
    }

    private final View mBannerView;

    public BannerAds(View bannerView, AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
        mBannerView = bannerView;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getActionTitle() {
        return null;
    }

    @Override
    protected ISSPMedia getMedia(Context context) {
        // A View can have only one parent, so the banner leaves its previous container first;
        // otherwise AdView's addView would throw IllegalStateException.
        if (mBannerView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
        return new ISSPMedia() {
            public View getMediaView() { return mBannerView; }
            public boolean needProgress() { return false; }
            public boolean supportCut() { return false; }
            public void loadMedia() { }
            public void recycle() { }
        };
    }
}
