package com.eldedor.android.mediation.sdk;

/** One ad source of an ad space: the network's loader type and the placement that fills it. */
public class AdsSourceInfo {
    public int adSpace;
    public String type;
    public String placement;

    public AdsSourceInfo(int adSpace, String type, String placement) {
        this.adSpace = adSpace;
        this.type = type;
        this.placement = placement;
    }
}
