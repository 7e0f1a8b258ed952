package com.eldedor.android.mediation.loader;

import android.content.Context;

import com.eldedor.android.mediation.core.UnityRewardAds;
import com.eldedor.android.mediation.loader.rewardloader.UnityRewardAdsLoader;
import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.utility.AdLog;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Single listener for Unity Ads. Unity is initialized once with {@link AdManager#sContext}, and its
 * callbacks are dispatched by placement to the waiting {@link UnityRewardAdsLoader} or the
 * tracked {@link UnityRewardAds}.
 *
 *  Usage:
 *
 *  Loaders call {@link UnityBase#requestUnityAds(UnityRewardAdsLoader)} to get a ready or failure callback.
 *
 *  Ads call {@link UnityBase#trackUnityAds(UnityRewardAds)} to receive start and finish callbacks.
 */
public class UnityBase implements IUnityAdsListener {
    private static UnityBase sInstance;

    /**
     * This is a lazy singleton with no locking. The first call also initializes Unity, using
     * AdManager.sContext.
     */
    public static UnityBase getInstance() {
        if (sInstance == null) {
            sInstance = new UnityBase();
        }
        return sInstance;
    }

    private HashMap<String, UnityRewardAdsLoader> mLoaders = new HashMap<String, UnityRewardAdsLoader>();

    private HashMap<String, UnityRewardAds> mAds = new HashMap<String, UnityRewardAds>();

    private boolean mInitializeResult;

    private UnityBase() {
        // Initialization is attempted only once. If it fails, every later requestUnityAds call
        // fails at once.
        mInitializeResult = initialize(AdManager.sContext);
    }

    /** core unity initialize method.
     * Unity is initialized with a stand-in activity whose application context and
     * mApplication field (set through reflection) point to the application context.
     * @param context should be application context
     * @return if initialization succeed, return true.
     */
    @SuppressWarnings("deprecation")
    private boolean initialize(Context context) {
        boolean result = true;
        final UnityInitializeActivity activity = new UnityInitializeActivity();
        activity.setApplicationContext(context.getApplicationContext());
        try {
            Class activityClass = activity.getClass();
            Class superClass = activityClass.getSuperclass();
            // The field is looked up only on the direct superclass of UnityInitializeActivity. If
            // it is not declared there, initialization is reported as failed.
            Field fieldApplication = superClass.getDeclaredField("mApplication");
            fieldApplication.setAccessible(true);
            // The field must be set before UnityAds.initialize receives the activity.
            fieldApplication.set(activity, context.getApplicationContext());
            // True here only means initialize was called. Errors that Unity reports later arrive
            // through onUnityAdsError.
            UnityAds.initialize(activity, AdManager.sInitConfig.getUnityGameId(), this, AdManager.sDebugMode);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            if (AdManager.sDebugMode) {
                AdLog.e("unity initialize failed for activity.mApplication not found");
            }
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (AdManager.sDebugMode) {
                AdLog.e("unity initialize failed for setting activity.mApplication");
            }
            result = false;
        }
        return result;
    }

    /** Requests an ad for the loader's placement; the loader is notified when it is ready or failed.
     *
     * @param listener the loader
     */
    public void requestUnityAds(UnityRewardAdsLoader listener) {
        String placement = listener.getPlacementId();
        if (!mInitializeResult) {
            //unity has failed, consider it as failure.
            listener.onLoadFailed("unity initialization failed");
        } else if (UnityAds.isReady(placement)) {
            //already ready.
            listener.onUnityReady();
        } else {
            //wait for the ready or error callback.
            mLoaders.put(placement, listener);
        }
    }

    /** Tracks the ad so that it receives start and finish callbacks for its placement.
     *
     * @param listener the ad to track
     */
    public void trackUnityAds(UnityRewardAds listener) {
        // Only one ad is tracked per placement, and a later ad replaces an earlier one.
        mAds.put(listener.placement, listener);
    }

    @Override
    public void onUnityAdsReady(String placement) {
        if (mLoaders.containsKey(placement)) {
            // The loader is removed before it is notified, so each request gets at most one
            // callback.
            UnityRewardAdsLoader listener = mLoaders.remove(placement);
            listener.onUnityReady();
        }
    }

    @Override
    public void onUnityAdsStart(String placement) {
        if (mAds.containsKey(placement)) {
            // The ad stays tracked after start and is removed only on finish.
            UnityRewardAds reward = mAds.get(placement);
            reward.onShown(AdManager.sContext);
        }
    }

    @Override
    public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
        if (mAds.containsKey(placement)) {
            UnityRewardAds reward = mAds.remove(placement);
            reward.notifyFinishState(finishState);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placement) {
        // Errors are delivered only to a waiting loader; tracked ads get no error callback.
        if (mLoaders.containsKey(placement)) {
            UnityRewardAdsLoader listener = mLoaders.remove(placement);
            listener.onLoadFailed(unityAdsError.name());
        }
    }
}
