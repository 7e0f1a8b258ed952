package com.daltedex.eden;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Activation against the server: POST https://&lt;server&gt;/eden/activate with the package, its
 * version, the activation type and the old token; the answer is "auth_token=&lt;token&gt;".
 */
public class EdenActive {
    private static AbsEdenAssist sAssist;
    private static String sResult;

    public static void initialize(AbsEdenAssist assist) {
        sAssist = assist;
    }

    /** Runs the activation on the calling thread and keeps its answer (null when it failed). */
    public static synchronized void activate(ActivateType type, Context context) {
        sResult = null;
        try {
            String pkg = context.getPackageName();
            int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
            String old = context.getSharedPreferences("eden", Context.MODE_PRIVATE).getString("token", "");
            String body = "pkg=" + URLEncoder.encode(pkg, "UTF-8") + "&version=" + version + "&type=" + type.name()
                    + "&old_token=" + URLEncoder.encode(old, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL("https://" + sAssist.getServerAddress() + "/eden/activate").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                }
                sResult = bytes.toString("UTF-8").trim();
                context.getSharedPreferences("eden", Context.MODE_PRIVATE).edit().putString("token", sResult).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getActivateResult(Context context, ITokenRequirer requirer) {
        requirer.onActivateResult(sResult != null && !sResult.isEmpty());
    }

    public static void getToken(Context context, ITokenRequirer requirer) {
        boolean ok = sResult != null && !sResult.isEmpty();
        if (ok) requirer.onTokenAvailable(sResult);
        requirer.onActivateResult(ok);
    }
}
