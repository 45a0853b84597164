/*
 * Holds a shared outcome for the tasks attached to it. start runs doStart once, from INIT. A
 * subclass then calls succeed or fail, which records the state and posts one deferred pass that
 * succeeds or fails every attached task. Each task that leaves removes itself, and the group
 * cancels itself when none remain.
 */
package net.vallara.autopilot.task;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.utils.ErrorInfo;

public abstract class TaskGroup {

    /**
     * A non-null timer means a succeed or fail pass is already pending, so only the first of the
     * two is scheduled.
     */
    protected HandlerTimer timer;
    private final List<Task> tasks = new ArrayList<>();
    protected TaskState state = TaskState.INIT;
    protected boolean completed = false;

    protected abstract void doStart();

    protected void propagateProgress(float progress) {
        // Copied so tasks can leave or join while the loop runs.
        List<Task> list = new ArrayList<>(tasks);
        for (Task task : list) {
            if (null != task) {
                task.onProgress(progress);
            }
        }
    }

    void fail(Task task) {
        tasks.remove(task);
        if (null != tasks && tasks.isEmpty()) {
            cancel();
        }
    }

    protected void fail(final ErrorInfo errorInfo) {
        state = TaskState.FAILED;
        if (null == timer) {
            timer = new HandlerTimer();
            timer.runOnce(new Runnable() {
                @Override
                public void run() {
                    // Each task.fail ends in release(), which removes that task from tasks, so the
                    // loop runs over a copy.
                    List<Task> list = new ArrayList<>(tasks);
                    for (Task task : list) {
                        if (null != task) {
                            task.fail(errorInfo);
                        }
                    }
                }
            });
        }
    }

    protected void cancel() {
        state = TaskState.CANCELED;
        // Cancelling the timer drops a deferred pass that has not run yet.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    void addTask(Task task) {
        // A task already present is not added twice.
        if (null != task && !tasks.contains(task)) {
            tasks.add(task);
        }
    }

    protected TaskState getState() {
        return state;
    }

    protected final void start() {
        if (state == TaskState.INIT){
            state = TaskState.RUNNING;
            doStart();
        }
    }

    protected void succeed() {
        completed = true;
        state = TaskState.SUCCESS;
        if (null == timer) {
            timer = new HandlerTimer();
            timer.runOnce(new Runnable() {
                @Override
                public void run() {
                    List<Task> list = new ArrayList<>(tasks);
                    for (Task task : list) {
                        if (null != task) {
                            task.succeed();
                        }
                    }
                }
            });
        }
    }

}
