/*
 * Runs the picture-painting screen under Robolectric at a fixed 360x640 dp size, opening pictures
 * by id and driving them with colour-button clicks and touch events placed on grid cells. Touch
 * points come from the canvas matrix, so a tap lands on the intended cell at any zoom or pan. Each
 * test then checks the result in cell state, stored progress, tool counts, hint visibility or
 * saved files. Work done on background threads is only seen after settle(), so every assertion on
 * progress or saved state follows a call to it.
 */
package landero.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import landero.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import landero.AppStart;
import landero.R;
import landero.activity.DrawActivity;
import landero.bean.Pixel;
import landero.data.DbHelper;
import landero.data.GameProps;
import landero.manager.ShowBubbleManager;
import landero.util.Util;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
    /**
     * Created on the first open() and reused by later calls; JUnit 4 builds a new instance for
     * each test, so no test sees another's main screen.
     */
    private Activity main;

    private DrawActivity open(String id) throws Exception {
        if (main == null) main = AppStart.mainScreen();
        DrawActivity.startActivity(main, id);
        // The cast only holds if the activity AppStart.next returns is the drawing screen that
        // startActivity launched just before.
        DrawActivity draw = (DrawActivity) AppStart.next(main, Duration.ofMillis(50));
        AppStart.frame(draw);
        return draw;
    }

    /** Lets the worker threads that count progress post their results, and handles them. */
    private static void settle() throws InterruptedException {
        // Three rounds of a 60 ms real sleep and a 20 ms idle of the main looper's virtual clock
        // give background threads time to post, then run what they posted. A result posted after
        // the third round is not handled before the test continues.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The centre of a cell on the screen; a row or column past the grid lies beyond its edge. */
    private static float[] cellCentre(DrawView view, float row, float col) {
        // The cached matrixValues array is refreshed here. Indexes 0, 2 and 5 are the x scale, x
        // translation and y translation.
        view.matrix.getValues(view.matrixValues);
        // The column count is used for both axes, so cells are taken to be square. For example,
        // bitmapSize 720, scale 0.5 and 20 columns give 18 px cells, and column 7 is centred at x
        // = translation + 7.5 * 18 = translation + 135.
        float cell = view.bitmapSize * view.matrixValues[0] / view.roundData.col;
        return new float[]{view.matrixValues[2] + (col + .5f) * cell, view.matrixValues[5] + (row + .5f) * cell};
    }

    private static void touch(DrawView view, int action, float[] at) {
        AppStart.touch(view, action, at[0], at[1]);
    }

    /**
     * A down and an up at one point, with no move between them, form a single-cell tap.
     */
    private static void tapCell(DrawView view, int row, int col) {
        float[] at = cellCentre(view, row, col);
        touch(view, MotionEvent.ACTION_DOWN, at);
        touch(view, MotionEvent.ACTION_UP, at);
    }

    /**
     * Colour buttons are found by using the colour number as the view id. Every cell whose target
     * number equals it is then tapped in row order, and cells of other numbers are left untouched.
     */
    private static void paintAll(DrawActivity draw, DrawView view, int colour) {
        draw.findViewById(colour).performClick();
        for (int i = 0; i < view.roundData.row; i++) {
            for (int j = 0; j < view.roundData.col; j++) {
                if (view.roundData.map.get(i).get(j).id == colour) tapCell(view, i, j);
            }
        }
    }

    private static float progress(String id) {
        // Reads the first stored progress record for the image; get(0) throws if none has been
        // written.
        return DbHelper.queryImageProgressByImageId(id).get(0).getProgress();
    }

    @Test
    public void rightColourRaisesProgressAndWrongOneCountsAsWrong() throws Exception {
        DrawActivity draw = open("c0001");
        DrawView view = draw.findViewById(R.id.canvas);
        // Cell (1,7) of c0001 must be a number 1 cell, so that painting it with colour 2 is wrong.
        Pixel arm = view.roundData.map.get(1).get(7);
        assertEquals(1, arm.id);

        draw.findViewById(2).performClick();
        tapCell(view, 1, 7);
        settle();
        assertTrue(arm.selected);
        assertEquals(2, arm.curId);
        // A wrong colour still marks the cell and sets curId, but it adds nothing to progress.
        assertEquals(0f, progress("c0001"), 0f);
        assertTrue(shadowOf((android.os.Vibrator) draw.getSystemService(Activity.VIBRATOR_SERVICE)).isVibrating());

        // Repainting the same cell with its right number replaces curId, and only then does
        // progress rise.
        draw.findViewById(1).performClick();
        tapCell(view, 1, 7);
        settle();
        assertEquals(1, arm.curId);
        assertTrue(progress("c0001") > 0f);
    }

    @Test
    public void colourWithAllCellsRightShowsFinishedAndFullPictureGoesToShare() throws Exception {
        DrawActivity draw = open("c0001");
        DrawView view = draw.findViewById(R.id.canvas);
        paintAll(draw, view, 2);
        settle();
        // Only number 2 has been painted, so only its button reports finished.
        assertTrue(((ColorItemView) draw.findViewById(2)).getFinished());
        assertFalse(((ColorItemView) draw.findViewById(1)).getFinished());

        paintAll(draw, view, 1);
        settle();
        // Progress reaches exactly 1 after numbers 2 and 1, so the test relies on c0001 using no
        // other number.
        assertEquals(1f, progress("c0001"), 0f);
        // The share screen may start only after a delay, so the wait is up to 3 seconds; it must
        // carry the picture id.
        Activity share = AppStart.next(draw, Duration.ofSeconds(3));
        assertEquals("c0001", share.getIntent().getStringExtra("materialId"));
    }

    @Test
    public void leavingSavesTheWorkAndReopeningRestoresIt() throws Exception {
        DrawActivity draw = open("c0004");
        DrawView view = draw.findViewById(R.id.canvas);
        // The colour is read from the cell's own target, so the tap is always right.
        int colour = view.roundData.map.get(8).get(8).id;
        draw.findViewById(colour).performClick();
        tapCell(view, 8, 8);
        settle();
        draw.finish();
        AppStart.next(draw, Duration.ofMillis(10));
        main.onBackPressed();
        // the screen is gone, and its record thread ends once it has written what it was sent
        Thread recorder = view.recordRunnable.mHandler.getLooper().getThread();
        recorder.join(2000);
        assertFalse(recorder.isAlive());

        String dir = Util.getAppRoot(draw) + "c0004/";
        assertTrue(new File(dir + "cache.json").exists());
        assertTrue(new File(dir + "cache.png").exists());
        // A record line starts with row, column, colour and 1; colour 3 would give "8 8 3 1".
        assertTrue(Util.readSdCardFile(dir + "record.txt").startsWith("8 8 " + colour + " 1"));

        // main is already set, so reopening goes through the same main screen.
        DrawActivity again = open("c0004");
        Pixel restored = ((DrawView) again.findViewById(R.id.canvas)).roundData.map.get(8).get(8);
        assertTrue(restored.selected);
        assertEquals(colour, restored.curId);
    }

    @Test
    public void toolsChangeTheGridAndTheirCounts() throws Exception {
        DrawActivity draw = open("c0079");
        DrawView view = draw.findViewById(R.id.canvas);
        int[] counts = {2, 1, 6, 3};
        // These are the starting counts for tools 0 to 3; each tool used below is expected to drop
        // by exactly one.
        for (int tool = 0; tool < 4; tool++) assertEquals(counts[tool], GameProps.getPropStorage(tool, draw));

        // a wrong cell, then the magic eraser clears it
        int other = view.roundData.map.get(5).get(5).id == 1 ? 2 : 1;
        draw.findViewById(other).performClick();
        tapCell(view, 5, 5);
        draw.findViewById(R.id.magic_eraser).performClick();
        // The eraser acts only after its dialog is confirmed with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(view.roundData.map.get(5).get(5).selected);
        assertEquals(0, GameProps.getPropStorage(GameProps.MAGIC_ERASER, draw));

        // the bomb fills the right colours around the tapped cell
        draw.findViewById(R.id.boom).performClick();
        tapCell(view, 5, 5);
        settle();
        // (5,8) lies three columns right of the tapped cell and must end up painted with its own
        // number.
        Pixel near = view.roundData.map.get(5).get(8);
        assertTrue(near.selected && near.curId == near.id);
        assertEquals(1, GameProps.getPropStorage(GameProps.BOMB, draw));

        // the shield keeps other numbers from being painted
        draw.findViewById(1).performClick();
        draw.findViewById(R.id.protect).performClick();
        assertEquals("y", view.roundData.colors.get(1)[2]);
        assertEquals(2, GameProps.getPropStorage(GameProps.PROTECT, draw));

        draw.findViewById(R.id.prompt).performClick();
        assertEquals(5, GameProps.getPropStorage(GameProps.PROMPT, draw));
    }

    @Test
    public void aHintAskedForWhileAnotherShowsIsShownAfterIt() throws Exception {
        DrawActivity draw = open("c0001");
        ShowBubbleManager bubbles = ShowBubbleManager.getShowBubbleManager();
        bubbles.triggerBomb();
        bubbles.triggerPrompt();
        // The prompt hint stays hidden while the bomb hint is showing.
        assertEquals(View.GONE, draw.findViewById(R.id.bubble_prompt).getVisibility());
        // After 4.5 s of looper time, the bomb hint is gone and the queued prompt hint has taken
        // its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(View.GONE, draw.findViewById(R.id.bubble_bomb).getVisibility());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.bubble_prompt).getVisibility());
    }

    @Test
    public void aSlowPanOfAZoomedPictureMovesItAndPaintsNothing() throws Exception {
        DrawActivity draw = open("c0001");
        DrawView view = draw.findViewById(R.id.canvas);
        for (int i = 0; i < 2; i++) {
            draw.findViewById(R.id.enlarge).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        draw.findViewById(2).performClick();
        float[] at = cellCentre(view, 8, 7);
        // This is the x translation after zooming, as refreshed by cellCentre just above.
        float left = view.matrixValues[2];
        touch(view, MotionEvent.ACTION_DOWN, at);
        // 40 moves of 3 px each pan the picture 120 px left, which the assertion checks within 1
        // px, with no cell painted.
        for (int i = 0; i < 40; i++) {
            at[0] -= 3;
            touch(view, MotionEvent.ACTION_MOVE, at);
        }
        touch(view, MotionEvent.ACTION_UP, at);
        settle();
        view.matrix.getValues(view.matrixValues);
        assertEquals(left - 120, view.matrixValues[2], 1);
        assertFalse(view.roundData.map.get(8).get(7).selected);
    }

    @Test
    public void aStrokeThatComesBackIntoThePicturePaintsTheCellsItCrosses() throws Exception {
        DrawActivity draw = open("c0079");
        DrawView view = draw.findViewById(R.id.canvas);
        draw.findViewById(2).performClick();
        touch(view, MotionEvent.ACTION_DOWN, cellCentre(view, 13, 7));
        // 300 ms pass between the press and the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // in one move past the bottom edge, in the next back up to the top of the number 2 rows
        touch(view, MotionEvent.ACTION_MOVE, cellCentre(view, 17, 7));
        touch(view, MotionEvent.ACTION_MOVE, cellCentre(view, 11, 7));
        touch(view, MotionEvent.ACTION_UP, cellCentre(view, 11, 7));
        settle();
        for (int row = 11; row <= 13; row++) {
            Pixel pixel = view.roundData.map.get(row).get(7);
            assertTrue(pixel.selected && pixel.curId == 2);
        }
    }
}
