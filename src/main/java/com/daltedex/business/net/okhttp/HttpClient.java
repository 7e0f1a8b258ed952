/*
 * Runs every call on one shared OkHttpClient with 30-second connect and read timeouts. post sends
 * the params as a JSON body, and get adds each param to the query. Both put the token in a "token"
 * header, or an empty one when it is null, and then enqueue the call. The callback therefore runs
 * on an OkHttp worker thread, not on the caller's thread.
 */
package com.daltedex.business.net.okhttp;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The SDK's HTTP calls over OkHttp: the token goes in a header, the answer to the callback. */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpClient sIns = new HttpClient();
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static HttpClient getInstance() {
        return sIns;
    }

    /** POSTs the params as a JSON object. */
    public void post(String url, Map<String, Object> params, String token, HttpClientCallback callback) {
        // A null params map serializes to the body "null".
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        enqueue(new Request.Builder().url(url).header("token", token == null ? "" : token).post(body).build(), callback);
    }

    /** GETs the url with the params as its query. */
    public void get(String url, Map<String, Object> params, String token, HttpClientCallback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL on the caller's thread,
        // before anything is enqueued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Each value goes through String.valueOf, so a null value is sent as "null";
            // addQueryParameter encodes the key and the value.
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).header("token", token == null ? "" : token).build(), callback);
    }

    private void enqueue(Request request, HttpClientCallback callback) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors, timeouts and cancellation, which all end before any
                // response exists.
                if (callback != null) callback.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read, and so closed, even when there is no callback.
                String body = response.body() == null ? "" : response.body().string();
                if (callback == null) return;
                // Only 200–299 counts as success; other codes reach onFailed with a message such
                // as "HTTP 404: " followed by the body.
                if (response.isSuccessful()) callback.onSuccess(body);
                else callback.onFailed(new IOException("HTTP " + response.code() + ": " + body));
            }
        });
    }
}
