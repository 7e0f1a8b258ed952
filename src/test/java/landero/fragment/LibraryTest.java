/*
 * Checks the library tab. It tests the category names, the lock labels on the first five cards,
 * and which cards open the drawing screen or an unlock dialog. It also tests that a locked card
 * shows the rate prompt on a later day, and that an ad unlock saved in the database survives a
 * reload. shownGrid finds the visible grid under the pager, and other test classes call it too.
 */
package landero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.format.DateUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import landero.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import landero.AppStart;
import landero.R;
import landero.activity.DrawActivity;
import landero.bean.ImagesInfo;
import landero.common.Settings;
import landero.data.DbHelper;
import landero.data.ImageDataHelper;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryTest {

    /**
     * A depth-first search in child index order that returns the first RecyclerView that is shown.
     * The view itself is checked before its children, so a grid nested inside a shown grid is
     * never returned. It returns null if none is found.
     */
    public static RecyclerView shownGrid(View view) {
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = shownGrid(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void libraryShowsCategoriesAndCardsWithLockLabels() throws Exception {
        Activity main = AppStart.mainScreen();
        // findViewById on the pager searches only its own subtree, so this finds the category
        // strip and not the main screen's tab strip.
        SmartTabLayout categories = main.findViewById(R.id.view_pager).findViewById(R.id.smart_tab);
        List<String> names = new ArrayList<>();
        // Unlike the main screen's tabs, each category tab is itself the TextView.
        for (int i = 0; i < 3; i++) names.add(((TextView) categories.getTabAt(i)).getText().toString());
        assertEquals(List.of("New", "Love", "Nature"), names);

        RecyclerView grid = shownGrid(main.findViewById(R.id.view_pager));
        // The New category is expected to hold exactly five cards.
        assertEquals(5, grid.getAdapter().getItemCount());
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.unlock_type);
            // A hidden label counts as "", so only visible lock labels are compared.
            labels[i] = label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
        }
        // Cards 0 to 2 are free, card 3 needs an ad and card 4 needs VIP.
        assertEquals(List.of("", "", "", "AD", "VIP"), List.of(labels));
    }

    @Test
    public void freeCardOpensDrawingAndLockedCardDoesNot() throws Exception {
        Activity main = AppStart.mainScreen();
        RecyclerView grid = shownGrid(main.findViewById(R.id.view_pager));
        // The AD card opens no screen within 100 ms. It shows a dialog whose ad_layout is visible
        // instead.
        grid.getChildAt(3).performClick();
        assertNull(AppStart.next(main, Duration.ofMillis(100)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ad_layout).isShown());

        // Card 1 is free and opens the drawing screen with picture c0001.
        grid.getChildAt(1).performClick();
        Activity draw = AppStart.next(main, Duration.ofMillis(100));
        assertTrue(draw instanceof DrawActivity);
        assertEquals("c0001", draw.getIntent().getStringExtra(DrawActivity.IMAGE_ID));
    }

    @Test
    public void onALaterDayALockedCardOpensTheRatePromptAtMostThreeTimesThenTheUnlockDialog() throws Exception {
        Activity main = AppStart.mainScreen();
        // the app was installed yesterday
        Settings.setFirstShowTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        RecyclerView grid = shownGrid(main.findViewById(R.id.view_pager));
        // Only the fourth tap's dialog has an ad_layout; the first three do not. Each dialog is
        // dismissed, so the next tap's dialog is the latest.
        for (int tap = 0; tap < 4; tap++) {
            grid.getChildAt(3).performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(tap == 3, shown.findViewById(R.id.ad_layout) != null);
            shown.dismiss();
        }
    }

    @Test
    public void adUnlockedPictureStaysUnlockedAfterRestart() throws Exception {
        AppStart.mainScreen();
        // The unlock row is saved and the data is reloaded. In Nature, c0002 must be normal while
        // c0005 stays an ad card.
        DbHelper.saveUnlockImageInfo("c0002");
        ImageDataHelper.get().updateData();
        for (ImagesInfo.ImagesBean image : ImageDataHelper.get().getImageByTabType("Nature")) {
            if (image.getId().equals("c0002")) assertTrue(image.isNormal());
            if (image.getId().equals("c0005")) assertTrue(image.isAd());
        }
    }
}
