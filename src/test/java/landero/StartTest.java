/*
 * Drives the app from a cold start through its first-run screens to the three-tab main screen,
 * then launches it again and expects the main screen straight away. A second test checks the guide
 * canvas on its own: it is attached twice and then touched once, and the guide must report the
 * touched cell. AppStart.next is given a time to wait and returns the screen that follows;
 * AppStart.user is applied to the guide and subscription screens before each step past them.
 */
package landero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import landero.activity.MainActivity;
import landero.activity.SimpleGuideActivity;
import landero.activity.SubscribeActivity;
import landero.activity.WelcomeActivity;
import landero.common.Settings;
import landero.view.SimpleGuideCanvas;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstLaunchRunsTheGuideAndTheSubscriptionPageThenTheMainScreenWithThreeTabs() throws Exception {
        Activity welcome = AppStart.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(welcome.getApplication() instanceof BaseApplication);

        // A 2600 ms wait lets the welcome screen move on by itself, and the welcome screen must
        // already be finishing once the guide is up.
        Activity guide = AppStart.next(welcome, Duration.ofMillis(2600));
        assertTrue(guide instanceof SimpleGuideActivity);
        assertTrue(welcome.isFinishing());
        Activity subscribe = AppStart.next(AppStart.user(guide), Duration.ofMillis(100));
        assertTrue(subscribe instanceof SubscribeActivity);
        // Once the subscription page has been shown, its guide flag is off.
        assertTrue(!Settings.isShowSubscribeGuide());

        Activity main = AppStart.next(AppStart.user(subscribe), Duration.ofMillis(100));
        assertTrue(main instanceof MainActivity);
        SmartTabLayout tabs = main.findViewById(R.id.smart_tab);
        String[] names = {"Library", "My Work", "Import"};
        for (int i = 0; i < names.length; i++) {
            // Each tab's label is read from its own tab_text view and compared in order, so a
            // swapped tab also fails.
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).findViewById(R.id.tab_text)).getText().toString());
        }

        // The same 2600 ms launch is now expected to skip the guide and the subscription page and
        // land on the main screen.
        assertTrue(AppStart.next(AppStart.launch(), Duration.ofMillis(2600)) instanceof MainActivity);
    }

    @Test
    public void theGuideFillsTheTouchedCellOfACanvasTallerThanWideAndAfterItIsAttachedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SimpleGuideCanvas canvas = new SimpleGuideCanvas(activity, null);
        List<String> filled = new ArrayList<>();
        // The canvas is attached, then removed and attached again, with a frame run after each
        // attach. On the first pass removeView runs before the canvas has a parent.
        for (int attach = 0; attach < 2; attach++) {
            root.removeView(canvas);
            // A 240 by 360 px layout makes the canvas taller than it is wide.
            root.addView(canvas, new FrameLayout.LayoutParams(240, 360));
            AppStart.frame(activity);
        }
        canvas.setTouchGuide();
        canvas.setGuideCallBack(new SimpleGuideCanvas.GuideCallBack() {
            public void onLongPress() {
            }

            public void onActionUp() {
            }

            public void onPixelFilled(int col, int row) {
                filled.add(col + "," + row);
            }

            public void onAllPixelFilled() {
            }
        });
        canvas.setCanDrawId(0);
        // cells are 240 / 12 = 20 px square; column 7, row 7 is one the guide empties
        AppStart.touch(canvas, MotionEvent.ACTION_DOWN, 150, 150);
        // A single ACTION_DOWN must report exactly one cell: 150 / 20 = 7.5, truncated to column 7
        // and row 7.
        assertEquals(List.of("7,7"), filled);
    }
}
