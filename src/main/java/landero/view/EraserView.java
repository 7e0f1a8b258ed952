/*
 * Draws the eraser icon centred in the view: a pink rounded block with a blue band over its left
 * end, scaled down while inactive. toggleActive only flips the flag, so a caller must invalidate
 * the view for the change to show.
 */
package landero.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The palette's eraser: a rubber block drawn at 85 % of the view while active and 65 % otherwise,
 * as IconWithTagView draws its tools.
 */
public class EraserView extends View {
    private boolean active = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getActive() {
        return active;
    }

    public void toggleActive() {
        active = !active;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The square's side follows the shorter edge; a 100x80 view gives 68 when active and 52
        // otherwise.
        float size = Math.min(getWidth(), getHeight()) * (active ? 0.85f : 0.65f);
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        rect.set(left, top + size * 0.2f, left + size, top + size * 0.8f);
        paint.setColor(Color.rgb(244, 143, 177));
        canvas.drawRoundRect(rect, size * 0.1f, size * 0.1f, paint);
        // The same rect, cut to its left 35 %, is drawn after the pink body so that the band lies
        // over it.
        rect.right = left + size * 0.35f;
        paint.setColor(Color.rgb(66, 103, 178));
        canvas.drawRoundRect(rect, size * 0.1f, size * 0.1f, paint);
    }
}
