/*
 * Collects a few named facts about the installed app and device and turns them into a JSON object
 * string. Each enum constant implements getValue for one fact, and its name serves as the JSON
 * key. The two static helpers loop either over every constant or over the ones passed in.
 */
package com.daltedex.business.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public enum MetaData {

    installer() {
        @Override
        public String getValue(Context context) {
            String installerPkg = "";
            final PackageManager pm = context.getPackageManager();
            try {
                String pkgName = context.getPackageName();
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                installerPkg = pm.getInstallerPackageName(info.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Returns an empty string when the package lookup fails or no installer is recorded.
            return installerPkg == null ? "" : installerPkg;
        }
    },
    gp_version() {
        @Override
        public String getValue(Context context) {
            return Utils.getGooglePlayVersionName(context);
        }
    },
    gaid() {
        @Override
        public String getValue(Context context) {
            // Reads the stored advertising_id value, which is null when it has never been saved.
            return SharePreUtils.getInstance().getString("advertising_id", null);
        }
    };

    public abstract String getValue(Context context);

    public String getKey() {
        return toString();
    }

    public static String getAllMetaDataString(Context context) {
        JSONObject jsonObj = new JSONObject();
        for (MetaData data : MetaData.values()) {
            try {
                // getValue runs twice per entry, once for the null check and once for the value,
                // and a null result is stored as an empty string.
                jsonObj.put(data.getKey(), data.getValue(context) == null ? "" : data.getValue(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj.toString();
    }

    public static String getMetaDataString(Context context, MetaData... datas) {
        JSONObject jsonObj = new JSONObject();
        // Passing no constants gives "{}", and a constant passed twice keeps one key because the
        // second put overwrites the first.
        for (MetaData data : datas) {
            try {
                jsonObj.put(data.getKey(), data.getValue(context) == null ? "" : data.getValue(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj.toString();
    }
}
