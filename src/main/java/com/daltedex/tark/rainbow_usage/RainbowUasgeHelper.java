package com.daltedex.tark.rainbow_usage;

import com.daltedex.business.func.noah.usage.RainbowAssist;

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
}
