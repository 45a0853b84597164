/*
 * Decides when stored events are uploaded and connects the planner to the sender. Triggers come
 * from construction (sdk_init for both kinds), inserted events reported by the event store, the
 * session going to background, and the public onInitialCompleted and onSessionEnd calls. Each
 * trigger goes through scheduleUpload, which plans batches with BatchPlanner and hands them to
 * UploadSender. Results return through onResult, which lets the planner release or delete the
 * batch's events. destroy removes both listener registrations and drops any delayed upload.
 */
package net.vallara.autopilot.core.serviceManager.service.upload.internal;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.event2.EventCase;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionBackgroundListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.StringUtils;

public final class UploadManager implements BaseEventStore.EventListener, UploadSender.UploadCallback, SessionBackgroundListener {
    @NonNull
    private final Context context;
    @NonNull
    private final BaseEventStore eventStore;
    @NonNull
    private final PrefsStore appState;
    @NonNull
    private final SessionService lifecycle;
    private final BatchPlanner planner;
    private final UploadSender sender;
    private final Handler handler;

    public UploadManager(@NonNull Context context, @NonNull BaseEventStore eventStore, @NonNull SessionService lifecycle, @NonNull DeviceSession deviceSession, @NonNull AccountInfo accountInfo,  @NonNull PrefsStore appState) {
        this.context = context;
        this.eventStore = eventStore;
        this.appState = appState;
        this.lifecycle = lifecycle;
        this.lifecycle.addSessionBackgroundListener(this);
        this.eventStore.addListener(this);
        this.planner = new BatchPlanner(context, eventStore, deviceSession, accountInfo);
        this.sender = new UploadSender(context);
        this.sender.setCallback(this);
        // Handler() binds to the Looper of the constructing thread, so delayed one_time uploads
        // run there, and construction needs a thread that has a Looper.
        this.handler = new Handler();
        // The initial upload is handed to TaskRunner rather than run inside the constructor.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                startInitialUpload();
            }
        });
    }

    private void scheduleUpload(final String reason, final boolean objects) {
        // A normal-events trigger cancels any pending delayed upload first, so it replaces it. For
        // example, three one_time events 100 ms apart give one plan, 200 ms after the last. Other
        // reasons plan and send at once on the calling thread.
        if (!objects) this.handler.removeCallbacksAndMessages(null);
        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                // planBatches already marks these batches as in flight; each send is asynchronous
                // and reports back through onResult.
                List<UploadBatch> batches = planner.planBatches(objects, reason);

                for (UploadBatch batch : batches) {
                    sender.send(batch);
                }

            }
        };
        // One-time triggers are delayed briefly so that close events go out together
        if (!"one_time".equals(reason)) {
            uploadTask.run();
        } else {
            this.handler.postDelayed(uploadTask, 200L);
        }

    }

    /**
     * True when any case has topic type one_time and a case id that is neither empty nor ignored
     * by StringUtils.isIgnored; an event with no cases gives false.
     */
    private boolean hasOneTimeTrigger(AutopilotEventData event) {
        List<EventCase> cases = event.getEventCases();
        if (cases.size() <= 0) {
            return false;
        }
        for (EventCase c : cases) {
            String triggerType = c.getTopicType();
            String caseId = c.getCaseId();
            if ("one_time".equals(triggerType) && !TextUtils.isEmpty(caseId) && !StringUtils.isIgnored(caseId)) {
                return true;
            }
        }
        return false;
    }

    private void startInitialUpload() {
        // Normal events are scheduled first, then objects events; the normal call also clears any
        // delayed upload on the handler.
        scheduleUpload("sdk_init", false);
        scheduleUpload("sdk_init", true);
    }

    /**
     * Requests already handed to UploadSender are not cancelled here.
     */
    public void destroy() {
        this.lifecycle.removeSessionBackgroundListener(this);
        this.eventStore.removeListener(this);
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEventInserted(AutopilotEventData event) {
        boolean objects = event.isObjectsEvent();
        // Counts stored events of the same kind and passes the events of in-flight batches to the
        // store.
        int totalPending = this.eventStore.countEvents(objects, planner.collectEvents(objects));
        // Reaching 20 sends at once for either kind. Below 20, only a normal event with a one_time
        // case schedules the delayed upload, and an objects event triggers nothing.
        if (totalPending >= 20) {
            scheduleUpload("storage_20", objects);
        } else if (!objects && hasOneTimeTrigger(event)) {
            scheduleUpload("one_time", false);
        }
    }

    @Override
    public void onResult(UploadBatch batch, boolean success) {
        // Per-event success lines are logged only in debuggable builds.
        if (success && AppUtils.isDebuggable(this.context)) {
            Iterator<AutopilotEventData> iterator = batch.getEvents().iterator();

            while (iterator.hasNext()) {
                AutopilotEventData event = iterator.next();
                Logger.debug("EventUploader ", "success - " + event.toJson().toString());
            }
        }

        // Runs on success and failure alike, so the batch always leaves the planner's in-flight
        // list.
        this.planner.onUploadFinished(batch, success);
    }

    /**
     * Reached through DefaultUploadService.setActive.
     */
    public void onInitialCompleted(boolean isObjects) {
        this.scheduleUpload("initial_completed", isObjects);
    }

    public void onSessionEnd() {
        this.scheduleUpload("session_end", false);
    }

    @Override
    public void onSessionBackground(long idleMillis) {
        // Normal events are uploaded on background only when PrefsStore reports an install today;
        // objects events are scheduled on every background.
        if (appState.isInstalledToday()) {
            scheduleUpload("enter_bg", false);
        }

        scheduleUpload("enter_bg", true);
    }
}
