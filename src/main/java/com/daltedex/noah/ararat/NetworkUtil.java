/*
 * Reports whether the active network is Wi-Fi or mobile, using the context supplied by
 * DataChannel's assist object. Every failure along the way is absorbed and leads to a status with
 * both flags false.
 */
package com.daltedex.noah.ararat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {


    public static NetworkStatus getNetworkStatus() {
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        ConnectivityManager connMgr = null;
        try {
            // Any exception while reaching the context or the service leaves connMgr null, which
            // yields the both-false status.
            connMgr = (ConnectivityManager) DataChannel.getInstance()
                    .getAssist().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }

        NetworkInfo activeInfo = null;
        if (connMgr != null) {
            try {
                activeInfo = connMgr.getActiveNetworkInfo();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        // Both flags stay false unless the network is connected; since there is a single type, at
        // most one is true, and other types such as Ethernet leave both false.
        if (activeInfo != null && activeInfo.isConnected()) {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return new NetworkStatus(wifiConnected, mobileConnected);
    }

    /**
     * An immutable pair of flags, built once and returned to the caller.
     */
    public static class NetworkStatus {
        public final boolean wifiConnected;
        public final boolean mobileConnected;

        public NetworkStatus(boolean wifiConnected, boolean mobileConnected) {
            this.wifiConnected = wifiConnected;
            this.mobileConnected = mobileConnected;
        }
    }
}
