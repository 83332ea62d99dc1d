/*
 * Stand-in for the game's and the vendors' servers (not rebuilt): one small HTTP server inside the
 * JVM on port 80, and HTTPS on 443 with the key made at build time (target/stub.jks). The hosts
 * file stubs/hosts maps every host the code names to this machine; requests are routed by Host
 * header and path to the handlers each area registers. State lives in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /**
     * Answers one request; returns the body to send with status 200 (or the Integer the handler put
     * in the exchange's attribute "status"), or null for 404; a byte[] in the attribute "bytes" is
     * sent instead of the body.
     */
    public interface Handler {
        String handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private static boolean started;

    private StubServer() {
    }

    /** Registers a handler for host + path ("svc.example", "/login"); a path ending in / is a prefix. */
    public static void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Starts the servers once, with every area's routes. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        BeldazaRoutes.register();
        ElneraServer.register();
        ElneraShopRoutes.register();
        ElneraUserRoutes.register();
        WeChatServer.register();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::dispatch);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StubServer::dispatch);
        https.start();
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            // The JDK keeps exchange attributes in the context, shared by every request: start clean.
            exchange.getHttpContext().getAttributes().clear();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(host + path);
            for (String key = path; handler == null && key.lastIndexOf('/') >= 0; ) {
                key = key.substring(0, key.lastIndexOf('/'));
                handler = routes.get(host + key + "/");
            }
            String body = handler == null ? null : handler.handle(exchange, params(exchange));
            Object raw = exchange.getAttribute("bytes");
            byte[] bytes = raw instanceof byte[] ? (byte[]) raw : (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            Object status = exchange.getAttribute("status");
            exchange.sendResponseHeaders(body == null ? 404 : status instanceof Integer ? (Integer) status : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The query and form parameters of a request, decoded. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || type.contains("form")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        } else {
            params.put("", new String(body, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
