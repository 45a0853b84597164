package com.oblario.coin.cn.common.http.core.json;

import com.google.gson.Gson;
import com.oblario.coin.cn.common.http.core.util.RequestBodies;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Turns an ApiService @Body bean (LoginParams, ...) into a JSON body, encrypted as RequestBodies
 * sends JSON. A RequestBody is sent as it is.
 */
public final class JsonConverterFactory extends Converter.Factory {
    private final Gson gson = new Gson();

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == RequestBody.class) {
            return null;
        }
        return value -> RequestBodies.createJsonBody(gson.toJson(value));
    }
}
