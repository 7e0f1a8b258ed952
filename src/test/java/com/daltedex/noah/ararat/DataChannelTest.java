/*
 * Drives DataChannel against local HTTP servers and checks its outcomes. data registers a conf
 * entry and a data entry, both built on result, whose checks only ask for a non-empty result; it
 * records onUpdateFailed and onNoUpdate in a list. The tests cover a stored new version, a reply
 * carrying another token that is refused and not requested again on the next tick, and an
 * unreachable server.
 */
package com.daltedex.noah.ararat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltedex.business.ServerTest;
import com.daltedex.business.bbase;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import landero.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DataChannelTest {

    /**
     * checkData always passes and checkFormat needs one entry; getCurrentResult is that first
     * entry, or null when mResult is empty.
     */
    private static DataResult result(String defaultValue) {
        return new DataResult("Test") {
            @Override
            protected boolean checkData() {
                return true;
            }

            @Override
            protected boolean checkFormat() {
                return !mResult.isEmpty();
            }

            @Override
            protected String getDefaultResult() {
                return defaultValue;
            }

            @Override
            protected String getCurrentResult() {
                return mResult.isEmpty() ? null : mResult.get(0);
            }
        };
    }

    /**
     * A data fetched from domain as the server's module "test", with its conf kept beside it; its
     * outcomes are listed ("failed", "no update").
     */
    private static AraratData data(String name, String domain, List<String> outcomes) {
        // The conf enables module "test" with a 3600 s update interval, points it at domain, and
        // names the data to fetch.
        String conf = "{\"config\":{\"enable\":1,\"update_interval\":3600,\"module_name\":\"test\",\"connection\":\"Any\","
                + "\"domain_name\":\"" + domain + "\"},\"urlpack\":{\"data_name\":{\"value\":\"" + name + "\",\"name\":\"data_name\",\"assign\":0}}}";
        // The conf is its own registered data, named name + "Conf" with the JSON as its default,
        // which getConfDataname below points to.
        DataChannel.getInstance().register(new AraratData(name + "Conf", result(conf), null, null));
        DataConf dataConf = new DataConf() {
            @Override
            protected String getConfDataname() {
                return name + "Conf";
            }
        };
        // Callbacks arrive off the test thread while await reads the list, so callers pass a
        // CopyOnWriteArrayList.
        AraratData data = new AraratData(name, result("default"), dataConf, new DataRequest(dataConf)) {
            @Override
            public void onUpdateFailed() {
                outcomes.add("failed");
            }

            @Override
            public void onNoUpdate() {
                outcomes.add("no update");
            }
        };
        DataChannel.getInstance().register(data);
        return data;
    }

    @Test
    public void aNewVersionFromTheServerIsStored() throws Exception {
        ServerTest.await(() -> TokenProvider.getToken(bbase.app()) != null);
        ServerTest.server("/data/Greeting", "hello, version 2");
        AraratData greeting = data("Greeting", "https://localhost", new CopyOnWriteArrayList<>());
        DataChannel.getInstance().runDataChannel(greeting);
        // Passes once the server's content is the stored version value; the data's file
        // Noah_Greeting is checked next.
        ServerTest.await(() -> "hello, version 2".equals(AraratDatabase.getInstance().getVersionValue("Greeting")));
        assertTrue(new File(bbase.app().getFilesDir(), "Noah_Greeting").exists());
    }

    @Test
    public void aReplyForAnotherTokenIsRefusedAndNotAskedForAgainBeforeItsDelay() throws Exception {
        ServerTest.await(() -> TokenProvider.getToken(bbase.app()) != null);
        // Port 0 lets the system pick a free port.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AtomicInteger requests = new AtomicInteger();
        other.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A path such as /a/b/123 splits into "", a, b, 123, so parts[3] is its third segment;
            // it is echoed as reqtime so that only auth_token differs.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] reply = ("{\"header\":{\"auth_token\":\"someone-else\",\"reqtime\":" + parts[3] + "},"
                    + "\"body\":[{\"data_name\":\"Greeting\",\"content\":\"not for you\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        other.start();
        try {
            List<String> outcomes = new CopyOnWriteArrayList<>();
            AraratData greeting = data("Greeting", "http://localhost:" + other.getAddress().getPort(), outcomes);
            DataChannel.getInstance().runDataChannel(greeting);
            ServerTest.await(() -> outcomes.contains("failed"));
            assertEquals("default", AraratDatabase.getInstance().getVersionValue("Greeting"));

            // the next polling tick
            DataChannel.getInstance().runDataChannel();
            ServerTest.await(() -> outcomes.contains("no update"));
            // The tick ended in no update without a second request, because the refused fetch's
            // delay had not passed.
            assertEquals(1, requests.get());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void aFetchThatCannotReachItsServerIsReportedAsFailed() throws Exception {
        ServerTest.await(() -> TokenProvider.getToken(bbase.app()) != null);
        int closed;
        // Binds a free port and closes it at once, so nothing listens there and the fetch cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        List<String> outcomes = new CopyOnWriteArrayList<>();
        DataChannel.getInstance().runDataChannel(data("Greeting", "http://localhost:" + closed, outcomes));
        ServerTest.await(() -> outcomes.contains("failed"));
    }
}
