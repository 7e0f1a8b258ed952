package com.eldedor.android.mediation.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Utility {

    /** The country of the SIM, else of the locale, in upper case. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.US);
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    /** The SIM operator, MCC then MNC ("31026"), or "" without a SIM. */
    public static String getMncSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** An intent that views a web page. */
    public static boolean isBrowserIntent(Context context, Intent intent) {
        Uri data = intent.getData();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && data != null
                && ("http".equals(data.getScheme()) || "https".equals(data.getScheme()));
    }

    /** Opens the intent's page in the browser; false when it is no page or no browser opens it. */
    public static boolean tryLaunchByBrowser(Context context, Intent intent) {
        if (!isBrowserIntent(context, intent)) return false;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, intent.getData()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
