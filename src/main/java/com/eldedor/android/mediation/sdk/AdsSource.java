/*
 * Declares the callback through which an ad load reports that it finished or failed.
 */
package com.eldedor.android.mediation.sdk;

public class AdsSource {
    public interface LoadAdsCallBack {
        void onFinished();

        void onFailed();
    }
}
