package landero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.annotation.Config;

import java.time.Duration;

import landero.activity.MainActivity;
import landero.activity.WelcomeActivity;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherHandsOnToMainScreenWithThreeTabs() throws Exception {
        Activity welcome = AppStart.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(welcome.getApplication() instanceof BaseApplication);

        Activity main = AppStart.next(welcome, Duration.ofMillis(2600));
        assertTrue(main instanceof MainActivity);
        assertTrue(welcome.isFinishing());
        SmartTabLayout tabs = main.findViewById(R.id.smart_tab);
        String[] names = {"Library", "My Work", "Import"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).findViewById(R.id.tab_text)).getText().toString());
        }
    }
}
