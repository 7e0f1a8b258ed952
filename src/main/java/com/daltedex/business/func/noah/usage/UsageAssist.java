/*
 * Supplies the usage library with what it needs to report: this app's context, token, debug flag,
 * server domain and port, and per-key info intervals, all read from bbase and helper classes.
 */
package com.daltedex.business.func.noah.usage;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.Activator;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.usage.AbsUsageAssist;

public class UsageAssist extends AbsUsageAssist {

    public UsageAssist(Context ctx) {

    }

    @Override
    protected Context getContext() {
        return bbase.app();
    }

    @Override
    protected String getToken() {
        return TokenProvider.getToken(bbase.app());
    }

    @Override
    protected boolean isDebugMode() {
        return bbase.isDebug();
    }

    @Override
    protected void onStrategyUpdate(boolean changed) {

    }

    @Override
    protected void onTokenInvalid() {
        // A rejected token starts activation again through Activator.
        Activator.getInstance(bbase.app()).activate();

    }

    @Override
    protected int getHttpPort() {
        // A fixed port 80 is paired with the domain from DavinciHelper.
        return 80;
    }

    @Override
    protected String getServerAddress() {
        return DavinciHelper.getDomain();
    }

    // Only info key 3 gets an interval (7); every other key is disabled.
    @Override
    protected int getInfoInterval(int key) {
        if (key == 3) {
            return 7;
        }
        return -1;
    }
}
