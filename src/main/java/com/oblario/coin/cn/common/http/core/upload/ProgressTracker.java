/*
 * Accumulates the bytes written across all file parts of one upload and forwards progress to the
 * listener through BackgroundExecutor.
 */
package com.oblario.coin.cn.common.http.core.upload;

import com.selvivo.util.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 跟踪请求进度的工具类，统计发送的字节数，并在每写入总大小的 1% 或上传完成时回报进度
 */
class ProgressTracker {
    private final UploadProgressListener listener;
    private final long totalLength;
    private final AtomicLong written;
    private volatile long lastNotified;

    ProgressTracker(UploadProgressListener listener, long totalLength) {
        this.listener = listener;
        this.totalLength = totalLength;
        written = new AtomicLong();
        lastNotified = 0;
    }

    private void notifyListener(long uploadedSize, boolean done) {
        listener.onProgress(totalLength, uploadedSize, done);
    }

    /**
     * A report is posted when at least 1% of totalLength has been written since the last one, or
     * when the count equals the total exactly; for totalLength 1000 that is every 10 bytes. Values
     * are copied first, so the posted task reports the count at this call.
     */
    synchronized void addBytes(long byteCount) {
        written.addAndGet(byteCount);
        boolean done = (written.get() == totalLength);
        if (written.get() - lastNotified >= totalLength * 0.01f || done) {
            lastNotified = written.get();
            final long copyOfWritten = written.get();
            final boolean copyOfDone = done;
            BackgroundExecutor.post(() -> notifyListener(copyOfWritten, copyOfDone));
        }
    }
}
