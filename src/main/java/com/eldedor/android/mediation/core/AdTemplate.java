/*
 * Enum of the built-in native ad layouts, implementing IAdTemplate. Each constant pairs a layout
 * resource with a media width-to-height ratio, and each lookup finds one ad part in an inflated
 * root by a fixed view id. AdView inflates getLayoutId and fills whatever these lookups return.
 */
package com.eldedor.android.mediation.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.R;
import com.eldedor.android.mediation.shimmer.ShimmerView;

/** The built-in native ad layouts. */
public enum AdTemplate implements IAdTemplate {
    /** A 60dp banner: icon, title, description and call-to-action. */
    feeds_banner_60(R.layout.ad_feeds_banner_60, 0);

    private final int mLayoutId;
    /**
     * Width divided by height of the media area; feeds_banner_60 passes 0.
     */
    private final float mRatio;

    AdTemplate(int layoutId, float ratio) {
        mLayoutId = layoutId;
        mRatio = ratio;
    }

    public int getLayoutId() { return mLayoutId; }
    public float getMediaWidthHeightRatio() { return mRatio; }
    /**
     * findViewById returns null when the layout lacks that id; AdView skips null text views and a
     * null media view.
     */
    public ImageView getIconView(View root) { return root.findViewById(R.id.icon); }
    public AdMediaView getMediaView(View root) { return root.findViewById(R.id.banner); }
    public TextView getTitleView(View root) { return root.findViewById(R.id.title); }
    public TextView getDescriptionView(View root) { return root.findViewById(R.id.description); }
    public TextView getCTAView(View root) { return root.findViewById(R.id.cta); }
    public TextView getAdTagView(View root) { return root.findViewById(R.id.tag); }
    public View getTitleBar(View root) { return root.findViewById(R.id.title_bar); }
    public ShimmerView getShimmerView(View root) { return root.findViewById(R.id.cta_shimmer); }
}
