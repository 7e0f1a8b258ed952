/*
 * Draws a 2 dp progress track along the bottom edge, with a percentage bubble above the fill
 * point. setProgress stores a fraction where 1 fills the whole width. onDraw turns that fraction
 * into the fill length and picks one of three bubble images by how near the fill is to either end.
 * It then anchors the image and its text so the bubble stays inside the view.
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import landero.R;
import landero.util.Util;

public class ProgressView extends View {

    float canvasWidth, canvasHeight;

    float progress = 0;

    /**
     * Decoded once when the view is built: the middle bubble covers most of the range, and the two
     * edge variants are used near 0 and near 1.
     */
    Bitmap progressBg = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg);
    Bitmap progressBgLeft = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg_left);
    Bitmap progressBgRight = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bg_right);

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureDimension(200, widthMeasureSpec);
        int width = measureDimension(200, heightMeasureSpec);
        setMeasuredDimension(height, width);
    }

    /**
     * An exact spec wins, an upper bound caps the default (AT_MOST 150 gives 150, AT_MOST 300
     * gives 200), and an unspecified mode gives the 200-pixel default.
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //初始化一些设定
        canvasHeight = getMeasuredHeight();
        canvasWidth = getMeasuredWidth();
        String translucent="#eeeeee";
        String colorYellow="#FFAC15";
        float heightProgress = Util.dip2px(getContext(), 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(translucent));
        float lineX = 0;
        // The gray track is drawn first, so the yellow fill covers it from x = 0 to width ×
        // progress.
        canvas.drawRect(lineX, canvasHeight-heightProgress, canvasWidth, canvasHeight, paint);
        paint.setColor(Color.parseColor(colorYellow));
        canvas.drawRect(lineX, canvasHeight-heightProgress, canvasWidth * progress, canvasHeight, paint);
        Bitmap bitmap;
        float xRate;
        // xRate is the share of the bubble width that lies left of the fill point: 0 and 1 pin the
        // edge images to the point by their left or right side, so they stay on screen.
        if (progress < 0.07f) {
            bitmap = progressBgLeft;
            xRate = 0;
        } else if (progress < 0.93f) {
            bitmap = progressBg;
            xRate = 0.42f;
        } else {
            bitmap = progressBgRight;
            xRate = 1;
        }



        Matrix matrix = new Matrix();
        // The bubble is scaled to 70% of the view height and its bottom sits 3 dp above the edge;
        // at width 1000, progress 0.5 and a scaled width of 100, its left side lands at 500 - 42 =
        // 458.
        float rate = canvasHeight * 0.7f / bitmap.getHeight();
        float bitmapW = bitmap.getWidth() * rate;
        float bitmapH = bitmap.getHeight() * rate;
        matrix.postScale(rate, rate);
        matrix.postTranslate(canvasWidth * progress - bitmapW * xRate, canvasHeight-Util.dip2px(getContext(), 3)-bitmapH);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColor( Color.parseColor(colorYellow));
        paint.setTextSize(bitmapH * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);
        // Centers the text on the bubble: 500 + (0.5 - 0.42) × 100 = 508 in that example. The int
        // cast truncates, so 0.999 shows 99%.
        canvas.drawText((int)(progress * 100) + "%", canvasWidth * progress + (0.5f - xRate) * bitmapW, canvasHeight * 0.55f, paint);

    }

    /**
     * Does not call invalidate, so the new value shows on the next draw.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
