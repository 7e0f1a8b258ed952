/*
 * Runs one colouring session on a grid image, in which each cell has a target colour index and the
 * user fills cells by tapping or by dragging after a long press. init loads the grid as a
 * RoundData, preferring a cached in-progress copy over the source JSON. It then sets up the
 * DrawView canvas, the palette of non-white colours and the four prop icons (bomb, magic eraser,
 * shield, prompt). Touches go through MOnTouchListener to scroll, scale, tap or stroke on the
 * canvas. Progress and per-colour completion are counted on worker threads and posted to
 * drawHandler, which updates views on the main thread. onPause reports usage rates for the period
 * since onResume and writes the grid back to the cache.
 */
package landero.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import landero.R;
import landero.activity_assist.DrawActAdSubsHelper;
import landero.bbase.ads.AdPosition;
import landero.bbase.ads.AdsHelper;
import landero.bean.ImageData;
import landero.bean.Pixel;
import landero.bean.Point;
import landero.bean.RoundData;
import landero.common.MessageEvent;
import landero.common.UsageConst;
import landero.data.DbHelper;
import landero.data.GameProps;
import landero.data.ImageFileHelper;
import landero.data.dbmodel.ImageWorkInfo;
import landero.manager.ShowBubbleManager;
import landero.manager.SoundManager;
import landero.util.LongPressDetector;
import landero.util.Util;
import landero.view.ColorItemView;
import landero.view.DrawView;
import landero.view.EraserView;
import landero.view.IconWithTagView;
import landero.view.ProgressView;

public class DrawActivity extends AppCompatActivity {
    /**
     * Intent extra key for the image id; sendRoundData reuses it as the id key in its usage
     * parameters.
     */
    public static final String IMAGE_ID = "image_id";
    public static final String TAG = "touchpal";
    /**
     * Keys for the per-gesture counters that sendRoundData reports as rates per 30 seconds of
     * play.
     */
    public static final String TAP_PAINT_COUNT = "tap_paint_count";
    public static final String LONG_PRESS_PAINT_COUNT = "long_press_paint_count";
    public static final String SWITCH_MODE_COUNT = "switch_mode_count";
    public static final String SINGLE_FINGER_COUNT = "single_finger_count";
    public static final String DOUBLE_FINGER_COUNT = "double_finger_count";
    public static final String ENLARGE_COUNT = "enlarge_count";
    public static final String SHRINK_COUNT = "shrink_count";
    public static final String SWITCH_COLOR_COUNT = "switch_color_count";
    /**
     * Tap modes are switched by updateToolStatus(BOMB, ...) and read in handleTap: a tap either
     * paints one cell or sets off a bomb.
     */
    public static final int TAP_MODE_NORMAL = 0;
    public static final int TAP_MODE_BOOM = 1;
    /**
     * PINCH_MODE_SCALE is set when a second pointer goes down and reset on ACTION_UP or CANCEL; it
     * sorts a finished gesture into the single-finger or double-finger count.
     */
    public static final int PINCH_MODE_FREE = 0;
    public static final int PINCH_MODE_SCALE = 1;
    /**
     * Long-press modes are stored on drawView.longPressMode and switched by the brush and
     * magnifier buttons.
     */
    public static final int LONG_PRESS_PEN = 0;
    public static final int LONG_PRESS_MAGNIFIER = 1;
    /**
     * Passed to drawView.doUserPaint to tell drag strokes (OP_SCROLL) from single taps (OP_TAP);
     * the long-press callback also assigns OP_SCROLL to drawView.drawOperation.
     */
    public static final int OP_SCROLL = 0;
    public static final int OP_TAP = 1;
    /**
     * Set in onCreate and cleared in onDestroy, so getDrawActivity returns null once the activity
     * is destroyed.
     */
    private static DrawActivity drawActivity;
    DrawView drawView;
    LinearLayout colorGroup;
    public Vibrator vibrator;
    public String materialId;
    /**
     * Colour entries are string arrays: index 0 is the hex colour, where "#ffffff" means a
     * background colour that is never shown or counted, and index 2 is "y" when the colour is
     * shielded. The grid is changed while painting and cached in onPause.
     */
    RoundData roundData;
    DrawActAdSubsHelper drawActAdSubsHelper;
    /**
     * 允许操作画图
     */
    public boolean allowOperation = true;
    LongPressDetector detector = null;
    Gson gson = new Gson();
    Context context = this;
    HashMap<Integer, IconWithTagView> toolViewHashMap = new HashMap<>();
    /**
     * Stays false until the first UPDATE_PROGRESS message, which comes from init; this keeps a
     * finished image from replaying the completion sound, shrink and toast when it is opened.
     */
    boolean hasInitProgress = false;
    boolean hasInitColorFinished = false;
    /**
     * Set by tap or stroke painting. The automatic jump to the share screen happens only after
     * painting in this session.
     */
    boolean hasPainted = false;
    /**
     * One Toast is kept for each screen position and reused by toast().
     */
    Toast topToast = null;
    Toast bottomToast = null;
    /**
     * Reset to true in onResume and cleared once the automatic share jump is scheduled or the
     * share button is pressed, so the automatic jump is scheduled at most once per resume.
     */
    boolean canJumpShare = true;
    private long mStartTime;
    private float mProgress;
    private int pinchMode = PINCH_MODE_FREE;
    /**
     * scaleCenter is filled from the first two pointers through the four-coordinate Point.set.
     * lastCenter is the reference position for scroll deltas and stroke interpolation. downPoint
     * is the ACTION_DOWN position used for the tap threshold.
     */
    private Point scaleCenter = new Point();
    private Point lastCenter = new Point();
    private Point downPoint = new Point();
    /**
     * Finger distance from the previous pinch event. The ratio of the new distance to this one is
     * the step scale factor.
     */
    private float lastDistance;
    /**
     * Set by the long-press callback. Until ACTION_UP it turns single-finger moves from scrolling
     * into painting.
     */
    private boolean hasLongPressed = false;
    /**
     * True at the start of each gesture. Cleared by a second pointer or by moving more than 5 px
     * from downPoint, so only a still single touch reaches handleTap.
     */
    private boolean isTap = true;
    private int wrongCount;
    private int tapMode = TAP_MODE_NORMAL;
    /**
     * Gesture counters for usage reporting. initDataCount zeroes them on each resume, and
     * sendRoundData divides them by play time.
     */
    private int switchColorCount = 0;
    private int tapPaintCount = 0;
    private int longPressPaintCount = 0;
    private int switchModeCount = 0;
    private int singleFingerCount = 0;
    private int doubleFingerCount = 0;
    private int enlargeCount = 0;
    private int shrinkCount = 0;

    /**
     * Message.what codes for drawHandler: UPDATE_PROGRESS comes from updateProgress,
     * UPDATE_COLOR_STATUS from updateColorStatus.
     */
    final int UPDATE_PROGRESS = 0;
    final int UPDATE_COLOR_STATUS = 1;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the main thread. The worker threads send their results here so that views are only touched
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    Handler drawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS: {
                    // progress is the fraction of non-white cells holding their correct colour (0
                    // to 1). wrong counts selected cells that hold the wrong colour, plus any
                    // selected background cell.
                    mProgress = msg.getData().getFloat("progress");
                    wrongCount = msg.getData().getInt("wrong");
                    //update progress
                    ShowBubbleManager.getShowBubbleManager().triggerMagicEraser(wrongCount, mProgress);

                    // The progress value is stored on every message, not only when it changes.
                    DbHelper.saveOrUpdateImageProgress(materialId, mProgress);
                    // Completion is celebrated only after the initial message, as hasInitProgress
                    // guards.
                    if (mProgress >= 1f && hasInitProgress) {
                        SoundManager.getSoundManager(context).playShort(SoundManager.THROUGH);
                        drawView.shrink(true);
                        toast(getResources().getString(R.string.toast_finished_work), true);
                    }
                    ProgressView progressView = findViewById(R.id.progress_view);
                    progressView.setProgress(mProgress);
                    progressView.invalidate();

                    // The share button turns green when progress reaches 1.
                    ImageView shareButton = findViewById(R.id.btn_share);
                    if (mProgress >= 1f) {
                        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.correct_green));
                    } else {
                        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.correct));
                    }

                    // Example: the user paints the last cell, so progress is 1, hasPainted is true
                    // and canJumpShare is true. The share button bounces five times at 600 ms
                    // each, and ShareActivity opens 3000 ms later. canJumpShare is cleared first
                    // so later progress messages do not schedule a second jump.
                    if (hasPainted && mProgress >= 1f && canJumpShare) {
                        canJumpShare = false;
                        YoYo.with(Techniques.Bounce).duration(600).repeat(5).
                                playOn(shareButton);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(context, ShareActivity.class);
                                intent.putExtra("materialId", materialId);
                                startActivity(intent);
                            }
                        }, 3000);
                    }

                    // Set after the checks above so that only the message triggered by init skips
                    // the celebration.
                    hasInitProgress = true;
                    break;
                }
                case UPDATE_COLOR_STATUS: {
                    int id = msg.getData().getInt("id");
                    boolean finished = msg.getData().getBoolean("finished");
                    // Palette items use the colour index as their view id (see addColorToGroup),
                    // so the id in the message finds the matching ColorItemView.
                    ColorItemView colorItemView = findViewById(id);
                    colorItemView.setFinished(finished);
                    // The worker thread sends one UPDATE_COLOR_STATUS message for each non-white
                    // colour.
                    hasInitColorFinished = true;
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called from onResume, so each resume-to-pause period reports its own counts.
     */
    private void initDataCount() {
        switchColorCount = 0;
        tapPaintCount = 0;
        longPressPaintCount = 0;
        switchModeCount = 0;
        singleFingerCount = 0;
        doubleFingerCount = 0;
        enlargeCount = 0;
        shrinkCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the drawing screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        drawActivity = this;
        // The image id from the launching intent. init also uses it to pick the data source, and
        // onPause uses it as the cache key.
        materialId = getIntent().getStringExtra(IMAGE_ID);
        setContentView(R.layout.activity_draw);
        //全局变量初始化
        init();
        // The guide video opens on every launch until the "has_played_guide" preference is true.
        // Nothing here sets that preference.
        if (!SharePreUtils.getInstance().getBoolean("has_played_guide", false)) {
            DrawGuideVideoActivity.startActivity(this);
        }
        // Built after init because it needs materialId. It shows the subscribe or watch-ad dialog
        // when a prop's stored count is 0, and is destroyed in onDestroy.
        drawActAdSubsHelper = new DrawActAdSubsHelper(this, materialId);
    }

    /**
     * Launches the drawing screen for one image id, passed under the IMAGE_ID extra.
     */
    public static void startActivity(Context context, String imgId) {
        Intent in = new Intent(context, DrawActivity.class);
        in.putExtra(IMAGE_ID, imgId);
        context.startActivity(in);
    }

    public static DrawActivity getDrawActivity() {
        return drawActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows a new automatic share jump after returning, for example from ShareActivity.
        canJumpShare = true;
        bbase.usage().record("draw_activity_pv");
        // Start of the timed play period. sendRoundData in onPause measures playing_time from
        // here.
        mStartTime = System.currentTimeMillis();
        SoundManager.getSoundManager(context).playLongBgm(SoundManager.PAINT_BGM);
        initDataCount();
    }

    /**
     * Order matters here. The canvas and touch handling are set up first, then the grid is loaded
     * and the starting colour chosen. The props and palette are built from that colour, and only
     * then are the progress and colour-status threads started, since they read roundData.
     */
    protected void init() {
        if (TextUtils.isEmpty(materialId)) {
            finish();
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        drawView = findViewById(R.id.canvas);
        drawView.setOnTouchListener(new MOnTouchListener());

        // Long-press handling. It does nothing while zoomed out below minCellSize or when more
        // than one finger is down. Otherwise it vibrates and marks the long press, so the
        // following moves paint. It sets the magnifier at the press point and moves lastCenter
        // there so the first stroke segment starts at the press.
        detector = new LongPressDetector(this, motionEvent -> {
            if (drawView.getCurSize() < drawView.minCellSize || motionEvent.getPointerCount() != 1) {
                return;
            }
            longPressPaintCount++;
            hasLongPressed = true;
            vibrator.vibrate(100);

            float x = motionEvent.getX();
            float y = motionEvent.getY();

            drawView.isDrawing = true;
            drawView.drawOperation = OP_SCROLL;
            drawView.setMagnifierDirect(x, y);
            lastCenter.set(x, y);
        });
        colorGroup = findViewById(R.id.color_list);

        // Data source order: a cached in-progress grid is used as-is after initColors. Otherwise
        // ids containing "up" load the user-upload JSON and all others load the bundled asset
        // JSON; either is wrapped in a new RoundData.
        if (ImageFileHelper.hasCacheFile(this, materialId)) {
            String json = ImageFileHelper.getCacheFileJson(this, materialId);
            roundData = gson.fromJson(json, RoundData.class);
            roundData.initColors();
        } else {
            if (materialId.contains("up")) {
                String json = ImageFileHelper.getUserUploadFileJson(this, materialId);
                ImageData imageData = gson.fromJson(json, ImageData.class);
                if(imageData == null) {
                    return ;
                }
                roundData = new RoundData(imageData);
            } else {
                String json = ImageFileHelper.getAssetFileJson(this, materialId);
                ImageData imageData = gson.fromJson(json, ImageData.class);
                if(imageData == null) {
                    return ;
                }
                roundData = new RoundData(imageData);
            }
        }

        // Picks the first non-white colour as the starting paint colour. Example: colours
        // [#ffffff, #ff0000, ...] give curId 1. If the loop finds none, curId stays 1.
        int curId = 1;
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (!roundData.colors.get(i)[0].equals("#ffffff")) {
                curId = i;
                break;
            }
        }
        // A starting colour already marked "y" starts the canvas in shielded mode and shows the
        // shield icon as active.
        boolean isProtect = roundData.colors.get(curId)[2].equals("y");
        drawView.init(roundData, curId, isProtect);
        drawView.render();


        // The keys are the GameProps item types, which the bubble manager, updateToolStatus and the
        // ad dialog use too.
        toolViewHashMap.put(GameProps.BOMB, findViewById(R.id.boom));
        toolViewHashMap.put(GameProps.MAGIC_ERASER, findViewById(R.id.magic_eraser));
        toolViewHashMap.put(GameProps.PROTECT, findViewById(R.id.protect));
        toolViewHashMap.put(GameProps.PROMPT, findViewById(R.id.prompt));

        // Each icon shows its stored prop count. Only the shield icon can start active, depending
        // on whether the starting colour is shielded.
        toolViewHashMap.get(GameProps.BOMB).init(R.drawable.bomb, GameProps.getPropStorage(GameProps.BOMB, this), false);
        toolViewHashMap.get(GameProps.MAGIC_ERASER).init(R.drawable.magic_eraser, GameProps.getPropStorage(GameProps.MAGIC_ERASER, this), false);
        toolViewHashMap.get(GameProps.PROTECT).init(R.drawable.protect, GameProps.getPropStorage(GameProps.PROTECT, this), isProtect);
        toolViewHashMap.get(GameProps.PROMPT).init(R.drawable.light, GameProps.getPropStorage(GameProps.PROMPT, this), false);

        // The palette must exist before updateColorStatus runs, because its messages look up
        // palette items by id.
        addColorToGroup(roundData, curId);

        // ShowBubbleManager is a singleton holding each prop's icon and hint bubble, keyed by
        // GameProps type. onDestroy tears it down.
        ShowBubbleManager manager = ShowBubbleManager.getShowBubbleManager();
        manager.setPropsViewMap(GameProps.MAGIC_ERASER, toolViewHashMap.get(GameProps.MAGIC_ERASER));
        manager.setPropsViewMap(GameProps.BOMB, toolViewHashMap.get(GameProps.BOMB));
        manager.setPropsViewMap(GameProps.PROTECT, toolViewHashMap.get(GameProps.PROTECT));
        manager.setPropsViewMap(GameProps.PROMPT, toolViewHashMap.get(GameProps.PROMPT));

        manager.setBubbleViewMap(GameProps.MAGIC_ERASER, findViewById(R.id.bubble_magic_eraser));
        manager.setBubbleViewMap(GameProps.BOMB, findViewById(R.id.bubble_bomb));
        manager.setBubbleViewMap(GameProps.PROTECT, findViewById(R.id.bubble_protect));
        manager.setBubbleViewMap(GameProps.PROMPT, findViewById(R.id.bubble_prompt));

        // The brush icon is shown active to match the LONG_PRESS_PEN mode set just below.
        ImageView brushView = findViewById(R.id.brush);
        brushView.setImageDrawable(getResources().getDrawable(R.drawable.brush_active));

        drawView.longPressMode = LONG_PRESS_PEN;
        // Both calls start worker threads; their results come back later through drawHandler.
        updateProgress();
        updateColorStatus();
        // Stores an ImageWorkInfo record for this image, with zeros for its other three fields.
        DbHelper.saveImageWorkInfo(new ImageWorkInfo(materialId, 0, 0L, 0));
    }

    /**
     * For each non-white colour, a worker thread scans the grid until it finds a cell that needs
     * that colour but is not correctly filled. It then posts whether the colour is complete.
     */
    public void updateColorStatus() {
        new Thread(() -> {
            for (int i = 0; i < roundData.colors.size(); i++) {
                if (roundData.colors.get(i)[0].equals("#ffffff")) {
                    continue;
                }
                int id = i;
                boolean isIdFinished = true;
                for (int j = 0; j < roundData.row; j++) {
                    for (int k = 0; k < roundData.col; k++) {
                        Pixel pixel = roundData.map.get(j).get(k);
                        // A cell counts as done only when it is selected and its current colour
                        // equals its target. Example: a cell with target 3 that is selected with
                        // colour 5 keeps colour 3 unfinished.
                        if (pixel.id == id && !(pixel.curId == pixel.id && pixel.selected)) {
                            isIdFinished = false;
                            break;
                        }
                    }
                    // The first unfinished cell stops the scan of the whole grid for this colour.
                    if (!isIdFinished) {
                        break;
                    }
                }

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                if (isIdFinished) {
                    bundle.putBoolean("finished", true);
                } else {
                    bundle.putBoolean("finished", false);
                }
                message.setData(bundle);
                message.what = UPDATE_COLOR_STATUS;
                drawHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Counts the whole grid on a worker thread. Example: 100 non-white cells with 40 correctly
     * filled give progress 0.4. Two selected background cells and three non-white cells painted
     * with the wrong colour give wrong = 5, which the main thread passes to the magic-eraser
     * bubble check.
     */
    public void updateProgress() {
        new Thread(() -> {
            int total = 0;
            int finished = 0;
            int wrong = 0;
            for (int i = 0; i < roundData.row; i++) {
                for (int j = 0; j < roundData.col; j++) {
                    Pixel pixel = roundData.map.get(i).get(j);
                    boolean isWhite = roundData.colors.get(pixel.id)[0].equals("#ffffff");
                    if (!isWhite) {
                        total++;
                    }
                    if (!isWhite && pixel.id == pixel.curId && pixel.selected) {
                        finished++;
                    }
                    // Any selected background cell counts as a mistake, whatever colour it holds.
                    if (isWhite && pixel.selected ||
                            (!isWhite && pixel.selected && pixel.id != pixel.curId)) {
                        wrong++;
                    }
                }
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            float progress = (float) finished / total;
            bundle.putFloat("progress", progress);
            bundle.putInt("wrong", wrong);
            message.setData(bundle);
            message.what = UPDATE_PROGRESS;
            drawHandler.sendMessage(message);
        }).start();

    }

    private void addColorToGroup(RoundData roundData, int curId) {
        // The placeholder palette item from the layout only supplies the size and margins that
        // every generated item copies.
        ColorItemView border = findViewById(R.id.color_item);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) border.getLayoutParams();
        colorGroup.removeAllViews();

        // One listener is shared by all palette items. It tells them apart by view id, which is
        // the colour index.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchColorCount++;
                SoundManager.getSoundManager(context).playShort(SoundManager.PAINT_CHOOSE_COLOR);
                // The count and sound happen on every click, but the colour only changes when no
                // stroke is in progress.
                if (!drawView.isDrawing) {
                    int id = view.getId();
                    setActiveColor(id);
                }
            }
        };

        // Background colours get no palette item. Each shown item has its colour index as its view
        // id and the colourMap entry for that index as its label.
        for (int i = 0; i < roundData.colors.size(); i++) {
            if (roundData.colors.get(i)[0].equals("#ffffff")) {
                continue;
            }
            ColorItemView colorView = new ColorItemView(this);
            colorView.setId(i);
            colorView.setText(roundData.colorMap.get(i) + "");
            colorView.setColor(roundData.colors.get(i)[0]);

            colorView.setOnClickListener(clickListener);
            colorView.setLayoutParams(params);
            if (roundData.colors.get(i)[2].equals("y")) {
                colorView.setProtected(true);
            }
            if (i == curId) {
                colorView.toggleActive();
            }
            colorGroup.addView(colorView);
        }
    }

    /**
     * Sets the paint colour on the canvas before checking the item, so re-selecting the active
     * colour still sets it. A new colour turns off the eraser and deselects the previous item. It
     * then syncs the shield icon and canvas protect state with the item's protected flag, and for
     * unshielded colours asks the bubble manager whether to suggest a shield.
     */
    public void setActiveColor(int id) {
        drawView.setUserPaintColorId(id);
        ColorItemView colorItemView = findViewById(id);
        if (colorItemView.getActive()) {
            return;
        }

        EraserView normal = findViewById(R.id.normal_eraser);
        if (normal.getActive()) {
            drawView.isEraser = false;
            normal.toggleActive();
            normal.invalidate();
        }

        // At most one palette item is active, so the loop stops at the first active one it finds.
        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            ColorItemView colorItemViewCur = (ColorItemView) colorGroup.getChildAt(i);
            if (colorItemViewCur.getActive()) {
                colorItemViewCur.toggleActive();
                colorItemViewCur.invalidate();
                break;
            }
        }

        if (colorItemView.getProtected()) {
            updateToolStatus(GameProps.PROTECT, true);
        } else {
            updateToolStatus(GameProps.PROTECT, false);
        }
        colorItemView.toggleActive();
        colorItemView.invalidate();
        if (!colorItemView.getProtected()) {
            ShowBubbleManager.getShowBubbleManager().calcNeedProtectBubble(roundData, id);
        }
    }

    /**
     * Called on ACTION_UP for touches that stayed within 5 px and had only one pointer.
     */
    private void handleTap(MotionEvent motionEvent) {
        if (drawView == null) {
            return;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // While zoomed out below minCellSize a tap zooms in instead of painting. Example: current
        // cell size 10 and middleCellSize 40 give a ×4 zoom centred on the tap over 300 ms.
        if (drawView.getCurSize() < drawView.minCellSize) {
            enlargeCount++;
            drawView.doAnimate(drawView.middleCellSize / drawView.getCurSize(), x, y, 300);
            return;
        }

        // A bomb tap uses up bomb mode: it switches back to normal taps and takes one bomb from
        // storage. Bomb mode can only be turned on while the stored count is above 0.
        if (tapMode == TAP_MODE_BOOM) {
            SoundManager.getSoundManager(this).playShort(SoundManager.ITEM_BOMB);
            drawView.boomAt(x, y);
            updateToolStatus(GameProps.BOMB, false);
            int num = GameProps.getPropStorage(GameProps.BOMB, this);
            GameProps.savePropStorage(GameProps.BOMB, num - 1, this);
            refreshToolView();
            bbase.usage().record("draw_bomb_usage", 1);
        } else if (tapMode == TAP_MODE_NORMAL) {
            tapPaintCount++;
            drawView.doUserPaint(x, y, OP_TAP);
            hasPainted = true;
        }
    }

    /**
     * Every control is ignored while a stroke is in progress. The paid props follow one pattern:
     * with stock they act and take one from storage, and at 0 they open the subscribe or watch-ad
     * dialog.
     */
    public void onClick(View view) {
        if (drawView.isDrawing) {
            return;
        }
        switch (view.getId()) {
            case R.id.prompt: {
                int num = GameProps.getPropStorage(GameProps.PROMPT, this);
                if (num > 0) {
                    // A prompt on a colour that is already complete only shows a toast and keeps
                    // the prompt.
                    ColorItemView currentColorItemView = findViewById(drawView.getCurId());
                    if (currentColorItemView.getFinished()) {
                        toast("This Color Has Already Finished", false);
                        break;
                    }
                    drawView.goNextPosition();
                    GameProps.savePropStorage(GameProps.PROMPT, num - 1, this);
                    refreshToolView();
                    bbase.usage().record("draw_prompt_usage", 1);
                } else {
                    drawActAdSubsHelper.showSubsAndWatchAdDialog(getResources().getDrawable(R.drawable.light), GameProps.PROMPT, true, true);
                }
                break;
            }
            // Pressing the bomb only switches bomb mode on or off. The bomb is used up in
            // handleTap when the picture is tapped.
            case R.id.boom: {
                SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
                int num = GameProps.getPropStorage(GameProps.BOMB, this);
                if (num > 0) {
                    if (tapMode == TAP_MODE_BOOM) {
                        updateToolStatus(GameProps.BOMB, false);
                    } else {
                        toast("Click picture to color the image in bulk.", false);
                        updateToolStatus(GameProps.BOMB, true);
                    }
                } else {
                    drawActAdSubsHelper.showSubsAndWatchAdDialog(getResources().getDrawable(R.drawable.bomb), GameProps.BOMB, true, true);
                }
                break;
            }
            case R.id.enlarge: {
                SoundManager.getSoundManager(context).playShort(SoundManager.SPECIAL_CLICK);
                enlargeCount++;
                drawView.enlarge();
                break;
            }
            case R.id.shrink: {
                SoundManager.getSoundManager(context).playShort(SoundManager.SPECIAL_CLICK);
                shrinkCount++;
                drawView.shrink(false);
                break;
            }
            case R.id.magic_eraser: {
                SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
                // The count is read when the button is pressed and saved as num - 1 when the
                // dialog is confirmed; cancelling takes nothing.
                final int num = GameProps.getPropStorage(GameProps.MAGIC_ERASER, this);
                if (num > 0) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
                            getResources().getString(R.string.dialog_use_magic_eraser)).setNegativeButton("cancel", null)
                            .setPositiveButton("sure", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    drawView.doMagicEraser();
                                    SoundManager.getSoundManager(context).playShort(SoundManager.ITEM_MAGICERASER);
                                    GameProps.savePropStorage(GameProps.MAGIC_ERASER, num - 1, context);
                                    refreshToolView();
                                    bbase.usage().record("draw_magic_eraser_usage", 1);
                                    toast("All errors has been cleaned.", false);
                                }
                            }).create();
                    dialog.show();
                } else {
                    drawActAdSubsHelper.showSubsAndWatchAdDialog(getResources().getDrawable(R.drawable.magic_eraser), GameProps.MAGIC_ERASER, true, true);
                }
                break;
            }
            // Shielding is refused in eraser mode, and an already-shielded colour only gets a
            // toast. Otherwise the colour's entry at index 2 becomes "y", so the shield is kept in
            // the cached grid and reloaded with it.
            case R.id.protect: {
                if (drawView.isEraser) {
                    toast("Erase can't use shield.", false);
                    break;
                }
                IconWithTagView protectView = (IconWithTagView) view;
                int num = GameProps.getPropStorage(GameProps.PROTECT, this);
                if (num > 0) {
                    if (protectView.getActive()) {
                        toast("Number " + roundData.colorMap.get(drawView.getCurId()) + " has been protected."
                                , false);
                        break;
                    }
                    SoundManager.getSoundManager(this).playShort(SoundManager.ITEM_SHIELD);
                    drawView.setShouldProtect(true);
                    updateToolStatus(GameProps.PROTECT, true);
                    roundData.colors.get(drawView.getCurId())[2] = "y";
                    toast("Shield has protected  number " + roundData.colorMap.get(drawView.getCurId()) + "."
                            , false);
                    GameProps.savePropStorage(GameProps.PROTECT, num - 1, this);
                    refreshToolView();
                    bbase.usage().record("draw_shield_usage", 1);
                } else {
                    drawActAdSubsHelper.showSubsAndWatchAdDialog(getResources().getDrawable(R.drawable.protect), GameProps.PROTECT, true, true);
                }
                break;
            }
            // Turning on the eraser deselects the palette item and the shield icon. The eraser is
            // turned off by picking a colour in setActiveColor; pressing the eraser again does
            // nothing.
            case R.id.normal_eraser: {
                SoundManager.getSoundManager(context).playShort(SoundManager.PAINT_CHOOSE_ERASER);
                EraserView normalView = (EraserView) view;
                if (!normalView.getActive()) {
                    for (int i = 0; i < colorGroup.getChildCount(); i++) {
                        ColorItemView colorItemView = (ColorItemView) colorGroup.getChildAt(i);
                        if (colorItemView.getActive()) {
                            colorItemView.toggleActive();
                            colorItemView.invalidate();
                            break;
                        }
                    }

                    drawView.isEraser = true;
                    normalView.toggleActive();
                    normalView.invalidate();
                    IconWithTagView protectView = findViewById(R.id.protect);
                    protectView.setActive(false);
                    protectView.invalidate();
                }
                break;
            }
            // The magnifier and brush buttons set the long-press mode both ways. Each toasts only
            // when it actually changes the mode.
            case R.id.magnifier: {
                SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
                switchModeCount++;
                if (drawView.longPressMode == LONG_PRESS_PEN) {
                    toast(getResources().getString(R.string.toast_change_to_magnifier), true);
                }
                drawView.longPressMode = LONG_PRESS_MAGNIFIER;
                ImageView magnifier = findViewById(R.id.brush);
                magnifier.setImageDrawable(getResources().getDrawable(R.drawable.brush));
                magnifier = findViewById(R.id.magnifier);
                magnifier.setImageDrawable(getResources().getDrawable(R.drawable.magnifier_active));
                break;
            }
            case R.id.brush: {
                SoundManager.getSoundManager(context).playShort(SoundManager.NORMAL_CLICK);
                switchModeCount++;
                if (drawView.longPressMode == LONG_PRESS_MAGNIFIER) {
                    toast(getResources().getString(R.string.toast_change_to_brush), true);
                }
                drawView.longPressMode = LONG_PRESS_PEN;
                ImageView magnifier = findViewById(R.id.magnifier);
                magnifier.setImageDrawable(getResources().getDrawable(R.drawable.magnifier));
                magnifier = findViewById(R.id.brush);
                magnifier.setImageDrawable(getResources().getDrawable(R.drawable.brush_active));
                break;
            }
            case R.id.btn_share: {
                SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
                // Blocks the automatic share jump, so ShareActivity is not opened a second time.
                canJumpShare = false;
                Intent intent = new Intent();
                intent.setClass(this, ShareActivity.class);
                intent.putExtra("materialId", materialId);
                startActivity(intent);
                break;
            }
            case R.id.btn_back: {
                SoundManager.getSoundManager(this).playShort(SoundManager.NORMAL_CLICK);
                finish();
                break;
            }
            case R.id.btn_question: {
                DrawGuideVideoActivity.startActivity(this);
            }
            default:
                break;
        }
    }

    /**
     * Keeps one toast at the top (100 dp offset) and one at the bottom (140 dp offset); showing
     * one cancels the other. Reused toasts get the new text, so quick calls replace the message
     * rather than queue it.
     */
    public void toast(String msg, boolean isTop) {
        Toast mToast;
        if (isTop) {
            if (bottomToast != null) {
                bottomToast.cancel();
            }
            if (topToast == null) {
                topToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            topToast.setGravity(Gravity.TOP, 0, Util.dip2px(context, 100));
            mToast = topToast;
        } else {
            if (topToast != null) {
                topToast.cancel();
            }
            if (bottomToast == null) {
                bottomToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            bottomToast.setGravity(Gravity.BOTTOM, 0, Util.dip2px(context, 140));
            mToast = bottomToast;
        }

        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Re-reads all four stored prop counts and updates the badges after any prop is used or
     * bought.
     */
    public void refreshToolView() {
        toolViewHashMap.get(GameProps.BOMB).updateStorage(GameProps.getPropStorage(GameProps.BOMB, this));
        toolViewHashMap.get(GameProps.MAGIC_ERASER).updateStorage(GameProps.getPropStorage(GameProps.MAGIC_ERASER, this));
        toolViewHashMap.get(GameProps.PROTECT).updateStorage(GameProps.getPropStorage(GameProps.PROTECT, this));
        toolViewHashMap.get(GameProps.PROMPT).updateStorage(GameProps.getPropStorage(GameProps.PROMPT, this));
    }

    /**
     * Turning the bomb on deactivates the magic eraser icon. PROTECT keeps the draw view, the
     * current colour item and the shield icon in step. Other types only redraw their icon.
     */
    public void updateToolStatus(int toolType, boolean status) {
        // Every GameProps type passed here must have an entry in toolViewHashMap, which init fills
        // for all four.
        IconWithTagView iconWithTagView = toolViewHashMap.get(toolType);
        switch (toolType) {
            case GameProps.BOMB: {
                if (status) {
                    iconWithTagView.setActive(true);
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).setActive(false);
                    toolViewHashMap.get(GameProps.MAGIC_ERASER).render();
                    // While bomb mode is on, the next qualifying tap goes to drawView.boomAt
                    // instead of painting.
                    tapMode = TAP_MODE_BOOM;
                } else {
                    tapMode = TAP_MODE_NORMAL;
                    iconWithTagView.setActive(false);
                }
                break;
            }
            case GameProps.PROTECT: {
                // Looks up the palette item for the current colour by its id, which is the colour
                // index.
                ColorItemView currentColorItemView = findViewById(drawView.getCurId());
                drawView.setShouldProtect(status);
                currentColorItemView.setProtected(status);
                iconWithTagView.setActive(status);
                break;
            }
            default: {
                break;
            }
        }

        // Redraws the icon for every tool type, including types the switch does not handle.
        iconWithTagView.render();
    }

    private void sendRoundData() {
        // is_first_open is true only when the stored first-open status is exactly 0.
        boolean isFirst = SharePreUtils.getInstance().getInt(WelcomeActivity.FIRST_OPEN_STATUS, -1) == 0;
        long playTime = System.currentTimeMillis() - mStartTime;

        // multiple is 30s
        float multiple = (float) (playTime) / (30 * 1000);
        if (multiple < 1) {
            multiple = 1;
        }
        // Stores the play time of this resume-to-pause period for the image.
        DbHelper.saveOrUpdateImagePlayTime(materialId, playTime);
        Map<String, Object> params = new HashMap<>();
        params.put(IMAGE_ID, materialId);
        params.put("playing_time", playTime);
        params.put("progress", mProgress);
        params.put(SWITCH_COLOR_COUNT, switchColorCount / multiple);
        params.put(TAP_PAINT_COUNT, tapPaintCount / multiple);
        params.put(LONG_PRESS_PAINT_COUNT, longPressPaintCount / multiple);
        params.put(SWITCH_MODE_COUNT, switchModeCount / multiple);
        params.put(SINGLE_FINGER_COUNT, singleFingerCount / multiple);
        params.put(DOUBLE_FINGER_COUNT, doubleFingerCount / multiple);
        params.put(ENLARGE_COUNT, enlargeCount / multiple);
        params.put(SHRINK_COUNT, shrinkCount / multiple);
        params.put("is_first_open", isFirst);
        bbase.usage().record(UsageConst.IMAGE_PLAYING_TIME, params);
    }

    /**
     * Runs on every pause, so statistics and cache cover each visible period. Caching the grid
     * here lets the next init resume from the cache, and the EventBus event tells listeners that
     * this image's cache changed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendRoundData();
        Util.cacheRoundData(this, roundData, materialId);
        EventBus.getDefault().post(new MessageEvent(MessageEvent.IMAGE_CACHE_CHANGED, materialId));
        SoundManager.getSoundManager(this).stopLongBgm(SoundManager.PAINT_BGM);
    }

    @Override
    public void finish() {
        super.finish();
        //展示插屏
        AdsHelper.recordAds("before_interstitial", "back_to_home_interstitial", AdsHelper.getIns().canShowInterstitialAds());
        AdsHelper.getIns().checkAndShowInterstitialAds(AdPosition.back_to_home_interstitial, this);
    }

    /**
     * Clears the static reference and releases the bubble manager and ad helper created during
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawActivity = null;
        ShowBubbleManager.destroy();
        drawActAdSubsHelper.destroy();
    }

    /**
     * Turns raw touches into canvas actions. One finger scrolls, or paints after a long press. Two
     * or more fingers pinch-zoom and pan around the midpoint. A touch that stays still is a tap.
     * Every event is also passed to the long-press detector.
     */
    class MOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match for any finger.
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Both reference points start at the touch-down position: lastCenter for
                    // scroll deltas, downPoint for the tap threshold.
                    lastCenter.set(event.getX(), event.getY());
                    downPoint.set(event.getX(), event.getY());
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    //多指操作
                    if (event.getPointerCount() > 1) {
                        //缩放
                        float distance = Util.getDistance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        scaleCenter.set(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        // Zooms by the step ratio of finger distances. Example: 200 px last time
                        // and 220 px now give doScale(1.1) around the current centre.
                        drawView.doScale(distance / lastDistance, scaleCenter.x, scaleCenter.y);
                        lastDistance = distance;

                        //滚动只为平移
                        float scrollX = scaleCenter.x - lastCenter.x;
                        float scrollY = scaleCenter.y - lastCenter.y;
                        // Scrolls by the negative of the centre's movement, so the picture follows
                        // the fingers.
                        drawView.doScroll(-scrollX, -scrollY);

                        lastCenter.set(scaleCenter);
                    }
                    if (event.getPointerCount() == 1) {
                        if (isTap) {
                            float x = event.getX();
                            float y = event.getY();
                            float distance = Util.getDistance(downPoint.x, downPoint.y, x, y);
                            // The 5 px threshold is measured from the down position, so a slow
                            // drag of small moves is not a tap.
                            if (distance > 5) {
                                isTap = false;
                            }
                        }

                        // Without a long press one finger scrolls the canvas so the content
                        // follows the finger. After a long press it paints from lastCenter to the
                        // current point.
                        if (!hasLongPressed) {
                            drawView.doScroll(lastCenter.x - event.getX(), lastCenter.y - event.getY());
                            lastCenter.set(event.getX(), event.getY());
                        } else {
                            // Returning here also skips the long-press detector for this event.
                            if (!allowOperation) {
                                return false;
                            }
                            hasPainted = true;
                            float x = event.getX();
                            float y = event.getY();
                            drawView.isDrawing = true;

                            // Fills the gap between move events with points every 10 px so fast
                            // drags do not skip cells. Example: from (0,0) to (25,0) the distance
                            // is 25, so times is 2 and the points are (10,0), (20,0) and then
                            // (25,0).
                            float step = 10;
                            ArrayList<Point> points = new ArrayList<>();
                            float distance = Util.getDistance(lastCenter.x, lastCenter.y, x, y);
                            if (distance > step) {
                                int times = (int) (distance / step);
                                for (int i = 0; i < times; i++) {
                                    Point point = new Point();
                                    point.x = lastCenter.x + (x - lastCenter.x) * (i + 1) * (step / distance);
                                    point.y = lastCenter.y + (y - lastCenter.y) * (i + 1) * (step / distance);
                                    points.add(point);
                                }
                                points.add(new Point(x, y));
                                drawView.doUserPaint(points, OP_SCROLL);
                            } else {
                                drawView.doUserPaint(event.getX(), event.getY(), OP_SCROLL);
                            }

                            lastCenter.set(event.getX(), event.getY());
                        }
                    }
                    break;
                }
                // A second finger always ends any chance of a tap and starts pinch mode. The
                // distance and centre are taken now so the first move applies only the change
                // since this point.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    isTap = false;
                    pinchMode = PINCH_MODE_SCALE;
                    scaleCenter.set(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    lastCenter.set(scaleCenter);
                    lastDistance = Util.getDistance(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    break;

                }
                // The pointer index of the lifted finger comes from shifting the unmasked action.
                // With three or more fingers, the pinch moves on to the two fingers that stay.
                // With two, lastCenter jumps to the remaining finger so one-finger scrolling goes
                // on without a jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    if (pinchMode == PINCH_MODE_SCALE) {
                        if (event.getPointerCount() > 2) {
                            if ((event.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                                scaleCenter.set(event.getX(1), event.getY(1),
                                        event.getX(2), event.getY(2));
                                lastCenter.set(scaleCenter);
                            } else if ((event.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 1) {
                                scaleCenter.set(event.getX(0), event.getY(0),
                                        event.getX(2), event.getY(2));
                                lastCenter.set(scaleCenter);
                            }
                        } else {
                            if ((event.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
                                lastCenter.set(event.getX(1), event.getY(1));
                            } else if ((event.getAction()) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 1) {
                                lastCenter.set(event.getX(0), event.getY(0));
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // A long-press stroke counts in neither finger count. Otherwise the gesture
                    // counts as single-finger or double-finger depending on whether a second
                    // pointer ever went down.
                    if ((!hasLongPressed) && (pinchMode == PINCH_MODE_FREE)) {
                        singleFingerCount++;
                    } else if ((!hasLongPressed) && (pinchMode == PINCH_MODE_SCALE)) {
                        doubleFingerCount++;
                    }
                    hasLongPressed = false;
                    pinchMode = PINCH_MODE_FREE;
                    // Ends any stroke so that palette and tool clicks work again.
                    drawView.isDrawing = false;
                    drawView.setMagnifierDirect(event.getX(), event.getY());
                    // The tap is handled at release, after the gesture flags have been reset.
                    if (isTap) {
                        handleTap(event);
                    }
                    isTap = true;
                    break;
                }
            }
            // The detector sees each event after it has been handled above, including the
            // ACTION_UP that ends its timing.
            detector.onTouchEvent(event);
            return true;
        }
    }
}
