package com.daltedex.business.net.okhttp;

/** The answer of one HTTP call. */
public interface HttpClientCallback {
    void onSuccess(String body);

    void onFailed(Exception e);
}
