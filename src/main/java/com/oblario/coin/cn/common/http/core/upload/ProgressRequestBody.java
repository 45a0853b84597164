/*
 * Wraps another RequestBody, passing its length and type through unchanged and reporting written
 * bytes through onBytesWritten, which subclasses override.
 */
package com.oblario.coin.cn.common.http.core.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 返回给 Retrofit 的 RequestBody 实现类，主要作用是接管 Retrofit 实际调用的 writeTo() 方法中写入的字节
 */
public abstract class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;

    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    /**
     * 回报本次写入的字节数
     * @param byteCount 本次写入的字节数
     */
    abstract public void onBytesWritten(long byteCount);

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * Chunks are counted after they reach the real sink, but not when that sink is an in-memory
     * Buffer, such as the copies the signing interceptor and body logging take, so only the
     * network write moves progress.
     */
    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        final boolean isBuffer = bufferedSink instanceof Buffer;
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(bufferedSink) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // 写入内存 Buffer 时不计入上传进度
                if (!isBuffer) {
                    onBytesWritten(byteCount);
                }
            }
        });
        delegate.writeTo(progressSink);
        // Flushing pushes the last buffered bytes through the ForwardingSink; without it the final
        // chunk would be neither written nor counted.
        progressSink.flush();
    }
}
