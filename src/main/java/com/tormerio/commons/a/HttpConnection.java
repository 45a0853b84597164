package com.tormerio.commons.a;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.a.a.b_2.RequestMethod;
import com.tormerio.commons.c.ConnectionError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP connection: start() starts it on a thread of its own, and the listener hears on the main
 * thread that it finished (any response) or failed (no response).
 */
public class HttpConnection {

    public interface Listener {
        void onConnectionFinished(HttpConnection connection);

        void onConnectionFailed(HttpConnection connection, ConnectionError error);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final RequestMethod method;
    private byte[] body;
    private Listener listener;
    private int responseCode = -1;
    private String responseBody;

    public HttpConnection(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * The request body.
     */
    public void setRequestBody(String body) {
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ConnectionError error = connect();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onConnectionFinished(HttpConnection.this);
                        } else {
                            listener.onConnectionFailed(HttpConnection.this, error);
                        }
                    }
                });
            }
        }, "HttpConnection").start();
    }

    private ConnectionError connect() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method == RequestMethod.POST && body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? null : read(in);
            return null;
        } catch (Exception exception) {
            return new ConnectionError(-1, String.valueOf(exception.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The response code, -1 before a response.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * The response body.
     */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * The response body as a JSON object, or null.
     */
    public JSONObject getResponseJson() {
        try {
            return responseBody == null ? null : new JSONObject(responseBody);
        } catch (Exception exception) {
            return null;
        }
    }
}
