/*
 * Wraps a context handed to ad SDKs so that startActivity reroutes launches: intents that
 * Utility.isBrowserIntent accepts go to AdUriRedirectActivity, AdMob's AdActivity goes to
 * AdmobAdActivity, and everything else passes through unchanged. Because getApplicationContext
 * returns the wrapper itself, the component-callback methods reach the real application through
 * super.getApplicationContext(). Receiver registration is passed to the base context with
 * IllegalArgumentException caught.
 */
package com.eldedor.android.mediation.loader;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.ads.AdActivity;
import com.eldedor.android.mediation.utility.Utility;

/**
 * Context handed to ad SDKs. Browser intents are routed through {@link AdUriRedirectActivity},
 * and AdMob's {@link AdActivity} is replaced by {@link AdmobAdActivity}.
 * It also reports itself as the application context.
 */
class BrowserRedirectContext extends ContextWrapper {

    public BrowserRedirectContext(Context base) {
        super(base);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // Goes through super.getApplicationContext() because this class's own
        // getApplicationContext returns the wrapper itself, so the callback is registered with the
        // real application.
        super.getApplicationContext().registerComponentCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.getApplicationContext().unregisterComponentCallbacks(callback);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Stays null when the base context throws IllegalArgumentException, so callers get the
        // same result as when no sticky broadcast matches.
        Intent intent = null;
        try {
            intent = getBaseContext().registerReceiver(receiver, intentFilter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            getBaseContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        if (Utility.isBrowserIntent(this,intent)) {
            // The original component is saved so the catch branch can restore it. setClass
            // replaces only the component and keeps the action, data and extras. If the retry also
            // fails, its ActivityNotFoundException reaches the caller.
            ComponentName componentName = intent.getComponent();
            intent.setClass(super.getApplicationContext(), AdUriRedirectActivity.class);
            try {
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //the redirect activity is not available, fall back to the original component.
                intent.setComponent(componentName);
                super.startActivity(intent);
            }
        } else if(intent.getComponent() != null && intent.getComponent().getClassName() != null
                && intent.getComponent().getClassName().equals(AdActivity.class.getName())) {
            //AdActivity is launched by admob
            launchAdmob(intent);
        } else {
            //none of these
            super.startActivity(intent);
        }
    }

    private void launchAdmob(Intent intent) {
        intent.setClass(super.getApplicationContext(), AdmobAdActivity.class);
        super.startActivity(intent);
    }
}
