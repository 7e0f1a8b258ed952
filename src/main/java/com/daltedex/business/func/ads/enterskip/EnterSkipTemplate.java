package com.daltedex.business.func.ads.enterskip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.R;
import com.eldedor.android.mediation.core.AdMediaView;
import com.eldedor.android.mediation.core.IAdTemplate;
import com.eldedor.android.mediation.shimmer.ShimmerView;

/**
 * Layout template for the enter-skip ad. Each getter returns whatever findViewById finds in the
 * inflated ad view, so a missing id gives null.
 */
public class EnterSkipTemplate implements IAdTemplate {


    /**
     * Set as a side effect of getMediaView and read by its layout listener, so getMediaView has to
     * run before any layout pass resizes the container.
     */
    private ViewGroup mMediaContainer;

    @Override
    public int getLayoutId() {
        return R.layout.template_enter_skip;
    }

    @Override
    public float getMediaWidthHeightRatio() {
        // Media width divided by height: a 360-wide media view is 500 tall.
        return 0.72f;
    }

    @Override
    public ImageView getIconView(View adView) {
        return adView.findViewById(R.id.icon);
    }

    @Override
    public AdMediaView getMediaView(final View adView) {
        // Stays null when adView is null or has no banner view, and then no layout listener is
        // attached.
        AdMediaView ret = null;
        if (adView != null) {
            ret = adView.findViewById(R.id.banner);
            mMediaContainer = adView.findViewById(R.id.banner_container);
            if (ret!= null) {
                ret.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Layouts where top equals bottom are skipped, leaving the container
                        // height and the title background unchanged.
                        if ((bottom - top) != 0) {
                            adView.findViewById(R.id.ll_ads_title_container).setBackgroundResource(R.drawable.bg_ads_title);
                            ViewGroup.LayoutParams params = mMediaContainer.getLayoutParams();
                            params.height = bottom - top;
                            mMediaContainer.setLayoutParams(params);
                        }

                    }
                });
            }
        }
        return ret;
    }

    @Override
    public TextView getTitleView(View adView) {
        return adView.findViewById(R.id.title);
    }

    @Override
    public TextView getDescriptionView(View adView) {
        return adView.findViewById(R.id.description);
    }

    @Override
    public TextView getCTAView(View adView) {
        return adView.findViewById(R.id.cta);
    }

    @Override
    public TextView getAdTagView(View adView) {
        return adView.findViewById(R.id.tag);
    }

    @Override
    public View getTitleBar(View adView) {
        return adView.findViewById(R.id.title_bar);
    }

    @Override
    public ShimmerView getShimmerView(View adView) {
        return adView.findViewById(R.id.cta_shimmer);
    }
}
