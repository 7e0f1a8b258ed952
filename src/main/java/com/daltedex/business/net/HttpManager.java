/*
 * Contract behind bbase.http(): a POST and a GET of a path with params, plus a GET keyed by a
 * space id, each answering through HttpClientCallback.
 */
package com.daltedex.business.net;

import com.daltedex.business.net.okhttp.HttpClientCallback;

import java.util.Map;

public interface HttpManager {
    void post(String path, Map<String, Object> params, HttpClientCallback callback);

    void get(String path, Map<String, Object> params, HttpClientCallback callback);

    void funcGet(int spaceId, HttpClientCallback callback);
}
