package com.daltedex.presentation.sdk;

import android.os.RemoteException;

/** What the app does for a promotion's action; the actions reach it as a remote service would. */
public interface IActionDriver {
    void download(int where, String url, String callback, String extra, boolean fromAction) throws RemoteException;

    boolean openUrl(String url, String webTitle, boolean isAutoTokenEnabled) throws RemoteException;

    void autoInstall(String filename) throws RemoteException;

    void close(String toastId) throws RemoteException;

    void showActionConfirmDialog(String toastId, String confirmText) throws RemoteException;

    void contentUpdated() throws RemoteException;

    String getNonWifiMessage() throws RemoteException;

    String getDownloadConfirmMessage() throws RemoteException;

    void search(String query) throws RemoteException;

    boolean changeBoolSetting(String key, boolean value, boolean isDefault) throws RemoteException;

    boolean changeIntSetting(String key, int value, boolean isDefault) throws RemoteException;

    boolean changeLongSetting(String key, long value, boolean isDefault) throws RemoteException;

    boolean changeStringSetting(String key, String value, boolean isDefault) throws RemoteException;

    void saveTypeUsage(String type, String path, String kvmap) throws RemoteException;

    int launchApp(String app, String action, String category, String extra, String fallbackUrl,
                  boolean disableFallbackForPackage) throws RemoteException;

    boolean sendBroadcast(String app, String action, String category, String extra) throws RemoteException;

    boolean handleUninstallApp(String processModule, String packageName, String extra) throws RemoteException;
}
