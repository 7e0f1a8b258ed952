/*
 * Loads one MoPub banner and turns it into a MoPubBannerAds for the banner cache. loadAd builds a
 * MoPubView with auto-refresh off and a first listener. 600 ms after onBannerLoaded it searches
 * the view tree for a WebView: if there is none it fails and destroys the view, otherwise it sizes
 * the view and wraps it. The wrapping step swaps in a second listener, so later load, failure and
 * click events go to the ad object instead of the loader. doRefresh forces a reload of the ad at
 * the head of mAdsCache and reports completion only while that ad is still cached.
 */
package com.eldedor.android.mediation.loader.bannerloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.core.BannerAds;
import com.eldedor.android.mediation.core.bannerad.MoPubBannerAds;
import com.eldedor.android.mediation.loader.BannerAdsLoader;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.BannerAdsLoaderType;
import com.eldedor.android.mediation.sdk.IAdsLoaderType;
import com.eldedor.android.mediation.utility.AdLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAdsLoader extends BannerAdsLoader {
    private static final String AD_TYPE = "MoPubBannerNative";
    private static final String AD_NAME = "MOPUBBANNER_NATIVE";
    /**
     * Timeout for one load is 10 * 1000 = 10000 ms, returned by getMaxTimeOutTime since
     * supportTimeOut is true.
     */
    private static long MOPUB_MAX_LOAD_TIME = 10*1000;

    private String mAdUnitId;

    public MoPubBannerAdsLoader(AdsSourceInfo sourceInfo, String mAdUnitId, int sourceId) {
        super(sourceInfo, sourceId);
        this.mAdUnitId = mAdUnitId;
    }

    @Override
    public IAdsLoaderType getLoaderType() {
        return BannerAdsLoaderType.mopub_banner;
    }

    protected int getSSPId() {return 5;}

    @Override
    public String getPlacementId() {
        return mAdUnitId;
    }

    @Override
    public void loadAd(final Context context) {
        final MoPubView mMoPubView ;
        try {
            // If the view cannot be built, the failure is reported and no listener or load is set
            // up.
            mMoPubView = new MoPubView(context);
        } catch (Exception e) {
            onLoadFailed(e);
            return;
        }
        // With auto-refresh off, the view reloads only on explicit requests such as the
        // forceRefresh in doRefresh.
        mMoPubView.setAutorefreshEnabled(false);
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {

                // new Handler() binds to the calling thread's Looper, so the WebView search runs
                // 600 ms later on the thread that delivered onBannerLoaded.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = findWebView(mMoPubView);
                        if (webView == null ) {
                            onLoadFailed("empty mopub view");
                            // The listener is cleared before destroy so the discarded view sends
                            // no more callbacks to this loader.
                            mMoPubView.setBannerAdListener(null);
                            mMoPubView.destroy();
                        } else {
                            webView.setDrawingCacheEnabled(true);

                            //do some configuration-----start
                            float density = context.getResources().getDimension(R.dimen.one_dp);
                            // Ad width and height are scaled by the pixel size of R.dimen.one_dp.
                            // For a 320 by 50 ad with one_dp at 2.0 px this gives a 640 by 100 px
                            // minimum size, and the layout keeps the full parent width with a
                            // fixed 100 px height.
                            float adWidth = mMoPubView.getAdWidth()* density;
                            float adHeight = mMoPubView.getAdHeight()*density;
                            mMoPubView.setMinimumHeight((int) adHeight);
                            mMoPubView.setMinimumWidth((int) adWidth);
                            mMoPubView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)adHeight));
                            //do some configuration-----end

                            MoPubBannerAdsLoader.this.onLoadSucceed(createMoPubBannerNativeAds(context,mMoPubView,webView));
                        }
                    }
                }, 600);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                if(AdManager.sDebugMode){
                    AdLog.i(mSourceInfo,"onBannerFailed ---> "+AD_TYPE+" errorCode: "+errorCode);
                }
                // A null error code is reported as an empty message. The failed view is then
                // detached from its listener and destroyed.
                String error = "";
                if (errorCode != null) {
                    error = errorCode.toString();
                }
                onLoadFailed(error);
                banner.setBannerAdListener(null);
                banner.destroy();

            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        // The unit id is set after the listener so that callbacks caused by loadAd reach it.
        mMoPubView.setAdUnitId(mAdUnitId);
        try {
            mMoPubView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed(e);
        }
    }

    /**
     * Depth-first search in child order. It returns the first WebView found, including ones nested
     * in child groups, or null when the tree holds none.
     */
    private WebView findWebView(ViewGroup parents) {
        WebView webView = null;
        for (int i = 0; i < parents.getChildCount(); i++) {
            View child = parents.getChildAt(i);
            if (child instanceof WebView) {
                webView = (WebView) child;
                break;
            } else if (child instanceof ViewGroup) {
                webView = findWebView((ViewGroup) child);
                if (webView != null) {
                    break;
                }
            }
        }
        return webView;
    }

    private static final int WEBVIEW_SAMPLE = 25;

    private boolean blankWebView(MoPubView view, WebView webView){
        int viewWidth = view.getAdWidth();
        int viewHeight = view.getAdHeight();
        if(webView == null){
            return true;
        }else{
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(viewWidth, viewHeight);
            webView.setLayoutParams(mParams);
            webView.layout(0,0,viewWidth,viewHeight);
            webView.measure(-1, -1);
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            webView.draw(tempCanvas);

            boolean blank = true;

            for(int i = 0; i < viewWidth/WEBVIEW_SAMPLE; i++){
                for(int j = 0; j < viewHeight/WEBVIEW_SAMPLE; j++){
                    int color = Color.TRANSPARENT;
                    color = bitmap.getPixel(i*WEBVIEW_SAMPLE, j*WEBVIEW_SAMPLE);
                    if(color != Color.TRANSPARENT){
                        blank = false;
                        break;
                    }
                }
                if(!blank){
                    break;
                }
            }
            webView.setLayoutParams(params);
            bitmap.recycle();
            return blank;
        }
    }

    @Override
    public boolean supportTimeOut() {
        return true;
    }

    @Override
    public long getMaxTimeOutTime() {
        return MOPUB_MAX_LOAD_TIME;
    }

    @Override
    public void onTimeOut() {

    }

    private MoPubBannerAds createMoPubBannerNativeAds(final Context context, final MoPubView moPubView, WebView webView) {
        // The ad is paused right after creation, before it is handed to onLoadSucceed.
        final MoPubBannerAds ads = new MoPubBannerAds(moPubView,webView, mSourceInfo, adExpireTime, mConfigId);
        ads.pause();
        // Replacing the listener cuts this view off from loadAd's first-load handler. Further
        // loads and failures, such as those from a forced refresh, update the ad object, clicks go
        // to its onClick, and expand or collapse events are ignored.
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                ads.bannerLoaded();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                String error = "";
                if (errorCode != null) {
                    error = errorCode.toString();
                }
                ads.bannerFailed(error);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                ads.onClick(context);
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        return ads;
    }

    @Override
    protected boolean refreshSupported() {
        return true;
    }

    @Override
    protected void doRefresh() {
        // With an empty cache nothing is refreshed. Otherwise peek takes the head ad without
        // removing it from the cache.
        if(mAdsCache.size() > 0) {
            final MoPubBannerAds moPubBannerAds = (MoPubBannerAds) mAdsCache.peek();
            // The listener is set before forceRefresh so its result is not missed. Success and
            // failure both end the refresh, but only while the ad is still in mAdsCache; if it has
            // left the cache in the meantime, the result is ignored.
            moPubBannerAds.setRefreshListener(new BannerAds.BannerRefreshListener() {
                @Override
                public void onBannerLoaded() {
                    if (mAdsCache.contains(moPubBannerAds)) {
                        refreshComplete();
                    }
                }

                @Override
                public void onBannerFailed(String errorMsg) {
                    if (mAdsCache.contains(moPubBannerAds)) {
                        refreshComplete();
                    }
                }
            });
            moPubBannerAds.forceRefresh();
        }
    }
}
