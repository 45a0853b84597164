/*
 * Manages the on-disk cache of downloaded resources, with one folder per topic under Resource's
 * base directory. init must run first to supply the Context and create the TaskDispatcher. preload
 * hands the work to a background runner, which builds one download task for each missing remote
 * file, enqueues them and reports completion once every started download has succeeded.
 * clearUnusedResources deletes cached files whose paths are not target paths of the given
 * resources, and listTopicFolders reports which topic folders exist.
 */
package net.vallara.autopilot.core.resource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.task.TaskDispatcher;
import net.vallara.autopilot.task.TaskListener;
import net.vallara.autopilot.utils.ErrorInfo;
import net.vallara.autopilot.utils.Logger;

public class ResourceCacheManager {

    /**
     * Suppressed because the singleton keeps the Context given to init for the rest of the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    private static final ResourceCacheManager INSTANCE = new ResourceCacheManager();

    private Context context = null;
    private TaskDispatcher taskQueue;

    private ResourceCacheManager() {
    }

    /**
     * Get the singleton instance.
     */
    public static ResourceCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes each regular file directly inside topicIDDir whose absolute path is not in validRes;
     * subdirectories are left alone. A failed delete makes the result false, but the loop still
     * goes on through the remaining files. A missing path or one that is not a directory returns
     * true.
     */
    private boolean removeStaleFiles(HashSet<String> validRes, File topicIDDir) {
        boolean result = true;
        if (topicIDDir.exists() && topicIDDir.isDirectory()) {
            File[] files = topicIDDir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    if (!validRes.contains(file.getAbsolutePath())) {
                        // 需要删除的文件
                        Logger.debug("Autopilot-Resource", "clearChildPathResources file = " + file.getAbsolutePath());
                        boolean ret = file.delete();
                        if (!ret) {
                            Logger.error("Autopilot-Resource", "clearChildPathResources fail file = " + file.getAbsolutePath());
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs on a TaskRunner thread. When topicID is empty or the topic folder cannot be created, it
     * returns without calling onComplete.
     */
    private void preloadTopic(@NonNull List<Resource> resources, final String topicID, final Runnable onComplete) {
        if (TextUtils.isEmpty(topicID)) {
            return;
        }

        File dir = new File(Resource.getBaseDir(context), topicID);

        if ((!dir.exists()) && !dir.mkdirs()) {
            // can't create cache dir
            return;
        }

        // pending is shared with listener callbacks that may run on download threads, so each
        // access locks it; tasks is used only on this thread, to enqueue once the set is full.
        final Set<ResourceTask> pending = new HashSet<>();
        final List<ResourceTask> tasks = new ArrayList<>();

        for (final Resource resource : resources) {
            // assets resources are not downloaded
            if (resource.getFilePathType() == 2) {
                continue;
            }

            File targetFile = new File(resource.getTargetFilePath());
            // The file at the target path counts as downloaded, which is why downloads are written
            // to a temporary name first.
            if (targetFile.exists()) {
                continue;
            }

            Logger.debug("Autopilot-Fetch-Resource", "Start to preload resource: topicID = '" + topicID
                    + "', url = '" + resource.getUrl() + "'");

            final ResourceTask task = new ResourceTask(resource, targetFile.getPath());
            task.setListener(new TaskListener() {
                @Override
                public void onSuccess() {
                    // Only the success that empties the set runs onComplete. A failure never
                    // removes its task, so if any download fails, onComplete does not run.
                    boolean done;
                    // The remove and the emptiness check share one lock, so two successes that
                    // arrive together cannot both see the set empty and run onComplete twice.
                    synchronized (pending) {
                        pending.remove(task);
                        done = pending.isEmpty();
                    }
                    if (done && onComplete != null) {
                        onComplete.run();
                    }
                    Logger.debug("Autopilot-Fetch-Resource", "Success:\ntopicID = '"
                            + topicID + "', url = '" + resource.getUrl() + "'");
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    Logger.debug("Autopilot-Fetch-Resource", "Failed: " + error + "\ntopicID = '"
                            + topicID + "', url = '" + resource.getUrl() + "'");
                }
            });
            task.setTag(topicID);

            // Every task is added before any is enqueued, so a fast success still finds the
            // others in the set.
            synchronized (pending) {
                pending.add(task);
            }
            tasks.add(task);
        }

        // With nothing to download, completion is reported at once on this thread.
        if (tasks.isEmpty()) {
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }
        for (ResourceTask t : tasks) {
            taskQueue.enqueue(t);
        }
    }

    /**
     * Initialize ResourceCacheManager.
     */
    public void init(Context context) {
        // Only the first call takes effect; later Contexts are ignored and the dispatcher is not
        // replaced.
        if (this.context != null) {
            return;
        }
        this.context = context;
        this.taskQueue = new TaskDispatcher(4);
    }

    /**
     * Downloads the missing resources of a topic in the background.
     * {@code onComplete} runs once all started downloads have succeeded.
     */
    public void preload(@NonNull final List<Resource> resources, final String topicID,
                        final Runnable onComplete) {
        // preloadTopic creates folders and checks files, so it runs off the calling thread;
        // onComplete is then called from a background thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                preloadTopic(resources, topicID, onComplete);
            }
        });
    }

    /**
     * Remove resource files not in the list, which are cached by previous successful
     * calls to {@link #preload(List, String, Runnable)}.
     *
     * @return <code>true</code> if all of the cached files are removed successfully,
     * <code>false</code> if the method is not performed completely
     */
    public boolean clearUnusedResources(List<Resource> resources) {
        // Resources with an empty target path (assets, or a missing checksum or URL) add nothing
        // to the set of files to keep.
        HashSet<String> resourceFiles = new HashSet<>();
        for (Resource resource : resources) {
            if (!TextUtils.isEmpty(resource.getTargetFilePath())) {
                resourceFiles.add(resource.getTargetFilePath());
            }
        }

        boolean ret = true; // 只要有一处删除错误，则确保本次清理操作返回错误
        // Each child of the base directory goes to removeStaleFiles, which skips anything that is
        // not a directory. The keep-set covers all topics, so a file survives if any given
        // resource targets it, and a topic folder with no matching resources loses all its files.
        File topicIDs = new File(Resource.getBaseDir(context));
        if (topicIDs.exists()) {
            File[] folders = topicIDs.listFiles();
            for (File folder : folders) {
                boolean tmpStatus = removeStaleFiles(resourceFiles, folder);
                if (!tmpStatus) {
                    ret = false;
                    Logger.error("Autopilot-Resource", "clearUselessResourceCache fail path = " + folder.getAbsolutePath());
                }
            }
        }
        return ret;
    }

    /**
     * Finds out which topics have resource files cached.
     *
     * @return List<String> indicates all topic IDs that have resource files cached.
     */
    public ArrayList<String> listTopicFolders() {
        ArrayList<String> retList = new ArrayList<>();
        // Collects directory names only, ignoring plain files; the list is empty if the base
        // directory does not exist yet.
        File topicDir = new File(Resource.getBaseDir(context));
        if (topicDir.exists()) {
            File[] files = topicDir.listFiles();
            for (File file : files) {
                if (file.exists() && file.isDirectory()) {
                    retList.add(file.getName());
                }
            }
        }

        Logger.debug("Autopilot-Resource", "scanResourceFolders folders = " + retList.toString());
        return retList;
    }
}
