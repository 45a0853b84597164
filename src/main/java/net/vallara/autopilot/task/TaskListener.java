/*
 * Receives a Task's outcome: onSuccess, or onFailure with its error; cancel() calls neither.
 */
package net.vallara.autopilot.task;

import net.vallara.autopilot.utils.ErrorInfo;

public interface TaskListener {

    void onSuccess();

    void onFailure(ErrorInfo errorInfo);
}
