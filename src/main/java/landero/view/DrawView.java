/*
 * Draws and edits a paint-by-number grid held in a RoundData, with zoom, pan, a magnifier and
 * helper tools. Each frame is built from up to four layers. One is a screen-sized bitmap of grid
 * lines and numbers for the visible cells. The other three hold one pixel per cell (current-color
 * shading, a faint full-color underlay and the user's fills) and are scaled onto the screen by
 * bufferMatrix, which every zoom or pan moves together with matrix. Touch, tool and color methods
 * change Pixel state through updateSelected, mark the affected layers dirty in shouldDrawList and
 * call render, and onDraw rebuilds only the dirty layers. init must be called before anything is
 * drawn, and each change is also posted to a background looper thread that hands it to the
 * Recorder.
 */
package landero.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import landero.activity.DrawActivity;
import landero.bean.Pixel;
import landero.bean.Point;
import landero.bean.PosInfo;
import landero.bean.RecordBaseItem;
import landero.bean.RecordBaseItemWithPixel;
import landero.bean.RoundData;
import landero.manager.ShowBubbleManager;
import landero.manager.SoundManager;
import landero.util.Recorder;
import landero.util.Util;

/**
 * 画布view，主要用于画画
 *
 */
public class DrawView extends View {

    //正常情况分4层绘制
    //floor1数字背景
    //floor2当前选中颜色的格子
    //floor3全局范围内对应颜色的颜色
    //floor4用户的涂抹
    public static final String TAG = "touchpal";
    //初始状态
    public static final String UNREADY = "UNREADY";
    //第一次状态，初始化了一些参数
    public static final String FIRST_TIME = "FIRST_TIME";
    //正常的状态
    public static final String NORMAL = "NORMAL";

    /**
     * Grid data set only by init. map is indexed [row][col] to a Pixel; colors.get(id)[1] is
     * compared with "#ffffff" and used for the underlay, [0] is used for user fills, and colorMap
     * gives the number printed in a cell.
     */
    RoundData roundData;
    //格子大小
    public int maxCellSize = Util.dip2px(getContext(), 50);
    /**
     * Cell-size thresholds in pixels, compared against getCurSize: drawFloors picks its layer set
     * by them, doScale caps zoom at maxCellSize, and shrink, enlarge and goNextPosition aim for
     * them.
     */
    public int minCellSize = Util.dip2px(getContext(), 20);
    public int middleCellSize = Util.dip2px(getContext(), 30);
    //用来作为底下一些框什么的空间
    int marginTop = 100;


    //上面主画布的matrix
    Matrix matrix = new Matrix();
    //下面四层buffer的canvas变换矩阵
    Matrix bufferMatrix = new Matrix();

    /**
     * Scratch arrays that are overwritten by getValues before every read, so a value is only
     * current right after that call.
     */
    float[] matrixValues = new float[9];
    float[] bufferMatrixValues = new float[9];

    //目前的状态
    String state = UNREADY;

    //原图的宽度，注意不是当前的宽度
    int bitmapSize;

    //主画布的宽和高
    int canvasWidth;
    /**
     * Both dimensions are taken from the measured size in the FIRST_TIME branch; before that they
     * are 0.
     */
    int canvasHeight;

    //原始单元格的大小
    float cellSize;
    //提供一些画笔支持
    Paint clearPaint = new Paint();
    /**
     * Fills the whole target canvas at the start of every onDraw, including the UNREADY state.
     */
    Paint whitePaint = new Paint();

    //主画布的buffer
    Bitmap screenBufferBitmap;
    /**
     * In magnifier drawing mode the frame is drawn here first and then copied to the screen, so
     * drawMagnifier can sample the finished grid.
     */
    Canvas screenBufferCanvas;

    //buffer的bitmap和canvas
    List<Bitmap> bufferBitmapList;
    /**
     * Canvas k draws into bitmap k; both lists and floorPaintList are created together in the
     * FIRST_TIME branch and are null before it.
     */
    List<Canvas> bufferCanvasList;

    //buffer的画笔
    List<Paint> floorPaintList;

    //是否需要重新绘制的列表
    boolean[] shouldDrawList = new boolean[4];

    //放大镜快速模糊用的bitmap
    Bitmap bitmapBlur;
    /**
     * Used to draw the magnifier and its shadow with anti-aliasing off.
     */
    Paint bitmapPaint = new Paint();

    //--------------一些标志位
    //是否处在正在画的状态
    public boolean isDrawing = false;
    //当前的绘制操作类型
    public int drawOperation = DrawActivity.OP_TAP;
    //是否处在长按状态
    //长按的状态
    public int longPressMode = DrawActivity.LONG_PRESS_PEN;
    //是否处在屏蔽其他同色操作的状态
    public boolean isProtected = false;
    //是否处在橡皮擦模式
    public boolean isEraser = false;
    //当前处在哪个颜色，注意是0开始索引的
    int curId = 0;

    //放大镜的大小
    int magnifierRadius = Util.dip2px(getContext(), 100);
    //用于放大镜的相应几个参数
    Bitmap magnifierBitmap = Bitmap.createBitmap(magnifierRadius * 2, magnifierRadius * 2, Bitmap.Config.ARGB_4444);
    /**
     * The magnifier is built in this 2*radius square and is never cleared, because each frame
     * redraws the same opaque disk over the same area.
     */
    Canvas magnifierCanvas = new Canvas(magnifierBitmap);
    //放大镜的最新位置
    Point drawPoint = new Point();

    //记录器的一些参数
    Recorder recorder = new Recorder(getContext(), DrawActivity.getDrawActivity().materialId);
    //放大镜阴影的偏移值
    int offsetXY[] = new int[2];

    /**
     * Read once when the record thread starts; cleared on detach.
     */
    boolean shouldRun = true;
    /**
     * The record worker and its thread are created and started in the constructor, so they exist
     * for the whole life of the view.
     */
    RecordThread recordRunnable = null;
    Thread recordThread = null;

    /**
     * Sets up paints and starts the record thread at once; the thread's handler is created later
     * on that thread, so it may still be null for a short time after construction.
     */
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化一些画笔，包括缓冲区的和上面绘制的
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Opaque white background colour, painted under the grid on every frame.
        whitePaint.setColor(Color.parseColor("#ffffff"));

        // Disables anti-aliasing for bitmap drawing, so the magnifier and its shadow keep hard
        // edges.
        bitmapPaint.setAntiAlias(false);

        // Starts the background looper that receives record messages from updateSelected.
        recordRunnable = new RecordThread();
        recordThread = new Thread(recordRunnable);
        recordThread.start();
    }

    /**
     * Sizes the view with measureDimension, falling back to 200 px where the parent does not fix a
     * size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The result of super.onMeasure is replaced by the value from measureDimension.
        int viewWidth = measureDimension(200, widthMeasureSpec);
        int viewHeight = measureDimension(200, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * EXACTLY returns the spec size, AT_MOST returns the smaller of the default and the spec size,
     * and UNSPECIFIED returns the default. Example: AT_MOST 150 gives 150, AT_MOST 500 gives 200.
     */
    public int measureDimension(int defaultSize, int spec) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = defaultSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    //几个状态，未就绪，第一次，再后面的就是normal状态了
    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {

        //什么情况下，该屏幕的canvas是为缓冲区的
        boolean flag = false;
        // Starts as the screen canvas and is swapped for the buffer canvas only in magnifier
        // drawing mode.
        Canvas drawCanvas = canvas;

        //正在长按绘制时，先画到缓冲区的canvas，供放大镜使用
        if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER && drawOperation == DrawActivity.OP_SCROLL && isDrawing) {
            // Needs all three conditions: magnifier long-press mode, a scroll operation and an
            // active drawing gesture. The same test decides in drawFloors whether the magnifier is
            // drawn.
            flag = true;
            drawCanvas = screenBufferCanvas;
        }

        //画个白色背景
        if (drawCanvas != null) {
            // screenBufferCanvas is null until the FIRST_TIME branch runs, so this check prevents
            // a crash if magnifier mode is active earlier.
            drawCanvas.drawPaint(whitePaint);
        }

        switch (state) {

            // Without init the view only shows the white background.
            case UNREADY:
                return;

            // Runs on the first frame after init, when the measured size is known; it allocates
            // every buffer and leaves the state at NORMAL.
            case FIRST_TIME:

                //进行参数设置和初始化
                canvasWidth = getMeasuredWidth();
                canvasHeight = getMeasuredHeight();

                //这个是用来处理长按屏幕之后。。。还不能让原来的画投射到原来，而是要进缓冲区处理
                screenBufferBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
                screenBufferCanvas = new Canvas(screenBufferBitmap);

                // The grid is drawn as a square as wide as the view at scale 1, so later scale and
                // clamp math uses canvasWidth for both axes.
                bitmapSize = canvasWidth;

                // Places the grid so that 160dp stay free below it. Example: 1080x1920 px at
                // density 3 gives 1920-1080-480 = 360, so at scale 1 the grid covers y 360 to
                // 1440.
                marginTop = canvasHeight - canvasWidth - Util.dip2px(getContext(), 160);

                // matrix maps grid space to the screen; it starts as a pure downward shift by
                // marginTop.
                matrix.postTranslate(0, marginTop);

                //四层buffer：0是数字格子层，1是当前颜色层，2是整体底色层，3是用户涂抹层
                bufferBitmapList = new ArrayList<>();

                int bufferW = roundData.col;
                int bufferH = roundData.row;

                // Screen pixels per cell at scale 1, so one buffer pixel becomes one cell.
                // Example: 1080 px and 54 columns give 20.
                float scale = (float) canvasWidth / bufferW;

                bufferMatrix.postScale(scale, scale);

                // Reads the translation and subtracts it before adding marginTop, so bufferMatrix
                // equals matrix with an extra cell-size scale. Every later zoom or pan is applied
                // to both matrices to keep them aligned.
                bufferMatrix.getValues(bufferMatrixValues);

                bufferMatrix.postTranslate(-bufferMatrixValues[Matrix.MTRANS_X], -bufferMatrixValues[Matrix.MTRANS_Y]);
                bufferMatrix.postTranslate(0, marginTop);


                //第一层和屏幕一样大，其余三层每个格子一个像素
                bufferBitmapList.add(Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444));
                // Layers 1 to 3 are bufferW by bufferW pixels, one per cell, and are drawn through
                // bufferMatrix.
                bufferBitmapList.add(Bitmap.createBitmap(bufferW, bufferW, Bitmap.Config.ARGB_4444));
                bufferBitmapList.add(Bitmap.createBitmap(bufferW, bufferW, Bitmap.Config.ARGB_4444));
                bufferBitmapList.add(Bitmap.createBitmap(bufferW, bufferW, Bitmap.Config.ARGB_4444));

                //初始化buffer的canvas
                bufferCanvasList = new ArrayList<>();
                // Canvas k draws into bitmap k; the drawFloor methods reach their layer through
                // this list.
                bufferCanvasList.add(new Canvas(bufferBitmapList.get(0)));
                bufferCanvasList.add(new Canvas(bufferBitmapList.get(1)));
                bufferCanvasList.add(new Canvas(bufferBitmapList.get(2)));
                bufferCanvasList.add(new Canvas(bufferBitmapList.get(3)));

                //初始化buffer的paint
                floorPaintList = new ArrayList<>();
                // One paint per layer; drawFloors changes their alpha each frame to fade layers in
                // and out.
                floorPaintList.add(new Paint());
                floorPaintList.add(new Paint());
                floorPaintList.add(new Paint());
                floorPaintList.add(new Paint());

                // The same value as scale; getCurSize multiplies it by the current zoom.
                cellSize = (float) canvasWidth / roundData.col;

                //将所有bufferbitmap更新标志位置为需要更新，这个是第一次更新
                for (int i = 0; i < shouldDrawList.length; i++) {
                    // The first drawFloors call then builds every layer.
                    shouldDrawList[i] = true;
                }

                // Set before drawing so that later frames take the NORMAL branch.
                state = NORMAL;

                // Draws the first frame straight away, so the grid appears on the same frame as
                // the setup.
                drawFloors(drawCanvas);

                break;

            case NORMAL:

                //调用绘制画布的几个bufferbitmap
                drawFloors(drawCanvas);

                break;
            default:
                break;
        }

        //这里就不是缓冲区的canvas了
        if (flag) {
            // Copies the buffered frame, magnifier included, to the real screen canvas.
            canvas.drawBitmap(screenBufferBitmap, 0, 0, new Paint());
        }
    }

    /**
     * Works out which cells are on screen, which only the number layer needs, then chooses layers
     * by the current cell size. At large cells it shows numbers, shading and fills; in the middle
     * range it cross-fades numbers with the color underlay; at small cells it shows only the
     * underlay, shading and fills.
     */
    protected void drawFloors(Canvas canvas) {

        matrix.getValues(matrixValues);

        //取出当前屏幕的左边框和上边框
        float left = -matrixValues[Matrix.MTRANS_X];
        float top = -matrixValues[Matrix.MTRANS_Y];

        //当前屏幕的右边框和下边框
        float right = left + canvasWidth;
        float bottom = top + canvasHeight;

        //屏幕的四个边占比
        float leftRate = left / (bitmapSize * matrixValues[Matrix.MSCALE_X]);
        float rightRate = right / (bitmapSize * matrixValues[Matrix.MSCALE_X]);
        float topRate = top / (bitmapSize * matrixValues[Matrix.MSCALE_Y]);
        float bottomRate = bottom / (bitmapSize * matrixValues[Matrix.MSCALE_Y]);

        //换算到数字上
        int leftCursor, rightCursor, topCursor, bottomCursor;
        // Both the row and the column cursors are scaled by roundData.col.
        leftCursor = (int) (roundData.col * leftRate);
        topCursor = (int) (roundData.col * topRate);

        rightCursor = (int) (roundData.col * rightRate);
        bottomCursor = (int) (roundData.col * bottomRate);

        //边界检测矫正
        if (leftRate <= 0) {
            leftCursor = 0;
        }

        if (rightRate >= 1) {
            rightCursor = roundData.col - 1;
        }

        if (topRate <= 0) {
            topCursor = 0;
        }

        if (bottomRate >= 1) {
            bottomCursor = roundData.row - 1;
        }

        //获取当前格子大小
        float size = getCurSize();

        //两个参数，分别是最中间的阈值和放大镜区别
        if (size > middleCellSize) {

            // Restores full opacity, because the middle range lowers layer 0's alpha.
            floorPaintList.get(0).setAlpha(255);
            floorPaintList.get(1).setAlpha(255);

            //最大范围
            drawFloor1(left, top, size, leftCursor, rightCursor, topCursor, bottomCursor);
            drawFloor2();
            drawFloor4();

            //绘画
            canvas.drawBitmap(bufferBitmapList.get(0), 0, 0, floorPaintList.get(0));
            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));

        } else if (size > minCellSize) {

            //中等范围
            drawFloor1(left, top, size, leftCursor, rightCursor, topCursor, bottomCursor);
            drawFloor2();
            drawFloor3();
            drawFloor4();

            // Cross-fade weight between the two thresholds. Example: minCellSize 60,
            // middleCellSize 90 and size 75 give rate 0.5, so numbers and underlay both get alpha
            // 127.
            float rate = (size - minCellSize) / (middleCellSize - minCellSize);
            floorPaintList.get(0).setAlpha((int) (255 * rate));
            floorPaintList.get(2).setAlpha((int) (255 * (1 - rate)));
            canvas.drawBitmap(bufferBitmapList.get(0), 0, 0, floorPaintList.get(0));
            canvas.drawBitmap(bufferBitmapList.get(2), bufferMatrix, floorPaintList.get(2));
            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));

        } else {

            // Restores full underlay opacity after the middle range lowered it; numbers are
            // neither rebuilt nor drawn at this size.
            floorPaintList.get(2).setAlpha(255);
            //最小范围
            drawFloor2();
            drawFloor3();
            drawFloor4();

            // Drawn bottom to top: color underlay, then current-color shading, then fills, so
            // fills cover the hints.
            canvas.drawBitmap(bufferBitmapList.get(2), bufferMatrix, floorPaintList.get(2));

            canvas.drawBitmap(bufferBitmapList.get(1), bufferMatrix, floorPaintList.get(1));
            canvas.drawBitmap(bufferBitmapList.get(3), bufferMatrix, floorPaintList.get(3));
        }

        // Drawn last, into the same canvas; in this mode that canvas is screenBufferCanvas, whose
        // content drawMagnifier samples before it draws on it.
        if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER && drawOperation == DrawActivity.OP_SCROLL && isDrawing) {
            drawMagnifier(canvas);
        }

    }

    /**
     * Returns a new bitmap with a dark blurred shadow under src. The shadow is built only on the
     * first call and cached in bitmapBlur, together with the offsets extractAlpha writes into
     * offsetXY, so it fits later calls only if src keeps the same shape, as the magnifier disk
     * does. Every call allocates a fresh output bitmap with 100 px of extra height.
     */
    public Bitmap doHighlightImage(Bitmap src) {

        if (bitmapBlur == null) {

            // create new blur paint
            Paint ptBlur = new Paint();
            // A 15 px normal blur spreads the alpha mask beyond src; extractAlpha reports that
            // spread as the offset in offsetXY.
            ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
            Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);

            bitmapBlur = Bitmap.createBitmap(bmAlpha.getWidth(), bmAlpha.getHeight(), Bitmap.Config.ARGB_4444);

            Canvas blurCanvas = new Canvas(bitmapBlur);

            Paint ptAlphaColor = new Paint();
            // Drawing the alpha-only bitmap with this paint tints the mask dark gray.
            ptAlphaColor.setColor(Color.parseColor("#222222"));
            blurCanvas.drawBitmap(bmAlpha, 0, 0, ptAlphaColor);
        }

        // create new bitmap, which will be painted and becomes result image
        Bitmap bmOut = Bitmap.createBitmap(bitmapBlur.getWidth(), bitmapBlur.getHeight() + 100, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmOut);

        canvas.drawBitmap(bitmapBlur, 0, 0, bitmapPaint);
        // Moves src back by the blur offset so it sits centered over its own shadow.
        canvas.drawBitmap(src, -offsetXY[0], -offsetXY[1], bitmapPaint);

        return bmOut;
    }

    //绘制放大镜
    protected void drawMagnifier(Canvas canvas) {

        float x = drawPoint.x;
        float y = drawPoint.y;

        //目前放大镜内部是什么位置
        Paint p = new Paint();
        p.setXfermode(null);
        p.setAntiAlias(true);
        // The opaque disk becomes the mask; SRC_IN then keeps buffer pixels only where the disk
        // is.
        magnifierCanvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Shifts the frame so the touch point lands at the disk center (radius, radius).
        magnifierCanvas.drawBitmap(screenBufferBitmap, -x + magnifierRadius, -y + magnifierRadius, p);

        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(Util.dip2px(getContext(), 1));
        int w = Util.dip2px(getContext(), 6);
        // Crosshair arms of 6dp each way mark the exact point under the finger.
        magnifierCanvas.drawLine(magnifierRadius - w, magnifierRadius, magnifierRadius + w, magnifierRadius, p);
        magnifierCanvas.drawLine(magnifierRadius, magnifierRadius - w, magnifierRadius, magnifierRadius + w, p);

        // Adding offsetXY cancels the -offsetXY shift inside doHighlightImage, so the disk center
        // ends up exactly above x.
        canvas.drawBitmap(
                doHighlightImage(magnifierBitmap), x - magnifierRadius + offsetXY[0], y - magnifierRadius + offsetXY[1] - maxCellSize * 1.5f, bitmapPaint);
    }

    //最底层背景，绘制格子数字的那一层
    protected void drawFloor1(float left, float top, float size, int leftCursor, int rightCursor, int topCursor, int bottomCursor) {

        //查看是否需要更新
        if (shouldDrawList[0]) {

            //取出对应的canvas和paint
            Canvas canvas = bufferCanvasList.get(0);
            // CLEAR mode wipes the whole bitmap, including cells that are now off screen.
            clear(canvas);

            // 一layer一canvas；
            Paint p = new Paint();
            Paint textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#000000"));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT);

            // Text height is half the cell size. Example: a cell of 80 px gives 40 px text.
            textPaint.setTextSize(40f * size / 80);

            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            p.setAntiAlias(false);
            p.setStrokeWidth(Util.dip2px(getContext(), 0.6f));
            p.setStyle(Paint.Style.STROKE);
            textPaint.setAntiAlias(true);

            boolean isCurScreenHasCur = false;

            for (int i = topCursor; i < bottomCursor + 1; i++) {
                for (int j = leftCursor; j < rightCursor + 1; j++) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    int id = pixel.id;
                    String string = roundData.colors.get(id)[1];
                    p.setColor(Color.parseColor("#000000"));

                    int alpha = 255;

                    p.setAlpha(100);
                    if (string.equals("#ffffff")) {
                        p.setAlpha(20);
                        canvas.drawRect(j * size - left, i * size - top, j * size + size - left, i * size + size - top, p);
                    } else {

                        canvas.drawRect(j * size - left, i
                                        * size - top, j * size + size - left, i * size + size - top, p);

                        // Centers the text vertically in the cell using the font metrics, where
                        // top is negative. Example: cell top 0, size 80, metrics top -38 and
                        // bottom 10 give (80-10+38)/2 = 54.
                        int baseline = (int) (((i * size - top + i * size - top + size - fontMetrics.bottom - fontMetrics.top) / 2));

                        // A cell of the current color counts as unfinished when it is not selected
                        // or is selected with a different color.
                        if (curId == id && (!pixel.selected || (pixel.selected && pixel.curId != pixel.id))) {
                            isCurScreenHasCur = true;
                        }
                        // In protect mode, numbers of other colors fade to alpha 100 to show they
                        // cannot be painted.
                        if (curId != id && isProtected) {
                            alpha = 100;
                        }
                        textPaint.setAlpha(alpha);
                        // The label comes from colorMap, not from the id itself.
                        canvas.drawText("" + roundData.colorMap.get(id), j * size - left + size / 2, baseline, textPaint);
                    }
                }
            }

            shouldDrawList[0] = false;
            if (isCurScreenHasCur == false) {
                // Only runs during a rebuild, so the prompt check follows zoom, pan and color
                // changes, not each stroke.
                ShowBubbleManager.getShowBubbleManager().triggerPrompt();
            }
        }
    }

    //绘制出图片中选中颜色的那部分图
    protected void drawFloor2() {

        if (shouldDrawList[1]) {
            Canvas canvas = bufferCanvasList.get(1);

            clear(canvas);

            // 一layer一canvas
            Paint p = new Paint();

            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    int id = pixel.id;
                    if (id == curId) {

                        p.setColor(Color.parseColor("#000000"));
                        p.setAlpha(40);
                        canvas.drawRect(j, i, j + 1, i + 1, p);
                    }
                }
            }

            shouldDrawList[1] = false;
        }
    }

    //绘制出整个背景图
    protected void drawFloor3() {
        if (shouldDrawList[2]) {

            Canvas canvas = bufferCanvasList.get(2);
            clear(canvas);

            // 一layer一canvas
            Paint p = new Paint();

            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    int id = pixel.id;
                    String string = roundData.colors.get(id)[1];
                    if (string.equals("#ffffff")) {

                    } else {
                        p.setColor(Color.parseColor(string));
                        p.setAlpha(60);
                        canvas.drawRect(j, i, j + 1, i + 1, p);
                    }
                }
            }

            shouldDrawList[2] = false;
        }
    }

    //绘制用户涂抹过的地方
    protected void drawFloor4() {

        if (shouldDrawList[3]) {

            Canvas canvas = bufferCanvasList.get(3);

            clear(canvas);

            // 一layer一canvas
            Paint p = new Paint();

            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    if (pixel.selected == false) {
                        continue;
                    }
                    p.setColor(Color.parseColor(roundData.colors.get(pixel.curId)[0]));

                    if (pixel.id == pixel.curId) {
                        p.setAlpha(255);
                    } else {
                        p.setAlpha(100);
                    }
                    canvas.drawRect(j, i, j + 1, i + 1, p);
                }
            }

            shouldDrawList[3] = false;
        }
    }

    //主要是处理在两个手指放大缩小的动作
    public void doScale(float scale, float x, float y) {

        matrix.postScale(scale, scale, x, y);
        bufferMatrix.postScale(scale, scale, x, y);

        matrix.getValues(matrixValues);

        float curSize = getCurSize();

        float curW = bitmapSize * matrixValues[Matrix.MSCALE_X];

        if (curW < canvasWidth) {
            matrix.postScale(canvasWidth / curW, canvasWidth / curW, x, y);
            bufferMatrix.postScale(canvasWidth / curW, canvasWidth / curW, x, y);
        }

        if (curSize > maxCellSize) {
            matrix.postScale(maxCellSize / curSize, maxCellSize / curSize, x, y);
            bufferMatrix.postScale(maxCellSize / curSize, maxCellSize / curSize, x, y);
        }

        // Only the number layer depends on zoom; the cell layers follow bufferMatrix.
        shouldDrawList[0] = true;

        render();
    }

    //处理两个手指滑动的动作
    public void doScroll(float dx, float dy) {

        matrix.postTranslate(-dx, -dy);
        bufferMatrix.postTranslate(-dx, -dy);

        matrix.getValues(matrixValues);

        float curLeft, curRight, curTop, curBottom;
        curLeft = matrixValues[Matrix.MTRANS_X];
        curRight = curLeft + bitmapSize * matrixValues[Matrix.MSCALE_X];
        curTop = matrixValues[Matrix.MTRANS_Y];
        curBottom = curTop + bitmapSize * matrixValues[Matrix.MSCALE_Y];

        if (curTop > marginTop) {
            matrix.postTranslate(0, -curTop + marginTop);
            bufferMatrix.postTranslate(0, -curTop + marginTop);
        }

        if (curBottom < marginTop + bitmapSize) {
            matrix.postTranslate(0, marginTop + bitmapSize - curBottom);
            bufferMatrix.postTranslate(0, marginTop + bitmapSize - curBottom);
        }

        //处于横向左边界
        if (curLeft > 0) {
            matrix.postTranslate(-curLeft, 0);
            bufferMatrix.postTranslate(-curLeft, 0);
        }

        //处于横向右边界
        if (curRight < canvasWidth) {
            matrix.postTranslate(canvasWidth - curRight, 0);
            bufferMatrix.postTranslate(canvasWidth - curRight, 0);
        }

        // Visible cells changed, so the number layer must be redrawn at the new offsets.
        shouldDrawList[0] = true;

        render();
    }


    /**
     * Drawing with the CLEAR paint sets every pixel of the canvas to transparent.
     */
    public void clear(Canvas canvas) {
        canvas.drawPaint(clearPaint);
    }

    //传入数据初始化
    public void init(RoundData roundData, int paintId, boolean isProtected) {
        this.roundData = roundData;
        this.isProtected = isProtected;
        curId = paintId;

        state = FIRST_TIME;
    }

    //做放大缩放动画，本次放大的倍数，放大的中心坐标，动画时长
    public void doAnimate(final float scale, final float x, final float y, int duration) {

        ShowBubbleManager.getShowBubbleManager().addShrinkCount(1);

        ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 1);

        translateAnimator.setDuration(duration);

        // This check comes after addShrinkCount and the animator setup, so those still run when
        // the activity is gone.
        if (drawActivityNotAvailable()) {
            return;
        }

        DrawActivity.getDrawActivity().allowOperation = false;
        // The Handler is bound to the calling thread's Looper, so the flag is restored on that
        // thread after the same delay as the animation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (drawActivityNotAvailable()) {
                    return;
                }

                DrawActivity.getDrawActivity().allowOperation = true;

            }
        }, duration);

        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // lastX and lastY stay 0, so their translations have no effect.
            float lastScale = 1;
            float lastX = 0;
            float lastY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();

                float curScale = 1 + (scale - 1) * value;
                matrix.postTranslate(-lastX, -lastY);
                matrix.postScale(1 / lastScale, 1 / lastScale, x, y);

                bufferMatrix.postTranslate(-lastX, -lastY);
                bufferMatrix.postScale(1 / lastScale, 1 / lastScale, x, y);


                matrix.postScale(curScale, curScale, x, y);
                bufferMatrix.postScale(curScale, curScale, x, y);
                lastScale = curScale;
                doScroll(0, 0);
            }

        });

        translateAnimator.start();


    }

    //动画的重载，可以不体现出放大缩放，只是移动了一个x,y而已
    public void doAnimate(final float x, final float y, int duration) {

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

        animator.setDuration(duration);

        if (drawActivityNotAvailable()) {
            return;
        }

        DrawActivity.getDrawActivity().allowOperation = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (drawActivityNotAvailable()) {
                    return;
                }
                DrawActivity.getDrawActivity().allowOperation = true;
            }
        }, duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float lastX = 0;
            float lastY = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();

                float curX = x * value;
                float curY = y * value;

                matrix.postTranslate(-lastX, -lastY);
                bufferMatrix.postTranslate(-lastX, -lastY);

                matrix.postTranslate(curX, curY);
                bufferMatrix.postTranslate(curX, curY);

                lastX = curX;
                lastY = curY;

                doScroll(0, 0);
            }

        });

        animator.start();

    }

    /**
     * True when there is no current DrawActivity or it is finishing; callers then skip work that
     * needs it.
     */
    private boolean drawActivityNotAvailable() {
        return DrawActivity.getDrawActivity() == null || DrawActivity.getDrawActivity().isFinishing();
    }

    /**
     * 设置使用的画笔颜色
     * <p>
     * id=>当前选中的颜色id
     */
    public void setUserPaintColorId(int id) {

        curId = id;
        shouldDrawList[1] = true;
        shouldDrawList[0] = true;

        render();
    }

    //根据传入的xy坐标，计算出第几行第几列，以及在这个框里面的位置
    protected PosInfo getPosInfo(float x, float y) {

        PosInfo posInfo = new PosInfo();
        matrix.getValues(matrixValues);

        //缩放尺寸后的当前大小
        float curWidth = bitmapSize * matrixValues[Matrix.MSCALE_X];
        float curHeight = bitmapSize * matrixValues[Matrix.MSCALE_Y];

        //都获取实际坐标需要用
        float offsetX = matrixValues[Matrix.MTRANS_X];
        float offsetY = matrixValues[Matrix.MTRANS_Y];

        //获取当前位置在实际的位移
        float curX = x - offsetX;
        float curY = y - offsetY;

        //计算出占curWidth,curHeight的比例
        float rateX = curX / curWidth;
        float rateY = curY / curHeight;

        //确定第几行第几列
        int i = (int) (roundData.row * rateY);
        int j = (int) (roundData.col * rateX);

        //获取偏移量
        float coverX = roundData.col * rateX % 1;
        float coverY = roundData.row * rateY % 1;

        posInfo.row = i;
        posInfo.col = j;
        posInfo.coverRateX = coverX;
        posInfo.coverRateY = coverY;

        return posInfo;
    }

    /*
    处理实际的画画操作
     */
    public void doUserPaint(float x, float y, int op) {

        drawPoint.set(x, y);

        //获取目前的点的列表
        PosInfo posInfo = getPosInfo(x, y);

        //定位目前的框框在哪里
        int i, j;
        i = posInfo.row;
        j = posInfo.col;

        //判断偏移量，极大值之类的，或者是橡皮擦状态下
        float coverX = posInfo.coverRateX;
        float coverY = posInfo.coverRateY;

        boolean flag = true;

        //点在格子边缘且op不为1时，flag置为false
        if ((coverX < 0.1 || coverX > 0.9 || coverY < 0.1 || coverY > 0.9) && op != 1) {
            flag = false;
        }

        // Returns before render, so a point off the grid does not move the magnifier on screen.
        if (i < 0 || j < 0 || i > roundData.row - 1 || j > roundData.col - 1) {
            return;
        }

        Pixel pixel = roundData.map.get(i).get(j);

        //底层逻辑是已经选中了，没必要再修改，要么渲染就行，要么是渲染加处于长按的操作

        if (isEraser) {

            // Nothing to erase; in magnifier mode the redraw still moves the magnifier to
            // drawPoint.
            if (pixel.selected == false) {
                if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
                    render();
                }
            } else {
                ArrayList<RecordBaseItemWithPixel> items = new ArrayList<>();

                // The record and the new curId use the cell's own id, so an erased cell no longer
                // keeps the wrong color.
                items.add(new RecordBaseItemWithPixel(i, j, pixel.id, pixel));

                updateSelected(items, false);

                shouldDrawList[3] = true;

                render();
            }

        } else {
            //短按的阴影动作,或者说已经是正确的颜色了
            //也就是全涂满了，剩下的只有长按了
            if (pixel.curId == curId && pixel.selected) {
                if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
                    render();
                }
            } else if (!flag && pixel.id != curId) {
                //长按时候的轮廓阴影动作
                render();
            } else {

                // Recorded only when the stroke gets this far, so onDraw's magnifier check sees
                // the op of the last stroke that reached this point.
                drawOperation = op;

                //如果是保护状态，并且点击到其他颜色了，什么都不做，只渲染绘制
                if (isProtected && pixel.id != curId) {
                    render();
                } else {

                    //有变动，记录一下
                    ArrayList<RecordBaseItemWithPixel> items = new ArrayList<>();

                    items.add(new RecordBaseItemWithPixel(i, j, curId, pixel));

                    updateSelected(items, true);
                    shouldDrawList[3] = true;

                    render();
                }
            }

        }
    }

    /**
     * 处理实际的画画操作，一次处理多个点
     */
    public void doUserPaint(ArrayList<Point> pList, int op) {
        for (int k = 0; k < pList.size(); k++) {
            float x, y;
            x = pList.get(k).x;
            y = pList.get(k).y;

            drawPoint.set(x, y);

            //获取目前的点的列表
            PosInfo posInfo = getPosInfo(x, y);

            //定位目前的框框在哪里
            int i, j;
            i = posInfo.row;
            j = posInfo.col;

            //判断偏移量，极大值之类的，或者是橡皮擦状态下
            float coverX = posInfo.coverRateX;
            float coverY = posInfo.coverRateY;

            boolean flag = true;

            //点在格子边缘且op不为1时，flag置为false
            if ((coverX < 0.1 || coverX > 0.9 || coverY < 0.1 || coverY > 0.9) && op != 1) {
                flag = false;
            }

            if (i < 0 || j < 0 || i > roundData.row - 1 || j > roundData.col - 1) {
                // A point outside the grid is skipped; the rest of the batch goes on.
                continue;
            }

            Pixel pixel = roundData.map.get(i).get(j);

            //底层逻辑是已经选中了，没必要再修改，要么渲染就行，要么是渲染加处于长按的操作
            if (isEraser) {

                if (pixel.selected == false) {

                } else {
                    ArrayList<RecordBaseItemWithPixel> items = new ArrayList<>();

                    items.add(new RecordBaseItemWithPixel(i, j, pixel.id, pixel));

                    updateSelected(items, false);

                    shouldDrawList[3] = true;
                }

            } else {
                //短按的阴影动作,或者说已经是正确的颜色了
                //也就是全涂满了，剩下的只有长按了
                if (pixel.curId == curId && pixel.selected) {

                } else if (!flag && pixel.id != curId) {

                } else {

                    drawOperation = op;

                    //如果是保护状态，并且点击到其他颜色了，什么都不做，只渲染绘制
                    if (isProtected && pixel.id != curId) {

                    } else {

                        //有变动，记录一下
                        ArrayList<RecordBaseItemWithPixel> items = new ArrayList<>();

                        items.add(new RecordBaseItemWithPixel(i, j, curId, pixel));

                        updateSelected(items, true);
                        shouldDrawList[3] = true;

                    }
                }

            }

        }
        render();
    }

    //自动寻路，寻找下一个显示的位置，然后到该位置
    public void goNextPosition() {

        matrix.getValues(matrixValues);

        boolean loop = true;
        int i = 0;
        int j = 0;

        float curLeft = matrixValues[Matrix.MTRANS_X];
        float curTop = matrixValues[Matrix.MTRANS_Y];

        boolean shouldFind = false;

        while (loop && i < roundData.row) {

            j = 0;

            while (j < roundData.col) {

                Pixel pixel = roundData.map.get(i).get(j);

                if (pixel.id == curId) {
                    if (pixel.selected == false || (pixel.selected == true && pixel.id != pixel.curId)) {
                        loop = false;
                        shouldFind = true;
                        break;
                    }
                }

                j++;
            }

            //找到时保留当前行号
            if (loop) {
                i++;
            }
        }

        if (!shouldFind) {
            return;
        }

        // The hint sound plays on every attempt, including each retry after enlarging.
        SoundManager.getSoundManager(getContext()).playShort(SoundManager.ITEM_HINT);


        if (getCurSize() < minCellSize) {

            enlarge();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    goNextPosition();
                }
            }, 400);

        } else {

            // j*size+curLeft is the cell's left edge on screen. Example: size 40, j 30, translate
            // x -200 give 1000, so with a 1080 px view dx = 540-1000 = -460.
            float dx = (canvasWidth / 2) - (j * getCurSize() + curLeft);
            float dy = (canvasHeight / 2) - (i * getCurSize() + curTop);

            doAnimate(dx, dy, 300);
        }
    }

    //魔法橡皮擦帮助用户抹平所有没有完全涂完的地方
    public void doMagicEraser() {

        //获取所有涂过颜色没有选中的地方
        ArrayList<RecordBaseItemWithPixel> list = new ArrayList<>();

        for (int i = 0; i < roundData.row; i++) {
            for (int j = 0; j < roundData.col; j++) {

                Pixel pixel = roundData.map.get(i).get(j);

                if (pixel.curId != pixel.id) {
                    list.add(new RecordBaseItemWithPixel(i, j, pixel.id, pixel));
                }
            }
        }

        updateSelected(list, false);

        shouldDrawList[3] = true;
        render();

    }

    //爆炸，填充该点附近半径内的非白色格子
    public void boomAt(float x, float y) {

        matrix.getValues(matrixValues);

        PosInfo posInfo = getPosInfo(x, y);

        int i = posInfo.row;
        int j = posInfo.col;

        int k = 5;

        ArrayList<RecordBaseItemWithPixel> list = new ArrayList<>();

        for (int m = i - k; m < i + k + 1; m++) {
            for (int n = j - k; n < j + k + 1; n++) {

                if (m < 0 || n < 0 || m > roundData.row - 1 || n > roundData.col - 1) {
                } else {
                    int distance = (i - m) * (i - m) + (j - n) * (j - n);

                    if (distance <= k * k) {
                        Pixel pixel = roundData.map.get(m).get(n);
                        String colorItemString = roundData.colors.get(pixel.id)[1];
                        if (colorItemString.equals("#ffffff")) {
                        } else {
                            list.add(new RecordBaseItemWithPixel(m, n, pixel.id, pixel));
                        }
                    }
                }
            }
        }

        updateSelected(list, true);
        shouldDrawList[3] = true;

        render();
    }

    //直接定位到附近地点，没有动画过程
    public void setMagnifierDirect(float x, float y) {

        drawPoint.set(x, y);
        render();
    }

    //获取目前bitmap在屏幕中单位格子的大小
    public float getCurSize() {
        matrix.getValues(matrixValues);
        return cellSize * matrixValues[Matrix.MSCALE_X];
    }

    //设置为是否需要保护
    public void setShouldProtect(boolean isProtected) {

        this.isProtected = isProtected;

        shouldDrawList[0] = true;
        render();
    }

    //缩小放大的全范围的操作
    public void shrink(boolean isAuto) {

        if (!DrawActivity.getDrawActivity().allowOperation) {
            return;
        }

        matrix.getValues(matrixValues);
        float curLeft = -matrixValues[Matrix.MTRANS_X];
        float curTop = -matrixValues[Matrix.MTRANS_Y] + marginTop;

        //矫正焦点
        float centerX = 0;
        float centerY = 0;

        if (matrixValues[Matrix.MSCALE_X] > 1.1) {
            centerX = curLeft / (matrixValues[Matrix.MSCALE_X] - 1);
        }

        if (matrixValues[Matrix.MSCALE_Y] > 1.1) {
            centerY = (matrixValues[Matrix.MSCALE_Y] + 1) * marginTop + curTop;
            centerY /= matrixValues[Matrix.MSCALE_Y] - 1;
        }

        //如果焦点为0的话，移到图的中心点
        if (centerX == 0) {
            centerX = canvasWidth / 2;
        }

        if (centerY == 0) {
            centerY = marginTop + (canvasHeight - marginTop) / 2;
        }

        // canvasWidth/(bitmapSize*scale) is the factor that returns the grid to full-view width.
        if (isAuto) {
            doAnimate(canvasWidth / (bitmapSize * matrixValues[Matrix.MSCALE_X]), centerX, centerY, 400);
        } else {

            // A manual shrink from a large zoom first stops at middleCellSize. The 20 is in
            // pixels, so with middleCellSize 90 a cell of 150 px gets a factor of 0.6.
            if (getCurSize() > middleCellSize + 20) {
                doAnimate(middleCellSize / getCurSize(), centerX, centerY, 300);
            } else {
                doAnimate(canvasWidth / (bitmapSize * matrixValues[Matrix.MSCALE_X]), centerX, centerY, 400);
            }
        }

    }

    /*
    放大的动作
     */
    public void enlarge() {

        if (!DrawActivity.getDrawActivity().allowOperation) {
            return;
        }

        matrix.getValues(matrixValues);
        float curLeft = -matrixValues[Matrix.MTRANS_X];
        float curTop = -matrixValues[Matrix.MTRANS_Y] + marginTop;

        float centerX = 0;
        float centerY = 0;

        if (matrixValues[Matrix.MSCALE_X] > 1.1) {
            centerX = curLeft / (matrixValues[Matrix.MSCALE_X] - 1);
        }

        if (matrixValues[Matrix.MSCALE_Y] > 1.1) {
            centerY = (matrixValues[Matrix.MSCALE_Y] + 1) * marginTop + curTop;
            centerY /= matrixValues[Matrix.MSCALE_Y] - 1;
        }

        if (centerX == 0) {
            centerX = canvasWidth / 2;
        }

        if (centerY == 0) {
            centerY = marginTop + (canvasHeight - marginTop) / 2;
        }

        if (getCurSize() < middleCellSize - 20) {
            doAnimate(middleCellSize / getCurSize(), centerX, centerY, 300);
        } else {
            doAnimate(maxCellSize / getCurSize(), centerX, centerY, 300);
        }
    }

    /**
     * Sets selected and curId on each listed Pixel from the item's id. A wrong-color fill makes
     * the device vibrate for 100 ms and mutes the success sound for the whole batch. It then
     * refreshes the activity's progress and color status and posts a row/col/id list to the record
     * thread. With isSelected true and an empty list it still plays a success sound and posts an
     * empty record. It does nothing at all if the activity is gone.
     */
    public void updateSelected(ArrayList<RecordBaseItemWithPixel> indexes, boolean isSelected) {

        if (drawActivityNotAvailable()) {
            return;
        }

        boolean flag = true;

        ArrayList<RecordBaseItem> list = new ArrayList<>();

        for (int k = 0; k < indexes.size(); k++) {

            RecordBaseItemWithPixel item = indexes.get(k);
            Pixel pixel = item.pixel;

            pixel.selected = isSelected;
            pixel.curId = indexes.get(k).id;
            //涂错颜色时震动，并且不播放涂色音效
            if (isSelected && pixel.curId != pixel.id) {
                flag = false;

                DrawActivity.getDrawActivity().vibrator.vibrate(100);

            }

            list.add(new RecordBaseItem(item.row, item.col, item.id));
        }

        if (isSelected && flag) {
            // Math.random()*4 truncates to 0..3, choosing one of the four success sounds.
            int r = (int) (Math.random() * 4);

            int[] sounds = new int[]{SoundManager.RIGHT_1, SoundManager.RIGHT_2, SoundManager.RIGHT_3, SoundManager.RIGHT_4};
            SoundManager.getSoundManager(getContext()).playShort(sounds[r]);
        }

        if (DrawActivity.getDrawActivity() != null) {
            DrawActivity.getDrawActivity().updateProgress();

            DrawActivity.getDrawActivity().updateColorStatus();
        }

        Message message = new Message();
        Bundle bundle = new Bundle();
        // The record list is wrapped in an outer list to fit putParcelableArrayList; the handler
        // takes element 0 back out.
        ArrayList sendList = new ArrayList<>();
        sendList.add(list);
        bundle.putParcelableArrayList("list", sendList);
        bundle.putBoolean("selected", isSelected);
        message.setData(bundle);

        // Hands off to the record thread, so the recorder never runs on the caller's thread and
        // records are handled in the order they were sent.
        recordRunnable.mHandler.sendMessage(message);

    }

    //渲染
    public void render() {
        invalidate();
    }

    /**
     * Runs a Looper on its own thread. Its handler unpacks each record message and passes the list
     * and the selected flag to recorder.record, one message at a time.
     */
    public class RecordThread implements Runnable {

        public Handler mHandler = null;

        @SuppressLint("HandlerLeak")
        public void run() {
            Looper.prepare();

            // Checked once; if the view was detached before the thread got here, no handler or
            // loop is created and mHandler stays null.
            if (shouldRun) {
                mHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        boolean isSelected = bundle.getBoolean("selected");
                        ArrayList<RecordBaseItem> receiveList = (ArrayList) bundle.getParcelableArrayList("list").get(0);
                        recorder.record(receiveList, isSelected);
                    }
                };
                // Blocks this thread until onDetachedFromWindow quits the looper.
                Looper.loop();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        // This has an effect only if the record thread has not reached its check yet; a running
        // loop is stopped by quitSafely.
        shouldRun = false;
        // Records already sent are written before the record thread ends.
        if (recordRunnable.mHandler != null) {
            recordRunnable.mHandler.getLooper().quitSafely();
        }
    }

    /**
     * Zero-based index of the color currently being painted, as used for colors and Pixel ids.
     */
    public int getCurId() {
        return curId;
    }
}
