/*
 * Gates and shows ads for the app's positions through the bbase ads manager and the mediation
 * AdManager. Each entry point maps an AdPosition index to a davinci id via the account's others
 * list. It then calls checkAdCanLoad and only on success requests, shows or fetches the ad.
 * Interstitial gating combines purchase status, stay time from AppTimeTracker, counters kept in
 * Settings, and a 20-second gap since the last interstitial close stored in shared preferences.
 * Usage records are sent at each step.
 */
package landero.bbase.ads;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.daltedex.business.bbase;
import com.daltedex.business.func.ads.AdsManager;
import com.daltedex.business.utils.SharePreUtils;
import com.eldedor.android.mediation.core.AdView;
import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.IAdTemplate;
import com.eldedor.android.mediation.core.InterstitialAds;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.core.RewardAds;
import com.eldedor.android.mediation.core.RewardedAdListener;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSource;

import java.util.HashMap;
import java.util.List;

import landero.common.Settings;
import landero.util.timetracker.AppTimeTracker;

public class AdsHelper {
    public static final long MAX_REQUEST_TIME_MILLIS = 3000;
    public static final String TAG = AdsHelper.class.getSimpleName();
    /**
     * Preference key for the time an interstitial shown by checkAndShowInterstitialAds was last
     * closed; isOverShowInterval reads it.
     */
    private static final String LAST_CLOSE_ADS_TIME = "last_show_time_ads";
    private static AdsHelper sIns;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getIns; that thread must have a looper.
     */
    private Handler mHandler = new Handler();

    /**
     * Double-checked lazy creation, so the lock is taken only while no instance exists.
     */
    public static AdsHelper getIns() {
        if (sIns == null) {
            synchronized (AdsHelper.class) {
                if (sIns == null) {
                    sIns = new AdsHelper();
                }
            }
        }
        return sIns;
    }

    /**
     * Enter ads need a non-purchasing user, no enter ad shown yet today, more than 30 minutes
     * (1,800,000 ms) of total stay time, and the 20-second close gap. For example, a total stay of
     * exactly 30 minutes still returns false.
     */
    public boolean canShowEnterAds() {
        if (Settings.isPurchaseUser() || DateUtils.isToday(Settings.getLastShowEnterAdsTimeMillis())
                || AppTimeTracker.getInstance().getTotalStayTimeMillis() <= 30 * 60 * 1000L) {
            return false;
        }

        return isOverShowInterval();
    }


    /**
     * Only preloads the enter-app interstitial (index 5); showing it is left to showEnterAds.
     */
    public void checkAndRequestEnterAds() {
        if (canShowEnterAds()) {
            request(AdPosition.enter_app_interstitial);
        }
    }

    /**
     * Preloads the interstitial at adPosition when the general interstitial gate passes.
     */
    public void checkAndRequestAds(int adPosition) {
        if (canShowInterstitialAds()) {
            request(adPosition);
        }
    }


    public boolean canShowInterstitialAds() {
        if (Settings.isPurchaseUser()) {
            return false;
        }

        // Whole minutes of the current stay are compared with the count of ads shown, so each
        // shown ad raises the bar by one minute. With a count of 2, a stay of 2 min 59 s gives 2
        // and fails, while 3 minutes passes.
        long currentStayTimeMinutes = AppTimeTracker.getInstance().getCurrentStayTimeMillis() / (60 * 1000L);
        if (currentStayTimeMinutes <= Settings.getCurrentShowAds()) {
            return false;
        }

        return isOverShowInterval();
    }

    private boolean isOverShowInterval() {
        // The default of 0 applies when nothing has been closed yet, which always clears the
        // 20-second gap.
        long lastShow = SharePreUtils.getInstance().getLong(LAST_CLOSE_ADS_TIME, 0l);
        return System.currentTimeMillis() - lastShow > 20 * 1000;
    }

    /**
     * Loads the ad for the position without showing it; token failure and errors end the request
     * silently.
     */
    private void request(int adPosition) {
        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                // Resolved inside the callback, so the position is looked up only after the load
                // check passes.
                int davinciId = bbase.account().getAds().getOthers().get(adPosition).getDavinciId();
                bbase.ads().requestAdBySourceName(davinciId);
            }

            @Override
            public void OnTokenFail() {

            }

            @Override
            public void OnError() {

            }
        });
    }


    /**
     * Does not check any gate itself and attaches no close listener. On success it bumps both
     * counters and stamps the enter time, which blocks canShowEnterAds for the rest of the day.
     */
    public void showEnterAds(int adPosition, final Context context) {
        showInterstitialAds(adPosition, new AdsManager.OnInterstitialAdFetchCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(InterstitialAds interstitialAds) {
                Settings.setCurrentShowAds(Settings.getCurrentShowAds() + 1);
                Settings.setInterstitialAdsShowCount(Settings.getInterstitialAdsShowCount() + 1);
                Settings.setLastShowEnterAdsTimeMillis(System.currentTimeMillis());
            }
        }, context);
    }


    /**
     * Shared show path that records a feature page view before the load check. On token failure or
     * error neither callback method is called, so callers hear nothing.
     */
    private void showInterstitialAds(int adPosition, final AdsManager.OnInterstitialAdFetchCallback fetchCallback, final Context context) {
        final int davinciId = bbase.account().getAds().getOthers().get(adPosition).getDavinciId();
        bbase.usage().recordADFeaturePv(davinciId);

        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                // After 3 s the AdManager request for this id is finished, whether or not the show
                // has returned by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.getInstance().finishRequest(davinciId);
                    }
                }, 3000);

                // Results are forwarded only when a fetchCallback was supplied; null is accepted.
                bbase.ads().showAdByInterstitial(davinciId, new AdsManager.OnInterstitialAdFetchCallback() {
                    @Override
                    public void onFailed() {
                        if (fetchCallback != null) {
                            fetchCallback.onFailed();
                        }
                    }

                    @Override
                    public void onSuccess(InterstitialAds interstitialAds) {
                        if (fetchCallback != null) {
                            fetchCallback.onSuccess(interstitialAds);
                        }
                    }
                });
            }

            @Override
            public void OnTokenFail() {

            }

            @Override
            public void OnError() {

            }

            private void dismissDialog(Dialog dialog) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }

    /**
     * Gated counterpart of showEnterAds for ordinary positions; the close listener it attaches is
     * what starts the 20-second gap.
     */
    public void checkAndShowInterstitialAds(int adPosition, final Context context) {
        if (canShowInterstitialAds()) {
            showInterstitialAds(adPosition, new AdsManager.OnInterstitialAdFetchCallback() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onSuccess(InterstitialAds interstitialAds) {
                    if (interstitialAds != null) {
                        interstitialAds.setOnAdsCloseListener(new Ads.OnAdsCloseListener() {
                            @Override
                            public void onAdsClose() {
                                SharePreUtils.getInstance().putLong(LAST_CLOSE_ADS_TIME, System.currentTimeMillis());
                                bbase.usage().recordADClose(interstitialAds.sourceInfo.adSpace);
                            }
                        });
                        // Counters rise when the ad is shown, not when it is closed, so the next
                        // canShowInterstitialAds call already needs one more minute of stay.
                        Settings.setCurrentShowAds(Settings.getCurrentShowAds() + 1);
                        Settings.setInterstitialAdsShowCount(Settings.getInterstitialAdsShowCount() + 1);
                    }
                }
            }, context);
        }
    }

    /**
     * Null views or an index outside the others list return without touching the container's
     * visibility.
     */
    public void showNativeAds(AdView adView, View adContainer, int adPosition, IAdTemplate adTemplate) {
        if (adView == null || adContainer == null || adPosition < 0 || adPosition >= bbase.account().getAds().getOthers().size()) {
            return;
        }

        int davinciId = bbase.account().getAds().getOthers().get(adPosition).getDavinciId();
        bbase.usage().recordADFeaturePv(davinciId);
        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                bbase.usage().recordADShouldShow(davinciId);
                bbase.ads().requestAdBySourceName(davinciId, new AdsSource.LoadAdsCallBack() {
                    @Override
                    public void onFinished() {
                        // Uses the container's context. A null list leaves visibility as it was,
                        // an empty one hides the container, and only the first ad is displayed.
                        List<NativeAds> nativeAdList = AdManager.getInstance().fetchNativeAd(adContainer.getContext(), davinciId);

                        if (nativeAdList != null) {
                            if (nativeAdList.size() > 0) {
                                NativeAds nativeAds = nativeAdList.get(0);
                                if (nativeAds != null) {
                                    // A click re-runs showNativeAds with the same arguments,
                                    // loading a fresh ad into the same view and container.
                                    nativeAds.setOnAdsClickListener(() -> {
                                        bbase.usage().recordADClick(davinciId);
                                        showNativeAds(adView, adContainer, adPosition, adTemplate);
                                    });
                                    nativeAds.setOnAdsCloseListener(() -> bbase.usage().recordADClose(davinciId));
                                    adView.setAd(nativeAds, adTemplate);
                                    bbase.usage().recordADShown(davinciId);
                                    adContainer.setVisibility(View.VISIBLE);
                                }
                            } else {
                                adContainer.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        // Any failure on the load path hides the container.
                        adContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void OnTokenFail() {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void OnError() {
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    public void showReward(int adPosition, RewardedAdListener listener, final Context context, Ads.OnAdsClickListener clickListener, Ads.OnAdsCloseListener closeListener) {
        // adPosition is not range-checked here, so it must be a valid index into the others list;
        // the lookup runs before any callback.
        int adSpace = bbase.account().getAds().getOthers().get(adPosition).getDavinciId();
        bbase.usage().recordADFeaturePv(adSpace);
        bbase.ads().checkAdCanLoad(new AdsManager.OnCheckAdCanLoadCallBack() {
            @Override
            public void OnSuccess() {
                // The progress dialog appears only once the load check passes and is dismissed on
                // either fetch result, so context must be able to host a dialog.
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                bbase.ads().showAdByReward(adSpace, listener, new Ads.OnAdsClickListener() {
                    @Override
                    public void onAdsClick() {
                        bbase.usage().recordADClick(adSpace);
                        if (clickListener != null) {
                            clickListener.onAdsClick();
                        }
                    }
                }, new Ads.OnAdsCloseListener() {
                    @Override
                    public void onAdsClose() {
                        bbase.usage().recordADClose(adSpace);
                        if (closeListener != null) {
                            closeListener.onAdsClose();
                        }
                    }
                }, new AdsManager.OnRewardAdFetchCallback() {
                    @Override
                    public void onFailed() {
                        dismissDialog(progressDialog);
                        Toast.makeText(context, "Failed to load video ad. Please try again later.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(RewardAds rewardAds) {
                        dismissDialog(progressDialog);
                    }
                });
            }

            private void dismissDialog(ProgressDialog progressDialog) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void OnTokenFail() {
                // Token and other check failures show a connection message and no dialog.
                Toast.makeText(context, "There is a problem with the internet connection.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnError() {
                Toast.makeText(context, "There is a problem with the internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends one usage event named usageAdTimes, carrying the position name and whether the ad
     * should show.
     */
    public static void recordAds(String usageAdTimes, String position, boolean shouldShow) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("position_name", position);
        map.put("should_show", shouldShow);
        bbase.usage().record(usageAdTimes, map);
    }
}
