package landero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.daltedex.noah.ararat.AraratDatabase;

import landero.activity.MainActivity;
import landero.bbase.ProcessMainService;
import landero.activity.SimpleGuideActivity;
import landero.activity.SubscribeActivity;

/**
 * Starts the program as Android does, under Robolectric: the Application of the manifest, then
 * the launcher Activity and each Activity it hands on to, with a PNG of every screen in
 * target/screens/. Run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    static final File SCREENS = new File("target/screens");
    static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    /** The cells that the first-run guide empties, as SimpleGuideCanvas lists them (column, row). */
    static final int[][] GUIDE_CELLS = {{7, 7}, {6, 10}, {6, 9}, {7, 9}, {8, 9}, {7, 8}, {8, 8}, {9, 8}, {9, 7}};

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        for (int screen = 1; activity != null; screen++) {
            screenshot(activity, String.format("%02d-%s", screen, activity.getClass().getSimpleName()));
            activity = next(user(activity), Duration.ofSeconds(3));
        }
        // a few seconds of the app's background work: polling, the data channel, usage uploads
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // what the maker's server holds now, and what the data channel stored from it
        try (InputStream in = new URL("http://localhost/state").openStream()) {
            Files.copy(in, new File(SCREENS, "server-state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(SCREENS, "stored-promotions.xml").toPath(),
                String.valueOf(AraratDatabase.getInstance().getVersionValue("Presentation")).getBytes("UTF-8"));
    }

    /**
     * The user's part of a first launch: colours the guide's empty cells, by taps and then by a
     * long press and drag, and on the subscription page chooses "Not now".
     */
    public static Activity user(Activity activity) {
        if (activity instanceof SimpleGuideActivity) {
            ViewPager pager = activity.findViewById(R.id.guide_pager);
            for (int step = 0; step < 2; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                frame(activity);
                View canvas = pager.getChildAt(step).findViewById(R.id.guide_canvas);
                float cell = canvas.getWidth() / 12f;
                for (int i = 0; i < GUIDE_CELLS.length; i++) {
                    float x = (GUIDE_CELLS[i][0] + .5f) * cell, y = (GUIDE_CELLS[i][1] + .5f) * cell;
                    if (step == 0 || i == 0) touch(canvas, MotionEvent.ACTION_DOWN, x, y);
                    if (step == 1 && i == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                    if (step == 1) touch(canvas, MotionEvent.ACTION_MOVE, x, y);
                    if (step == 0 || i == GUIDE_CELLS.length - 1) touch(canvas, MotionEvent.ACTION_UP, x, y);
                }
            }
        } else if (activity instanceof SubscribeActivity) {
            activity.findViewById(R.id.go_straight).performClick();
        }
        return activity;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The launcher Activity of the manifest, created and resumed. */
    public static Activity launch() throws Exception {
        // The device's part: its media player plays any sound or clip, 2 s long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        runServices(app);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** A first launch, through the guide and the subscription page, to the main screen. */
    public static Activity mainScreen() throws Exception {
        Activity activity = launch();
        while (!(activity instanceof MainActivity)) activity = next(user(activity), Duration.ofSeconds(3));
        return activity;
    }

    /**
     * Lets the main thread run for the given time; the Activity of this app that was started
     * meanwhile, or null.
     */
    public static Activity next(Activity current, Duration wait) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        for (Intent intent; (intent = shadowOf(current).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(current.getPackageName())) {
                // As Android does: the current screen pauses before the next one is created, and
                // stops (or is destroyed, when finishing) once that one shows.
                ActivityController<?> last = CONTROLLERS.get(current);
                last.pause();
                Activity next = start(intent);
                if (current.isFinishing()) last.stop().destroy();
                else last.stop();
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
        }
        // a screen that finished with none after it is destroyed
        if (current.isFinishing()) CONTROLLERS.get(current).pause().stop().destroy();
        return null;
    }

    /**
     * The device's part for services: it runs each service the app started, and a service it
     * binds to is the app's ProcessMainService, reached through its binder.
     */
    static void runServices(Application app) throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProcessMainService.class),
                Robolectric.setupService(ProcessMainService.class).onBind(null));
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The screen's part: lays the window out at 720x1280 and draws one frame of it. */
    public static Bitmap frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = frame(activity);
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
