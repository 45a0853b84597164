/*
 * Drives periodic event uploads on a Handler. triggerReport queues message 1 with a five-second
 * delay. Each time that message arrives, the handler runs an EventReporter and queues the next
 * one, repeating every five seconds while AnalyticsConfig is enabled. When it is disabled, all
 * pending messages are removed and the loop stops until triggerReport is called again.
 */
package com.brinotor.dataanalytics.report;

import android.os.Handler;
import android.os.Message;

import com.brinotor.dataanalytics.AnalyticsConfig;
import net.vallara.common.utils.Logger;

public class ReportConsole {
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs ReportConsole.
     */
    private ReportHandler handler = new ReportHandler();

    public void triggerReport() {
        Logger.debug("DA_ReportConsole", "Let's doReport");
        handler.scheduleNext();
    }

    private static class ReportHandler extends Handler {
        private void scheduleNext() {
            sendEmptyMessageDelayed(1, 5 * 1000);
        }

        private void cancelPending() {
            removeCallbacksAndMessages(null);
        }

        private void reportEvent() {
            Logger.debug("DA_ReportConsole", "Let's reportEvent");
            if (AnalyticsConfig.isEnabled()) {
                EventReporter reporter = new EventReporter();
                reporter.report();
                scheduleNext();
            } else {
                Logger.debug("DA_ReportConsole", "Log disabled by config");
                cancelPending();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                reportEvent();
            }
        }
    }
}
