package landero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import landero.activity.MainActivity;
import landero.activity.SimpleGuideActivity;
import landero.activity.SubscribeActivity;
import landero.activity.WelcomeActivity;
import landero.common.Settings;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstLaunchRunsTheGuideAndTheSubscriptionPageThenTheMainScreenWithThreeTabs() throws Exception {
        Activity welcome = AppStart.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(welcome.getApplication() instanceof BaseApplication);

        Activity guide = AppStart.next(welcome, Duration.ofMillis(2600));
        assertTrue(guide instanceof SimpleGuideActivity);
        assertTrue(welcome.isFinishing());
        Activity subscribe = AppStart.next(AppStart.user(guide), Duration.ofMillis(100));
        assertTrue(subscribe instanceof SubscribeActivity);
        assertTrue(!Settings.isShowSubscribeGuide());

        Activity main = AppStart.next(AppStart.user(subscribe), Duration.ofMillis(100));
        assertTrue(main instanceof MainActivity);
        SmartTabLayout tabs = main.findViewById(R.id.smart_tab);
        String[] names = {"Library", "My Work", "Import"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).findViewById(R.id.tab_text)).getText().toString());
        }

        assertTrue(AppStart.next(AppStart.launch(), Duration.ofMillis(2600)) instanceof MainActivity);
    }
}
