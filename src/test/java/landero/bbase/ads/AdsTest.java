/*
 * Checks the app's ads against their gates. The enter ad is allowed only after enough total stay
 * time, and only once. A rewarded ad unlocks a locked library picture only when it is watched long
 * enough. The enter-skip template sizes its banner container from the laid-out media view. Each ad
 * network type loads into the ad cache, and repeated banner loads are counted as refreshes. idle
 * runs the main looper's clock forward, and watch plays the last started full-screen ad for a set
 * time and then closes it.
 */
package landero.bbase.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.business.func.ads.enterskip.EnterSkipTemplate;
import com.daltedex.business.utils.SharePreUtils;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.bannerad.MoPubBannerAds;
import com.eldedor.android.mediation.core.interstitial.AdmobInterstitialAds;
import com.eldedor.android.mediation.core.nativead.FacebookNativeAds;
import com.eldedor.android.mediation.core.rewardad.ApplovinRewardAds;
import com.eldedor.android.mediation.core.UnityRewardAds;
import com.eldedor.android.mediation.loader.AdmobAdActivity;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.sdk.refresh.AdRefreshController;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import landero.AppStart;
import landero.AppTestRunner;
import landero.R;
import landero.activity.TestActivity;
import landero.data.DbHelper;
import landero.fragment.LibraryTest;
import landero.util.timetracker.AppTimeTracker;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {

    /**
     * Moves the main looper's clock forward by millis, running every task that comes due within
     * that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays the full-screen ad that was just started, for the given time, then closes it. */
    private static void watch(Activity from, long millis) {
        // Takes the intent of the activity started last. getNextStartedActivity consumes it, so a
        // second call would return a later start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, intent).setup();
        idle(millis);
        // The ad is closed through pause, stop and destroy in that order. The extra 10 ms lets the
        // work posted while closing run.
        ad.pause().stop().destroy();
        idle(10);
    }

    @Test
    public void theEnterAdWaitsForItsGateAndThenShows() throws Exception {
        Activity main = AppStart.mainScreen();
        // Straight after start there is too little stay time, so the gate is closed.
        assertFalse(AdsHelper.getIns().canShowEnterAds());

        // a stay that ended is counted in the total once
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        // Real time passes here, so the stay that ends at pause has a length to add to the total.
        Thread.sleep(20);
        test.pause();
        assertEquals(SharePreUtils.getInstance().getLong("stay_app_millis", 0), AppTimeTracker.getInstance().getTotalStayTimeMillis());
        test.resume();

        // TestActivity's button adds 4 minutes of stay time a press: 8 presses pass 30 minutes.
        ViewGroup buttons = (ViewGroup) test.get().findViewById(R.id.stayTime).getParent();
        // The button pressed is the last child of the parent of stayTime. Eight presses of 4
        // minutes give 32 minutes.
        for (int press = 0; press < 8; press++) buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        assertTrue(AdsHelper.getIns().canShowEnterAds());

        // The ad is requested, given 100 ms to load, and then shown from the main screen. The
        // shown ad must be an AdmobAdActivity started from main.
        AdsHelper.getIns().checkAndRequestEnterAds();
        idle(100);
        AdsHelper.getIns().showEnterAds(5, main);
        idle(100);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(AdmobAdActivity.class.getName(), shown.getComponent().getClassName());
        // Showing the ad closes the gate again, so a second enter ad needs another wait.
        assertFalse(AdsHelper.getIns().canShowEnterAds());
    }

    @Test
    public void aRewardedAdUnlocksThePictureOnlyWhenWatchedToTheEnd() throws Exception {
        Activity main = AppStart.mainScreen();
        // Card 3 of the grid shown on the pager is the card labelled AD in LibraryTest. Its
        // dialog's ad_layout starts the rewarded ad.
        RecyclerView grid = LibraryTest.shownGrid(main.findViewById(R.id.view_pager));

        grid.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_layout).performClick();
        idle(100);
        // After only 1000 ms of watching, no unlock is saved and the card still shows its lock
        // label.
        watch(main, 1000);
        assertTrue(DbHelper.queryAllUnlockImageInfo().isEmpty());
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.unlock_type).getVisibility());

        grid.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ad_layout).performClick();
        idle(100);
        // After 6000 ms of watching, exactly one unlock row is saved, for c0002.
        watch(main, 6000);
        assertEquals(1, DbHelper.queryAllUnlockImageInfo().size());
        assertEquals("c0002", DbHelper.queryAllUnlockImageInfo().get(0).getImage_id());
        // A frame runs first so the grid rebinds before its label is read.
        AppStart.frame(main);
        assertEquals(View.INVISIBLE, grid.getChildAt(3).findViewById(R.id.unlock_type).getVisibility());
    }

    @Test
    public void theEnterSkipAdSizesItsMediaContainerToTheLaidOutMedia() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnterSkipTemplate template = new EnterSkipTemplate();
        View ad = LayoutInflater.from(activity).inflate(template.getLayoutId(), null);
        // The media view is laid out at 360 by 500. The banner container's layout height must
        // follow the laid-out 500, not a height from the layout file.
        template.getMediaView(ad).layout(0, 0, 360, 500);
        assertEquals(500, ad.findViewById(R.id.banner_container).getLayoutParams().height);
    }

    @Test
    public void eachLoaderLoadsThroughItsNetworkIntoTheCache() throws Exception {
        AppStart.mainScreen();
        // The network types and the ad classes they must produce are paired by index. Each load
        // uses its own space 900 + i and unit "7" + i, so results cannot mix.
        String[] types = {"mopub_banner", "facebook_native", "applovin_reward", "unity_reward", "admob_interstitial"};
        Class<?>[] loaded = {MoPubBannerAds.class, FacebookNativeAds.class, ApplovinRewardAds.class, UnityRewardAds.class, AdmobInterstitialAds.class};
        for (int i = 0; i < types.length; i++) {
            int space = 900 + i;
            AdManager.getInstance().load(RuntimeEnvironment.getApplication(), space,
                    Collections.singletonList(new AdsSourceInfo(space, types[i], "7" + i)), null);
            // Each loader gets 1000 ms. Fetching its space must then give exactly one ad of the
            // matching class, with the type string as the failure message.
            idle(1000);
            java.util.List<Ads> ads = AdManager.getInstance().fetch(space, Ads.class);
            assertEquals(types[i], 1, ads.size());
            assertTrue(types[i], loaded[i].isInstance(ads.get(0)));
        }
    }

    @Test
    public void aBannerLoadedAgainIsRefreshedAndTheRefreshIsCounted() throws Exception {
        AppStart.mainScreen();
        AdsSourceInfo banner = new AdsSourceInfo(950, "mopub_banner", "unit");
        // The same banner source is loaded three times on space 950. Two refreshes are expected,
        // so the first load is not counted.
        for (int load = 0; load < 3; load++) {
            AdManager.getInstance().load(RuntimeEnvironment.getApplication(), 950, Collections.singletonList(banner), null);
            idle(1000);
        }
        AdRefreshController refreshes = new AdRefreshController(RuntimeEnvironment.getApplication());
        // The window ends one millisecond after now, so refreshes stamped in the current
        // millisecond are still counted.
        assertEquals(2, refreshes.getRefreshTimes(950, "mopub_banner", "unit", 0, System.currentTimeMillis() + 1));
        assertTrue(refreshes.getLastRefreshTime(950, "mopub_banner", "unit") > 0);
    }
}
