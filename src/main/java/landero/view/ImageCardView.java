/*
 * Shows a bitmap fetched by id, stretched into a square view with a 30dp margin on every side.
 * setId and update load the bitmap through BitmapManager on a new thread. They then post message 0
 * to drawHandler, which calls invalidate on the thread that built the view.
 */
package landero.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import landero.manager.BitmapManager;
import landero.util.Util;

public class ImageCardView extends View {
    Bitmap bitmap;
    String id;
    /**
     * Refers to the view itself; the loading lambdas read its id and context through it.
     */
    ImageCardView cardView;

    @SuppressLint("HandlerLeak")
    Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
            }
            super.handleMessage(msg);
        }
    };
    private Paint mPaint;


    public ImageCardView(Context context) {
        super(context);
        cardView = this;
        init();

    }

    public ImageCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cardView = this;
        init();
    }

    public ImageCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cardView = this;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(200, widthMeasureSpec);
        // The height spec is measured but not used; the width sets both sides.
        measureDimension(200, heightMeasureSpec);

        // square: height follows width
        setMeasuredDimension(width, width);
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are scaled separately, so a non-square bitmap is stretched. A 260 px
        // view with a 30 px offset draws into 200x200.
        int offset = Util.dip2px(getContext(), 30);

        // Nothing is drawn until a load has set the bitmap.
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postScale(
                    (float) (getMeasuredWidth() - offset * 2) / bitmap.getWidth(),
                    (float) (getMeasuredHeight() - offset * 2) / bitmap.getHeight()
            );

            matrix.postTranslate(offset, offset);
            canvas.drawBitmap(bitmap, matrix, mPaint);
        }
    }

    /**
     * Each call starts a new loading thread; bitmap keeps its old value until the load finishes,
     * and a load for an id that was replaced meanwhile is dropped.
     */
    public void setId(String id) {
        this.id = id;
        new Thread(()->{
            Bitmap loaded = BitmapManager.getBitmap(id, cardView.getContext());
            if (id.equals(cardView.id)) {
                bitmap = loaded;
            }
            // A redraw is posted even when the loaded result is dropped.
            drawHandler.sendEmptyMessage(0);
        }).start();
    }

    public void update() {
        new Thread(()->{
            // Replaces the bitmap with whatever getUpdate returns for the current id, without the
            // id check that setId makes.
            bitmap = BitmapManager.getUpdate(id, cardView.getContext());
            drawHandler.sendEmptyMessage(0);
        }).start();
    }
}
