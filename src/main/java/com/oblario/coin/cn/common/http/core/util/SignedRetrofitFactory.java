/*
 * Builds the Retrofit used by ApiClient: an OkHttp client that signs each request and logs it at
 * body level, plus the call adapter and converter factories. Signing happens in an application
 * interceptor. It reads the request body and computes an HMAC-SHA256, with the secret key, over
 * the app key, a millisecond timestamp and that body. It adds the result as a header together with
 * the user's session token. Converter factories are tried in the order added: response, multipart,
 * then JSON.
 */
package com.oblario.coin.cn.common.http.core.util;

import androidx.annotation.Nullable;

import retrofit2.Retrofit;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.oblario.coin.cn.common.http.core.call.CallAdapterFactory;
import com.oblario.coin.cn.common.http.core.json.JsonConverterFactory;
import com.oblario.coin.cn.common.http.core.response.ResponseConverterFactory;
import com.oblario.coin.cn.common.http.core.upload.MultipartConverterFactory;
import com.oblario.coin.cn.profile.UserManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.Buffer;

public final class SignedRetrofitFactory {
    static {
        // Registers a logger adapter whose isLoggable always returns false, so the Logger::d
        // output of the HTTP logging interceptor is dropped.
        Logger.addLogAdapter(new AndroidLogAdapter(PrettyFormatStrategy.newBuilder()
                .tag("HttpLog")
                .methodCount(1)
                .showThreadInfo(true)
                .build()) {
                  //取消debug输出日志
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });
    }

    /**
     * Read once at class load; all three feed the signature built in signRequest.
     */
    private static final String appKey = com.tormerio.commons.config.AppConfig.getString("", new String[]{});
    private static final String keyId = com.tormerio.commons.config.AppConfig.getString("", new String[]{});
    private static final String secretKey = com.tormerio.commons.config.AppConfig.getString("",
            new String[]{});

    public static Retrofit createRetrofit() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(Logger::d);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // signRequest is an application interceptor, so it runs before the network logging
        // interceptor, and the logged request already carries the added headers.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .addInterceptor(chain -> signRequest(chain))
                .build();
        // A system property, when set, overrides the configured base URL.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("com.oblario.coin.cn.server", com.tormerio.commons.config.AppConfig.getString("", new String[]{})))
                .addCallAdapterFactory(CallAdapterFactory.create())
                .addConverterFactory(ResponseConverterFactory.create())
                .addConverterFactory(new MultipartConverterFactory())
                .addConverterFactory(JsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    private static String sign(String content) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            byte[] bytes = sha256_HMAC.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte aByte : bytes) {
                // OR-ing with 0x100 forces three hex digits, so the last two keep a leading zero:
                // byte 0x0A becomes 10a and yields 0a.
                String tmp = Integer.toHexString(0xFF & aByte | 0x100);
                builder.append(tmp.substring(1, 3));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static Response signRequest(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        builder.addHeader("X-BytePower-Session-Token", UserManager.INSTANCE.getToken());
        // A request without a body is signed over an empty body string.
        String bodyString = "";
        if (original.body() == null) {
        } else {
            // The body is copied into an in-memory Buffer to read it as UTF-8; ProgressRequestBody
            // does not count this write as upload progress.
            Buffer buffer = new Buffer();
            original.body().writeTo(buffer);
            bodyString = buffer.readUtf8();
        }
        long timestamp = System.currentTimeMillis();
        String originalString = appKey + timestamp + bodyString;
        String sign = sign(originalString);
        // The header value is sign,timestamp,keyId, using the same timestamp that went into the
        // signed string.
        String authorizationString = sign + "," + timestamp + "," + keyId;
        builder.addHeader("X-BytePower-Sign", authorizationString);
        builder.addHeader("X-Timestamp", String.valueOf(System.currentTimeMillis()));
        original = builder.build();
        return chain.proceed(original);
    }
}
