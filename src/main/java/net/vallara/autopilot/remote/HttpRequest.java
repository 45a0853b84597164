package net.vallara.autopilot.remote;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP exchange that sends a JSON body with the given method.
 */
public class HttpRequest extends HttpResponse {
    private final JsonObject jsonParameters;

    public HttpRequest(String url, HttpMethod method, JsonObject jsonParameters) {
        super(url);
        this.method = method;
        this.jsonParameters = jsonParameters;
        addHeader("Content-Type", "application/json; charset=utf-8");
    }

    @Override
    protected byte[] getRequestBody() {
        if (method == HttpMethod.GET || jsonParameters == null) {
            return null;
        }
        return jsonParameters.toString().getBytes(StandardCharsets.UTF_8);
    }
}
