/*
 * Draws a pen-shaped badge tinted with a chosen colour, with a short text label and optionally one
 * of two corner icons, and drops it 15dp lower when not active. onDraw builds everything in an
 * offscreen ARGB_4444 bitmap, so the SRC_IN tint touches only the pen's own pixels, and then
 * copies that bitmap to the screen canvas. setFinished and setProtected redraw when their value
 * changes. setColor, setText and toggleActive only change fields, which show at the next draw.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import landero.R;
import landero.util.Util;

public class ColorItemView extends View {
    Canvas bufferCanvas;
    Bitmap bufferBitmap;
    int canvasWidth;
    int canvasHeight;
    boolean active = false;
    boolean isFirstTime = true;
    String color = "#000000";
    String text = "0";
    boolean isFinished = false;
    boolean isProtected = false;

    /**
     * Decoded once per instance when it is built. The pen's size, read into bWidth and bHeight,
     * sets the scale shared by the pen and the corner icons.
     */
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_pen);
    Bitmap finishedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.finished_icon);
    Bitmap protectIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pen_protect_icon);
    float bWidth, bHeight;

    public ColorItemView(Context context) {
        super(context);
    }

    public ColorItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(200, widthMeasureSpec);
        int height = measureDimension(200, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the given size, AT_MOST caps the default at it, and UNSPECIFIED keeps the
     * default. With default 200, AT_MOST 150 gives 150 and AT_MOST 300 gives 200.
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
        float activeOffset;
        // An active item gets offset 0. An inactive one is pushed 15dp down, so the active one
        // sits higher.
        if (active) {
            activeOffset = 0;
        } else {
            activeOffset = Util.dip2px(getContext(), 15);
        }
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The buffer takes the measured size, so it depends on measuring having run first. A zero
        // width or height would make createBitmap throw.
        if (isFirstTime) {
            canvasWidth = getMeasuredWidth();
            canvasHeight = getMeasuredHeight();
            bufferBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(bufferBitmap);
            bWidth = bmp.getWidth();
            bHeight = bmp.getHeight();
        }
        // Clearing the buffer first keeps the previous frame's pixels from showing under the new
        // pen.
        bufferCanvas.drawPaint(clearPaint);

        Matrix matrix = new Matrix();
        // Scales the pen to the view width and sits its bottom on the view bottom. For width 200
        // and a 100x150 pen, the scale is 2 and the drawn height 300, so in a 400-high view the
        // pen starts at y 100, plus any inactive offset.
        float scaleRate = (float) canvasWidth / bWidth;
        matrix.postScale(scaleRate, scaleRate, 0, 0);
        matrix.postTranslate(0, canvasHeight - bHeight * scaleRate);
        matrix.postTranslate(0, activeOffset);

        bufferCanvas.drawBitmap(bmp, matrix, paint);

        paint.setXfermode(null);
        // SRC_IN keeps the colour rectangle only where pen pixels were drawn, taking their alpha,
        // so the pen shape is recoloured and the rest stays clear. Color.parseColor throws on a
        // string it cannot read.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(Color.parseColor(color));

        bufferCanvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);

        paint.setXfermode(null);

        // The label colour follows Util.compareColor against a fixed grey: black when it returns
        // true, white otherwise.
        if (Util.compareColor(color, "#AAAAAA")) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setTextSize((float) canvasWidth * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT);

        // The text is centred horizontally with its baseline at 60% of the height, and moves with
        // the pen.
        bufferCanvas.drawText(text,
                canvasWidth / 2,
                activeOffset + (float) canvasHeight * 0.6f, paint);

        // The finished icon wins when both flags are set. Each icon is scaled to half the view
        // width, so x = width - iconWidth*rate puts it on the right half, and its top lines up
        // with the pen's top edge.
        if (isFinished) {
            Matrix fIconMatrix = new Matrix();
            float rate = (float) canvasWidth * 0.5f / finishedIcon.getWidth();
            fIconMatrix.postScale(rate, rate);
            fIconMatrix.postTranslate(canvasWidth - finishedIcon.getWidth() * rate, canvasHeight - bHeight * scaleRate);
            fIconMatrix.postTranslate(0, activeOffset);
            bufferCanvas.drawBitmap(finishedIcon, fIconMatrix, paint);
        } else if (isProtected) {
            Matrix PIconMatrix = new Matrix();
            float rate = (float) canvasWidth * 0.5f / protectIcon.getWidth();
            PIconMatrix.postScale(rate, rate);
            PIconMatrix.postTranslate(canvasWidth - protectIcon.getWidth() * rate, canvasHeight - bHeight * scaleRate);
            PIconMatrix.postTranslate(0, activeOffset);
            bufferCanvas.drawBitmap(protectIcon, PIconMatrix, paint);
        }

        // Only this copy reaches the screen; every other layer is drawn on the buffer.
        canvas.drawBitmap(bufferBitmap, 0, 0, new Paint());
    }

    public void toggleActive() {
        this.active = !this.active;
    }

    public boolean getActive() {
        return this.active;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setFinished(boolean isFinished) {
        if (this.isFinished != isFinished) {
            this.isFinished = isFinished;
            invalidate();
        }
    }

    public boolean getProtected() {
        return this.isProtected;
    }

    public boolean getFinished() {
        return this.isFinished;
    }

    public void setProtected(boolean isProtected) {
        if (this.isProtected != isProtected) {
            this.isProtected = isProtected;
            invalidate();
        }
    }
}
