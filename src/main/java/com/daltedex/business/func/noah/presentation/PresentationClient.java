/*
 * A process-wide singleton over the application context that starts the promotion system and feeds
 * clicks into it. start() runs its body only once. It initializes PresentationSystem with an
 * ActionDriver, registers a receiver that forwards ACTION_CLICK broadcasts as clicks with false,
 * and then starts PresentationManager against DavinciHelper's domain. checkStatusToast and
 * cancelNotification can be called at any time.
 */
package com.daltedex.business.func.noah.presentation;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.presentation.sdk.PresentationManager;
import com.daltedex.presentation.service.PresentationSystem;

/** The app's side of the promotions: it starts them, and hands their clicks on. */
public class PresentationClient {
    private static PresentationClient sIns;
    private final Context mContext;
    private boolean mStarted;

    private PresentationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The context from the first call is the one kept; later arguments are ignored.
     */
    public static synchronized PresentationClient getInstance(Context context) {
        if (sIns == null) sIns = new PresentationClient(context);
        return sIns;
    }

    public synchronized void start() {
        // The flag and the synchronized method make repeat calls do nothing, so the receiver is
        // not registered twice.
        if (mStarted) return;
        mStarted = true;
        PresentationSystem.getInstance().init(mContext, new ActionDriver(mContext));
        // No reference to the receiver is kept, so nothing can unregister it and it stays
        // registered for the life of the process.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PresentationSystem.getInstance().click(intent.getStringExtra(PresentationSystem.EXTRA_TOAST_ID), false);
            }
        }, new IntentFilter(PresentationSystem.ACTION_CLICK));
        PresentationManager.start(mContext, DavinciHelper.getDomain());
    }

    /** Shows the promotions of the kept rules that were not shown yet. */
    public void checkStatusToast() {
        PresentationManager.showRules();
    }

    /**
     * The notification id is toastId.hashCode(), so this cancels only a notification posted under
     * that same hash.
     */
    public void cancelNotification(String toastId) {
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(toastId.hashCode());
    }
}
