/*
 * Runs at most one HTTP config request at a time for a single mode, full or simple, chosen at
 * construction. fetch starts a request at once, or stores the code while one is in flight; only
 * the latest stored code is kept. When a request ends, finishFetch passes any metadata to the
 * callback, frees the request, and then either replays the stored code or preloads auto topics. A
 * persisted refresh-requested flag, cached in fetchEnabled, is sent with each request and cleared
 * only after a success when configStore's count is unchanged since the request began.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.remote.HttpRequestTask;
import net.vallara.autopilot.remote.HttpRequestTask.HttpCallback;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.ErrorInfo;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.WarningAlertActivity;

final class ConfigFetchRequest implements HttpCallback {
    private final boolean fullFetch;
    @NonNull
    private final Context appContext;
    @NonNull
    private final RequestFactory requestFactory;
    @NonNull
    private final ConfigFetchCallback callback;
    // full / simple 是否满足获取条件
    private Boolean fetchEnabled;
    /**
     * Non-null exactly while a request is in flight; HTTP callbacks that arrive when it is null
     * are ignored.
     */
    private PayloadRequest currentRequest;
    private HttpRequestTask httpRequest;
    // 请求进行中时收到的获取代码，当前请求结束后再执行
    private Integer pendingCode;
    // 发起请求时的标记版本
    private Integer pendingId;
    @NonNull
    private final TopicConfigService topicConfigManager;
    @NonNull
    private final SessionServiceBase configStore;

    ConfigFetchRequest(@NonNull Context context,
                       @NonNull RequestFactory requestFactory, @NonNull ConfigFetchCallback callback,
                       @NonNull TopicConfigService topicConfigManager, @NonNull SessionServiceBase configStore,
                       boolean fullFetch) {
        this.appContext = context.getApplicationContext();
        this.requestFactory = requestFactory;
        this.callback = callback;
        this.topicConfigManager = topicConfigManager;
        this.configStore = configStore;
        this.fullFetch = fullFetch;
    }

    /**
     * Logs the message (null becomes empty) and, in debuggable builds, also opens the warning
     * activity.
     */
    private void showWarning(String message) {
        String warning = (message == null) ? "" : message;
        Logger.warn("Autopilot-Warning", warning);
        if (AppUtils.isDebuggable(appContext)) {
            WarningAlertActivity.start(appContext, warning);
        }
    }

    /**
     * Shared end of every request path. The flag is cleared only on success, and the callback
     * fires only with both a request and metadata.
     */
    private void finishFetch(boolean fetchSucceed, PayloadRequest payloadRequest, JsonObject metaData) {
        if (fetchSucceed) {
            clearEnabledState();
        }
        if (metaData != null && payloadRequest != null) {
            callback.onResponse(payloadRequest, metaData);
        }
        // Released before the replay so that startFetch sees no in-flight request.
        releaseRequest();
        if (pendingCode != null) {
            int code = pendingCode;
            pendingCode = null;
            // A code stored during the request runs now. Because pendingCode is reset first, this
            // replay does not run again.
            startFetch(code);
        } else {
            // Auto topics are preloaded only when no replay follows.
            topicConfigManager.preloadAutoTopics();
        }
    }

    /**
     * Cancels and clears the task, and clears currentRequest so late callbacks are ignored.
     */
    private void releaseRequest() {
        if (httpRequest != null) {
            httpRequest.cancel();
            httpRequest = null;
        }
        currentRequest = null;
    }

    private void startFetch(int code) {
        Logger.debug("ConfigFetchRequestMgr", "isNetworkConnected:" + AppUtils.isNetworkAvailable(appContext));
        // Without network the method returns without calling finishFetch, so auto topics are not
        // preloaded and nothing is retried on this path.
        if (!AppUtils.isNetworkAvailable(appContext)) {
            boolean isDebug = AppUtils.isDebuggable(appContext);
            if (isDebug) {
                TaskRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "Autopilot config fetch failed, please check network!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Logger.debug("ConfigFetchRequestMgr", "failed - network NOT connected");
            return;
        }

        // Only code 1007 asks the builder for an update of everything.
        boolean updateAll = (code == 1007);
        final PayloadRequest request = requestFactory.buildRequest(isFetchEnabled(), fullFetch, updateAll);
        // No request to send counts as a success: the flag is cleared and nothing is delivered. A
        // queued code is cleared before it is replayed, so this synchronous finishFetch does not
        // recurse.
        if (request == null) {
            finishFetch(true, request, null);
            return;
        }

        JsonObject data = request.getBody();
        boolean isDebug = AppUtils.isDebuggable(appContext);
        if (isDebug) {
            Logger.debug("Autopilot-Fetch-Request", "Fetch Url : " + request.getUrl());
            Logger.debug("Autopilot-Fetch-Request", "request:\n" + JsonUtils.formatJson(data.toString()));
        }

        currentRequest = request;
        // Snapshot of configStore's count for this mode; clearEnabledState compares against it
        // after the response.
        pendingId = configStore.getCount(fullFetch);
        httpRequest = new HttpRequestTask(appContext, request.getUrl(), request.getMethod(), data);
        httpRequest.setCallback(this);
        httpRequest.start();
    }

    /**
     * Code 1004 sets the refresh flag in memory and in configStore before any queueing, so the
     * request that eventually runs carries it.
     */
    private void onRequestCode(int code) {
        if (code == 1004) {
            fetchEnabled = true;
            configStore.newEventBuilder().setRefreshRequested(true, fullFetch).commit();
        }
    }

    /**
     * Lazily loads the persisted flag once; afterwards the cached value is used until one of the
     * two setters changes it.
     */
    private boolean isFetchEnabled() {
        if (fetchEnabled == null) {
            fetchEnabled = configStore.isFlagSet(fullFetch);
        }
        return fetchEnabled;
    }

    private void clearEnabledState() {
        // If the count moved while the request was out, for example from 5 to 6, the flag stays
        // set so the next request still carries it.
        if (isFetchEnabled() && pendingId != null && pendingId == configStore.getCount(fullFetch)) {
            fetchEnabled = false;
            configStore.newEventBuilder().setRefreshRequested(false, fullFetch).commit();
        }
        pendingId = null;
    }

    /**
     * Drops the stored code and snapshot, then stops the task. currentRequest becomes null, so a
     * response that still arrives is ignored.
     */
    void cancel() {
        pendingCode = null;
        pendingId = null;
        if (httpRequest != null) {
            httpRequest.cancel();
        }
        releaseRequest();
    }

    void fetch(int code) {
        onRequestCode(code);
        if (httpRequest != null) {
            // Overwrites any earlier stored code: codes 1004 then 1005 during one request replay
            // only 1005, though 1004 has already set the flag.
            pendingCode = code;
        } else {
            startFetch(code);
        }
    }

    @Override
    public void onSuccess(JsonObject metaData) {
        // Ignores responses for a request that was cancelled or already finished.
        if (currentRequest == null) {
            return;
        }

        if (AppUtils.isDebuggable(appContext)) {
            Logger.debug("Autopilot-Fetch-Response", "Success：" + currentRequest.getUrl() + "\n" + JsonUtils.toPrettyString(metaData));
        }
        finishFetch(true, currentRequest, metaData);
    }

    @Override
    public void onFailure(final ErrorInfo error) {
        if (currentRequest == null) {
            return;
        }
        Logger.debug("Autopilot-Fetch-Response", "Failed: " + currentRequest.getUrl() + "\n" + error);
        boolean isDebug = AppUtils.isDebuggable(appContext);
        if (isDebug) {
            TaskRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, "Autopilot config fetch failed, Connection Failed error = " + error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        Map<String, Object> extras = error.getExtras();
        // A meta_code of 409 in the error extras additionally shows error_message as a warning.
        if (extras != null && extras.containsKey("meta_code") && (int) extras.get("meta_code") == 409) {
            showWarning((String) extras.get("error_message"));
        }
        // A failure keeps the refresh flag and delivers no metadata, but a stored code is still
        // replayed.
        finishFetch(false, currentRequest, null);
    }
}
