/*
 * Base of every source loader. load stores the callback, then either refreshes the ad it already
 * holds (when refreshSupported is true and the cache is non-empty) or arms an optional timeout and
 * calls the subclass's loadAd. The subclass reports through onLoadSucceed, onLoadFailed or
 * refreshComplete, each ending in finish. finish clears the callback before calling it, so the
 * caller hears only once even if the timeout and the network both report. Loaded ads go both to
 * this loader's list and to AdManager's cache for the source's ad space.
 */
package com.eldedor.android.mediation.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.sdk.refresh.AdRefreshController;

import java.util.LinkedList;

/**
 * Loads the ads of one source into the mediation's cache, and tells the caller once the load
 * ended, loaded, failed or timed out. A loader that supports it refreshes the ad it holds instead
 * of loading another.
 */
public abstract class NativeAdsLoader {
    protected final AdsSourceInfo mSourceInfo;
    protected final int mConfigId;
    protected long adExpireTime = 0;
    /**
     * Appended to by onLoadSucceed; once it is non-empty, load refreshes instead of loading again
     * when refresh is supported.
     */
    protected final LinkedList<Ads> mAdsCache = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdsSource.LoadAdsCallBack mCallBack;

    public NativeAdsLoader(AdsSourceInfo sourceInfo, int configId) {
        mSourceInfo = sourceInfo;
        mConfigId = configId;
    }

    /** The network's placement of the source. */
    public String getPlacementId() {
        return mSourceInfo.placement;
    }

    protected abstract int getSSPId();

    public abstract void loadAd(Context context);

    public IAdsLoaderType getLoaderType() {
        return null;
    }

    public boolean supportTimeOut() {
        return false;
    }

    public long getMaxTimeOutTime() {
        return 0;
    }

    public void onTimeOut() {
    }

    protected boolean refreshSupported() {
        return false;
    }

    protected void doRefresh() {
    }

    /** Loads, or refreshes the held ad, and calls back once that ended. */
    public void load(Context context, AdsSource.LoadAdsCallBack callBack) {
        // A new load replaces any callback still pending from an earlier one.
        mCallBack = callBack;
        if (refreshSupported() && !mAdsCache.isEmpty()) {
            new AdRefreshController(context).recordRefresh(mSourceInfo.adSpace, mSourceInfo.type, getPlacementId());
            // On this path the caller hears back only when the subclass calls refreshComplete; no
            // timeout is armed.
            doRefresh();
            return;
        }
        if (supportTimeOut()) {
            // The timeout is never cancelled; once the load has ended it does nothing, because
            // finish has already cleared mCallBack.
            mHandler.postDelayed(() -> {
                if (mCallBack != null) {
                    onTimeOut();
                    onLoadFailed("time out");
                }
            }, getMaxTimeOutTime());
        }
        loadAd(context);
    }

    protected void onLoadSucceed(Ads ads) {
        mAdsCache.add(ads);
        AdManager.getInstance().putAds(mSourceInfo.adSpace, ads);
        finish(true);
    }

    protected void onLoadFailed(String error) {
        // The error text is dropped; the callback only learns that the load failed.
        finish(false);
    }

    protected void onLoadFailed(Exception e) {
        onLoadFailed(String.valueOf(e));
    }

    protected void refreshComplete() {
        finish(true);
    }

    private void finish(boolean loaded) {
        // Clearing the field before the call makes the first outcome win. For example, a timeout
        // at 5 s followed by a success at 6 s calls onFailed once, and the success only caches the
        // ad.
        AdsSource.LoadAdsCallBack callBack = mCallBack;
        mCallBack = null;
        if (callBack == null) return;
        if (loaded) callBack.onFinished();
        else callBack.onFailed();
    }
}
