package net.vallara.ads.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.vallara.ads.common.device.AcbError;
import net.vallara.ads.common.device.ThreadManager;
import net.vallara.ads.common.http.connection.HttpConnection.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP exchange over HttpURLConnection. The connection runs off the calling thread; the
 * callback gets onFinished for any HTTP response, whatever its code, and onFailed when no response
 * came. After cancel() no callback is made.
 * <p>
 * The params go into the URL's query, except for a POST without a body, which sends them
 * form-encoded as its body.
 */
public class HttpRequest {

    public interface HttpCallback {
        void onFinished(HttpRequest request);

        void onFailed(HttpRequest request, AcbError error);
    }

    private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1000;

    private final String url;
    private final HttpMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private byte[] body;
    private int connectTimeout = DEFAULT_TIMEOUT_MILLIS;
    private int readTimeout = DEFAULT_TIMEOUT_MILLIS;
    private HttpCallback callback;
    private volatile boolean cancelled;

    private volatile int responseCode = -1;
    private volatile String responseMessage;
    private volatile byte[] responseBody;

    public HttpRequest(String url) {
        this(url, HttpMethod.GET);
    }

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method != null ? method : HttpMethod.GET;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void setParams(Map<String, String> params) {
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /**
     * The text is sent in UTF-8.
     */
    public void setBody(String body) {
        this.body = body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public HttpRequest setConnectTimeout(int timeoutMillis) {
        this.connectTimeout = timeoutMillis;
        return this;
    }

    public HttpRequest setReadTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
        return this;
    }

    /**
     * Connects on the SDK's pool; the callback runs on the calling thread's Looper, or on the main
     * thread when the calling thread has none.
     */
    public void start() {
        execute(ThreadManager.getInstance().getExecutor());
    }

    /**
     * Connects on the SDK's pool; the callback runs on the given handler.
     */
    public void startAsync(Handler callbackHandler) {
        run(ThreadManager.getInstance().getExecutor(), callbackHandler);
    }

    /**
     * Connects on the given executor; the callback runs on the calling thread's Looper, or on the
     * main thread when the calling thread has none.
     */
    public void execute(Executor executor) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        run(executor, new Handler(looper));
    }

    public void cancel() {
        cancelled = true;
    }

    private void run(Executor executor, final Handler callbackHandler) {
        cancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final AcbError error = connect();
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HttpCallback currentCallback = callback;
                        if (cancelled || currentCallback == null) {
                            return;
                        }
                        if (error == null) {
                            currentCallback.onFinished(HttpRequest.this);
                        } else {
                            currentCallback.onFailed(HttpRequest.this, error);
                        }
                    }
                });
            }
        });
    }

    private AcbError connect() {
        HttpURLConnection connection = null;
        try {
            byte[] requestBody = body;
            String query = encodeParams();
            String requestUrl = url;
            if (method == HttpMethod.POST && requestBody == null) {
                requestBody = query.getBytes(StandardCharsets.UTF_8);
                if (!headers.containsKey("Content-Type")) {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                }
            } else if (query.length() > 0) {
                requestUrl = url + (url.contains("?") ? "&" : "?") + query;
            }

            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpMethod.POST && requestBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody);
                }
            }

            int code = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in != null ? readAll(in) : null;
            responseCode = code;
            return null;
        } catch (IOException | RuntimeException e) {
            return new AcbError(responseCode, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
            if (param.getValue() != null) {
                builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /**
     * -1 until a response came.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isSucceeded() {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * The response body as UTF-8 text; null before a response.
     */
    public String getBodyString() {
        byte[] bytes = responseBody;
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * The response body as a JSON object; null when it is missing or not a JSON object.
     */
    public JSONObject getBodyJson() {
        String text = getBodyString();
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
