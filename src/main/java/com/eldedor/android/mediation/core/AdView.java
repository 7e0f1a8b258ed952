/*
 * A FrameLayout that renders one NativeAds through an IAdTemplate. setAd releases the previous ad,
 * inflates the template, fills the title, description and call-to-action texts and the media, then
 * attaches the result. A click goes through the ad's AdViewHelper when that helper registers the
 * root; otherwise a plain listener calls the ad's onClick. onShown is reported last.
 */
package com.eldedor.android.mediation.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows one native ad in a template; a click on it goes to the ad. */
public class AdView extends FrameLayout {
    private NativeAds mAds;
    private AdViewHelper mHelper;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAd(NativeAds ads, IAdTemplate template) {
        // The old helper is unregistered before its ad is destroyed, and the old views are removed
        // before the new layout is inflated.
        if (mAds != null) {
            if (mHelper != null) mHelper.unRegisterClickView();
            mAds.destroy();
        }
        removeAllViews();
        mAds = ads;
        // attachToRoot is false so the layout can be filled before addView attaches it.
        View root = LayoutInflater.from(getContext()).inflate(template.getLayoutId(), this, false);
        setText(template.getTitleView(root), ads.getTitle());
        setText(template.getDescriptionView(root), ads.getDescription());
        setText(template.getCTAView(root), ads.getActionTitle());
        AdMediaView media = template.getMediaView(root);
        if (media != null) {
            ISSPMedia sspMedia = ads.getMedia(getContext());
            media.addView(sspMedia.getMediaView());
            sspMedia.loadMedia();
        }
        addView(root);
        mHelper = ads.newAdViewHelper();
        // A null helper (the NativeAds default) or a refused registration falls back to a click
        // listener on the root.
        if (mHelper == null || !mHelper.registerAdView(getContext(), root, template)) {
            root.setOnClickListener(v -> ads.onClick(getContext()));
        }
        ads.onShown(getContext());
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
