package com.daltedex.business.func.apptracer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.bbase;

/**
 * Reports foreground and background changes and keeps the top activity by simple class name.
 * Restarts caused by configuration changes are not treated as new entries.
 */
class BBaseActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Count of started, not yet stopped activities; going from 0 to 1 means the app came to the
     * foreground.
     */
    private int startAndStopCount = 0;
    private String topActivity;
    private String lastTopActivity;
    /**
     * Per simple class name, true from a configuration-change stop until the next resume.
     */
    private SimpleArrayMap<String, Boolean> mConfigurationChange = new SimpleArrayMap<>();
    private AppStateChangedListener mAppStateChangedListener;

    BBaseActivityLifecycleCallback(AppStateChangedListener appStateChangedListener) {
        mAppStateChangedListener = appStateChangedListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Incremented even on a configuration restart, to balance the decrement in
        // onActivityStopped.
        startAndStopCount++;
        if (!isConfigurationChanged(activity)) {
            if (startAndStopCount == 1) {
                bbase.log("LifecycleCallback", "onActivityStarted: app from background to foreground");
                if (null != mAppStateChangedListener) {
                    mAppStateChangedListener.onAppEnterForeground();
                }

            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isConfigurationChanged(activity)) {
            // Clearing the flag here lets later normal starts of the same class count again.
            mConfigurationChange.put(activity.getClass().getSimpleName(), false);
        } else {
            lastTopActivity = topActivity;
            topActivity = activity.getClass().getSimpleName();

            // trace for page. trace page start.
            bbase.tracer().refreshPageSessionId();
            bbase.tracer().traceStart(activity.getClass().getSimpleName());
            logJump();
        }

        // usage:
        try{
            bbase.usage().openActiveRecord();
            bbase.appsflyer().loyalUserRecord();
        } catch (Exception e) {
            // A failure is recorded as a usage event and not passed on.
            bbase.usage().record("openActiveRecord_error", "1");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!activity.isChangingConfigurations()) {
            bbase.tracer().traceEnd(activity.getClass().getSimpleName(), true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented before the configuration check so starts and stops stay balanced either way.
        startAndStopCount--;
        if (activity.isChangingConfigurations()) {
            mConfigurationChange.put(activity.getClass().getSimpleName(), true);
        } else {
            // Background is reported only when the top activity stops. Clearing topActivity stops
            // a second report until another resume.
            if (topActivity != null && topActivity.equals(activity.getClass().getSimpleName())) {
                bbase.log("LifecycleCallback", "onActivityStarted: app from foreground to background ");
                topActivity = null;
                if (null != mAppStateChangedListener) {
                    mAppStateChangedListener.onAppEnterBackground();
                }
            }
        }


    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try{
            bbase.usage().send();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    String getTopActivity() {
        return topActivity;
    }

    String getLastTopActivity() {
        return lastTopActivity;
    }

    /**
     * A class that was never flagged counts as not changing.
     */
    private boolean isConfigurationChanged(Activity activity) {
        Boolean isChanged = mConfigurationChange.get(activity.getClass().getSimpleName());
        if (isChanged == null) {
            return false;
        } else {
            return isChanged;
        }
    }

    private void logJump() {
        if (bbase.isDebug()) {
            String last = null;
            String now = null;
            if (!TextUtils.isEmpty(lastTopActivity)) {
                last = lastTopActivity;
            }
            if (!TextUtils.isEmpty(topActivity)) {
                now = topActivity;
            }
            Log.i("LifecycleCallback", "Activity Jump: " + last + " --> " + now);
        }
    }
}
