/*
 * Turns stored events into upload batches and tracks which batches are still in flight.
 * planBatches reads the client info, queries the event store, groups events by account into JSON
 * POST bodies, and records the batches in one of two lists chosen by the objects flag.
 * collectEvents reports the events of those in-flight batches so callers can pass them to the
 * store. onUploadFinished takes a batch out again and deletes its events from the store only when
 * the upload succeeded.
 */
package net.vallara.autopilot.core.serviceManager.service.upload.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.property.ClientInfo;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.remote.HttpMethod;

final class BatchPlanner {
    @NonNull
    private final BaseEventStore normalBatchesSource;
    private final DeviceSession deviceInfoProvider;
    private final AccountInfo accountInfo;
    /**
     * In-flight batches for normal events; priorityBatches holds those planned with the objects
     * flag, and batchesFor picks between them.
     */
    private List<UploadBatch> normalBatches;
    private List<UploadBatch> priorityBatches;

    BatchPlanner(@NonNull Context context, @NonNull BaseEventStore normalBatchesSource, @NonNull DeviceSession deviceInfoProvider, @NonNull AccountInfo accountInfo) {
        this.normalBatchesSource = normalBatchesSource;
        this.deviceInfoProvider = deviceInfoProvider;
        this.accountInfo = accountInfo;
        this.normalBatches = new ArrayList();
        this.priorityBatches = new ArrayList();
    }

    /**
     * Fields shared by every batch body, including the nested uids object from buildUids.
     */
    private JsonObject buildCommonFields(ClientInfo clientInfo, String accountId) {
        JsonObject json = new JsonObject();
        JsonUtils.put(json, "autopilot_id", clientInfo.getApiLevel());
        JsonUtils.put(json, "sdk_version", clientInfo.getCountry());
        json.addProperty("from_client", true);
        JsonUtils.put(json, "uids", this.buildUids(clientInfo, accountId));
        return json;
    }

    /**
     * The body holds the common fields, then req_meta with the reason and event count, then the
     * events array in input order. The objects flag is stored as the batch's compressed flag,
     * which onUploadFinished reads back to find the right list and store partition.
     */
    private UploadBatch buildBatch(String url, ClientInfo clientInfo, String accountId, List<AutopilotEventData> events, String batchReason, boolean objects) {
        JsonArray jsonEvents = new JsonArray();
        JsonObject batchMeta = this.buildCommonFields(clientInfo, accountId);

        for (AutopilotEventData event : events) {
            jsonEvents.add(event.toJson());
        }

        JsonObject reqMeta = new JsonObject();
        reqMeta.addProperty("request_reason", batchReason);
        reqMeta.addProperty("request_event_count", events.size());
        batchMeta.add("req_meta", reqMeta);

        batchMeta.add("events", jsonEvents);
        return new UploadBatch(url, objects, batchMeta, HttpMethod.POST, events);
    }

    @NonNull
    private JsonObject buildUids(ClientInfo clientInfo, String accountId) {
        JsonObject uids = new JsonObject();
        JsonUtils.put(uids, "device_id", clientInfo.getAppId());
        JsonUtils.put(uids, "account_id", accountId);
        return uids;
    }

    private List<UploadBatch> batchesFor(boolean objects) {
        return objects ? priorityBatches : normalBatches;
    }

    /**
     * Returns a new list of every event held by an in-flight batch of the given kind; it is empty
     * when nothing is pending.
     */
    List<AutopilotEventData> collectEvents(boolean objects) {
        List<AutopilotEventData> events = new ArrayList<>();

        for (UploadBatch batch : this.batchesFor(objects)) {
            events.addAll(batch.getEvents());
        }

        return events;
    }

    /**
     * The batch leaves its in-flight list whether or not the upload worked. The events of a failed
     * batch stay in the store and are no longer reported by collectEvents.
     */
    void onUploadFinished(UploadBatch batch, boolean success) {
        boolean objects = batch.getCompressed();
        this.batchesFor(objects).remove(batch);
        if (success) {
            this.normalBatchesSource.deleteEvents(objects, batch.getEvents());
        }

    }

    @NonNull
    List<UploadBatch> planBatches(boolean objects, String batchReason) {
        List<UploadBatch> batches = new ArrayList<>();
        ClientInfo clientInfo = this.deviceInfoProvider.getClientInfo();


        // Requests with objects set get an empty list at once, without querying or clearing the
        // store.
        if (objects) {
            return batches;
        } else {
            int segment = clientInfo.getSegment();
            // Segment 2 or test mode: stored events are dropped instead of uploaded
            if (segment != 2 && !clientInfo.isTestMode()) {
                // Only segment 1 plans uploads. Any other segment outside the drop case returns an
                // empty list and leaves stored events in place.
                if (segment == 1) {
                    String url = objects ? accountInfo.getObjectsUploadUrl() : this.accountInfo.getRemoteConfigUploadUrl();
                    // An empty or null upload URL plans nothing and keeps the events stored.
                    if (TextUtils.isEmpty(url)) {
                        return batches;

                    } else {
                        // Group consecutive events of the same account, at most 20 per batch
                        List<AutopilotEventData> events = normalBatchesSource.queryEvents(objects, false, this.collectEvents(objects));
                        Iterator<AutopilotEventData> iterator = events.iterator();
                        List<AutopilotEventData> currentEvents = new ArrayList();
                        // Stays empty when the query returns no events, and then no batch is built
                        // below.
                        String currentAccount = "";
                        if (iterator.hasNext()) {
                            AutopilotEventData event = iterator.next();
                            currentAccount = event.getAccountId();
                            currentEvents.add(event);
                        }

                        // A new batch starts when the account changes or the current batch already
                        // holds 20 events. For example, accounts A,A,B,A give [A,A],[B],[A], and
                        // 45 events of one account give batches of 20, 20 and 5.
                        while (iterator.hasNext()) {
                            AutopilotEventData event = iterator.next();
                            if (TextUtils.equals(currentAccount, event.getAccountId()) && currentEvents.size() < 20) {
                                currentEvents.add(event);
                            } else {
                                batches.add(this.buildBatch(url, clientInfo, currentAccount, currentEvents, batchReason, objects));
                                currentEvents = new ArrayList();
                                currentEvents.add(event);
                                currentAccount = event.getAccountId();
                            }
                        }

                        // Closes the last group, which the loop never closes itself.
                        if (currentEvents.size() > 0) {
                            batches.add(this.buildBatch(url, clientInfo, currentAccount, currentEvents, batchReason, objects));
                        }

                        // Recorded before the caller sends them, so collectEvents already reports
                        // these events while their uploads run.
                        this.batchesFor(objects).addAll(batches);
                        return batches;
                    }
                } else {
                    return batches;
                }
            } else {
                // Both partitions are cleared, not only the normal one that was requested.
                normalBatchesSource.deleteAllEvents(true);
                normalBatchesSource.deleteAllEvents(false);
                return batches;
            }
        }
    }
}
