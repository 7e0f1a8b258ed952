package com.eldedor.android.mediation.sdk;

import android.content.Context;

import com.eldedor.android.mediation.core.Ads;
import com.eldedor.android.mediation.core.NativeAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** The mediation's cache: the loaded ads of each ad space, and which spaces are loading. */
public class AdManager {
    public static boolean sDebugMode;
    public static Context sContext;
    private static final AdManager sIns = new AdManager();
    private final Map<Integer, LinkedList<Ads>> mCache = new HashMap<>();
    private final List<Integer> mRequesting = new ArrayList<>();

    public static AdManager getInstance() {
        return sIns;
    }

    public synchronized void putAds(int adSpace, Ads ads) {
        LinkedList<Ads> list = mCache.get(adSpace);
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
        if (mRequesting.contains(adSpace)) return false;
        mRequesting.add(adSpace);
        return true;
    }

    /**
     * Loads the ad space through the loaders of its sources. No ad network is linked into this
     * build yet, so every request ends as failed.
     */
    public void load(Context context, int adSpace, AdsSource.LoadAdsCallBack callBack) {
        finishRequest(adSpace);
        if (callBack != null) callBack.onFailed();
    }

    public synchronized void finishRequest(int adSpace) {
        mRequesting.remove(Integer.valueOf(adSpace));
    }
}
