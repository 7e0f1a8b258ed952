package com.daltedex.business.func.noah;

import android.content.Context;

import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.noah.ararat.AbsAraratAssist;

/** What the data channel needs: this app, its debug switch and its activation token. */
public class AraratAssist extends AbsAraratAssist {
    @Override
    public Context getContext() {
        return bbase.app();
    }

    @Override
    public boolean enableDebug() {
        return bbase.isDebug();
    }

    @Override
    public String getToken() {
        return TokenProvider.getToken(bbase.app());
    }
}
