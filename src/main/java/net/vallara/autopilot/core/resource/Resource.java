/*
 * Describes one file resource, either downloaded or bundled in assets, and works out where it
 * lives on disk. It is Parcelable so it can be passed between components. A resource is built from
 * a JSON entry or a bare URL, and the constructor derives two paths. targetFilePath is where a
 * downloaded copy belongs: the base directory, then a topic folder, then a file named from the
 * checksum plus the URL's extension. filePath is filled only when that copy already exists, or
 * holds an asset-relative path for local resources. ResourceCacheManager reads targetFilePath to
 * decide what to download and which files to keep.
 */
package net.vallara.autopilot.core.resource;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.JsonObject;

import java.io.File;

import net.vallara.autopilot.FileSource;
import net.vallara.autopilot.core.JsonUtils;

public class Resource extends FileSource implements Parcelable {

    /**
     * Holds the result of getBaseDir, computed once per process under the class lock; the Context
     * of the first call decides it.
     */
    private static String sBaseDirPath;
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {

        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    private String url;
    private String checksum;
    private String targetFilePath; // Signify where this is supposed to exist

    /**
     * When either the checksum or the URL is empty, both paths stay empty, so such a resource has
     * no cache file.
     */
    private Resource(Context context, String topicID, final String url,
                     final String checksum, int filePathType) {
        super("", filePathType);
        this.url = url;
        this.checksum = checksum;
        if (TextUtils.isEmpty(this.checksum) || TextUtils.isEmpty(this.url)) {
            filePath = "";
            targetFilePath = "";
        } else {
            // Type 2 means bundled assets: filePath points into the assets tree and no target file
            // is assigned, because nothing is downloaded.
            if (filePathType == 2) {
                // No need to cache Assets resources!
                filePath = "autopilot/resource/" + this.getUrl();
                targetFilePath = "";
            } else {
                // Example: topicID "t1", checksum "abc" and a URL ending in "/img/a.png" give
                // <baseDir>/t1/abc.png. filePath is set only if that file already exists, so a
                // resource not yet downloaded reports an empty filePath.
                File baseDir = new File(getBaseDir(context), topicID);
                File resFile = new File(baseDir, this.checksum + getExtension(url));
                targetFilePath = resFile.getAbsolutePath();
                if (resFile.exists()) {
                    filePath = targetFilePath;
                } else {
                    filePath = "";
                }
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (filePath, filePathType, url,
     * checksum, targetFilePath); changing one side without the other corrupts unparcelled objects.
     */
    private Resource(Parcel in) {
        super(in.readString(), in.readInt());
        url = in.readString();
        checksum = in.readString();
        targetFilePath = in.readString();
    }

    /**
     * Reads "value" as the URL, "checksum" as the expected MD5 that ResourceDownloadTask checks,
     * and "type" to choose assets or remote; returns null when the URL is empty.
     */
    @Nullable
    public static Resource createResource(Context context, String topicID, JsonObject obj) {
        final String url = JsonUtils.getString(obj, "value");
        final String checksum = JsonUtils.getString(obj, "checksum");
        final String fileType = JsonUtils.getString(obj, "type");

        // 1: remote URL, 2: local assets
        int type = 1;
        // Any type string other than "local", including an unknown one, is treated as remote (1).
        switch (fileType) {
            case "local":
                type = 2;
                break;
            case "remote":
            default:
                break;
        }

        if (!TextUtils.isEmpty(url)) {
            return new Resource(context, topicID, url, checksum, type);
        }
        return null;
    }

    @Nullable
    public static Resource createResource(Context context, String topicID, String url) {
        if (!TextUtils.isEmpty(url)) {
            return new Resource(context, topicID, url, "", 1);
        }
        return null;
    }

    /**
     * Resolves <dir>/Autopilot/Resource. On API 21 and up the no-backup files directory is
     * preferred, so cached downloads stay out of automatic backups; older devices, or a null
     * result, fall back to getFilesDir.
     */
    public static String getBaseDir(Context context) {
        if (sBaseDirPath == null) {
            synchronized (Resource.class) {
                if (sBaseDirPath == null) {
                    File parent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        parent = context.getNoBackupFilesDir();
                    }
                    if (parent == null) {
                        parent = context.getFilesDir();
                    }
                    parent = new File(parent, "Autopilot");
                    sBaseDirPath = new File(parent, "Resource").getPath();
                }
            }
        }
        return sBaseDirPath;
    }

    @VisibleForTesting
    public static String getExtension(String url) {
        String fileName = new File(url).getName();
        int index = fileName.lastIndexOf('.');
        return index == -1 ? "" : fileName.substring(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the checksum of this resource.
     *
     * @return the checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Returns whether the resource is from the remote server (1) or from the local assets (2).
     *
     * @return an {@code int} file path type.
     */
    @Override
    public int getFilePathType() {
        return filePathType;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    /**
     * Returns the URL of this resource.
     *
     * @return the URL
     */
    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(filePathType);
        dest.writeString(url);
        dest.writeString(checksum);
        dest.writeString(targetFilePath);
    }
}
