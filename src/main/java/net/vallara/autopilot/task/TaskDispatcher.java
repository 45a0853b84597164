/*
 * Queues tasks and runs them in lists of mergeable tasks, with at most maxConcurrent lists running
 * at once. enqueue adds a task to a running or waiting list whose first task it can merge with, or
 * else makes a new waiting list. dispatch moves lists from the head of the wait list to the work
 * list and starts their tasks. A task's release calls dequeue, which frees the slot once the list
 * is empty and posts a new dispatch.
 */
package net.vallara.autopilot.task;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.utils.Logger;

public class TaskDispatcher {

    /**
     * Limits lists, not tasks: a running list may hold any number of merged tasks.
     */
    private int maxConcurrent;
    private List<List<Task>> waitList;
    private List<List<Task>> workList;
    private boolean autoDispatch;
    private boolean paused;
    private HandlerTimer timer;

    public TaskDispatcher() {
        this(10);
    }

    public TaskDispatcher(int maxConcurrent) {
        this(maxConcurrent, true);
    }

    public TaskDispatcher(int maxConcurrent, boolean autoDispatch) {
        this.maxConcurrent = maxConcurrent;
        workList = new ArrayList<>(maxConcurrent);
        waitList = new ArrayList<>();
        this.autoDispatch = autoDispatch;
    }

    /**
     * Only the first list holding the task is changed. A list left empty is removed so its slot
     * counts as free.
     */
    private boolean removeTask(Task task, final List<List<Task>> list) {
        List<Task> removedTaskList = null;
        boolean exists = false;
        for (List<Task> taskList : list) {
            if (taskList.contains(task)) {
                exists = true;
                taskList.remove(task);
                removedTaskList = taskList;
                break;
            }
        }
        if (exists && removedTaskList.isEmpty()) {
            list.remove(removedTaskList);
        }
        return exists;
    }

    private int joinCompatibleGroup(Task task, List<List<Task>> obj) {
        for (int i = 0; i < obj.size(); i++) {
            List<Task> innerL = obj.get(i);
            if (!innerL.isEmpty()) {
                Task prev = innerL.get(0);
                // Only each list's first task is compared, and a merged task joins that task's
                // group.
                if (task.canMerge(prev)) {
                    task.setGroup(prev.getGroup());
                    innerL.add(task);
                    return i;
                }
            }
        }
        return -1;
    }

    private void dispatchIfAuto() {
        if (autoDispatch) {
            dispatch();
        }
    }

    protected void dispatch() {
        if (paused) {
            return;
        }

        // For example, with maxConcurrent 2, one running list and three waiting, only the head
        // waiting list is moved.
        while (workList.size() < maxConcurrent && waitList.size() > 0) {
            List<Task> list = waitList.get(0);
            waitList.remove(0);
            // The tasks are started from a copy of the list in case a start changes it.
            workList.add(list);
            // Start all compatible tasks
            for (Task task : new ArrayList<>(list)) {
                task.start();
                Logger.debug("Start task:" + task);
            }
        }
        Logger.debug("Wait List:" + waitList.size() + "  Work List:" + workList.size());
    }

    public void enqueue(Task task) {
        enqueue(task, false);
    }

    public void enqueue(Task task, boolean first) {
        if (null == task) {
            return;
        }
        task.dispatcher = this;

        // try to join a compatible group in workList
        int index = joinCompatibleGroup(task, workList);
        // A task merged into a running list is not started here; it takes the group's state in
        // setGroup.
        if (index >= 0) { // joined, just return
            return;
        }

        index = joinCompatibleGroup(task, waitList);
        if (index < 0) {
            List<Task> inner = new ArrayList<>();
            inner.add(task);
            index = waitList.size();
            waitList.add(inner);
        }
        // With first set, the chosen list, new or joined, moves to the head; for example, index 3
        // goes to 0 and the others shift back.
        if (first && index != 0) {
            List<Task> list = waitList.remove(index);
            waitList.add(0, list);
        }
        Logger.debug("Wait List:" + waitList.size() + "  Work List:" + workList.size());
        dispatchIfAuto();
    }

    public void dequeue(Task task) {
        if (!removeTask(task, workList)) {
            removeTask(task, waitList);
        }
        if (workList.isEmpty() && waitList.isEmpty()) {
            Logger.debug("Task dispatcher becomes empty.");
        }
        // Cancelling the previous timer folds several dequeues into one deferred dispatch, which
        // runs even when autoDispatch is false.
        if (null != timer) {
            timer.cancel();
        }
        timer = new HandlerTimer();
        timer.runOnce(new Runnable() {
            @Override
            public void run() {
                dispatch();
            }
        });
    }
}
