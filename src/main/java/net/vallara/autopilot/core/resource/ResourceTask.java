/*
 * Wraps a ResourceDownloadTask as a Task the dispatcher can run, and allows two tasks to merge
 * when they would fetch the same URL into the same file.
 */
package net.vallara.autopilot.core.resource;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.vallara.autopilot.task.Task;

class ResourceTask extends Task {

    ResourceTask(@NonNull Resource resource, @NonNull String targetPath) {
        super(new ResourceDownloadTask(resource, targetPath));
    }

    /**
     * release() returns the wrapped task's target path; the cast holds because the constructor
     * always passes a ResourceDownloadTask as the group.
     */
    private String release() {
        return ((ResourceDownloadTask) group).getTargetPath();
    }

    private Resource getResource() {
        return ((ResourceDownloadTask) group).getResource();
    }

    /**
     * Can merge when target path and url both equal.
     */
    @Override
    public boolean canMerge(Task task) {
        // A task of any other kind never merges; both the target path and the URL must match.
        if (task instanceof ResourceTask) {
            ResourceTask t = (ResourceTask) task;
            return TextUtils.equals(release(), t.release())
                    && TextUtils.equals(getResource().getUrl(), t.getResource().getUrl());
        }
        return false;
    }
}
