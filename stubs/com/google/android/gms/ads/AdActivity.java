/*
 * Stand-in for AdMob's full-screen ad activity (the ad network is not rebuilt): it shows the
 * placeholder ad; a tap on it is the ad's click, and leaving the screen closes the ad. An ad left
 * open for its whole length (VIDEO_MILLIS) counts as a video watched to the end. The ad that
 * started it hears all of this through the listener it registered under its id.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AdActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.google.android.gms.ads.AD_ID";
    static final Map<String, AdListener> LISTENERS = new HashMap<>();
    static final long VIDEO_MILLIS = 5000;
    private long mOpenedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdListener listener = LISTENERS.get(getIntent().getStringExtra(EXTRA_AD_ID));
        setContentView(AdPlaceholder.create(this));
        findViewById(android.R.id.content).setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        mOpenedAt = SystemClock.uptimeMillis();
        if (listener != null) listener.onAdOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdListener listener = LISTENERS.remove(getIntent().getStringExtra(EXTRA_AD_ID));
        if (listener == null) return;
        if (SystemClock.uptimeMillis() - mOpenedAt >= VIDEO_MILLIS) listener.onVideoCompleted();
        listener.onAdClosed();
    }
}
