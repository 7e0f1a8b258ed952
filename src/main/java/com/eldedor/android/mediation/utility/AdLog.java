/*
 * Sends mediation log lines to android.util.Log only while AdManager.sDebugMode is set; the source
 * overload adds the ad space and placement.
 */
package com.eldedor.android.mediation.utility;

import android.util.Log;

import com.eldedor.android.mediation.sdk.AdManager;
import com.eldedor.android.mediation.sdk.AdsSourceInfo;

/** The mediation's log, written in debug mode only. */
public class AdLog {
    private static final String TAG = "AdMediation";

    public static void i(String tag, String msg) {
        if (AdManager.sDebugMode) Log.i(tag, msg);
    }

    public static void i(AdsSourceInfo info, String msg) {
        // Uses the shared TAG; space 3 with placement "p1" gives "[3/p1] msg".
        i(TAG, "[" + info.adSpace + "/" + info.placement + "] " + msg);
    }

    public static void e(String msg) {
        if (AdManager.sDebugMode) Log.e(TAG, msg);
    }
}
