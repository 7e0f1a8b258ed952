package com.eldedor.android.mediation.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The place of a native ad's media in a template. */
public class AdMediaView extends FrameLayout {
    public AdMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
