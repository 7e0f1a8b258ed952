/*
 * Lets the user pan and pinch-zoom a photo behind a darkened mask with a centred square window,
 * then cut that window out. init supplies the bitmap, and the first draw scales it to cover the
 * view and centres it. Later touches edit the shared matrix through doScale and doScroll, each of
 * which redraws. A zoom that would make either side smaller than the square is undone, and a pan
 * is pushed back until the square lies inside the image. rotate turns the photo 90 degrees and
 * restarts the fitting; getResultBitmap snapshots the view and cuts out the square.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import landero.bean.Point;
import landero.util.Util;

public class ImagePreHandleView extends View {
    /**
     * Side of the square crop window, 80% of the view width, set at first render.
     */
    float cutSize;
    Bitmap sourceBitmap;
    Paint bmpPaint = new Paint();
    Paint mMaskPaint = new Paint();
    Paint borderPaint = new Paint();
    PorterDuffXfermode mMaskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    boolean isInited = false;
    boolean isFirstRender = true;
    /**
     * View and bitmap sizes are cached by firstRender. lastDistance is the pinch span from the
     * previous touch event.
     */
    float cWidth, cHeight, bWidth, bHeight, lastDistance;
    /**
     * Maps the source bitmap onto the view; every pan and zoom is posted onto it.
     */
    Matrix matrix = new Matrix();
    float[] matrixValues = new float[9];

    public ImagePreHandleView(Context context) {
        super(context);
    }

    public ImagePreHandleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(200, widthMeasureSpec);
        int height = measureDimension(200, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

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

    /**
     * Needed before anything is drawn, since onDraw paints nothing while isInited is false.
     */
    public void init(Bitmap bitmap) {
        this.isInited = true;
        this.sourceBitmap = bitmap;
        invalidate();
    }

    private void firstRender(Canvas canvas) {
        this.cWidth = getMeasuredWidth();
        this.cHeight = getMeasuredHeight();
        this.bWidth = sourceBitmap.getWidth();
        this.bHeight = sourceBitmap.getHeight();
        float scale;
        // Scales by the larger of the two ratios so the bitmap covers the view, then centres the
        // overflow. For a 400x600 view and a 1000x500 bitmap, 2 > 0.67, so the scale is 600/500 =
        // 1.2, giving 1200x600 moved 400 to the left.
        if ((bWidth / bHeight > cWidth / cHeight)) {
            scale = cHeight / bHeight;
        } else {
            scale = cWidth / bWidth;
        }
        this.cutSize = cWidth * 0.8f;
        this.matrix.postScale(scale, scale);
        this.matrix.postTranslate(-(bWidth * scale - cWidth) / 2, -(bHeight * scale - cHeight) / 2);
        this.isFirstRender = false;
        canvas.drawBitmap(sourceBitmap, this.matrix, bmpPaint);
        drawMask(canvas);
    }

    private void normalRender(Canvas canvas) {
        canvas.drawBitmap(sourceBitmap, this.matrix, bmpPaint);
        drawMask(canvas);
    }

    private void drawMask(Canvas canvas) {
        // The mask is built in its own layer so SRC_OUT works against the mask, not the photo
        // below. The first fill lays black at alpha 150. SRC_OUT replaces what lies under the
        // square by the paint, here at alpha 0, so the crop shows the photo itself.
        int sc = canvas.saveLayer(0, 0, cWidth, cHeight, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        mMaskPaint.setXfermode(mMaskXfermode);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(Color.BLACK);
        mMaskPaint.setAlpha(150);
        canvas.drawPaint(mMaskPaint);
        // The square is centred in the view. A 400x600 view with cutSize 320 gives x 40 to 360 and
        // y 140 to 460.
        float startX = (cWidth - cutSize) / 2;
        float endX = (cWidth - cutSize) / 2 + cutSize;
        float startY = (cHeight - cutSize) / 2;
        float endY = (cHeight - cutSize) / 2 + cutSize;
        mMaskPaint.setAlpha(0);
        canvas.drawRect(startX, startY, endX, endY, mMaskPaint);

        mMaskPaint.setXfermode(null);
        canvas.restoreToCount(sc);
        //border
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // getResultBitmap insets its crop by the same 2dp on each side to leave this line out.
        borderPaint.setStrokeWidth(Util.dip2px(getContext(), 2));
        borderPaint.setAlpha(150);
        canvas.drawRect(startX, startY, endX, endY, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInited) {
            bmpPaint.setAntiAlias(false);
            // firstRender runs once per bitmap, and rotate sets isFirstRender again.
            if (isFirstRender) {
                firstRender(canvas);
            } else {
                normalRender(canvas);
            }
        }
    }

    //缩放、移动

    public static final int PINCH_MODE_FREE = 0;
    /**
     * PINCH_MODE_SCALE is set when a second pointer goes down and cleared on ACTION_UP or
     * ACTION_CANCEL. It only gates the ACTION_POINTER_UP branch.
     */
    public static final int PINCH_MODE_SCALE = 1;

    /**
     * lastCenter holds the previous pan reference, either a finger position or the two-pointer
     * centre. scaleCenter is rebuilt from two pointers on each pinch event.
     */
    Point lastCenter = new Point();
    Point scaleCenter = new Point();
    int pinchMode = PINCH_MODE_FREE;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Strips the pointer index; the branches below read it back with getAction() shifted by
        // ACTION_POINTER_INDEX_SHIFT.
        int action = event.getAction() & MotionEvent.ACTION_MASK;



        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pinchMode = PINCH_MODE_FREE;
        } else if (action == MotionEvent.ACTION_POINTER_UP && this.pinchMode == PINCH_MODE_SCALE) {
            // When one of three or more fingers lifts, the pinch continues on the remaining two
            // among the first three pointers. Lifting index 0 uses 1 and 2, and lifting index 1
            // uses 0 and 2; other indices leave the state as it is. Resetting lastDistance and
            // lastCenter keeps the next move from jumping.
            if (event.getPointerCount() > 2) {
                if ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0) {
                    scaleCenter.set(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                    lastCenter.set(scaleCenter);
                    lastDistance = Util.getDistance(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                } else if ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 1) {
                    scaleCenter.set(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                    lastCenter.set(scaleCenter);
                    lastDistance = Util.getDistance(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                }
            } else {
                // With two fingers down, the one that stays becomes the pan reference for
                // one-finger moves.
                if ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0) {
                    lastCenter.set(event.getX(1), event.getY(1));
                } else if ((event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 1) {
                    lastCenter.set(event.getX(0), event.getY(0));
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            lastCenter.set(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger starts a pinch, taking the span and centre of pointers 0 and 1 as
            // the baseline.
            this.pinchMode = PINCH_MODE_SCALE;
            scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            lastCenter.set(scaleCenter);
            lastDistance = Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        } else if (action == MotionEvent.ACTION_MOVE){
            // For a pinch, zooms by the span ratio about the centre, so 200 to 250 gives 1.25,
            // then pans by how far the centre moved. lastDistance is updated even when doScale
            // undoes the zoom.
            if (event.getPointerCount() > 1) {
                float distance =
                        Util.getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));

                scaleCenter.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                lastDistance = distance;
                float scrollX = scaleCenter.x - lastCenter.x;
                float scrollY = scaleCenter.y - lastCenter.y;
                doScroll(-scrollX, -scrollY);
                lastCenter.set(scaleCenter);
            }
            if (event.getPointerCount() == 1) {
                // With one finger, the offset is the previous position minus the current one;
                // doScroll negates it, so the image follows the finger.
                doScroll(lastCenter.x - event.getX(), lastCenter.y - event.getY());
                lastCenter.set(event.getX(), event.getY());
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void doScale(float rate, float x, float y) {
        matrix.postScale(rate, rate, x, y);
        matrix.getValues(matrixValues);
        // Undoes the zoom with the inverse about the same point if either scaled side would be
        // smaller than the crop square. With cutSize 320 and a 500 px high bitmap, the scale must
        // stay at least 0.64.
        if (matrixValues[Matrix.MSCALE_X] * bWidth < cutSize || matrixValues[Matrix.MSCALE_Y] * bHeight < cutSize) {
            matrix.postScale(1 / rate, 1 / rate, x, y);
            return;
        } else {
            invalidate();
        }
    }

    private void doScroll(float offsetX, float offsetY) {
        this.matrix.postTranslate(-offsetX, -offsetY);
        matrix.getValues(matrixValues);
        float top = matrixValues[Matrix.MTRANS_Y];
        float bottom = top + matrixValues[Matrix.MSCALE_Y] * bHeight;
        float left = matrixValues[Matrix.MTRANS_X];
        float right = left + matrixValues[Matrix.MSCALE_X] * bWidth;
        float startX = (cWidth - cutSize) / 2;
        float endX = (cWidth - cutSize) / 2 + cutSize;
        float startY = (cHeight - cutSize) / 2;
        float endY = (cHeight - cutSize) / 2 + cutSize;
        // Clamps each edge to the square: a left or top edge inside the square is pushed out past
        // it, and a right or bottom edge inside is pushed the other way. With startX 40 and left
        // 60, the image moves 20 to the left.
        if (left > startX) {
            this.matrix.postTranslate(-(left - startX), 0);
        }

        if (right < endX) {
            this.matrix.postTranslate((endX - right), 0);
        }

        if (top > startY) {
            this.matrix.postTranslate(0, -(top - startY));
        }

        if (bottom < endY) {
            this.matrix.postTranslate(0, (endY - bottom));
        }

        invalidate();
    }

    /**
     * Replaces the bitmap with a turned copy and resets the matrix, so the next draw fits it
     * again.
     */
    public void rotate() {
        this.isInited = true;
        this.isFirstRender = true;
        this.matrix = new Matrix();
        sourceBitmap = adjustPhotoRotation(sourceBitmap);
        invalidate();
    }

    /**
     * Captures the view as drawn, the square clear of the mask, then crops 2dp in from each side
     * of the square to leave out the border. E.g. width 400, cutSize 320, 2dp = 4px: start 44,
     * size 312.
     * Returns null if the crop falls outside the capture.
     */
    public Bitmap getResultBitmap() {
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        // The copy is taken before the cache is switched off, since switching it off releases the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
        int startX = (int) ((cWidth - cutSize) / 2) + Util.dip2px(getContext(), 2);
        int startY =  (int) ((cHeight - cutSize) / 2) + Util.dip2px(getContext(), 2);
        // createBitmap throws when the region does not fit inside the capture, and that case
        // returns null.
        int size = (int) cutSize - Util.dip2px(getContext(), 2) * 2;
        try {
            bitmap = Bitmap.createBitmap(bitmap,startX,startY, size, size);
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap adjustPhotoRotation(Bitmap bm) {
        Matrix matrix = new Matrix();
        // After the 90-degree turn about the centre, the translation values read back show where
        // the old top-left corner lands. The translate moves that corner to (height, 0), so the
        // turned image fills a height-by-width bitmap. A 400x300 input gives a 300x400 output with
        // the old corner at x 300.
        matrix.setRotate(90, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        float targetX = bm.getHeight();
        float targetY = 0;
        float[] values = new float[9];
        matrix.getValues(values);
        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];
        matrix.postTranslate(targetX - x1, targetY - y1);
        // The output is ARGB_4444 whatever the source's config.
        Bitmap canvasBitmap = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_4444);


        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bm, matrix, paint);

        return canvasBitmap;
    }
}
