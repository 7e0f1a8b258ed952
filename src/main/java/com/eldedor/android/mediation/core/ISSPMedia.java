package com.eldedor.android.mediation.core;

import android.view.View;

/** The media (cover image or video) of a native ad. */
public interface ISSPMedia {
    View getMediaView();

    boolean needProgress();

    boolean supportCut();

    void loadMedia();

    void recycle();
}
