package com.daltedex.presentation.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** The platform side of the promotion actions. */
public class ActionDriverHelper {

    /** Asks the platform's installer to install the downloaded package file. */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Starts the app, with the action and category when given; false when it can't be started. */
    public static boolean launchApp(Context context, String app, String action, String category, String extra) {
        Intent intent = TextUtils.isEmpty(action) ? context.getPackageManager().getLaunchIntentForPackage(app)
                : new Intent(action).setPackage(app);
        if (intent == null) return false;
        if (!TextUtils.isEmpty(category)) intent.addCategory(category);
        try {
            context.startActivity(putExtras(intent, extra).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException | JSONException e) {
            return false;
        }
    }

    /** Sends the action to the app as a broadcast; false for an app that is not installed. */
    public static boolean sendBroadcast(Context context, String app, String action, String category, String extra) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(app)) {
            try {
                context.getPackageManager().getPackageInfo(app, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            intent.setPackage(app);
        }
        if (!TextUtils.isEmpty(category)) intent.addCategory(category);
        try {
            context.sendBroadcast(putExtras(intent, extra));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The typed extras that the rules carry: [{"key", "type" (bool, int, long, string), "value"}]. */
    private static Intent putExtras(Intent intent, String extra) throws JSONException {
        if (TextUtils.isEmpty(extra)) return intent;
        JSONArray array = new JSONArray(extra);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String key = item.getString("key");
            switch (item.getString("type")) {
                case "bool":
                    intent.putExtra(key, item.getBoolean("value"));
                    break;
                case "int":
                    intent.putExtra(key, item.getInt("value"));
                    break;
                case "long":
                    intent.putExtra(key, item.getLong("value"));
                    break;
                default:
                    intent.putExtra(key, item.getString("value"));
            }
        }
        return intent;
    }
}
