/*
 * Singleton mediation hub. init stores the application context, the config and a
 * SharedPreferences-backed Settings. It has to run before any load that stamps Settings and before
 * any ad that reads sContext. load admits one request per ad space at a time. loadFrom then tries
 * the sources in list order, skipping unknown types and traffic-controlled loaders that cannot
 * work, and moves on whenever one fails. Loaders are kept per space, type and placement and put
 * what they load into mCache; fetch takes the unexpired ads of a requested class out again.
 */
package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;
import com.eldedor.android.mediation.loader.AdmobInterstitialAdsLoader;
import com.eldedor.android.mediation.loader.NativeAdsLoader;
import com.eldedor.android.mediation.loader.TrafficControlledAdsLoader;
import com.eldedor.android.mediation.loader.bannerloader.MoPubBannerAdsLoader;
import com.eldedor.android.mediation.loader.nativeloader.FacebookNativeAdsLoader;
import com.eldedor.android.mediation.loader.rewardloader.ApplovinRewardAdsLoader;
import com.eldedor.android.mediation.loader.rewardloader.UnityRewardAdsLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The mediation: it loads an ad space through a loader for each of its sources, keeps what they
 * load, and hands it out.
 */
public class AdManager {
    public static boolean sDebugMode;
    /**
     * Application context from init, used where no caller context is at hand, as in
     * AdmobInterstitialAds.
     */
    public static Context sContext;
    public static InitConfig sInitConfig;
    public static Settings sSettings;
    private static final AdManager sIns = new AdManager();
    /**
     * Ads per ad space in load order; putAds appends and fetch removes.
     */
    private final Map<Integer, LinkedList<Ads>> mCache = new HashMap<>();
    private final List<Integer> mRequesting = new ArrayList<>();
    private final Map<String, NativeAdsLoader> mLoaders = new HashMap<>();

    public static AdManager getInstance() {
        return sIns;
    }

    public synchronized void putAds(int adSpace, Ads ads) {
        LinkedList<Ads> list = mCache.get(adSpace);
        // The space's list is created on first use.
        if (list == null) mCache.put(adSpace, list = new LinkedList<>());
        list.add(ads);
    }

    /** Takes the unexpired ads of this kind out of the space's cache. */
    public synchronized <T extends Ads> List<T> fetch(int adSpace, Class<T> type) {
        List<T> ret = new ArrayList<>();
        LinkedList<Ads> list = mCache.get(adSpace);
        if (list == null) return ret;
        for (Iterator<Ads> it = list.iterator(); it.hasNext(); ) {
            Ads ads = it.next();
            // Expired ads of any class are removed and destroyed during the scan, so fetching one
            // class also prunes the others.
            if (ads.isExpired()) {
                it.remove();
                ads.destroy();
            } else if (type.isInstance(ads)) {
                it.remove();
                ret.add(type.cast(ads));
            }
        }
        return ret;
    }

    public List<NativeAds> fetchNativeAd(Context context, int adSpace) {
        return fetch(adSpace, NativeAds.class);
    }

    public synchronized boolean startRequest(int adSpace) {
        // A space that is already loading is refused, and load turns the refusal into an immediate
        // onFailed.
        if (mRequesting.contains(adSpace)) return false;
        mRequesting.add(adSpace);
        return true;
    }

    /** Sets the mediation up; the app's networks are initialized with config. */
    public static void init(Context context, InitConfig config) {
        sContext = context.getApplicationContext();
        sInitConfig = config;
        sSettings = new Settings(sContext);
    }

    /**
     * Loads the ad space through a loader for each of its sources, one at a time until one loads.
     * The callback hears once, when one loaded or all failed.
     */
    public void load(Context context, int adSpace, List<AdsSourceInfo> sources, AdsSource.LoadAdsCallBack callBack) {
        if (!startRequest(adSpace)) {
            if (callBack != null) callBack.onFailed();
            return;
        }
        // Both outcomes clear the request mark before calling the caller back, so the caller may
        // start a new load from inside its callback.
        loadFrom(context, sources, 0, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                finishRequest(adSpace);
                if (callBack != null) callBack.onFinished();
            }

            @Override
            public void onFailed() {
                finishRequest(adSpace);
                if (callBack != null) callBack.onFailed();
            }
        });
    }

    private void loadFrom(Context context, List<AdsSourceInfo> sources, int index, AdsSource.LoadAdsCallBack callBack) {
        // Running past the last source ends the whole load as failed; an empty list fails at once.
        if (index >= sources.size()) {
            callBack.onFailed();
            return;
        }
        NativeAdsLoader loader = loader(sources.get(index));
        // Unknown types and traffic-controlled loaders whose canWork is false are skipped without
        // stamping a request time.
        if (loader == null || (loader instanceof TrafficControlledAdsLoader && !((TrafficControlledAdsLoader) loader).canWork())) {
            loadFrom(context, sources, index + 1, callBack);
            return;
        }
        if (loader instanceof TrafficControlledAdsLoader) {
            // The stamp is written before the load starts, so a request that fails still counts.
            sSettings.setLastTrafficControlledAdRequestTime(sources.get(index).adSpace, System.currentTimeMillis());
        }
        loader.load(context, new AdsSource.LoadAdsCallBack() {
            @Override
            public void onFinished() {
                callBack.onFinished();
            }

            @Override
            public void onFailed() {
                // A failure recurses to the next index. For example, with [facebook_native,
                // unity_reward], a Facebook failure tries Unity; if Unity fails too, the index
                // reaches 2 and onFailed fires.
                loadFrom(context, sources, index + 1, callBack);
            }
        });
    }

    /** The loader of a source, kept for the source so that it can refresh what it loaded. */
    private synchronized NativeAdsLoader loader(AdsSourceInfo info) {
        // For example, space 3, type facebook_native and placement p give "3/facebook_native/p";
        // the same triple reuses the loader and the ads it holds.
        String key = info.adSpace + "/" + info.type + "/" + info.placement;
        NativeAdsLoader loader = mLoaders.get(key);
        if (loader != null) return loader;
        switch (info.type) {
            case "mopub_banner":
                loader = new MoPubBannerAdsLoader(info, info.placement, 5);
                break;
            case "facebook_native":
                loader = new FacebookNativeAdsLoader(info, 2);
                break;
            case "applovin_reward":
                loader = new ApplovinRewardAdsLoader(info, 20);
                break;
            case "unity_reward":
                loader = new UnityRewardAdsLoader(info, 21);
                break;
            case "admob_interstitial":
                loader = new AdmobInterstitialAdsLoader(info, 1);
                break;
            default:
                // Unrecognised types return null and are not cached.
                return null;
        }
        mLoaders.put(key, loader);
        return loader;
    }

    public synchronized void finishRequest(int adSpace) {
        // Integer.valueOf selects remove(Object); a plain int would call remove(int) and treat the
        // space as an index.
        mRequesting.remove(Integer.valueOf(adSpace));
    }

    /** How the app's networks are set up. */
    public static class InitConfig {
        private final String mUnityGameId;

        public InitConfig(String unityGameId) {
            mUnityGameId = unityGameId;
        }

        public String getUnityGameId() {
            return mUnityGameId;
        }
    }

    /** The mediation's own settings: when each space last asked a traffic-controlled source. */
    public static class Settings {
        private final android.content.SharedPreferences mPref;

        Settings(Context context) {
            // Every Settings instance opens the same private preferences file; space 7, for
            // example, keeps its time under the key traffic_7.
            mPref = context.getSharedPreferences("ad_mediation", Context.MODE_PRIVATE);
        }

        public long getLastTrafficControlledAdRequestTime(int adSpace) {
            // 0 means the space has never asked a traffic-controlled source.
            return mPref.getLong("traffic_" + adSpace, 0);
        }

        void setLastTrafficControlledAdRequestTime(int adSpace, long time) {
            // apply writes to disk asynchronously, but the in-memory value is visible to reads in
            // this process at once.
            mPref.edit().putLong("traffic_" + adSpace, time).apply();
        }
    }
}
