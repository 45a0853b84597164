/*
 * Marks service methods for MultipartConverterFactory, which needs RUNTIME retention to see it;
 * the two constants are the map keys MultipartRequestBodyConverter reads.
 */
package com.oblario.coin.cn.common.http.core.upload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标志方法请求中用到附件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MultipartUpload {
    public static final String KEY_FILE_PATH_MAP = "key_file_path_map";
    public static final String KEY_UPLOAD_FILE_CALLBACK = "key_upload_file_callback";
}
