/*
 * Recolours the image from its drawable state: each state change picks the selected or default
 * colour and paints it over the image's opaque pixels.
 */
package landero.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** A tab icon tinted after its selected state: accent when selected, gray otherwise. */
public class TintableImageView extends AppCompatImageView {
    /**
     * The empty state set matches any state, so it must stay last, after the selected entry.
     */
    private static final ColorStateList TINT = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}},
            new int[]{Color.rgb(255, 64, 129), Color.rgb(120, 120, 120)});

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setColorFilter(TINT.getColorForState(getDrawableState(), TINT.getDefaultColor()), PorterDuff.Mode.SRC_IN);
    }
}
