/*
 * Lays out its children as a FrameLayout; its one constructor, the one inflation from XML uses,
 * passes context and attributes on.
 */
package com.eldedor.android.mediation.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame around a call-to-action button. */
public class ShimmerView extends FrameLayout {
    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
