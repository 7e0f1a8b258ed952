package com.eldedor.android.mediation.core;

import android.content.Context;
import android.view.View;

/** Registers the clickable views of a native ad with its network. */
public abstract class AdViewHelper {
    protected View mFirstRegisterClickView;

    protected boolean registerView(Context context, View view) {
        return false;
    }

    protected boolean registerAdView(Context context, View nativeAdlayout, IAdTemplate adTemplate) {
        return registerView(context, nativeAdlayout);
    }

    public void unRegisterClickView() {
        mFirstRegisterClickView = null;
    }

    /** Whether the whole ad may take the click, not only its call-to-action. */
    protected boolean isCanClickAllView() {
        return true;
    }

    protected void setFirstRegisterClickView(View view) {
        mFirstRegisterClickView = view;
    }
}
