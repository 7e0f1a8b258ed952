/*
 * Abstract base for loaded ads of any format. It fixes an expiry time at construction and relays
 * click and close events to optional listeners. Subclasses supply the type and network id and call
 * onClick, onShown and onClose from their network callbacks. AdManager.fetch uses isExpired to
 * drop stale entries, and destroy clears both listeners.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** A loaded ad of one source: its expiry and the click, show and close events it reports. */
public abstract class Ads {
    public interface OnAdsClickListener {
        void onAdsClick();
    }

    public interface OnAdsCloseListener {
        void onAdsClose();
    }

    public AdsSourceInfo sourceInfo;
    protected final int mSourceId;
    private final long mExpireAt;
    private OnAdsClickListener mClickListener;
    private OnAdsCloseListener mCloseListener;

    public Ads(AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        this.sourceInfo = sourceInfo;
        this.mSourceId = sourceId;
        // A non-positive expireTime falls back to getDefaultExpireTime; for example, 0 at load
        // time t gives an expiry of t + 1,800,000 ms. The default is read in this constructor, so
        // an override must not depend on subclass fields.
        mExpireAt = System.currentTimeMillis() + (expireTime > 0 ? expireTime : getDefaultExpireTime());
    }

    public abstract int getAdsType();

    protected abstract int getSSPId();

    protected long getDefaultExpireTime() {
        return 30 * 60 * 1000L;
    }

    public void setOnAdsClickListener(OnAdsClickListener listener) {
        mClickListener = listener;
    }

    public void setOnAdsCloseListener(OnAdsCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isExpired() {
        // The comparison is strict, so the exact expiry millisecond still counts as valid.
        return System.currentTimeMillis() > mExpireAt;
    }

    public void onClick(Context context) {
        if (mClickListener != null) mClickListener.onAdsClick();
    }

    public void onShown(Context context) {
    }

    public void onClose() {
        if (mCloseListener != null) mCloseListener.onAdsClose();
    }

    public void destroy() {
        mClickListener = null;
        mCloseListener = null;
    }
}
