/*
 * Gives Retrofit a multipart converter for the request bodies of methods marked with
 * @MultipartUpload; for any other method it returns null, which tells Retrofit to ask the next
 * registered factory, here JsonConverterFactory.
 */
package com.oblario.coin.cn.common.http.core.upload;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

/**
 * 处理带附件的请求
 */
public class MultipartConverterFactory extends Converter.Factory {
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                 Annotation[] methodAnnotations, Retrofit retrofit) {
        for (Annotation annotation : methodAnnotations) {
            if (annotation instanceof MultipartUpload) {
                return new MultipartRequestBodyConverter();
            }
        }
        return null;
    }
}
