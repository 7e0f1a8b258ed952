/*
 * Stand-in for the maker's servers: activation tokens (eden), usage uploads, the remote data
 * channel and the SDK's HTTP calls. It keeps what it is sent and answers from what it holds:
 * tokens it issued, usage batches it received, and data: the files in stubs/server/data/ and what
 * is POSTed to /data/<data name>. GET /state shows what it holds.
 * HTTP on port 80 (usage), HTTPS on 443 with the self-signed certificate in localhost.p12, which
 * the run's JVM trusts through truststore.p12 (-Djavax.net.ssl.trustStore).
 * Start it on its own with: java -cp target/classes:<gson jar> server.StandInServer
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final File HOME = new File("stubs/server");
    private static StandInServer sRunning;

    /** Issued tokens, with the package and version they were issued to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Usage batches as received, each with its token. */
    public final List<String> usage = new CopyOnWriteArrayList<>();
    /** Data by name, served to the data channel and the HTTP calls. */
    public final Map<String, String> data = new ConcurrentHashMap<>();

    /** The server of this JVM, started on first use. */
    public static synchronized StandInServer start() throws Exception {
        if (sRunning == null) {
            StandInServer server = new StandInServer();
            server.load();
            server.listen();
            sRunning = server;
        }
        return sRunning;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: http://localhost:80, https://localhost:443");
        Thread.currentThread().join();
    }

    private void load() throws IOException {
        File[] files = new File(HOME, "data").listFiles();
        if (files == null) return;
        for (File file : files) data.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "localhost.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String[] parts = path.substring(1).split("/");
            if (path.equals("/eden/activate")) {
                Map<String, String> form = query(body);
                String token = UUID.randomUUID().toString();
                tokens.remove(form.getOrDefault("old_token", "").replace("auth_token=", ""));
                tokens.put(token, form.get("pkg") + ":" + form.get("version") + ":" + form.get("type"));
                reply(exchange, 200, "auth_token=" + token);
            } else if (parts[0].equals("data") && parts.length == 2 && exchange.getRequestMethod().equals("POST")) {
                data.put(parts[1], body);
                reply(exchange, 200, "ok");
            } else if (path.equals("/state")) {
                Map<String, Object> state = new HashMap<>();
                state.put("tokens", tokens);
                state.put("usage", usage);
                state.put("data", data.keySet());
                reply(exchange, 200, new Gson().toJson(state));
            } else if (parts[0].equals("usage") && parts.length == 2) {
                if (!tokens.containsKey(parts[1])) {
                    reply(exchange, 401, "unknown token");
                    return;
                }
                usage.add(body);
                reply(exchange, 200, "ok");
            } else if (path.equals("/func/conf/v2")) {
                if (!tokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("token")))) {
                    reply(exchange, 401, "unknown token");
                    return;
                }
                String space = query(exchange.getRequestURI().getRawQuery()).get("ad_space_id");
                String conf = data.get("func_conf_" + space);
                reply(exchange, conf == null ? 404 : 200, conf == null ? "no conf for " + space : conf);
            } else if (parts.length == 3 && exchange.getRequestMethod().equals("POST")) {
                dataChannel(exchange, parts[1], parts[2], body);
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    /** A data channel request: module/token/time, asking for the data named in its body. */
    private void dataChannel(HttpExchange exchange, String token, String time, String body) throws IOException {
        if (!tokens.containsKey(token)) {
            reply(exchange, 401, "unknown token");
            return;
        }
        JsonObject request = new JsonParser().parse(body).getAsJsonObject();
        String name = request.has("data_name") ? request.get("data_name").getAsString() : "";
        JsonObject header = new JsonObject();
        header.addProperty("auth_token", token);
        header.addProperty("reqtime", Long.parseLong(time));
        header.addProperty("restime", System.currentTimeMillis());
        List<Map<String, String>> contents = new ArrayList<>();
        if (data.containsKey(name)) {
            Map<String, String> content = new HashMap<>();
            content.put("data_name", name);
            content.put("content", data.get(name));
            contents.add(content);
        }
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        reply.add("body", new Gson().toJsonTree(contents));
        reply(exchange, 200, reply.toString());
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
