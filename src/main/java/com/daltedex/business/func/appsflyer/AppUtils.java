package com.daltedex.business.func.appsflyer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.business.bbase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread
     * whichever thread posts them.
     */
    private static Handler handlerMainThread = new Handler(Looper.getMainLooper());
    /**
     * Only used to give worker threads distinct names.
     */
    private static Random randomSeed = new Random();

    public static Application getApplication() {
        return bbase.app();
    }

    public static Application getApplicationContext() {
        return getApplication();
    }

    public static void runOnMainThread(Runnable runnable) {
        handlerMainThread.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMills) {
        handlerMainThread.postDelayed(runnable, delayMills);
    }

    /**
     * Returns the current process name with the package name removed. "com.example.app:push"
     * becomes ":push", and the main process gives "". If no running process matches this pid, the
     * result is also "".
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null ) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process == null) {
                    continue;
                }

                try {
                    if (process.pid == pid) {
                        processName = process.processName;
                        if (processName != null) {
                            processName = processName.replace(context.getPackageName(), "");
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

    /**
     * Reads the whole file, ending each line with "\n". On IOException it returns whatever was
     * read so far, which may be "".
     */
    public static String getCpuInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr, 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            fr.close();
        } catch (IOException ignored) {
        }
        return sb.toString();
    }

    /**
     * Each call starts a new HandlerThread, runs the runnable once on it, then quits the looper so
     * the thread can end.
     */
    public static void createWorkerThreadDo(final Runnable runnable) {

        final HandlerThread handlerThread = new HandlerThread("workerthread" + randomSeed.nextInt());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handlerThread.quit();
            }
        });
    }

    /**
     * Gives "" when there is no connection info; otherwise whatever WifiInfo reports.
     */
    public static String getMacAddr() {
        String macAddress = "";
        WifiManager wm = (WifiManager) getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    /**
     * A SecurityException leaves the result as "".
     */
    public static String getImei() {
        String imei ="";
        TelephonyManager telephonyMgr = (TelephonyManager)getApplication().getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            imei = telephonyMgr.getDeviceId();
        } catch (SecurityException e) {
        }
        return imei;
    }

    /**
     * Any exception gives null here, not "".
     */
    public static String getAndroidID() {
        String androidId = null;
        try {
            ContentResolver cr = getApplication().getContentResolver();
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return androidId;
    }

    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * With both IMEI and MAC the result is "imei##mac". With only one of them, the Android ID, when
     * there is one, is appended after "##". With neither, the Android ID alone is used. If that is
     * empty too, a new random UUID is made, which differs on every call.
     */
    public static String getIdenfier() {
        String stable_identifier = "";
        String deviceId = getImei();
        String macAddr = getMacAddr();

        Log.d(TAG, "imei: " + deviceId + " macAddress: " + macAddr);
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(macAddr)) {
            stable_identifier = deviceId + "##" + macAddr;
        } else {
            if (!TextUtils.isEmpty(deviceId)) {
                stable_identifier = deviceId;
            } else if (!TextUtils.isEmpty(macAddr)) {
                stable_identifier = macAddr;
            }
            String agentId = getAndroidID();
            if (!TextUtils.isEmpty(stable_identifier)) {
                if (!TextUtils.isEmpty(agentId)) {
                    stable_identifier = stable_identifier + "##" + agentId;
                }
            } else {
                if (!TextUtils.isEmpty(agentId)){
                    stable_identifier = agentId;
                } else {
                    stable_identifier = createRandomUUID();
                }
            }
        }

        return stable_identifier;
    }
    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersion(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
