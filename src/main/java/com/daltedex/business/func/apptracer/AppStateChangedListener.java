/*
 * Callbacks for the app moving to the foreground or the background.
 */
package com.daltedex.business.func.apptracer;

interface AppStateChangedListener {
    void onAppEnterForeground();

    void onAppEnterBackground();
}
