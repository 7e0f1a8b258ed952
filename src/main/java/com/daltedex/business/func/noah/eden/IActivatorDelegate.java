package com.daltedex.business.func.noah.eden;

/** Lets the host app run the activation itself. */
public interface IActivatorDelegate {
    void activate(IActivateResult result);

    interface IActivateResult {
        void onResult(String ret);
    }
}
