package com.mivorio.dev86290.app221307;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * An HTTP server on this machine. The app's feeds are on other hosts: the JVM's proxy settings send
 * every http:// request here, where the path picks the answer.
 */
final class LocalServer {
    private final HttpServer server;
    /**
     * Each answer is {status, content type, body, header name/value pairs}, in that order, as the
     * handler below reads it.
     */
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    final Map<String, Integer> requests = new ConcurrentHashMap<>();

    LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths with their own handler are not counted in requests; only the stored answers
            // are.
            HttpHandler handler = handlers.get(exchange.getRequestURI().getPath());
            if (handler != null) {
                handler.handle(exchange);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            requests.merge(path, 1, Integer::sum);
            Object[] answer = answers.get(path);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = (byte[]) answer[2];
                exchange.getResponseHeaders().set("Content-Type", (String) answer[1]);
                String[] headers = (String[]) answer[3];
                // Headers are read in pairs, so a trailing name without a value is ignored.
                for (int i = 0; i + 1 < headers.length; i += 2) {
                    exchange.getResponseHeaders().set(headers[i], headers[i + 1]);
                }
                exchange.sendResponseHeaders((Integer) answer[0], body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Also ends the 404 exchange, which never opens a body stream.
            exchange.close();
        });
        // A stalled answer must not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Answers the path with the body and any further headers, given as name, value pairs. */
    LocalServer serve(String path, String contentType, byte[] body, String... headers) {
        // Serving a path again replaces its answer, which is how tests change a feed mid-test. The
        // status is always 200.
        answers.put(path, new Object[] {200, contentType, body, headers});
        return this;
    }

    LocalServer serve(String path, String contentType, String body) {
        return serve(path, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** A path answered by a handler of the test's own. */
    LocalServer handle(String path, HttpHandler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** Stops answering; the proxy settings stay, so requests fail as with the server down. */
    void stop() {
        server.stop(0);
    }
}
