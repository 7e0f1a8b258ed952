package com.daltedex.usage;

import android.content.Context;

/** What UsageRecorder needs from its host: where to send, with which token. */
public abstract class AbsUsageAssist {
    protected abstract Context getContext();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    protected abstract void onStrategyUpdate(boolean changed);

    protected abstract void onTokenInvalid();

    protected abstract int getHttpPort();

    protected abstract String getServerAddress();

    /** Days between two info records of this key; -1 for none. */
    protected abstract int getInfoInterval(int key);
}
