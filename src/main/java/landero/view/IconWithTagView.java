/*
 * Draws an icon resource, shrunk further when inactive, with a round badge: a positive count at
 * the upper right, or a plus sign at the lower right when the count is zero or below. init and
 * updateStorage store values and redraw. setActive and toggleActive only store the flag, so
 * render() is needed for the change to show. The bitmap is decoded from bitmapId inside each
 * onDraw.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import landero.R;

public class IconWithTagView extends View {
    int bitmapId = R.drawable.bomb;
    int storage = 0;
    boolean active = false;

    public IconWithTagView(Context context) {
        super(context);
    }

    public IconWithTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int resource, int storage, boolean active) {
        this.bitmapId = resource;
        this.storage = storage;
        this.active = active;
        invalidate();
    }

    public void updateStorage(int storage) {
        this.storage = storage;
        invalidate();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return this.active;
    }

    public void toggleActive() {
        this.active = !this.active;
    }

    public void render() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(200, widthMeasureSpec);
        int height = measureDimension(200, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the spec size, AT_MOST the smaller of the default and the spec, and any other
     * mode the default 200.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
        float canvasWidth = getMeasuredWidth();
        float canvasHeight = getMeasuredHeight();

        Matrix matrix = new Matrix();
        // First scales the icon to the view width, then shrinks it about the view centre to 85%
        // when active or 65% when inactive. At width 200 an active icon is 170 wide, from x 15 to
        // 185.
        float rate = canvasWidth / bitmap.getWidth();

        matrix.postScale(rate, rate);

        float showRate;
        if (this.active) {
            showRate = 0.85f;
        } else {
            showRate = 0.65f;
        }

        matrix.postScale(showRate, showRate, canvasWidth / 2, canvasHeight / 2);

        canvas.drawBitmap(bitmap, matrix, new Paint());
        // The badge radius is a tenth of the width and the text size 1.4 times the radius. Width
        // 200 gives radius 20 and text size 28.
        float radius = canvasWidth / 10;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);

        paint.setTextSize(radius * 1.4f);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

        // A positive count gets an upper badge with one fill colour and shows the number.
        if (this.storage > 0) {
            paint.setColor(Color.parseColor("#FF3A3A"));
            canvas.drawCircle(0.7f * canvasWidth, 0.3f * canvasHeight, radius, paint);
            paint.setColor(Color.WHITE);
            // Reduces to cy - (top + bottom)/2, where cy is the circle centre, which centres the
            // glyphs vertically in the circle. With cy 60, top -26 and bottom 7, the baseline is
            // 69.5, truncated to 69.
            int baseline = (int) ((
                    (2f * (0.3f * canvasHeight - radius) + 2 * radius - fontMetrics.bottom - fontMetrics.top) / 2));
            canvas.drawText(this.storage + "",
                    0.7f * canvasWidth,
                    baseline, paint);
        } else {
            // Zero or a negative count shows a plus in a lower badge with another fill colour.
            paint.setColor(Color.parseColor("#3DA5FF"));
            canvas.drawCircle(0.7f * canvasWidth, 0.7f * canvasHeight, radius, paint);
            paint.setColor(Color.WHITE);
            int baseline = (int) ((
                    (2f * (0.7f * canvasHeight - radius) + 2 * radius - fontMetrics.bottom - fontMetrics.top) / 2));
            canvas.drawText("+",
                    0.7f * canvasWidth,
                    baseline, paint);
        }
    }
}
