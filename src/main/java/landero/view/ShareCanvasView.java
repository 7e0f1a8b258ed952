/*
 * Replays a recorded stream of fill operations over a grid as a short animation. The first draw
 * builds two grid-resolution bitmaps at 2 pixels per cell: a gray layer taken from each cell's
 * second color, and a buffer that starts transparent. It then schedules the replay. Every 8 ms the
 * runnable applies one recorded step through update, which writes the cell state back into
 * roundData and paints or erases those cells in the buffer, then redraws. Each later draw paints
 * the gray layer and then the buffer, both scaled by the same matrix. setData must be called
 * before the first draw, because both paths read its fields.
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
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import landero.bean.RecordBaseItem;
import landero.bean.RecordItem;
import landero.bean.RoundData;
import landero.util.OpStreamManager;

public class ShareCanvasView extends View {

    Bitmap grayBitmap;
    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    Canvas grayCanvas;
    float canvasWidth, canvasHeight;
    public OpStreamManager opStreamManager;
    public RoundData roundData;

    /**
     * Index of the next recorded step; it only moves forward, one step per tick, and is never
     * reset here.
     */
    int opIndex = 0;


    //根据显示尺寸计算得到
    Matrix matrix = new Matrix();
    int size = 2;
    boolean isFirstTime = true;

    Handler handler;
    Runnable runnable;
    Paint clearPaint = new Paint();


    public ShareCanvasView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // CLEAR mode erases to transparent, so a cell that is deselected in the buffer shows the
        // gray layer beneath it again.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //每隔8ms回放一步操作
                if (opIndex > opStreamManager.recordItems.size() - 1) {
                    handler.removeCallbacks(runnable);
                    return;
                }
                update();
                invalidate();
                handler.postDelayed(this, 8);
            }
        };
    }


    /**
     * Applies one recorded step. Each sub-item names a cell and an id, and the step's shared
     * selected flag decides whether the cell is painted with that id's first color or cleared.
     */
    public void update() {
        RecordItem item = opStreamManager.recordItems.get(opIndex);
        opIndex++;
        for (int j = 0; j < item.recordBaseItems.size(); j++) {
            RecordBaseItem subItem = item.recordBaseItems.get(j);
            roundData.map.get(subItem.row).get(subItem.col).curId = subItem.id;
            roundData.map.get(subItem.row).get(subItem.col).selected = item.selected;
            int row = subItem.row;
            int col = subItem.col;
            int id = subItem.id;
            boolean selected = item.selected;
            String colorBlock = roundData.colors.get(id)[0];
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(colorBlock));
            if (selected) {
                bufferCanvas.drawRect(col * size, row * size, (col + 1) * size, (row + 1) * size, paint);
            } else {
                bufferCanvas.drawRect(col * size, row * size, (col + 1) * size, (row + 1) * size, clearPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width spec is used, so the view is always a square of that width.
        int length = measureDimension(200, widthMeasureSpec);
        setMeasuredDimension(length, length);
    }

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

    public void setData(RoundData roundData, OpStreamManager opStreamManager) {
        this.roundData = roundData;
        this.opStreamManager = opStreamManager;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isFirstTime) {
            isFirstTime = false;
            //初始化一些设定
            canvasHeight = getMeasuredHeight();
            canvasWidth = getMeasuredWidth();

            //根据显示尺寸计算得到
            float k = canvasWidth / (roundData.col * size);
            matrix.postScale(k, k);


            bufferBitmap = Bitmap.createBitmap(roundData.col * size, roundData.row * size, Bitmap.Config.ARGB_4444);
            bufferCanvas = new Canvas(bufferBitmap);

            grayBitmap = Bitmap.createBitmap(roundData.col * size, roundData.row * size, Bitmap.Config.ARGB_4444);
            grayCanvas = new Canvas(grayBitmap);

            Paint paint = new Paint();

            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    int index = roundData.map.get(i).get(j).id;
                    String colorGray = roundData.colors.get(index)[1];
                    paint.setColor(Color.parseColor(colorGray));
                    // Alpha 100 of 255 keeps the gray hint faint beneath the replayed colors.
                    paint.setAlpha(100);
                    grayCanvas.drawRect(j * size, i * size, (j + 1) * size, (i + 1) * size, paint);
                }
            }
            canvas.drawBitmap(grayBitmap, matrix, new Paint());
            // Replay starts only after this first frame, which shows the gray layer alone.
            handler.postDelayed(runnable, 16);
        } else {
            canvas.drawBitmap(grayBitmap, matrix, new Paint());
            canvas.drawBitmap(bufferBitmap, matrix, new Paint());
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending replay ticks once the view leaves the window.
        handler.removeCallbacks(runnable);
    }
}
