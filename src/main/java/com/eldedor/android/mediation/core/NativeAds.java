/*
 * Base for ads shown inside an AdView. Subclasses supply the three texts and may override the
 * rating, image URLs, ratio, media and click helper. The defaults are 0, null, 0.5, a blank
 * ImageView and null.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;
import android.widget.ImageView;

import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** A native ad: its texts and media, shown by AdView in an IAdTemplate. */
public abstract class NativeAds extends Ads {

    public NativeAds(AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
        super(sourceInfo, expireTime, sourceId);
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getActionTitle();

    public double getRating() {
        return 0;
    }

    protected String getIconUrl() {
        return null;
    }

    protected String getBannerUrl() {
        return null;
    }

    public long getValidTime() {
        // Uses the same 30-minute default that Ads applies to the expiry.
        return getDefaultExpireTime();
    }

    protected float getHeightWidthRatio() {
        return 0.5f;
    }

    /** The cover of the ad; by default a plain image view. */
    protected ISSPMedia getMedia(Context context) {
        // A new ImageView is made on each call with no image set, so it shows nothing unless a
        // subclass overrides this.
        ImageView view = new ImageView(context);
        return new ISSPMedia() {
            public android.view.View getMediaView() { return view; }
            public boolean needProgress() { return false; }
            public boolean supportCut() { return false; }
            public void loadMedia() { }
            public void recycle() { }
        };
    }

    protected AdViewHelper newAdViewHelper() {
        // Null makes AdView fall back to a click listener on the whole layout.
        return null;
    }
}
