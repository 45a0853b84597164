package com.oblario.coin.cn.common.http.core.upload;

public interface UploadProgressListener {
    /**
     * 回报上传进度
     *
     * @param totalSize    总文件大小
     * @param uploadedSize 已上传字节数
     * @param done         是否已完成
     */
    void onProgress(long totalSize, long uploadedSize, boolean done);
}
