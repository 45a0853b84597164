package com.oblario.coin.cn.common.http.core.upload;

import c.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

/**
 * 处理带附件的请求
 */
public class MultipartConverterFactory extends c.f.a_2 {
    @Override
    public c.f<?, RequestBody> a(Type type, Annotation[] parameterAnnotations,
                                 Annotation[] methodAnnotations, s retrofit) {
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof MultipartUpload) {
                return new MultipartRequestBodyConverter();
            }
        }
        return null;
    }
}
