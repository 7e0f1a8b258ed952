package com.daltedex.noah.ararat;

import android.content.Context;

/** What the data channel needs from its host. */
public abstract class AbsAraratAssist {
    public abstract Context getContext();

    public abstract boolean enableDebug();

    public abstract String getToken();
}
