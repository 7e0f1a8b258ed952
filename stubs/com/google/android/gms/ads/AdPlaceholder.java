/*
 * Part of the ad network stand-ins (MoPub, Facebook Audience Network, AppLovin, Unity Ads, AdMob):
 * the plain placeholder that every stand-in shows in place of a real ad, a solid block with the
 * word "Ad". The stand-ins load at once and report their callbacks; no network is used.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdPlaceholder {
    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0, 150, 136));
        return view;
    }
}
