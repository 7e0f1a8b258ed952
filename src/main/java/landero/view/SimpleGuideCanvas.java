/*
 * Shows a tutorial coloring grid loaded from a bundled JSON asset and lets the user fill blank
 * cells of one chosen color by touch. Every cell starts filled; setConsecutiveGuide blanks a fixed
 * set of nine cells, and setCanDrawId picks which id may be filled. Drawing uses two layers sized
 * to the view width. Floor 1 holds the grid outlines and each cell's number and is painted once,
 * while floor 2 paints every filled cell on each draw. Touches go through draw, which fills a
 * matching blank cell and reports progress through GuideCallBack; in long-press mode, filling
 * waits until LongPressDetector reports a long press.
 */
package landero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import landero.bean.ImageData;
import landero.bean.Pixel;
import landero.bean.Point;
import landero.bean.RoundData;
import landero.util.LongPressDetector;
import landero.util.Util;

public class SimpleGuideCanvas extends View {

    RoundData roundData;


    Bitmap floor2Bitmap;
    Bitmap floor1Bitmap;

    Canvas floor1Canvas;
    Canvas floor2Canvas;

    float canvasWidth, canvasHeight;
    //根据显示尺寸计算得到
    float size;

    //是否第一次绘制View
    boolean isFirstTime = true;
    /**
     * Floor 1 never changes once painted, so this flag limits it to one pass until the view is
     * detached.
     */
    boolean shouldDrawFloor1 = true;

    Context context = getContext();

    LongPressDetector detector = null;
    private final Vibrator mVibrator;
    boolean isLongPress = false;
    boolean longPressMode = false;
    private int mCanDrawId = -1; //可以涂色的选中id


    private Paint mPaintFloor1, mPaintFloor2;
    private Paint mTextPaint;
    private Paint.FontMetricsInt mFontMetrics;
    private GuideCallBack mGuideCallBack;

    public SimpleGuideCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        //读取引导数据的json文件
        String jsonData = Util.readAssetsFile("guideImage/image.json", getContext());
        Gson gson = new Gson();
        ImageData imageData = gson.fromJson(jsonData, ImageData.class);
        roundData = new RoundData(imageData);

        // 引导的时候默认填充所有
        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {
                // The guide starts fully colored; only the cells later blanked by set are left to
                // fill.
                roundData.map.get(i).get(j).selected = true;
            }
        }
        detector = new LongPressDetector(getContext(), new MLongPressListener());
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mPaintFloor1=new Paint();
        mPaintFloor1.setAntiAlias(true);
        mPaintFloor1.setColor(Color.parseColor("#000000"));
        mPaintFloor1.setStyle(Paint.Style.STROKE);
        mPaintFloor1.setStrokeWidth(1);
        // Cell outlines are 1-pixel black strokes at alpha 100.
        mPaintFloor1.setAlpha(100);
        mPaintFloor2=new Paint();

        //每个格子的数字
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#000000"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setAlpha(255);

    }

    public void setTouchGuide(){

        //设定整体的图案
        setConsecutiveGuide();
    }

    //最终显示的图案
    public void setConsecutiveGuide(){
        //设定空格
        set(7, 7);
        set(6, 10);
        set(6, 9);
        set(7, 9);
        set(8, 9);
        set(7, 8);
        set(8, 8);
        set(9, 8);
        set(9, 7);
        // Floor 2 is only ever drawn over, never cleared, so cells that were just blanked need a
        // fresh layer to lose their color.
        resetFloor2Canvas();
        invalidate();
    }

    private void resetFloor2Canvas() {
        // Before the first draw the size is unknown, and that draw makes a fresh layer anyway.
        if (isFirstTime) {
            return;
        }
        floor2Bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasWidth, Bitmap.Config.ARGB_4444);
        floor2Canvas = new Canvas(floor2Bitmap);
    }

    /**
     * x is the column and y the row, so set(6, 10) blanks column 6 of row 10.
     */
    private void set(int x, int y) {
        //引导 数据集中 色块选中为false，为空
        roundData.map.get(y).get(x).selected = false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureDimension(200, widthMeasureSpec);
        int width = measureDimension(200, heightMeasureSpec);
        setMeasuredDimension(height, width);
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


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画布底色
        canvas.drawColor(Color.parseColor("#dedede"));

        //第一次绘制View
        if (isFirstTime) {
            isFirstTime = false;
            //达到画布的长宽
            canvasHeight = getMeasuredHeight();
            canvasWidth = getMeasuredWidth();
            // Cells are square and sized by the width alone, and both layers are width × width;
            // for example, 800 pixels and 20 columns give a size of 40.
            size = (float) (canvasWidth / roundData.col);


            //底图为bitmap
            floor1Bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasWidth, Bitmap.Config.ARGB_4444);
            floor1Canvas = new Canvas(floor1Bitmap);

            //涂色图层
            floor2Bitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasWidth, Bitmap.Config.ARGB_4444);
            floor2Canvas = new Canvas(floor2Bitmap);

            //画网格的数字，快要背景
            mTextPaint.setTextSize(40 *size / 80);
            mFontMetrics = mTextPaint.getFontMetricsInt();
        }
        drawFloors(canvas);
    }

    private void drawFloors(Canvas canvas) {
        drawFloor1();
        drawFloor2();
        // Floor 2 goes on top, so filled cells cover the outlines and numbers beneath them.
        canvas.drawBitmap(floor1Bitmap, 0, 0, null);
        canvas.drawBitmap(floor2Bitmap, 0, 0, null);
    }

    private void drawFloor1() {
        if (!shouldDrawFloor1) {
            return;
        }
        shouldDrawFloor1 = false;
        Canvas canvas = floor1Canvas;
        //画背景网格
        for (int row = 0; row < roundData.row; row++) {
            for (int col = 0; col < roundData.col; col++) {
                Pixel pixel = roundData.map.get(row).get(col);
                int id = pixel.id;
                canvas.drawRect(col * size, row * size, col * size + size, row * size + size, mPaintFloor1);
                // Centers the text vertically: the midpoint of the cell's top and bottom minus the
                // midpoint of the font's top and bottom. With size 40, row 0, a font top of -16
                // and a bottom of 5, the baseline is (40 - 5 + 16) / 2 = 25.
                int baseline = (int) ((row * size + row * size + size - mFontMetrics.bottom - mFontMetrics.top) / 2);
                // The label is the colorMap entry for the cell's id, not the id itself.
                canvas.drawText(roundData.colorMap.get(id) + "", col * size + size / 2, baseline, mTextPaint);
            }
        }
    }

    private void drawFloor2() {
        Canvas canvas = floor2Canvas;
        for (int row = 0; row < roundData.row; row++) {
            for (int col = 0; col < roundData.col; col++) {
                Pixel pixel = roundData.map.get(row).get(col);
                // Unfilled cells are skipped, so they keep whatever the layer already holds.
                if (pixel.selected) {
                    int id = pixel.id;
                    String color = roundData.colors.get(id)[0];
                    mPaintFloor2.setColor( Color.parseColor(color));
                    canvas.drawRect(col * size, row * size, col * size + size, row * size + size, mPaintFloor2);
                }
            }
        }
    }

    /**
     * Maps view coordinates to a cell and fills it only if it is blank and carries the allowed id.
     */
    public void draw(float _x, float _y) {

        //根据坐标求得col、row
        int col = (int) (_x / canvasWidth * roundData.col);
        int row = (int) (_y / size);
        if (col < 0 || col >= roundData.col || row < 0 || row >= roundData.row) {
            return ;
        }
        Pixel pixel = roundData.map.get(row).get(col);

        //只有可涂色id的空格才能被填充
        if (pixel.id != mCanDrawId || pixel.selected) {
            return ;
        }
        pixel.selected = true;
        if (mGuideCallBack != null) {
            mGuideCallBack.onPixelFilled(col, row);
            // The full-grid check runs after each new fill, and only when a callback is set.
            if (isAllPixelFilled()) {
                mGuideCallBack.onAllPixelFilled();
            }
        }
        invalidate();
    }

    /**
     * Scans cells row by row and stops at the first blank one.
     */
    private boolean isAllPixelFilled() {
        for (int row = 0; row < roundData.row; row++) {
            for (int col = 0; col < roundData.col; col++) {
                Pixel pixel = roundData.map.get(row).get(col);
                if (!pixel.selected) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // In long-press mode, down and move events do nothing until the detector has
                // reported a long press in the current gesture.
                if (longPressMode && !isLongPress) {
                    break;
                }
                // Touches with more than one finger never fill.
                if(event.getPointerCount()==1){
                    float x = event.getX();
                    float y = event.getY();
                    draw(x, y);
                }
                break;
            // 手指离开屏幕时,将临时值还原
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture ends long-press filling, so the next gesture must press long
                // again.
                isLongPress = false;

                if (mGuideCallBack != null) {
                    mGuideCallBack.onActionUp();
                }
                break;
            default:
                break;
        }
        // Every event, including those skipped above, reaches the detector; returning true keeps
        // this view receiving the rest of the gesture.
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees both layers; the checks skip any layer that is already freed.
        if (floor1Bitmap != null && !floor1Bitmap.isRecycled()) {
            floor1Bitmap.recycle();
            floor1Bitmap = null;
        }
        if (floor2Bitmap  != null && !floor2Bitmap .isRecycled()) {
            floor2Bitmap.recycle();
            floor2Bitmap = null;
        }
        // The next draw makes the layers again.
        isFirstTime = true;
        shouldDrawFloor1 = true;
    }

    /**
     * Reacts only in long-press mode: it notifies the callback, vibrates for 100 ms and lets the
     * moves that follow fill cells. If vibrate throws, isLongPress stays false and filling stays
     * off.
     */
    class MLongPressListener implements LongPressDetector.OnLongPressListener {
        @Override
        public void onLongPress(MotionEvent e) {
            if (longPressMode) {
                if (mGuideCallBack != null) {
                    mGuideCallBack.onLongPress();
                }
                try {
                    mVibrator.vibrate(100);
                    isLongPress = true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the top-left corner of a cell in view pixels; the result is zero until the first
     * draw sets size.
     */
    public Point getPixelPosition(int col, int row) {
        return new Point(col * size, row * size);
    }

    /**
     * Progress events from touches: onPixelFilled for each new fill, onAllPixelFilled when a fill
     * leaves no blank cell, and onActionUp at the end of each gesture.
     */
    public interface GuideCallBack {

        void onLongPress();

        void onActionUp();

        void onPixelFilled(int col, int row);

        void onAllPixelFilled();

    }

    public void setLongPressMode(boolean longPressMode) {
        this.longPressMode = longPressMode;
    }

    public void setGuideCallBack(GuideCallBack guideCallBack) {
        mGuideCallBack = guideCallBack;
    }

    /**
     * Only blank cells with this id accept a fill.
     */
    public void setCanDrawId(int canDrawId) {
        mCanDrawId = canDrawId;
    }
}
