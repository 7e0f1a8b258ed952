/* Stand-in for the MoPub SDK (the ad network is not rebuilt): a banner that loads the placeholder
 * ad at once, in a web view as MoPub renders its banners, and reports load and click. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener mListener;
    private String mAdUnitId;

    public MoPubView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mListener != null) mListener.onBannerClicked(this);
        });
    }

    /**
     * This has no effect in this stub, which never refreshes the banner; in MoPub it turns the
     * banner's periodic reload on or off.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) return;
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                mListener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                return;
            }
            removeAllViews();
            WebView web = new WebView(getContext());
            web.loadData("<body style='background:#009688;color:#fff'>Ad</body>", "text/html", "utf-8");
            addView(web);
            addView(AdPlaceholder.create(getContext()));
            mListener.onBannerLoaded(this);
        });
    }

    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }

    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
