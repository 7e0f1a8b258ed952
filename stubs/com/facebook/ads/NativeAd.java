/* Stand-in for Facebook Audience Network (the ad network is not rebuilt): a native ad that loads
 * at once with the placeholder as its content, and reports load and click. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final String mPlacementId;
    private AdListener mListener;
    private boolean mLoaded;
    private List<View> mClickViews = Collections.emptyList();

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        // Loading makes no network request in this stub: any non-empty placement id succeeds after
        // one main-looper post. The Audience Network SDK fetches an ad from its servers.
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = mPlacementId != null && !mPlacementId.isEmpty();
            if (mLoaded) mListener.onAdLoaded(this);
            else mListener.onError(this, new AdError("no placement"));
        });
    }

    public String getAdTitle() {
        return mLoaded ? "Ad" : null;
    }

    public String getAdBody() {
        return mLoaded ? "Placeholder ad " + mPlacementId : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Open" : null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return new Image(1200, 628);
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        mClickViews = clickables;
        for (View clickable : clickables) {
            clickable.setOnClickListener(v -> {
                if (mListener != null) mListener.onAdClicked(this);
            });
        }
    }

    public void unregisterView() {
        for (View clickable : mClickViews) clickable.setOnClickListener(null);
        mClickViews = Collections.emptyList();
    }

    public void destroy() {
        unregisterView();
        mListener = null;
    }

    public static class Image {
        private final int mWidth, mHeight;

        Image(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Images have no URL in this stub, unlike Audience Network, where an ad image gives the
         * address of its picture.
         */
        public String getUrl() {
            return null;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class Rating {
        private final double mValue;

        Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }
}
