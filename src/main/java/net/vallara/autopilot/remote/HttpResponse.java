package net.vallara.autopilot.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.utils.ErrorInfo;

/**
 * One HTTP exchange with its response. start() connects on a background thread; the listeners are
 * called on the thread that called start() (the main thread when that one has no Looper). The body
 * goes to the output file when one is set, otherwise it is kept in memory.
 */
public class HttpResponse {

    public interface ProgressListener {
        void onProgress(HttpResponse response, byte[] data, long length, long total);
    }

    /**
     * onFinished is called for any HTTP response, whatever its code; onFailed when no response
     * came.
     */
    public interface CompletionListener {
        void onFinished(HttpResponse response);

        void onFailed(HttpResponse response, ErrorInfo error);
    }

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private final String url;
    protected HttpMethod method = HttpMethod.GET;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private File outputFile;
    private ProgressListener progressListener;
    private CompletionListener completionListener;
    private volatile boolean cancelled;

    private int responseCode = -1;
    private String responseMessage;
    private byte[] body;

    public HttpResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * The bytes sent with the request; none for a plain download.
     */
    protected byte[] getRequestBody() {
        return null;
    }

    public void start() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final ErrorInfo error = connect(handler);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled || completionListener == null) {
                            return;
                        }
                        if (error == null) {
                            completionListener.onFinished(HttpResponse.this);
                        } else {
                            completionListener.onFailed(HttpResponse.this, error);
                        }
                    }
                });
            }
        });
    }

    /**
     * After cancel no listener is called.
     */
    public void cancel() {
        cancelled = true;
    }

    private ErrorInfo connect(Handler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] requestBody = getRequestBody();
            if (requestBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody);
                }
            }

            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                readBody(in, connection.getContentLength(), handler);
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return new ErrorInfo(responseCode, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void readBody(InputStream in, final long total, Handler handler) throws IOException {
        boolean toFile = outputFile != null && isSucceeded();
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        try (InputStream input = in;
             OutputStream out = toFile ? new FileOutputStream(outputFile) : memory) {
            byte[] buffer = new byte[8192];
            long length = 0;
            int count;
            while (!cancelled && (count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                length += count;
                if (progressListener != null) {
                    final byte[] data = java.util.Arrays.copyOf(buffer, count);
                    final long read = length;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                progressListener.onProgress(HttpResponse.this, data, read, total);
                            }
                        }
                    });
                }
            }
        }
        body = toFile ? null : memory.toByteArray();
    }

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
     * The body as UTF-8 text; null when it went to the output file.
     */
    public String getBodyString() {
        return body != null ? new String(body, StandardCharsets.UTF_8) : null;
    }
}
