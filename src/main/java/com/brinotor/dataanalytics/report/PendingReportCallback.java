/*
 * Removes one uploaded batch from EventStorage after the upload is reported successful; on failure
 * it does nothing, so the records stay for a later report.
 */
package com.brinotor.dataanalytics.report;

import com.brinotor.dataanalytics.db.EventRecord;
import com.brinotor.dataanalytics.db.EventStorage;
import net.vallara.common.utils.Logger;

import java.util.ArrayList;

class PendingReportCallback implements EventReporter.ReportCallback {
    private ArrayList<EventRecord> eventRecordList;

    PendingReportCallback(ArrayList<EventRecord> eventRecordList) {
        this.eventRecordList = eventRecordList;
    }

    private void removeUselessEventFromDb() {
        Logger.debug("DA_ReportCallback", "removeUselessEventFromDb");
        // A null or empty list returns before any storage is created.
        if (eventRecordList == null || eventRecordList.isEmpty()) {
            return;
        }
        EventStorage eventStorage = new EventStorage();
        // Completion is ignored, so the result of the deletion is not reported anywhere.
        eventStorage.removeEvents(eventRecordList, new EventStorage.DeleteCallback() {
            @Override
            public void onDeleteComplete() {
            }
        });
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            removeUselessEventFromDb();
        }
    }
}
