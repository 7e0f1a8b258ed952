package com.daltedex.business.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** The name of the process with this pid, or null when it is not one of this app's. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return null;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) return info.processName;
        }
        return null;
    }

    /** The version name of Google Play on this device, or "" when it is not installed. */
    public static String getGooglePlayVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.android.vending", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
