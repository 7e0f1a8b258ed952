/*
 * Gives the activation library this app's context and DavinciHelper's domain as the server
 * address. The constructor keeps only the application context, so an Activity passed in is not
 * held.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;

import com.daltedex.business.utils.DavinciHelper;
import com.daltedex.eden.AbsEdenAssist;

/** Tells EdenActive where to activate: this app on the SDK's server. */
public class EdenAssist extends AbsEdenAssist {
    private final Context mContext;

    public EdenAssist(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected String getServerAddress() {
        return DavinciHelper.getDomain();
    }
}
