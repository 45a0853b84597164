package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Not a stand-in itself: the small HTTP server on loopback that the stand-ins for the servers the
 * code calls (stubs/.../server/*) answer through. A subclass computes each answer from the request
 * in answer(); requests are counted.
 */
public abstract class LoopbackServer {
    private final HttpServer server;
    private int requestCount;

    /**
     * @param port the port on 127.0.0.1, 0 for a free one
     */
    protected LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * "http://127.0.0.1:PORT", without a trailing slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Requests seen, whatever they were answered.
     */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The answer to one request. An exception is answered 500 with its text.
     */
    protected abstract Answer answer(Request request) throws Exception;

    public static final class Request {
        public final String method;
        public final String path;
        /** The query's parameters, decoded (a parameter without a name has the key ""). */
        public final Map<String, String> query;
        public final byte[] body;
        /** The request's headers, names in lower case (the first value of each). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Answer {
        final int code;
        final byte[] body;
        final String contentType;

        public Answer(int code, byte[] body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }

        public static Answer text(int code, String text) {
            return new Answer(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public static Answer json(int code, String json) {
            return new Answer(code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        /** A status without a body (204, 304, ...). */
        public static Answer empty(int code) {
            return new Answer(code, null, null);
        }
    }

    /**
     * Parameters of a query string or form body ("a=1&b=2"), decoded.
     */
    public static Map<String, String> parseParams(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requestCount++;
        }
        Answer answer;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseParams(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
            answer = answer(request);
        } catch (Exception exception) {
            answer = Answer.text(500, String.valueOf(exception));
        }
        if (answer.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        }
        if (answer.body == null) {
            exchange.sendResponseHeaders(answer.code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(answer.code, answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
