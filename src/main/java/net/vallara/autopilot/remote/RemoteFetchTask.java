/*
 * Runs one HTTP request as a task: the constructor prepares the request and attaches listeners,
 * doStart sends it, and the completion listener maps the reply onto the inherited succeed or fail
 * calls. A reply counts as success only when the HTTP call succeeded and its JSON body has
 * meta.code equal to 200. The body's data object is then kept for getData. Progress callbacks are
 * turned into a fraction for propagateProgress.
 */
package net.vallara.autopilot.remote;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.task.TaskGroup;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.ErrorInfo;
import net.vallara.autopilot.utils.Logger;

import java.util.HashMap;
import java.util.Map;

class RemoteFetchTask extends TaskGroup {

    private final Context context;
    private final HttpRequest request;
    private JsonObject data;
    private final String url;

    RemoteFetchTask(Context context, String url, final HttpMethod method, JsonObject jsonParameters) {
        this(context, new HttpRequest(url, method, jsonParameters));
    }

    /**
     * Reads the URL once so doStart can check it, and adds one of two fixed headers depending on
     * whether the app is debuggable.
     */
    protected RemoteFetchTask(Context context, HttpRequest request) {
        this.context = context;
        this.request = request;

        this.url = request.getUrl();
        if (AppUtils.isDebuggable(this.context)) {
            request.addHeader("x5UJ~fb}3_Dma>l B]YB/?'1As[\"E<I!", "1");
        } else {
            request.addHeader("%LSz=X+W=?NLS!2z{$]jlyXNdNqX(Ki5", "2");
        }

        request.setProgressListener(new HttpResponse.ProgressListener() {
            @Override
            public void onProgress(HttpResponse response, byte[] data, long length, long total) {
                // Clamped to the range 0 to 1, and an unknown or zero total reports 0. Otherwise
                // the byte count is converted to float before dividing, so 250 of 1000 gives 0.25
                // rather than an integer 0.
                float progress;
                if (total <= 0) {
                    progress = 0;
                } else if (length >= total) {
                    progress = 1;
                } else {
                    progress = length;
                    progress /= total;
                }
                propagateProgress(progress);
            }
        });
        request.setCompletionListener(new HttpResponse.CompletionListener() {
            @Override
            public void onFinished(HttpResponse response) {
                // Sets the inherited completed flag before any branch, so it is set even when the
                // parsing below throws.
                completed = true;
                int status = response.getResponseCode();
                try {
                    boolean success = response.isSucceeded();
                    if (success) {
                        String content = response.getBodyString();
                        // A body that is not JSON, or whose top level is not an object, throws and
                        // is caught below as a failure carrying the exception message.
                        JsonObject respJson = new JsonParser().parse(content).getAsJsonObject();
                        JsonObject metaJson = respJson.getAsJsonObject("meta");
                        if (metaJson != null && metaJson.has("code")) {
                            int errorCode = metaJson.get("code").getAsInt();

                            if (errorCode == 200) { // success
                                // data is assigned before succeed() so it is already in place when
                                // success is signalled.
                                data = JsonUtils.getJsonObject(respJson, "data");
                                succeed();
                            } else {
                                // The failure info carries meta_code, and error_message only when
                                // it is non-empty, alongside the HTTP status and the raw meta
                                // JSON.
                                Map<String, Object> info = new HashMap<String, Object>();

                                info.put("meta_code", errorCode);
                                String message = JsonUtils.getString(metaJson, "error_message");
                                if (!TextUtils.isEmpty(message)) {
                                    info.put("error_message", message);
                                }

                                ErrorInfo errorInfo = new ErrorInfo(status, metaJson.toString(), info);
                                fail(errorInfo);
                            }
                        } else {
                            // A JSON body without meta.code fails with the raw body text.
                            fail(new ErrorInfo(status, content));
                        }
                    } else {
                        fail(new ErrorInfo(status, response.getResponseMessage()));
                    }
                } catch (Exception ex) {
                    fail(new ErrorInfo(status, ex.getMessage()));
                }
            }

            @Override
            public void onFailed(HttpResponse response, ErrorInfo error) {
                fail(error);
            }
        });
    }

    @Override
    protected void doStart() {
        Logger.debug(url);
        // An empty URL fails at once with status 404, and the request is never started.
        if (TextUtils.isEmpty(url)) {
            fail(new ErrorInfo(404, "url empty"));
        } else {
            request.start();
        }
    }

    @Override
    protected void cancel() {
        // Cancels the task state first, then the underlying request.
        super.cancel();

        request.cancel();
    }

    /**
     * Null until a reply with meta.code 200 arrives.
     */
    public JsonObject getData() {
        return data;
    }
}
