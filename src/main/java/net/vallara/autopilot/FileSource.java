/*
 * Value object naming a config file by its path and by where that path points, either the file
 * system or app assets.
 */
package net.vallara.autopilot;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileSource extends Object{

    public FileSource(String filePath, int filePathType) {
        this.filePath = filePath;
        this.filePathType = filePathType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFilePathType() {
        return filePathType;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps filePath before filePathType in the output, for example
        // {filePath=a.json, filePathType=Assets}.
        Map<String, String> toStringMap = new LinkedHashMap<String, String>();
        toStringMap.put("filePath", filePath);
        // Any code other than FILE_PATH_TYPE_FILESYSTEM prints as Assets, including unlisted codes
        // such as 0.
        toStringMap.put("filePathType", filePathType == FILE_PATH_TYPE_FILESYSTEM ? "FileSystem" : "Assets");
        return toStringMap.toString();
    }

    public static final int FILE_PATH_TYPE_FILESYSTEM = 1;
    public static final int FILE_PATH_TYPE_ASSETS = 2;


    protected String filePath;
    /**
     * Expected to hold FILE_PATH_TYPE_FILESYSTEM or FILE_PATH_TYPE_ASSETS; the constructor does
     * not check the value.
     */
    protected int filePathType;
}
