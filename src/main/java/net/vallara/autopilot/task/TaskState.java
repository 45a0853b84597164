/*
 * States shared by Task and TaskGroup; both begin in INIT, and start() moves them to RUNNING.
 */
package net.vallara.autopilot.task;

public enum TaskState {
    INIT, RUNNING, SUCCESS, FAILED, CANCELED,
}
