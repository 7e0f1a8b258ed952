package com.eldedor.android.mediation.loader;

import android.app.Activity;
import android.os.Bundle;

import com.eldedor.android.mediation.utility.Utility;

/** Where an ad's click-through lands: it hands the page to the browser and closes. */
public class AdUriRedirectActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.tryLaunchByBrowser(this, getIntent());
        finish();
    }
}
