/*
 * Keeps one shared manager that shows an interstitial exit ad, either straight away or after
 * polling for one to become ready. exitAdsShow stores the ad bean, records a page view and asks
 * the ads manager whether loading is allowed. On success it shows the stored ad if it is present
 * and unexpired; otherwise it starts a timer that polls once per second. The timer task runs on
 * the Timer's own thread, so when it finds an ad it posts a message to MyHandler, which runs
 * exitAdShowAction on the handler's looper thread. The callbacks and the timer task read
 * exitAdBean later, so it must be set by exitAdsShow before either runs.
 */
package com.daltedex.business.func.global;

import android.os.Handler;
import android.os.Message;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.func.noah.usage.UsageConst;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.InterstitialAds;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class GlobalManagerImpl implements GlobalManager {

    /**
     * Volatile so the double-checked locking in registerInstance publishes a fully built object.
     */
    private static volatile GlobalManagerImpl instance;

    private static final Object lock = new Object();


    /**
     * Built during field initialisation, so it binds to the looper of the thread that calls
     * registerInstance first.
     */
    private final MyHandler handler = new MyHandler(this);
    private InterstitialAds exitAds;
    public static final int SHOW_EXITAD_ACTION_CODE = 8888;
    private Timer exitAdTimer;
    /**
     * Failed polls since the last startExitAdTimer; the task stops the timer when this reaches 60.
     */
    public int count = 0;
    private AccountConfig.ADBean exitAdBean;

    private GlobalManagerImpl() {

    }


    /**
     * Creates the singleton at most once, but hands it to bbase.Ext on every call.
     */
    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GlobalManagerImpl();
                }
            }
        }
        bbase.Ext.setGlobalManager(instance);
    }


    @Override
    public void init() {
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public InterstitialAds getExitAds() {
        return exitAds;
    }

    @Override
    public void setExitAds(InterstitialAds exitAds) {
        this.exitAds = exitAds;
    }

    /**
     * Cancelling first keeps only one polling task alive. The first run comes after 1000 ms and
     * then every 1000 ms, so 60 failed polls take about a minute.
     */
    public synchronized void startExitAdTimer() {
        bbase.loge("exit_ad->startExitAdTimer");
        cancelExitAdTimerTask();
        exitAdTimer = new Timer();
        count = 0;
        exitAdTimer.schedule(new ExitAdTimerTask(), 1000, 1000);
    }

    public synchronized void cancelExitAdTimerTask() {
        if (exitAdTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why startExitAdTimer always
            // builds a new one.
            exitAdTimer.cancel();
            exitAdTimer = null;
        }
    }

    @Override
    public void exitAdsShow(AccountConfig.ADBean ad) {
        exitAdBean = ad;
        try {
            bbase.usage().recordADFeaturePv(exitAdBean.getDavinciId());
            bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    bbase.usage().recordADShouldShow(exitAdBean.getDavinciId());
                    // A missing or expired ad falls back to polling instead of showing nothing.
                    if (exitAds != null && !exitAds.isExpired()) {
                        exitAdShowAction();
                    } else {
                        startExitAdTimer();
                    }

                }

                // On token failure or error, nothing is shown and no timer is started.
                @Override
                public void OnTokenFail() {

                }

                @Override
                public void OnError() {

                }
            });
        } catch (Exception e) {
            // A null ad bean fails at getDavinciId and ends up here, so nothing is shown.
            e.printStackTrace();
        }
    }

    private void exitAdShowAction() {
        if (exitAds != null) {
            // Listeners are attached before showAsInterstitial so a click on this ad is recorded
            // against exitAdBean.
            exitAds.setOnAdsClickListener(new Ads.OnAdsClickListener() {
                @Override
                public void onAdsClick() {
                    bbase.usage().record(UsageConst.EXIT_AD_CLICK, bbase.abtest().getAbtestAttr().getName());
                    bbase.usage().recordADClick(exitAdBean.getDavinciId());
                }
            });
            exitAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
                @Override
                public void onAdsClose() {
                }
            });
            bbase.usage().record(UsageConst.EXIT_AD_SHOW, bbase.abtest().getAbtestAttr().getName());
            bbase.usage().recordADShown(exitAdBean.getDavinciId());
            exitAds.showAsInterstitial();
            // Clearing the field makes the next exitAdsShow poll for a fresh ad instead of reusing
            // this one.
            setExitAds(null);
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep the manager reachable.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<GlobalManagerImpl> impl;

        public MyHandler(GlobalManagerImpl gm) {
            impl = new WeakReference<>(gm);
        }

        @Override
        public void handleMessage(Message msg) {
            GlobalManagerImpl manager = impl.get();
            if (manager != null) {
                switch (msg.what) {
                    case SHOW_EXITAD_ACTION_CODE:
                        manager.exitAdShowAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Polls once per second for a usable exit ad, giving up after 60 tries.
    class ExitAdTimerTask extends TimerTask {

        @Override
        public void run() {
            // A freshly fetched ad takes priority and replaces any stored one before the show
            // message is sent.
            InterstitialAds ads = bbase.ads().fetchInterstitialAd(exitAdBean.getDavinciId());
            if (ads != null) {
                bbase.loge("exit_ad->try ok by fetchInterstitialAd");
                cancelExitAdTimerTask();
                setExitAds(ads);
                handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE);
            } else if (exitAds != null && !exitAds.isExpired()) {
                bbase.loge("exit_ad->try ok by outside");
                cancelExitAdTimerTask();
                handler.sendEmptyMessage(SHOW_EXITAD_ACTION_CODE);
            } else {
                bbase.loge("exit_ad->try count = " + count + "     exitAdSource->" + exitAdBean.getDavinciId());
                count++;
                // count starts at 0, so the 60th failed poll makes it 60 and stops polling.
                if (count == 60) {
                    cancelExitAdTimerTask();
                }
            }
        }
    }


}
