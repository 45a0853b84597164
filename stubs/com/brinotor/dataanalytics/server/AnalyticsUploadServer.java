package com.brinotor.dataanalytics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the analytics SDK's upload endpoint (com.brinotor.dataanalytics EventReporter), on
 * loopback. A report is a POST whose body is {"events": [...]} encrypted as CryptoUtils does
 * (AES/CBC, zero IV, Base64) with the key the server is given. A report that decrypts to an
 * events array is kept and answered 200; any other body is answered 400 with an encrypted error.
 */
public class AnalyticsUploadServer {
    private final byte[] key;
    private final HttpServer server;
    private final List<JSONObject> receivedEvents = new ArrayList<>();
    private int reportCount;
    private int requestCount;

    public AnalyticsUploadServer(String key) throws IOException {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The address to point the reporter at.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<JSONObject> getReceivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    /**
     * Reports kept (answered 200).
     */
    public synchronized int getReportCount() {
        return reportCount;
    }

    /**
     * Requests seen, kept or refused.
     */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requestCount++;
        }
        int code;
        String answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONArray events = new JSONObject(crypt(Cipher.DECRYPT_MODE, body)).getJSONArray("events");
            synchronized (this) {
                for (int i = 0; i < events.length(); i++) {
                    receivedEvents.add(events.getJSONObject(i));
                }
                reportCount++;
            }
            code = 200;
            answer = crypt(Cipher.ENCRYPT_MODE, new JSONObject().put("received", events.length()).toString());
        } catch (Exception exception) {
            code = 400;
            answer = encryptQuietly("bad report: " + exception);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String encryptQuietly(String text) {
        try {
            return crypt(Cipher.ENCRYPT_MODE, text);
        } catch (Exception exception) {
            return "";
        }
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[cipher.getBlockSize()]));
        if (mode == Cipher.DECRYPT_MODE) {
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        }
        return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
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
