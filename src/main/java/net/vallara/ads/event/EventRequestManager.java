/*
 * Sends event JSON to an HTTP endpoint and falls back to the EventDbHelper cache when a send
 * fails. A single process-wide instance must be set up with init first; until then every public
 * entry point returns without doing anything. Custom events and cache flushes go out through
 * content provider calls, while the OnMainProcess methods post the network work to ThreadManager's
 * handler. New events are cached when they fail. Events resent from the cache are deleted on HTTP
 * 200 and otherwise left in place, so they stay queued for the next flush.
 */
package net.vallara.ads.event;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.adserver.model.CustomEventRequestParams;
import net.vallara.ads.adserver.model.EventDao;
import net.vallara.ads.common.http.HttpRequest;
import net.vallara.ads.common.http.connection.HttpConnection;
import net.vallara.ads.common.device.AcbError;
import net.vallara.common.utils.Logger;
import net.vallara.common.utils.ContentProviderCaller;
import net.vallara.ads.common.device.ThreadManager;

public class EventRequestManager {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes sure it is built only once.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final EventRequestManager instance = new EventRequestManager();
    }

    public static EventRequestManager getInstance() {
        return InstanceHolder.instance;
    }

    private EventRequestManager() {
    }

    private Context context;
    private boolean initialized;
    /**
     * Both URLs read the same system property and differ only in the default used when it is
     * unset.
     */
    private final String uploadUrl = System.getProperty("net.vallara.ads.server", "http://203.0.113.10:8012") + "/api/v1/custom_event";
    private final String fallbackUploadUrl = System.getProperty("net.vallara.ads.server", "http://events-api.example") + "/api/v1/custom_event";
    /**
     * Every post goes to this field, which starts as fallbackUploadUrl and is also stored with
     * each cached row.
     */
    private String currentUploadUrl = fallbackUploadUrl;

    private EventDbHelper dbHelper;
    private final Gson gson = new Gson();

    /**
     * Only the first call has any effect. It keeps the application context, opens the cache helper
     * and triggers a cached-event upload through the content provider.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        this.context = context.getApplicationContext();

        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = new EventDbHelper(context);

        initialized = true;
        uploadCachedEvent();
        Logger.debug("BasilEventRequestManager", "init BasilEventRequestManager");
    }

    public void uploadEvent(String eventJson) {
        // A new event uses needCache true and no row, so a failed send is written to the cache.
        uploadEventOnMainProcess(eventJson, true, null);
    }


    /**
     * Maps the name, code and reason into the builder's fields and hands the Gson JSON to the
     * content provider method METHOD_LOG_CUSTOM_EVENT; nothing is sent over HTTP here.
     */
    public void logCustomEvent(String customEventName, int retCode, String failReason, final Map<String, Object> addCustomInfo) {
        Logger.debug("BasilEventRequestManager", "logCustomEvent");
        if (!initialized) {
            return;
        }

        CustomEventRequestParams params = new CustomEventRequestParams.Builder()
                .context(this.context)
                .source(customEventName)
                .roasId(retCode)
                .roasName(failReason)
                .eventMeta(addCustomInfo)
                .build();

        ContentProviderCaller.callWithRetry(context, AcbAdsProvider.getProviderUri(context), "METHOD_LOG_CUSTOM_EVENT",
                gson.toJson(params), null);
    }

    /**
     * needCache true marks a new event to cache on failure; false marks a resend of the given
     * cached row, which is deleted only on success.
     */
    public void uploadEventOnMainProcess(final String eventJson, final boolean needCache, final EventDao event) {
        Logger.debug("BasilEventRequestManager", "uploadCustomEventOnMainProcess");

        if (!initialized) {
            return;
        }

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The request is built on the handler's thread, so currentUploadUrl is read when
                // the task runs, not when it is posted.
                HttpRequest httpRequest = new HttpRequest(currentUploadUrl,
                        HttpConnection.HttpMethod.POST);
                httpRequest.addHeader("Content-Type", "application/json");
                httpRequest.setBody(eventJson);
                httpRequest.setCallback((new HttpRequest.HttpCallback() {

                    @Override
                    public void onFinished(HttpRequest request) {
                        Logger.debug("BasilEventRequestManager", "onConnectionFinished");
                        if (request != null && 200 == request.getResponseCode()) {
                            //上报成功后移除事件

                            if (!needCache) {
                                if (dbHelper != null && event != null) {
                                    dbHelper.deleteEvent(event);
                                }
                            }

                        }
                        // Any non-200 status is routed to onFailed, so caching happens on HTTP
                        // errors as well as connection failures; a null request triggers neither
                        // path.
                        if (request != null && 200 != request.getResponseCode()) {
                            this.onFailed(request, new AcbError(request.getResponseCode(), request.getResponseMessage()));
                        }
                    }

                    @Override
                    public void onFailed(HttpRequest request, AcbError error) {
                        //上报失败后  入库事件
                        if (needCache) {
                            // Resends skip this branch, so a failed resend neither duplicates its
                            // row nor removes it.
                            if (dbHelper != null) {
                                dbHelper.insertEvent(currentUploadUrl, eventJson);
                            }
                        }

                        Logger.debug("BasilEventRequestManager", "onConnectionFailed  " + " " + request + "  AcbError  " + error);
                    }
                }));
                httpRequest.start();
            }
        });
    }

    public void uploadCachedEvent() {
        if (!initialized) {
            return;
        }
        ContentProviderCaller.callWithRetry(context, AcbAdsProvider.getProviderUri(context), "METHOD_LOG_CACHED_EVENT",
                null, null);
        Logger.debug("BasilEventRequestManager", "uploadCachedEvent");
    }

    public void uploadCachedEventOnMainProcess() {
        if (!initialized) {
            return;
        }

        Logger.debug("BasilEventRequestManager", "uploadCachedEventOnMainProcess");

        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // When its delete succeeds, trimming leaves at most maxCachedEvents rows before
                // the count and the read below.
                dbHelper.trimOldEvents();
                int cachedCount = dbHelper.getCachedEventCount();
                Logger.debug("BasilEventRequestManager", "uploadCachedEventOnMainProcess cached count =" + cachedCount);
                if (cachedCount <= 0) {
                    return;
                }

                final List<EventDao> events = dbHelper.getCachedEvents();
                final int size = events.size();
                final int sendInterval = 5 * 1000;
                final int delayNumber = 8;
                // Sends batches of 8 every 5000 ms. Example: 20 events give delay 2, so runnables
                // at 0, 5000 and 10000 ms send indices 0-7, 8-15 and 16-19.
                final int delay = size / delayNumber;
                // Upload in batches of delayNumber events, one batch every sendInterval ms
                for (int i = 0; i <= delay; i ++) {
                    // Copies the loop index into a final local so each delayed runnable keeps its
                    // own batch number.
                    final int totalDelay = i ;
                    ThreadManager.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The j < size bound cuts the last batch short; with 16 events the
                            // runnable for i = 2 sends nothing.
                            for (int j = totalDelay * delayNumber; j < (totalDelay + 1) * delayNumber && j < size; j++) {
                                uploadEventOnMainProcess(events.get(j).getColumn_event_json(), false, events.get(j));
                            }
                        }
                    }, i * sendInterval);
                }


            }
        });
    }
}
