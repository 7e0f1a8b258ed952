package com.daltedex.presentation.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import com.daltedex.presentation.sdk.IActionDriver;
import com.daltedex.presentation.service.toast.PresentToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the promotions as notifications, each once, and runs a clicked one's action through the
 * app's action driver. The click reaches it as a broadcast of the app's own package.
 */
public class PresentationSystem {
    public static final String ACTION_CLICK = "com.daltedex.presentation.CLICK";
    public static final String EXTRA_TOAST_ID = "PresentationClient.EXTRA_TOAST_ID";
    private static final String CHANNEL = "presentation";
    public static boolean DUMPINFO;
    private static PresentationSystem sIns;

    private Context mContext;
    private IActionDriver mDriver;
    private final Map<String, PresentToast> mShown = new ConcurrentHashMap<>();
    private int mCleanType;

    /** Where the app keeps its own copies of the conf and the rules: none here. */
    public interface NativeAppInfo {
        String getTPConfigPath() throws RemoteException;

        String getLocalConfigPath() throws RemoteException;
    }

    public static synchronized PresentationSystem getInstance() {
        if (sIns == null) sIns = new PresentationSystem();
        return sIns;
    }

    public void init(Context context, IActionDriver driver) {
        mContext = context.getApplicationContext();
        mDriver = driver;
    }

    public Context getContext() {
        return mContext;
    }

    public IActionDriver getActionDriver() {
        return mDriver;
    }

    public NativeAppInfo getNativeAppInfo() {
        return new NativeAppInfo() {
            public String getTPConfigPath() { return null; }
            public String getLocalConfigPath() { return null; }
        };
    }

    public PackageInfo getPackageInfo(String packageName) {
        try {
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Records what happened to a promotion's action. */
    public void actionPerformed(int actionType, String status, String... args) {
        try {
            JSONObject values = new JSONObject().put("status", status).put("args", new JSONArray(args))
                    .put("clean_type", mCleanType);
            mDriver.saveTypeUsage("presentation", "action_" + actionType, values.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clickException(PresentToast pt) {
        actionPerformed(-1, "EXCEPTION", pt.getId());
    }

    public void setCleanType(int cleanType) {
        mCleanType = cleanType;
    }

    /** Shows each promotion that was not shown before and whose action can run here. */
    public void show(List<PresentToast> toasts) {
        SharedPreferences shown = mContext.getSharedPreferences(CHANNEL, Context.MODE_PRIVATE);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Promotions", NotificationManager.IMPORTANCE_DEFAULT));
        }
        for (PresentToast toast : toasts) {
            if (shown.getBoolean(toast.getId(), false) || !toast.action.meetCondition()) continue;
            shown.edit().putBoolean(toast.getId(), true).apply();
            mShown.put(toast.getId(), toast);
            Intent click = new Intent(ACTION_CLICK).setPackage(mContext.getPackageName()).putExtra(EXTRA_TOAST_ID, toast.getId());
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, CHANNEL) : new Notification.Builder(mContext);
            builder.setSmallIcon(mContext.getApplicationInfo().icon).setContentTitle(toast.title).setContentText(toast.text)
                    .setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(mContext, toast.getId().hashCode(), click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            manager.notify(toast.getId().hashCode(), builder.build());
            actionPerformed(0, "SHOWN", toast.getId());
        }
    }

    /** Runs the shown promotion's action; after a confirmation when it asked for one. */
    public void click(String toastId, boolean afterConfirm) {
        PresentToast toast = mShown.get(toastId);
        if (toast != null) toast.action.onClick(toast, afterConfirm);
    }

    public void closed(String toastId) {
        mShown.remove(toastId);
        actionPerformed(0, "CLOSED", toastId);
    }
}
