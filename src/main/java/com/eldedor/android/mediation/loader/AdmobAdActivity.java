/*
 * Subclasses the Google Mobile Ads AdActivity so that outgoing intents go first to
 * Utility.tryLaunchByBrowser. Only if it declines does the normal launch run, and any exception
 * from that launch is caught and printed.
 */
package com.eldedor.android.mediation.loader;

import android.content.Intent;

import com.google.android.gms.ads.AdActivity;
import com.eldedor.android.mediation.utility.Utility;

public class AdmobAdActivity extends AdActivity {

    @Override
    public void startActivity(Intent intent) {
        if (!Utility.tryLaunchByBrowser(getApplicationContext(), intent)) {
            try {
                super.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
