package com.daltedex.tark.rainbow_usage;

import com.daltedex.business.func.noah.usage.RainbowAssist;

import java.util.HashMap;
import java.util.Map;

/** Holds the assist through which the ad records ("rainbow" usage) are reported. */
public class RainbowUasgeHelper {
    private static final RainbowUasgeHelper sIns = new RainbowUasgeHelper();
    private RainbowAssist mAssist;

    public static RainbowUasgeHelper getInstance() {
        return sIns;
    }

    public void init(RainbowAssist assist) {
        mAssist = assist;
    }

    /** Reports one ad event of an ad space. */
    public void record(String action, int adSpace) {
        Map<String, String> values = new HashMap<>();
        values.put("adspace", String.valueOf(adSpace));
        mAssist.record(action, values);
    }
}
