/*
 * Gives the wall-clock time in milliseconds through one static call.
 */
package com.eldedor.android.mediation.utility;

public class TimeUtility {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
