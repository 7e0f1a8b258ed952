/*
 * Buffers usage events as JSON objects in a shared static list and uploads them together over
 * HTTP. record builds an object with the type, path, current time and the given map, and appends
 * it under the list's lock. send runs doSend either on a new thread or on the caller's thread.
 * doSend copies the list and posts the copy as one JSON array. Only on a 200 reply does it remove
 * exactly the copied objects, so records added during the upload stay for the next send.
 * initialize has to come first, because doSend reads the token, server and port from the assist.
 */
package com.daltedex.usage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the usage records and sends them as one JSON batch to
 * http://&lt;server&gt;:&lt;port&gt;/usage/&lt;token&gt;. Without a token, or when the server refuses it,
 * the records stay and the assist is asked, on the main thread, to activate again.
 */
public class UsageRecorder {
    private static AbsUsageAssist sAssist;
    /**
     * Guarded by its own monitor, because record and doSend may run on different threads.
     */
    private static final List<JSONObject> sRecords = new ArrayList<>();

    public static void initialize(AbsUsageAssist assist) {
        sAssist = assist;
    }

    public static void record(String type, String path, Map kvmap) {
        JSONObject record = new JSONObject();
        try {
            record.put("type", type);
            record.put("path", path);
            record.put("time", System.currentTimeMillis());
            record.put("values", new JSONObject(kvmap));
        } catch (Exception e) {
            e.printStackTrace();
            // A record that cannot be built is dropped rather than stored half-filled.
            return;
        }
        synchronized (sRecords) {
            sRecords.add(record);
        }
    }

    /** Sends what is kept, in the background when async is true. */
    public static void send(boolean async) {
        if (async) {
            new Thread(UsageRecorder::doSend, "usage-send").start();
        } else {
            doSend();
        }
    }

    private static void doSend() {
        String token = sAssist.getToken();
        if (TextUtils.isEmpty(token)) {
            // The assist is called through the main looper because doSend may be running on the
            // usage-send thread.
            new Handler(Looper.getMainLooper()).post(sAssist::onTokenInvalid);
            return;
        }
        List<JSONObject> batch;
        synchronized (sRecords) {
            // Working on a copy keeps the lock out of the network I/O, so record never waits on
            // the upload.
            batch = new ArrayList<>(sRecords);
        }
        if (batch.isEmpty()) return;
        try {
            URL url = new URL("http://" + sAssist.getServerAddress() + ":" + sAssist.getHttpPort() + "/usage/" + token);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                // setDoOutput makes HttpURLConnection send a POST, with the whole batch as the
                // body.
                out.write(new JSONArray(batch).toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                synchronized (sRecords) {
                    // JSONObject does not override equals, so removeAll matches by identity and
                    // removes only the objects that were sent.
                    sRecords.removeAll(batch);
                }
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                new Handler(Looper.getMainLooper()).post(sAssist::onTokenInvalid);
            }
        } catch (Exception e) {
            // Any failure, like any reply other than 200, leaves the records in place for a later
            // send.
            if (sAssist.isDebugMode()) e.printStackTrace();
        }
    }
}
