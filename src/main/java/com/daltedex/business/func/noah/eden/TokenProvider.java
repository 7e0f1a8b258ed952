/*
 * Decides whether a usable activation token exists and starts activation when it does not. A
 * static delegate, once set, answers both getToken and checkToken. Without one, the token comes
 * from shared preferences written by Activator. checkToken returns true only when a token is
 * stored and the installed version code equals the one recorded at the last activation. Otherwise
 * it calls Activator.activate and returns false, so callers must check again later.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;

public class TokenProvider {

    private static ITokenProviderDelegate mDelegate;
    public static void setTokenProviderDelegate(ITokenProviderDelegate delegate) {
        mDelegate = delegate;
    }

    public static String getToken(Context ctx) {
        if (mDelegate != null) {
            return mDelegate.getToken(ctx);
        }
        return SharePreUtils.getInstance(ctx).getStringValue(SettingId.ACTIVATE_TOKEN);
    }

    public static boolean checkToken(Context ctx) {

        if (mDelegate != null) {

            return mDelegate.checkToken(ctx);
        }

        String token = getToken(ctx);
        if (!TextUtils.isEmpty(token) && !isUpgrade(ctx)) {
            return true;
        }
        Activator.getInstance(ctx).activate();
        return false;
    }

    /**
     * The version stays 0 if the lookup fails. Any mismatch with the recorded code, higher or
     * lower, counts as an upgrade.
     */
    private static boolean isUpgrade(Context context) {
        String pkgName = context.getPackageName();
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int recordVersion = SharePreUtils.getInstance(context).getIntValue(SettingId.LAST_ACTIVATE_VERSION);
        return version != recordVersion;
    }
}
