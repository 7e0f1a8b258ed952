/*
 * Banner ad wrapping a MoPubView and its WebView. forceRefresh asks the same MoPubView to load
 * again, and bannerLoaded or bannerFailed, called from outside, pass the outcome to the refresh
 * listener. pause pauses the WebView, and destroy clears the listeners before destroying the
 * MoPubView.
 */
package com.eldedor.android.mediation.core.bannerad;

import android.webkit.WebView;

import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.mopub.mobileads.MoPubView;

/** A MoPub banner; a refresh loads the next banner into the same view. */
public class MoPubBannerAds extends BannerAds {
    private final MoPubView mMoPubView;
    private final WebView mWebView;
    private BannerRefreshListener mRefreshListener;

    public MoPubBannerAds(MoPubView moPubView, WebView webView, AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        // The MoPubView is also the view that BannerAds shows as the media.
        super(moPubView, sourceInfo, expireTime, sourceId);
        mMoPubView = moPubView;
        mWebView = webView;
    }

    @Override
    public int getAdsType() {
        return 5;
    }

    @Override
    protected int getSSPId() {
        return 5;
    }

    /** Held in the cache, the banner does not run its web content. */
    public void pause() {
        mWebView.onPause();
    }

    public void setRefreshListener(BannerRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void forceRefresh() {
        mMoPubView.loadAd();
    }

    public void bannerLoaded() {
        if (mRefreshListener != null) mRefreshListener.onBannerLoaded();
    }

    public void bannerFailed(String error) {
        if (mRefreshListener != null) mRefreshListener.onBannerFailed(error);
    }

    @Override
    public void destroy() {
        // super.destroy clears the click and close listeners; the refresh listener stays set.
        super.destroy();
        mMoPubView.destroy();
    }
}
