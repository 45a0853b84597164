/*
 * Sends each planned batch as an HTTP request on a worker pool and reports the outcome to one
 * callback. send builds an HttpRequestTask from the batch's URL, method and body. It attaches
 * handlers that log and forward success or failure, then enqueues the task on the TaskDispatcher
 * shared by all sends of this instance. The callback field is read when a result arrives, so a
 * result that arrives while it is null is not forwarded.
 */
package net.vallara.autopilot.core.serviceManager.service.upload.internal;

import android.content.Context;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.remote.HttpRequestTask;
import net.vallara.autopilot.task.TaskDispatcher;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.ErrorInfo;
import net.vallara.autopilot.utils.Logger;

final class UploadSender {
    private static final int THREAD_COUNT;

    static {
        // The pool size is twice the processor count minus one: 4 cores give 7 threads, and 1 core
        // gives 1.
        THREAD_COUNT = Runtime.getRuntime().availableProcessors() * 2 - 1;
    }

    private final Context context;
    private final TaskDispatcher executor;
    private UploadCallback callback;

    UploadSender(Context context) {
        this.context = context;
        this.executor = new TaskDispatcher(THREAD_COUNT);
    }

    /**
     * UploadManager sets this in its constructor, before any send.
     */
    void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    void send(UploadBatch batch) {
        final JsonObject body =batch.getBody();
        if (AppUtils.isDebuggable(this.context)) {
            Logger.debug("Autopilot-Submit-Request", "Submit Url : " + batch.getUrl());
            Logger.debug("Autopilot-Submit-Request", JsonUtils.formatJson(batch.getBody().toString()));
        }

        HttpRequestTask request = new HttpRequestTask(context, batch.getUrl(), batch.getMethod(), body);
        // Both handlers pass back the same batch, so the receiver can tell which request finished;
        // only the boolean differs.
        request.setCallback(new HttpRequestTask.HttpCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                if (AppUtils.isDebuggable(context)) {
                    Logger.debug("Autopilot-Submit-Response", JsonUtils.toLogString(body));
                }
                Logger.debug("Autopilot-Submit-Response", "Success");
                if (AppUtils.isDebuggable(context)) {
                    Logger.debug("Autopilot-Submit-Response", JsonUtils.formatJson(JsonUtils.toLogString(response)));
                }

                if (callback != null) {
                    callback.onResult(batch, true);
                }
            }

            @Override
            public void onFailure(ErrorInfo e) {
                // The error line is logged in every build, and the request body only when the
                // build is debuggable.
                Logger.debug("Autopilot-Submit-Response", "Failed : " + e.toString());
                if (AppUtils.isDebuggable(context)) {
                    Logger.debug("Autopilot-Submit-Response", JsonUtils.toLogString(body));
                }
                if (callback != null) {
                    callback.onResult(batch, false);
                }
            }
        });
        executor.enqueue(request);
    }

    interface UploadCallback {
        void onResult(UploadBatch batch, boolean success);
    }
}
