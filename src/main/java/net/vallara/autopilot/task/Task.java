/*
 * Base class for one unit of work whose outcome is driven by the TaskGroup it belongs to. A task
 * joins its group when constructed and may move to another group when a dispatcher merges it.
 * succeed, fail and cancel each set the final state, then release the task from its listener,
 * group, dispatcher and timer.
 */
package net.vallara.autopilot.task;

import net.vallara.autopilot.utils.ErrorInfo;

public abstract class Task {

    protected TaskGroup group;
    TaskDispatcher dispatcher;
    protected TaskState state = TaskState.INIT;
    private TaskListener listener;
    private Object tag;
    private HandlerTimer timer;

    protected Task(TaskGroup taskGroup) {
        group = taskGroup;
        group.addTask(this);
    }

    private void release() {
        listener = null;
        // Leaving the group cancels the group once its last task is gone.
        group.fail(this);
        if (null != dispatcher) {
            dispatcher.dequeue(this);
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    public void cancel() {
        state = TaskState.CANCELED;
        release();
    }

    protected void onProgress(float progress) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    void setGroup(TaskGroup group) {
        this.group.fail(this);
        this.group = group;
        // Takes the new group's state, so a task merged into a running group is already RUNNING
        // and start() does nothing.
        state = this.group.getState();
        this.group.addTask(this);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    protected void fail(final ErrorInfo errorInfo) {
        state = TaskState.FAILED;
        // The listener is told before release() clears it.
        if (null != listener) {
            listener.onFailure(errorInfo);
        }
        release();
    }

    public boolean canMerge(Task prevTask){
        return false;
    }

    protected void succeed() {
        state = TaskState.SUCCESS;
        if (null != listener) {
            listener.onSuccess();
        }
        release();
    }

    protected TaskGroup getGroup() {
        return group;
    }

    public void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            group.start();
        }
    }
}
