/* Stand-in for Facebook Audience Network (the ad network is not rebuilt): a native ad that loads
 * at once with the placeholder as its content, and reports load and click. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setAutoplay(boolean autoplay) {
    }

    public void setNativeAd(NativeAd ad) {
        removeAllViews();
        addView(AdPlaceholder.create(getContext()));
    }
}
