/*
 * Turns a parameter map into a form-data multipart body whose file parts report write progress.
 * convert builds a body only when both the file-path map key and the listener key are present;
 * otherwise, or for an empty map, it returns null. The first pass over the files drops missing or
 * empty ones and sums the sizes of the rest, so ProgressTracker knows the total before any part
 * exists. The second pass wraps each kept file in a ProgressRequestBody that feeds that one
 * tracker.
 */
package com.oblario.coin.cn.common.http.core.upload;

import androidx.annotation.NonNull;

import com.oblario.coin.cn.common.http.core.util.RequestBodies;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 对带附件的请求体内容进行转换，将请求参数（附件、字符串）由 HashMap 转换成 RequestBody
 * HashMap请传入参数：
 * key                        value                    备注
 * "key_file_path_map"        字段名到文件路径的 HashMap     要上传的文件
 * "key_upload_file_callback" UploadProgressListener   上传进度回调
 * 其余 key                    字符串值                  作为普通字段上传
 */
public class  MultipartRequestBodyConverter implements retrofit2.Converter<HashMap<String, Object>, okhttp3.RequestBody> {

    private synchronized MultipartBody buildMultipartBody(HashMap<String, Object> param) {
        // 请求带附件，转换成MultipartBody
        UploadProgressListener listener = (UploadProgressListener) param.get(MultipartUpload.KEY_UPLOAD_FILE_CALLBACK);
        HashMap<String, String> filePathMap = (HashMap<String, String>) param.get(MultipartUpload.KEY_FILE_PATH_MAP);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        long totalSize = 0;
        assert filePathMap != null;
        HashMap<String, File> filePartsHashMap = new HashMap<>(filePathMap.size());
        // For example, files of 300 and 700 bytes plus one empty file give totalSize 1000, and the
        // empty file gets no part at all.
        for (Map.Entry<String, String> fileEntry : filePathMap.entrySet()) {
            String fileKey = fileEntry.getKey();
            String filePath = fileEntry.getValue();
            File file = new File(filePath);
            if (!RequestBodies.isValidFile(file)) {
                // 跳过无效文件
                continue;
            }
            totalSize += file.length();
            filePartsHashMap.put(fileKey, file);
        }
        ProgressTracker tracker = new ProgressTracker(listener, totalSize);
        for (Map.Entry<String, File> fileEntry : filePartsHashMap.entrySet()) {
            String fileKey = fileEntry.getKey();
            File file = fileEntry.getValue();
            // Each file part is sent with media type multipart/form-data; its written bytes go to
            // the shared tracker, so progress covers all files together.
            ProgressRequestBody requestBody = new ProgressRequestBody(okhttp3.RequestBody.create(MediaType.parse("multipart/form-data"), file)) {
                @Override
                public void onBytesWritten(long byteCount) {
                    tracker.addBytes(byteCount);
                }
            };

            builder.addFormDataPart(fileKey, file.getName(), requestBody);
        }
        // Every remaining entry becomes a plain text field; its value is cast to String, so a
        // value of any other type throws ClassCastException here.
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String entryKey = entry.getKey();
            if (MultipartUpload.KEY_FILE_PATH_MAP.equals(entryKey)
                    || MultipartUpload.KEY_UPLOAD_FILE_CALLBACK.equals(entryKey)) {
                // 跳过不是参数的字段
                continue;
            }
            builder.addFormDataPart(entry.getKey(), (String) entry.getValue());
        }
        return builder.build();
    }

    @Override
    public okhttp3.RequestBody convert(@NonNull HashMap<String, Object> params) {
        if (!params.isEmpty()) {
            if (params.containsKey(MultipartUpload.KEY_FILE_PATH_MAP)
                    && params.containsKey(MultipartUpload.KEY_UPLOAD_FILE_CALLBACK)) {
                return buildMultipartBody(params);
            }
        }
        return null;
    }
}
