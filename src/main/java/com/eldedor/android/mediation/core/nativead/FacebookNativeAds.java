/*
 * Adapts a Facebook Audience Network NativeAd to the mediation NativeAds API, so callers can read
 * its title, body, rating, image URLs and call-to-action. Rendering goes through two inner
 * classes: FacebookMedia hands the ad to a MediaView, and FacebookAdViewHelper registers either
 * the whole layout or chosen template views for clicks. Both inner classes read the outer mAds
 * field, so registering and unregistering act on the same ad that destroy later releases. Both
 * register methods call unregisterView first, so a reused layout drops its earlier binding before
 * the new one is made.
 */
package com.eldedor.android.mediation.core.nativead;

import android.content.Context;
import android.view.View;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.eldedor.android.mediation.core.AdViewHelper;
import com.eldedor.android.mediation.core.IAdTemplate;
import com.eldedor.android.mediation.core.ISSPMedia;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.utility.AdLog;

import java.util.ArrayList;

public class FacebookNativeAds extends NativeAds {
	private static final String TAG = "FacebookNativeAds";

	/**
	 * The getters dereference this without a null check, while the helper methods check it for
	 * null first.
	 */
	private NativeAd mAds;

	public FacebookNativeAds(NativeAd facebookAds, AdsSourceInfo sourceInfo, long expireTime, int sourceId) {
		super(sourceInfo, expireTime, sourceId);
		mAds = facebookAds;
	}
	
	@Override
	protected int getSSPId() {
		return 2;
	}

	@Override
	public int getAdsType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return mAds.getAdTitle();
	}

	@Override
	public String getDescription() {
		return mAds.getAdBody();
	}

	@Override
	public double getRating() {
		// A missing star rating gives 0; otherwise the rating's value is returned.
		return mAds.getAdStarRating() == null ? 0 : mAds.getAdStarRating().getValue();
	}

	@Override
	protected String getIconUrl() {
		NativeAd.Image icon = mAds.getAdIcon();
		// The icon and cover image can be absent, so a null URL is returned instead of
		// dereferencing a missing image.
		return icon == null ? null : icon.getUrl();
	}

	@Override
	protected String getBannerUrl() {
		NativeAd.Image banner = mAds.getAdCoverImage();
		return banner == null ? null : banner.getUrl();
	}

	@Override
	public String getActionTitle() {
		return mAds.getAdCallToAction();
	}

    public NativeAd getFacebookAds() {
        return mAds;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The base class cleanup has already run, so a NullPointerException here, for example from
        // a null ad, is printed rather than propagated.
        try {
            mAds.destroy();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected long getDefaultExpireTime() {
		return 1800000L;
	}

	@Override
	public long getValidTime() {
		return 10800000L;
	}

	@Override
	protected ISSPMedia getMedia(Context context) {
		ISSPMedia ret = null;
		// If building FacebookMedia throws for any reason, the base class media is used instead.
		try {
			ret = new FacebookMedia(context, getFacebookAds());
		} catch (Exception e) {
			ret = super.getMedia(context);
		}
		return ret;
	}

	@Override
	protected float getHeightWidthRatio() {
		NativeAd.Image image = mAds.getAdCoverImage();
		// Height is divided by width as floats, so a 1000x500 cover gives 0.5; without a cover
		// image a fixed ratio is returned.
		return image == null ? 0.5233333f : (float) image.getHeight() / image.getWidth();
	}

    @Override
    protected AdViewHelper newAdViewHelper() {
        return new FacebookAdViewHelper();
    }

	public class FacebookMedia implements ISSPMedia {
		private MediaView mMediaView;
		private NativeAd mAd;

		public FacebookMedia(Context context, NativeAd ad) throws Exception {
			// The result is discarded; with a null ad this call throws a NullPointerException,
			// which sends getMedia to its fallback.
			ad.getAdCoverImage();

			// Autoplay is set now, but the ad is only attached in loadMedia, so the view stays
			// empty until then.
			mMediaView = new MediaView(context);
			mMediaView.setAutoplay(true);
			mAd = ad;
		}

		@Override
		public View getMediaView() {
			return mMediaView;
		}

		@Override
		public boolean needProgress() {
			return false;
		}

		@Override
		public boolean supportCut() {
			return false;
		}

		@Override
		public void loadMedia() {
			mMediaView.setNativeAd(mAd);
		}

		/**
		 * Nothing is released here; the ad itself is freed by the outer destroy.
		 */
		@Override
		public void recycle() {
		}
	}
    private class FacebookAdViewHelper extends AdViewHelper {
        @Override
        protected boolean registerView(Context context, View view) {
            if (AdManager.sDebugMode) {
                AdLog.i(TAG, "registerView ---> mAds: " + mAds + " view: " + view);
            }
            // The result is true whenever both the ad and the view are non-null, even if
            // registration threw and was caught.
            boolean ret = false;
            if (mAds != null && view != null) {
                mAds.unregisterView();
                try {
                    mAds.registerViewForInteraction(view);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                ret = true;
            }
            return ret;
        }
        @Override
        protected boolean registerAdView(Context context, View nativeAdlayout, IAdTemplate adTemplate) {
            if (AdManager.sDebugMode) {
                AdLog.i(TAG, "registerView ---> mAds: " + mAds + " view: " + nativeAdlayout + " isCanClickAllView(): " + isCanClickAllView());
            }
            if (mAds != null && nativeAdlayout != null) {
                mAds.unregisterView();
                try {
                	// When the whole ad may not be clicked and a template exists, only the
                	// template's CTA, media, title, description and icon views are registered, in
                	// that order, with null views skipped.
                	if (adTemplate != null && !isCanClickAllView()) {//不能点击整条广告，则注册指定的view
                		ArrayList<View> viewsToRegister = new ArrayList<>();

                        View ctaView = adTemplate.getCTAView(nativeAdlayout);
                        if (ctaView != null)
                            viewsToRegister.add(ctaView);
                        View mediaView = adTemplate.getMediaView(nativeAdlayout);
                        if (mediaView != null)
                            viewsToRegister.add(mediaView);
                        View titleView = adTemplate.getTitleView(nativeAdlayout);
                        if (titleView != null)
                            viewsToRegister.add(titleView);
                        View descView = adTemplate.getDescriptionView(nativeAdlayout);
                        if (descView != null)
                            viewsToRegister.add(descView);
                        View iconView = adTemplate.getIconView(nativeAdlayout);
                        if (iconView != null)
                            viewsToRegister.add(iconView);

                        // The layout is the container and the list holds the clickable views; an
                        // empty list is still passed.
                        mAds.registerViewForInteraction(nativeAdlayout, viewsToRegister);
                        if (!viewsToRegister.isEmpty()) {
	                        //设置第一个注册的view
                        	setFirstRegisterClickView(viewsToRegister.get(0));
                        }
                        
				} else {//注册整条广告
					mAds.registerViewForInteraction(nativeAdlayout);
				}
                    
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // True is returned even when the ad or layout is null and nothing was registered.
            return true;
        }

        @Override
        public void unRegisterClickView() {
            if (AdManager.sDebugMode) {
                AdLog.i(TAG, "unRegisterClickView ---> mAds: " + mAds + " view: " + mFirstRegisterClickView);
            }
            if (mAds != null) {
                // The ad is unbound from whatever views the last register call attached.
                mAds.unregisterView();
            }
        }
    }
}
