/*
 * Resolves the host names used for network requests, preferring values from the account's Davinci
 * configuration and falling back to ServerLocator.
 */
package com.daltedex.business.utils;

import android.text.TextUtils;

import com.daltedex.business.base.AccountConfig;
import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.tark.serverlocating.ServerLocator;

public class DavinciHelper {

    public static String getDomain() {
        String domain;
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        // A configured domain is used only when the bean exists and the value is non-empty and not
        // the literal "auto"; otherwise the server address comes from ServerLocator.
        if (davinci != null && !TextUtils.isEmpty(davinci.getDomain()) && !davinci.getDomain().equals("auto")) {
            domain = davinci.getDomain();
        } else {
            // If ServerLocator throws, it is initialized with a new ServerLocatorAssist and
            // queried once more; a second failure propagates to the caller.
            try {
                domain = ServerLocator.getServerAddress();
            } catch (Exception e) {
                ServerLocator.initialize(new ServerLocatorAssist());
                domain = ServerLocator.getServerAddress();
                e.printStackTrace();
            }
        }
        return domain;
    }

    public static String getSspstatUrl() {
        String sspstatUrl;
        AccountConfig.DavinciBean davinci = bbase.account().getDavinci();
        // The same rules apply to the sspstat value, and its fallback is the same ServerLocator
        // address that getDomain returns.
        if (davinci != null && !TextUtils.isEmpty(davinci.getSspstatUrl()) && !davinci.getSspstatUrl().equals("auto")) {
            sspstatUrl = davinci.getSspstatUrl();
        } else {
            try {
                sspstatUrl = ServerLocator.getServerAddress();
            } catch (Exception e) {
                ServerLocator.initialize(new ServerLocatorAssist());
                sspstatUrl = ServerLocator.getServerAddress();
                e.printStackTrace();
            }
        }
        return sspstatUrl;
    }
}
