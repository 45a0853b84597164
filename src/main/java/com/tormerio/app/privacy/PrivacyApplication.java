/*
 * Gates application startup on privacy consent, per process. onCreate classifies the process by
 * name, skips setup in reload/download/upload processes, and runs startAfterPrivacy at once when
 * PrivacyConsent reports consent. Without consent, the privacy process hands that startup to
 * PrivacyConsent as a pending callback for grantPrivacy to run; other processes kill themselves.
 */
package com.tormerio.app.privacy;

import android.os.Process;

import com.tormerio.app.framework.HSApplication;
import com.tormerio.app.shared.SharedComponents;
import net.vallara.common.utils.Logger;

public abstract class PrivacyApplication extends HSApplication {

    // -1: unknown, 0: main, 1: work, 2: reload/download/upload, 3: privacy
    private int processType = -1;

    /**
     * A name matching none of these, such as an unlisted ":remote" process, leaves processType at
     * -1, so every process check below returns false.
     */
    private void resolveProcessType() {
        final String processName = getCurrentProcessName();
        if (processName.equals(getPackageName())) {
            processType = 0;
        } else if (processName.contains(":work")) {
            processType = 1;
        } else if (processName.contains(":reload") || processName.contains(":download") || processName.contains(":upload")) {
            processType = 2;
        } else if (processName.contains(":privacy")) {
            processType = 3;
        }
    }

    private void startAfterPrivacy() {
        initFramework();
        initSharedComponents();
        initAfterPrivacy();
    }

    private void initSharedComponents() {
        // When startup runs in the privacy process through the pending callback, shared components
        // stay disabled.
        if (isMainOrWorkProcess()) {
            SharedComponents.setEnabled(true);
        }
    }

    protected boolean isPrivacyProcess() {
        return processType == 3;
    }

    protected boolean isDownloadProcess() {
        return processType == 2;
    }

    protected boolean isMainOrWorkProcess() {
        return (processType == 0) || (processType == 1);
    }

    protected abstract void initAfterPrivacy();

    @Override
    public void onCreate() {
        super.onCreate();

        resolveProcessType();

        // Relies on resolveProcessType having run; these processes return before the consent
        // check, so they are neither initialized nor killed.
        if (isDownloadProcess()) {
            return;
        }

        if (PrivacyConsent.isPrivacyGranted()) {
            Logger.debug("PrivacyApplication", "Privacy done: " + getCurrentProcessName());
            startAfterPrivacy();
        } else {
            Logger.debug("PrivacyApplication", "Privacy less: " + getCurrentProcessName());
            if (isPrivacyProcess()) {
                PrivacyConsent.setPendingCallback(new Runnable() {
                    @Override
                    public void run() {
                        startAfterPrivacy();
                    }
                });
            } else {
                Process.killProcess(Process.myPid());
            }
        }
    }
}
