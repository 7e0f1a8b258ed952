package com.daltedex.eden;

import android.content.Context;

public abstract class AbsEdenAssist {
    protected abstract Context getContext();

    /** host[:port] of the activation server. */
    protected abstract String getServerAddress();
}
