package com.eldedor.android.mediation.loader;

import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;
import com.eldedor.android.mediation.utility.TimeUtility;

/**
 * Traffic controlled loader class. Every subclass provides its own load interval.
 * Ads can only be loaded once the interval has passed since the last request.
 */
public abstract class TrafficControlledAdsLoader extends NativeAdsLoader {

    protected int adId = 0;

    public TrafficControlledAdsLoader(AdsSourceInfo sourceInfo, String adId, int sourceId) {
        super(sourceInfo, sourceId);
        try {
            // A non-numeric or null id throws NumberFormatException; it is logged and adId stays
            // 0.
            this.adId = Integer.valueOf(adId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public boolean canWork() {
        long lastRequestTime = AdManager.sSettings.getLastTrafficControlledAdRequestTime(mSourceInfo.adSpace);
        long interval = getLoadInterval();
        // The last request time is kept per ad space, not per loader. The comparison is strict:
        // with an interval of 60000 and a last request at 1000, loading is allowed only once the
        // time passes 61000.
        return (TimeUtility.currentTimeMillis() - lastRequestTime > interval);
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    /**
     * Gets load interval, of which the unit is millisecond. Also as traffic parameter.
     * @return like 60*1000 means the ad can be re-loaded after 60 seconds.
     */
    public abstract long getLoadInterval();

    @Override
    protected int getSSPId() {
        return 0;
    }
}
