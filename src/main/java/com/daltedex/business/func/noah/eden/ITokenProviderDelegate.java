package com.daltedex.business.func.noah.eden;

import android.content.Context;

/** Lets the host app supply the token itself, in place of the stored one. */
public interface ITokenProviderDelegate {
    String getToken(Context ctx);

    boolean checkToken(Context ctx);
}
