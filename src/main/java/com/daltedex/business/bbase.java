/*
 * Keeps the SDK's process-wide state in static fields and hands it out through static accessors.
 * Ext.initBBaseApp must run first. It stores the Application and config that app(), isDebug(),
 * account(), the logging and SharePreUtils.getInstance() depend on, and then starts HTTP, the ad
 * mediation, the tracer, the token check and the data channel. Ext.initBBaseWidgets follows and
 * calls sNoahManager.init() straight after NoahManagerImpl.registerInstance(), so it relies on
 * that registration having filled sNoahManager through Ext.setNoahManager. The nested Abtest,
 * Channel and AppsFlyer read device or stored values, and Rate records usage for its dialog.
 */
package com.daltedex.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.config.IBConfig;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.apptracer.AppTracer;
import com.daltedex.business.func.global.GlobalManagerImpl;
import com.daltedex.business.func.noah.AraratAssist;
import com.daltedex.business.func.noah.NoahManagerImpl;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.func.global.GlobalManager;
import com.daltedex.business.func.noah.NoahManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.daltedex.business.func.noah.usage.UsageDataCollector;
import com.daltedex.business.net.HttpManager;
import com.daltedex.business.net.HttpManagerImpl;
import com.daltedex.noah.ararat.DataChannel;
import com.eldedor.android.mediation.sdk.AdManager;
import com.daltedex.business.utils.EmailChooser;
import com.daltedex.business.utils.JsonTools;
import com.daltedex.business.utils.SharePreUtils;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Entry point of the SDK: the application, its configuration and the managers that the SDK's
 * parts register.
 */
public class bbase {
    /**
     * Default tag used by log(String) and by the error and warning helpers.
     */
    private static final String TAG = "bbase";
    /** The bundled account config: ad positions, usage type, davinci domain and yw entries. */
    private static final String ACCOUNT_CONFIG = "bbase_account.json";

    /**
     * Null until initBBaseApp; account(), Abtest and SharePreUtils.getInstance() dereference it.
     */
    private static Application sApp;
    private static IBConfig sConfig;
    private static AccountConfig sAccount;
    /**
     * Goes from NONE to INITED in initBBaseApp; only setCurBBaseInitStatus can set COMPLETE.
     */
    private static BBaseInitStatus sInitStatus = BBaseInitStatus.NONE;
    private static GlobalManager sGlobalManager;
    private static NoahManager sNoahManager;
    private static HttpManager sHttpManager;
    /**
     * These three are created when the class loads, so ads(), tracer() and rate() never return
     * null, unlike noah() and http(), which depend on the Ext setters.
     */
    private static final AdsManager sAdsManager = new AdsManager();
    private static final AppTracer sTracer = new AppTracer();
    private static final Rate sRate = new Rate();

    public enum BBaseInitStatus {
        NONE, INITED, COMPLETE
    }

    public static Application app() {
        return sApp;
    }

    public static IBConfig ibc() {
        return sConfig;
    }

    public static boolean isDebug() {
        // Before init sConfig is null, so every logging helper stays silent until initBBaseApp
        // runs.
        return sConfig != null && sConfig.isDebugMode();
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        if (isDebug()) Log.d(tag, String.valueOf(msg));
    }

    public static void loge(String msg) {
        if (isDebug()) Log.e(TAG, String.valueOf(msg));
    }

    public static void logw(String msg) {
        if (isDebug()) Log.w(TAG, String.valueOf(msg));
    }

    public static BBaseInitStatus initStatus() {
        return sInitStatus;
    }

    /**
     * Synchronized lazy load: the first call reads the whole asset as one token (the \A delimiter)
     * and parses it, and later calls return the cached object. Any exception falls back to a
     * default AccountConfig, which is also cached. This covers a missing asset, bad JSON, an empty
     * file (next() throws) and a null sApp before init.
     */
    public static synchronized AccountConfig account() {
        if (sAccount == null) {
            try (InputStream in = sApp.getAssets().open(ACCOUNT_CONFIG)) {
                sAccount = JsonTools.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), AccountConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
                sAccount = new AccountConfig();
            }
        }
        return sAccount;
    }

    public static UsageDataCollector usage() {
        return UsageDataCollector.getInstance();
    }

    public static AppTracer tracer() {
        return sTracer;
    }

    public static AppsFlyer appsflyer() {
        return AppsFlyer.INSTANCE;
    }

    public static AdsManager ads() {
        return sAdsManager;
    }

    public static Abtest abtest() {
        return Abtest.INSTANCE;
    }

    public static Channel channel() {
        return Channel.INSTANCE;
    }

    public static NoahManager noah() {
        return sNoahManager;
    }

    public static HttpManager http() {
        return sHttpManager;
    }

    public static Rate rate() {
        return sRate;
    }

    public static class Ext {
        /**
         * Sets the SDK up in the app's main process: HTTP, the ad mediation, the page tracer,
         * activation, and the data channel, which fetches once now.
         */
        public static void initBBaseApp(Application app, IBConfig config) {
            // sApp and sConfig must be set before the calls below, because those calls reach them
            // through account() and isDebug().
            sApp = app;
            sConfig = config;
            sInitStatus = BBaseInitStatus.INITED;
            HttpManagerImpl.registerInstance();
            // The mediation's debug flag is set before AdManager.init so that it applies during
            // init.
            AdManager.sDebugMode = isDebug();
            // This is usually the first account() call, so the asset is parsed here.
            AdManager.init(app, new AdManager.InitConfig(account().getAds().getUnityGameId()));
            sTracer.attach(app);
            TokenProvider.checkToken(app);
            DataChannel.initialize(new AraratAssist());
            // Runs the data channel once now; the AraratAssist created just above gives it the
            // context, debug switch and token.
            DataChannel.getInstance().runDataChannel();
        }

        /** Starts what the SDK shows the user: the promotions, and the exit ad's manager. */
        public static void initBBaseWidgets() {
            GlobalManagerImpl.registerInstance();
            NoahManagerImpl.registerInstance();
            // Throws NullPointerException if the registration above did not set sNoahManager.
            sNoahManager.init();
        }

        public static void setGlobalManager(GlobalManager manager) {
            sGlobalManager = manager;
        }

        public static void setNoahManager(NoahManager manager) {
            sNoahManager = manager;
        }

        public static void setHttpManager(HttpManager manager) {
            sHttpManager = manager;
        }

        /**
         * The only way to move the status to COMPLETE, or back to an earlier value.
         */
        public static void setCurBBaseInitStatus(BBaseInitStatus status) {
            sInitStatus = status;
        }
    }

    /** Install attribution: the referrer url, and a loyal-user mark once a day. */
    public enum AppsFlyer {
        INSTANCE;

        public String getAfUrl() {
            return SharePreUtils.getInstance().getString("af_url", "");
        }

        public void loyalUserRecord() {
            // The default of 0 is never today, so the first call on an install always records.
            long last = SharePreUtils.getInstance().getLong("af_loyal_user_time", 0);
            // Records at most once per local calendar day; a second call on the same day only
            // reads the stored time.
            if (!android.text.format.DateUtils.isToday(last)) {
                SharePreUtils.getInstance().putLong("af_loyal_user_time", System.currentTimeMillis());
                usage().record("af_loyal_user", "1");
            }
        }
    }

    /** The A/B attribute of this install: a fixed bucket derived from the android id. */
    public enum Abtest {
        INSTANCE;

        public Attr getAbtestAttr() {
            String id = Settings.Secure.getString(sApp.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The low bit of the id's hashCode picks the bucket, so the same id always gets the
            // same name. For example, an odd hashCode (negative ones too) gives "abtest_b", and a
            // null id counts as 0 and gives "abtest_a".
            return new Attr("abtest_" + (((id == null ? 0 : id.hashCode()) & 1) == 0 ? "a" : "b"));
        }

        public static class Attr {
            private final String mName;

            Attr(String name) {
                mName = name;
            }

            public String getName() {
                return mName;
            }
        }
    }

    /** The distribution channel, from the account config. */
    public enum Channel {
        INSTANCE;

        public String getChannel() {
            // Null when the account config has no channel.
            return account().getChannel();
        }
    }

    /** The rate dialog: stars, and feedback by e-mail for a low rating. */
    public static class Rate {
        public interface OnStarClickListener {
            void onStarClick(int star);
        }

        /**
         * Ratings of 1 to 3 go to the e-mail feedback path, and 4 or 5 go to the store page.
         */
        private static final int LOW_STARS = 3;
        private String mShortTitle;
        private OnStarClickListener mListener;

        public Rate setShortTitle(String title) {
            mShortTitle = title;
            return this;
        }

        public Rate setOnStarClickListener(OnStarClickListener listener) {
            mListener = listener;
            return this;
        }

        public void showRateDialog(Activity activity, String feedbackEmail) {
            RatingBar bar = new RatingBar(activity);
            bar.setNumStars(5);
            // A step of 1 keeps ratings whole, so the int cast below loses nothing.
            bar.setStepSize(1);
            FrameLayout box = new FrameLayout(activity);
            box.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(mShortTitle).setView(box).create();
            bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                int star = (int) rating;
                // The star count is part of the usage key, so a 4-star tap records
                // "RATE_STAR_CLICK_4" after the BASE_USAGE prefix.
                usage().record(UsageConst.BASE_USAGE + "RATE_STAR_CLICK_" + star, "1");
                if (mListener != null) mListener.onStarClick(star);
                // The dialog closes on the first rating change, before the mail chooser or store
                // page opens, so only one tap counts.
                dialog.dismiss();
                // a low rating is asked about by mail
                if (star <= LOW_STARS) new EmailChooser(activity).show(feedbackEmail);
                // a high one is sent to rate the app on its store page
                else {
                    usage().record(UsageConst.RATE_RATE, "1");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                }
            });
            dialog.show();
            // The show is recorded after dialog.show(), whether or not the user rates.
            usage().record(UsageConst.RATE_SHOW, "1");
        }
    }
}
