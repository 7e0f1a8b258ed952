package com.eldedor.android.mediation.sdk;

/** One ad source of an ad space: the network's placement that fills it. */
public class AdsSourceInfo {
    public int adSpace;
    public String placement;

    public AdsSourceInfo(int adSpace, String placement) {
        this.adSpace = adSpace;
        this.placement = placement;
    }
}
