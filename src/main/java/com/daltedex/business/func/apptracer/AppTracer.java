package com.daltedex.business.func.apptracer;

import android.app.Application;

import com.daltedex.business.bbase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sessions and page traces: a new app session each time the app comes to the foreground, a new
 * page session on each page, and the time spent on each page; the records are sent when the app
 * goes to the background.
 */
public class AppTracer implements AppStateChangedListener {
    private String mAppSessionId = UUID.randomUUID().toString();
    private String mPageSessionId = UUID.randomUUID().toString();
    private final Map<String, Long> mTraces = new HashMap<>();

    public void attach(Application app) {
        app.registerActivityLifecycleCallbacks(new BBaseActivityLifecycleCallback(this));
    }

    public String getAppSessionId() {
        return mAppSessionId;
    }

    public String getPageSessionId() {
        return mPageSessionId;
    }

    public void refreshPageSessionId() {
        mPageSessionId = UUID.randomUUID().toString();
    }

    public void traceStart(String page) {
        mTraces.put(page, System.currentTimeMillis());
    }

    public void traceEnd(String page, boolean finishing) {
        Long start = mTraces.remove(page);
        if (start != null) {
            bbase.usage().record("page_trace_" + page, System.currentTimeMillis() - start);
        }
    }

    @Override
    public void onAppEnterForeground() {
        mAppSessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onAppEnterBackground() {
        bbase.usage().send();
    }
}
