/*
 * Uploads batches of stored analytics events. report queries up to 150 stored records and skips
 * the upload when fewer than a configured threshold come back. Otherwise it wraps each record's
 * JSON into one EventData, encrypts it with CryptoUtils and POSTs it to a configured server URL. A
 * PendingReportCallback holding the same records travels with the request, so records leave
 * storage only after a response that counts as success.
 */
package com.brinotor.dataanalytics.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinotor.dataanalytics.db.EventRecord;
import com.brinotor.dataanalytics.db.EventStorage;
import com.brinotor.dataanalytics.model.EventData;
import com.brinotor.dataanalytics.util.CryptoUtils;
import com.tormerio.commons.a.a.b_2.RequestMethod;
import com.tormerio.commons.a.HttpConnection;
import com.tormerio.commons.c.ConnectionError;
import net.vallara.common.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;

class EventReporter {
    /**
     * Receives the upload outcome; true is passed only for the response codes treated as accepted.
     */
    public interface ReportCallback {
        void onResult(boolean success);
    }

    /**
     * If encryption fails, no request is sent and the callback is never called, so the records
     * stay stored for a later cycle.
     */
    private void upload(@NonNull EventData eventData, @Nullable ReportCallback callback) {
        Logger.debug("DA_EventReporter", "upload");

        String encryptedEventData = CryptoUtils.encrypt(eventData.toJson().toString());
        if (encryptedEventData == null) {
            Logger.debug("DA_EventReporter", "encrypt fail, upload abandon");
            return;
        }
        Logger.debug("DA_EventReporter", "encrypted");

        String serverUrl = com.tormerio.commons.config.AppConfig.getString("", new String[]{});
        Logger.debug("DA_EventReporter", "server: " + serverUrl);
        HttpConnection httpConnection = new HttpConnection(serverUrl, RequestMethod.POST);
        httpConnection.setRequestBody(encryptedEventData);
        // The finished path hands off to onConnectionFinish, and the failed path reports false
        // directly.
        httpConnection.setListener(new com.tormerio.commons.a.HttpConnection.Listener() {
            @Override
            public void onConnectionFinished(HttpConnection httpConnection) {
                onConnectionFinish(httpConnection, callback);
            }

            @Override
            public void onConnectionFailed(HttpConnection httpConnection, ConnectionError error) {
                String errorMessage = "Server connection fail";
                // A null error keeps the generic message.
                if (error != null) {
                    errorMessage = error.getMessage();
                }
                // The failure is logged and reported only when a callback exists.
                if (callback != null) {
                    Logger.error("DA_EventReporter", "upload error: " + errorMessage);
                    callback.onResult(false);
                }
            }
        });
        httpConnection.start();
    }

    private void onConnectionFinish(HttpConnection httpConnection, @Nullable ReportCallback callback) {
        Logger.debug("DA_EventReporter", "connectionFinish");

        // Without a callback nothing would act on the result, so the response is not examined.
        if (callback == null) {
            Logger.debug("DA_EventReporter", "callback is null, abandon");
            return;
        }

        if (httpConnection == null) {
            Logger.error("DA_EventReporter", "upload error: httpConnection is null");
            callback.onResult(false);
            return;
        }

        int responceCode = httpConnection.getResponseCode();
        Logger.debug("DA_EventReporter", "responseCode: " + responceCode);
        // 200, 422 and 403 all count as success and lead to deletion of the batch; any other code
        // leaves the callback uncalled, so the records remain for the next cycle.
        if (responceCode == 200 || responceCode == 422 || responceCode == 403) {
            callback.onResult(true);
        } else {
            String responceStr = httpConnection.getResponseBody();
            if (responceStr != null) {
                // The error body is decrypted with the same key before logging; a null result from
                // decrypt is logged as the text null.
                Logger.error("DA_EventReporter", "upload fail: " + CryptoUtils.decrypt(responceStr));
            }
        }
    }

    void report() {
        Logger.debug("DA_EventReporter", "report");
        EventStorage eventStorage = new EventStorage();
        // Minimum number of records required before an upload is attempted.
        int threshold = com.tormerio.commons.config.AppConfig.getInt(10, new String[]{});
        eventStorage.querySomeEvents(150, new EventStorage.QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<EventRecord> eventRecordList) {
                // E.g. with a threshold of 10, a query returning 7 records uploads nothing and
                // waits for more events; 150 caps the size of one batch.
                if (eventRecordList == null || eventRecordList.isEmpty() || eventRecordList.size() < threshold) {
                    Logger.debug("DA_EventReporter", "Not so much event, upload abandon");
                    return;
                }

                ArrayList<String> eventList = new ArrayList<>();
                StringBuilder nameStr = new StringBuilder("");
                // Record order is kept in the payload; the names are joined only for the debug
                // log.
                for (EventRecord eventRecord : eventRecordList) {
                    eventList.add(eventRecord.getEventJson());
                    nameStr.append(eventRecord.getName()).append(", ");
                }
                Logger.debug("DA_EventReporterPending", "pending size: " + eventList.size());
                Logger.debug("DA_EventReporterPending", nameStr.toString());

                EventData eventData = new EventData(eventList);
                // The callback keeps this exact record list, so only these records are removed on
                // success, even if new events were stored meanwhile.
                upload(eventData, new PendingReportCallback(eventRecordList));
            }
        });
    }
}
