/*
 * Downloads one resource's URL into a temporary file next to its target path, then checks the
 * result and renames it into place, reporting through TaskGroup's succeed and fail. Using the
 * temporary name means a partial or rejected download never sits at the target path, whose
 * existence the cache takes as proof that the resource is present.
 */
package net.vallara.autopilot.core.resource;

import android.text.TextUtils;

import java.io.File;

import net.vallara.autopilot.remote.HttpResponse;
import net.vallara.autopilot.task.TaskGroup;
import net.vallara.autopilot.utils.ErrorInfo;
import net.vallara.autopilot.utils.Md5Utils;

public class ResourceDownloadTask extends TaskGroup {

    private Resource resource;
    private String targetPath;
    private HttpResponse downloader;

    ResourceDownloadTask(Resource resource, String targetPath) {
        this.resource = resource;
        this.targetPath = targetPath;
    }

    @Override
    protected void doStart() {
        if (TextUtils.isEmpty(resource.getUrl())) {
            fail(new ErrorInfo(-1, "Resource's url is empty"));
            return;
        }

        downloader = new HttpResponse(resource.getUrl());

        // Example: target ".../t1/abc.png" downloads to ".../t1/abc.png.resource_download_tmp" in
        // the same folder, so the rename stays within one directory.
        final File tempFile = new File(targetPath + ".resource_download_tmp");
        downloader.setOutputFile(tempFile);
        downloader.setCompletionListener(new HttpResponse.CompletionListener() {
            @Override
            public void onFinished(HttpResponse response) {
                // Checks run in order: HTTP success, then an MD5 match when a checksum is set (an
                // empty checksum skips verification), then the rename into place. The first check
                // that fails deletes the temporary file and fails the task, and only a successful
                // rename calls succeed.
                ErrorInfo error;
                if (!response.isSucceeded()) {
                    error = new ErrorInfo(-1, "download failed with response code '" + response.getResponseCode() + "'");
                } else if (!TextUtils.isEmpty(resource.getChecksum())
                        && !TextUtils.equals(resource.getChecksum(), Md5Utils.md5OfFile(tempFile.getAbsolutePath()))) {
                    error = new ErrorInfo(-1, "The download file's md5 != checksum(" + resource.getChecksum() + ")");
                } else if (!tempFile.renameTo(new File(targetPath))) {
                    error = new ErrorInfo(-1, "Rename from (" + tempFile.getAbsolutePath() + ") to (" + targetPath + ") failed");
                } else {
                    succeed();
                    return;
                }
                tempFile.delete();
                fail(error);
            }

            @Override
            public void onFailed(HttpResponse response, ErrorInfo error) {
                // Passes the HTTP layer's error through unchanged.
                fail(error);
            }
        });
        downloader.start();
    }

    @Override
    protected void cancel() {
        if (downloader != null) {
            downloader.cancel();
        }
        super.cancel();
    }

    Resource getResource() {
        return resource;
    }

    String getTargetPath() {
        return targetPath;
    }
}
