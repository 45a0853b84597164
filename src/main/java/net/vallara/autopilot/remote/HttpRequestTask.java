package net.vallara.autopilot.remote;

import android.content.Context;

import com.google.gson.JsonObject;

import net.vallara.autopilot.task.Task;
import net.vallara.autopilot.task.TaskListener;
import net.vallara.autopilot.utils.ErrorInfo;

/**
 * A task that sends a JSON request to an autopilot endpoint and hands the callback the response's
 * "data" object, or the error.
 */
public class HttpRequestTask extends Task {

    public interface HttpCallback {
        void onSuccess(JsonObject data);

        void onFailure(ErrorInfo error);
    }

    public HttpRequestTask(Context context, String url, HttpMethod method, JsonObject body) {
        super(new RemoteFetchTask(context, url, method, body));
    }

    public void setCallback(final HttpCallback callback) {
        setListener(new TaskListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess(((RemoteFetchTask) getGroup()).getData());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }
}
