/*
 * The contract AdView uses to place a native ad: a layout resource, a media ratio, and lookups
 * that find each part inside the inflated root.
 */
package com.eldedor.android.mediation.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldedor.android.mediation.shimmer.ShimmerView;

/** Where each part of a native ad goes in a layout. */
public interface IAdTemplate {
    int getLayoutId();

    float getMediaWidthHeightRatio();

    ImageView getIconView(View root);

    AdMediaView getMediaView(View root);

    TextView getTitleView(View root);

    TextView getDescriptionView(View root);

    TextView getCTAView(View root);

    TextView getAdTagView(View root);

    View getTitleBar(View root);

    ShimmerView getShimmerView(View root);
}
