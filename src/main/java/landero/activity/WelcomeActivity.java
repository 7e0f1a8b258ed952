/*
 * On each launch this decides whether setup goes ahead, then starts a timed hand-off to the next
 * screen while side tasks run. handleFirstOpen updates the stored launch status before
 * super.onCreate. mShouldFinish, set through the shouldFinish override, is checked right after
 * super.onCreate to stop the rest. The billing manager lives only until its first purchase update,
 * and the reminder alarm is keyed by the day of the month.
 */
package landero.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.Purchase;
import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.utils.SharePreUtils;
import com.google.firebase.FirebaseApp;

import java.util.Calendar;
import java.util.List;

import landero.R;
import landero.bbase.ads.AdsHelper;
import landero.billing.BillingManager;
import landero.billing.BillingStatus;
import landero.common.BroadcastConst;
import landero.common.Settings;
import landero.common.UsageConst;
import landero.receiver.AlarmReceiver;

/**
 * Launch screen. It records the open count, refreshes purchases, schedules the evening reminder
 * and moves on after 2.5 s: to the first-run guide while it is due, else to MainActivity.
 */
public class WelcomeActivity extends BBaseActivity {
    private boolean mShouldFinish;
    private BillingManager mBillingManager;
    /**
     * Preference key for the launch status that handleFirstOpen advances.
     */
    public static final String FIRST_OPEN_STATUS = "FIRST_OPEN_STATUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleFirstOpen();
        FirebaseApp.initializeApp(this);
        super.onCreate(savedInstanceState);
        // Setup stops only if shouldFinish was called before this point. A later call just sets
        // the flag.
        if (mShouldFinish) {
            finish();
            return;
        }
        setContentView(R.layout.activity_welcom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The translucent bar flags and immersive mode need API 19, so they are only added on
        // KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
        bbase.usage().record(UsageConst.WELCOME_PAGE_PV);
        updateBillingInfo();
        // The Handler posts to this thread's queue. The ad request and alarm below are set up
        // while the 2.5 s delay runs.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, Settings.isShowSubscribeGuide() ? SimpleGuideActivity.class : MainActivity.class));
            finish();
        }, 2500);
        Settings.setCurrentShowAds(0);
        AdsHelper.getIns().checkAndRequestEnterAds();
        // Zero means no first show time has been stored, so the first launch's time is kept and
        // later launches leave it alone.
        if (Settings.getFirstShowTime() == 0) {
            Settings.setFirstShowTime(System.currentTimeMillis());
        }
        // Schedule today's 19:00 reminder if that time has not passed yet
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 19, 0, 0);
        if (System.currentTimeMillis() < calendar.getTimeInMillis()) {
            AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("from", BroadcastConst.FROM_ID_ALARM_PLAY_ME);
            intent.setAction("pixel.draw.coloring.number.unicorn.art.ALARM_PUSH");
            // Using the day of the month as the request code keeps each day's PendingIntent
            // distinct. FLAG_UPDATE_CURRENT makes a second launch on the same day replace the
            // pending alarm instead of adding one, so launching twice on the 14th before 19:00
            // leaves a single alarm.
            int requestCode = calendar.get(Calendar.DAY_OF_MONTH);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        // -1 means the launch carried no "from" extra. Only the two notification clicks are
        // recorded.
        int from = getIntent().getIntExtra("from", -1);
        if (from != -1) {
            if (from == BroadcastConst.NOTIFICATION_CLICK_7_CLOCK) {
                bbase.usage().record("notification_click_7_clock");
            }
            if (from == BroadcastConst.NOTIFICATION_CLICK_NOT_FINISHED) {
                bbase.usage().record("notification_click_not_finished");
            }
        }
    }

    /**
     * Moves the stored status from absent (-1) to 0 on the first launch and to 1 on the second.
     * From then on it stays at 1.
     */
    public void handleFirstOpen() {
        SharePreUtils sharePreUtils = SharePreUtils.getInstance();
        int firstOpenStatus = sharePreUtils.getInt(FIRST_OPEN_STATUS, -1);
        if (firstOpenStatus == -1) {
            sharePreUtils.putInt(FIRST_OPEN_STATUS, 0);
        } else if (firstOpenStatus == 0) {
            sharePreUtils.putInt(FIRST_OPEN_STATUS, 1);
        }
    }

    private void updateBillingInfo() {
        // The callbacks use mBillingManager, which is only assigned once this constructor returns.
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished(int responseCode) {
                // Purchases are queried whatever responseCode the setup reported.
                mBillingManager.queryPurchases();
            }

            @Override
            public void onConsumeFinished(String token, int result) {

            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
                BillingStatus.get().updatePurchase(purchases);
                // The client is released after the first purchase update, so this manager serves a
                // single query.
                mBillingManager.destroy();
            }
        });
    }

    @Override
    public void shouldFinish() {
        // Only records the request. onCreate acts on it.
        mShouldFinish = true;
    }


}
