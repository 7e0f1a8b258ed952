/*
 * Checks the My Work tab against saved works. It tests the completed and in-progress counts, the
 * reminder alarm, restarting and deleting a work, the empty label after a reopen, saving a shared
 * picture, and the notifications the alarm receiver posts. saveWork writes what the drawing screen
 * would leave behind and posts the change event. myWork opens the tab and returns its view, and
 * confirm presses OK on the latest dialog.
 */
package landero.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import landero.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import landero.AppStart;
import landero.R;
import landero.activity.ShareActivity;
import landero.activity.WelcomeActivity;
import landero.bean.ImageData;
import landero.bean.Pixel;
import landero.bean.RoundData;
import landero.common.MessageEvent;
import landero.data.DbHelper;
import landero.data.dbmodel.ImageWorkInfo;
import landero.receiver.AlarmReceiver;
import landero.util.Util;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorkTest {

    /** A work as the drawing screen leaves it: its database row, its cache files, and the event. */
    private static void saveWork(Activity activity, String id, boolean finished) {
        // The picture is built from the bundled assets data/<id>/image.json.
        RoundData round = new RoundData(new Gson().fromJson(Util.readAssetsFile("data/" + id + "/image.json", activity), ImageData.class));
        for (java.util.List<Pixel> row : round.map) {
            // A finished work marks every pixel selected. An unfinished one keeps the selection as
            // loaded.
            for (Pixel pixel : row) pixel.selected = finished || pixel.selected;
        }
        Util.cacheRoundData(activity, round, id);
        // Writes the work row and a progress of 1 for finished or 0.5 otherwise. The change event
        // posted after these writes is what the tab is expected to react to.
        DbHelper.saveImageWorkInfo(new ImageWorkInfo(id, 0, 0L, 0));
        DbHelper.saveOrUpdateImageProgress(id, finished ? 1f : .5f);
        EventBus.getDefault().post(new MessageEvent("IMAGE_CACHE_CHANGED", id));
    }

    /** The main screen on its My Work tab; the tab's view. */
    private static View myWork(Activity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 1 is My Work. Idling lets the pager create that fragment before its view is read.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(1).getView();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Presses the positive button of the latest dialog, which must be an AlertDialog. Idling
        // then runs the work posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedWorksShowWithTheirCountsAndRemindOfUnfinishedOnes() throws Exception {
        View tab = myWork(AppStart.mainScreen());
        Activity main = (Activity) tab.getContext();
        saveWork(main, "c0001", true);
        saveWork(main, "c0004", false);
        // A frame lays out the list, so its children exist when they are counted.
        AppStart.frame(main);
        // One finished and one half-done work give 1 completed, 1 in progress and two rows.
        assertEquals("1", text(tab, R.id.completed));
        assertEquals("1", text(tab, R.id.making));
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.recycler_View)).getChildCount());

        // An alarm must be scheduled whose intent carries from = 2.
        assertTrue(shadowOf((AlarmManager) main.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> shadowOf(alarm.operation).getSavedIntent().getIntExtra("from", 0) == 2));
    }

    @Test
    public void restartAndDeleteChangeTheDatabaseAndTheFiles() throws Exception {
        View tab = myWork(AppStart.mainScreen());
        Activity main = (Activity) tab.getContext();
        saveWork(main, "c0004", false);
        AppStart.frame(main);
        RecyclerView grid = tab.findViewById(R.id.recycler_View);
        // The cache file of c0004 under the app root.
        File cache = new File(Util.getAppRoot(main) + "c0004/cache.json");

        // Restarting resets the progress to 0 and removes the cache file.
        grid.getChildAt(0).findViewById(R.id.refresh).performClick();
        confirm();
        assertEquals(0f, DbHelper.queryImageProgressByImageId("c0004").get(0).getProgress(), 0f);
        assertFalse(cache.exists());

        // Deleting keeps the progress row but marks it deleted, and the list empties.
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        confirm();
        assertTrue(DbHelper.queryImageProgressByImageId("c0004").get(0).isDeleted());
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void afterAQuitAndAReopenMyWorkShowsAndHidesItsEmptyLabel() throws Exception {
        Activity first = AppStart.mainScreen();
        // Finishing the main screen asks for confirmation. After OK, no screen follows.
        first.finish();
        confirm();
        assertNull(AppStart.next(first, Duration.ofMillis(10)));
        // The second launch is expected to land on the main screen after 2600 ms.
        View tab = myWork(AppStart.next(AppStart.launch(), Duration.ofMillis(2600)));
        Activity main = (Activity) tab.getContext();
        View label = tab.findViewById(R.id.empty_bg);
        assertEquals(View.VISIBLE, label.getVisibility());

        saveWork(main, "c0004", false);
        // The label must hide before any frame runs, straight after the save event is posted.
        assertEquals(View.INVISIBLE, label.getVisibility());
        AppStart.frame(main);
        ((RecyclerView) tab.findViewById(R.id.recycler_View)).getChildAt(0).findViewById(R.id.delete).performClick();
        confirm();
        // Deleting the only work shows the empty label again.
        assertEquals(View.VISIBLE, label.getVisibility());
    }

    @Test
    public void shareScreenShowsTheFinishedPictureAndSavesItOnce() throws Exception {
        Activity main = AppStart.mainScreen();
        saveWork(main, "c0001", true);
        Activity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(main, ShareActivity.class).putExtra("materialId", "c0001")).setup().get();
        share.findViewById(R.id.share_more_btn).performClick();
        Bitmap shared = BitmapFactory.decodeFile(Util.getAppRoot(share) + "share.png");
        // The centre pixel of the written share.png must be 0xFFFF6F00 for the finished c0001.
        assertEquals(0xFFFF6F00, shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2));

        share.findViewById(R.id.save_btn).performClick();
        // Save is pressed twice, but only one insert into the external image store may be
        // recorded.
        share.findViewById(R.id.save_btn).performClick();
        long saved = shadowOf(share.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count();
        assertEquals(1, saved);
    }

    @Test
    public void eachReminderPostsANotificationWhoseTapCarriesItsSource() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Each case holds the from value sent, the notification id expected, and the from value in
        // the tap's intent. So from 1 posts id 1 whose tap carries 3, and from 2 posts id 2 whose
        // tap carries 5.
        int[][] cases = {{1, 1, 3}, {2, 2, 5}};
        for (int[] c : cases) app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("from", c[0]));
        shadowOf(Looper.getMainLooper()).idle();
        // both shown at once
        for (int[] c : cases) {
            // Both notifications are read after a single idle, so the second must not replace the
            // first.
            Notification notification = shadowOf(notifications).getNotification(c[1]);
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Tapping a notification must open WelcomeActivity.
            assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(c[2], tap.getIntExtra("from", 0));
        }
    }
}
