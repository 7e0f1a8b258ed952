/*
 * Checks the app against the HTTP server on localhost. server reads a path or POSTs to it, and
 * await lets the app's threads and main looper run until a condition holds. The tests cover
 * activation and reactivation after a version change, a usage upload carrying the token and
 * session id, recovery when the server no longer knows the kept token, and funcGet returning what
 * the server was given. Each test starts by awaiting a token from activation.
 */
package com.daltedex.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.daltedex.business.config.SettingId;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.net.okhttp.HttpClientCallback;
import com.daltedex.business.utils.SharePreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import landero.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ServerTest {

    /** What the server holds, or what it answers to a POST of body. */
    public static String server(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // An error status makes getInputStream throw, which serverHolds turns into false.
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) text.write(b);
        }
        return text.toString("UTF-8");
    }

    /** Lets the app's threads and its main thread run until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms: the real sleep lets background threads work, and idleFor
        // runs the main-looper tasks that fall due in that span.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Whether what the server holds contains the text; false while it can't be read. */
    static boolean serverHolds(String text) {
        try {
            return server("/state", null).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    static String token() {
        return TokenProvider.getToken(bbase.app());
    }

    @Test
    public void activationStoresATokenAndAVersionChangeActivatesAgain() throws Exception {
        await(() -> !TextUtils.isEmpty(token()));
        String first = token();
        assertTrue(server("/state", null).contains(first));
        assertTrue(TokenProvider.checkToken(bbase.app()));

        // Changes the stored activation version; after idling the main looper 4 s, checkToken must
        // fail and a new token must replace the first, which the server then holds along with
        // UPGRADE.
        SharePreUtils.getInstance().setIntValue(SettingId.LAST_ACTIVATE_VERSION, -1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertFalse(TokenProvider.checkToken(bbase.app()));
        await(() -> !first.equals(token()));
        String state = server("/state", null);
        assertTrue(state.contains(token()) && state.contains("UPGRADE"));
        assertFalse(state.contains(first));
    }

    @Test
    public void aRecordedEventReachesTheServerWithItsTokenAndSessions() throws Exception {
        await(() -> !TextUtils.isEmpty(token()));
        bbase.usage().record("server_test_event", "42");
        bbase.usage().send();
        await(() -> serverHolds("server_test_event"));
        String state = server("/state", null);
        assertTrue(state.contains(token()));
        assertTrue(state.contains(bbase.tracer().getAppSessionId()));
    }

    @Test
    public void anUploadRefusedForTheTokenKeptFromAnEarlierLaunchEndsWithANewTokenAndTheBatchIn() throws Exception {
        await(() -> !TextUtils.isEmpty(token()));
        // the token kept from the first launch is one that the server no longer knows
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, "forgotten");
        // relaunch recreates the Application over the kept settings, so it starts with "forgotten"
        // as its token.
        AppTestRunner.relaunch();
        bbase.usage().record("after_a_refusal", "1");
        bbase.usage().send();
        await(() -> !"forgotten".equals(token()));
        // A second send once the token has changed; the batch recorded before it must still reach
        // the server.
        bbase.usage().send();
        await(() -> serverHolds("after_a_refusal"));
        assertTrue(server("/state", null).contains(token()));
    }

    @Test
    public void funcGetAnswersWithWhatTheServerHolds() throws Exception {
        await(() -> !TextUtils.isEmpty(token()));
        server("/data/func_conf_1001", "{\"refresh\":30}");
        AtomicReference<String> answer = new AtomicReference<>();
        // The callback may run off the test thread, hence the AtomicReference; onFailed also sets
        // it, so await ends and assertEquals shows the exception.
        bbase.http().funcGet(1001, new HttpClientCallback() {
            @Override
            public void onSuccess(String body) {
                answer.set(body);
            }

            @Override
            public void onFailed(Exception e) {
                answer.set("failed: " + e);
            }
        });
        await(() -> answer.get() != null);
        assertEquals("{\"refresh\":30}", answer.get());
    }
}
