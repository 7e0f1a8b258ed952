package com.daltedex.business.func.noah.usage;

import java.util.Map;

/** Hands the ad ("rainbow") records to the usage collector. */
public class RainbowAssist {
    public void record(String action, Map adUsageEventValueMap) {
        UsageDataCollector.getInstance().recordForRainbow(action, adUsageEventValueMap);
    }
}
