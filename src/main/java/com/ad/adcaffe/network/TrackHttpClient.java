/*
 * Owns the single OkHttpClient used for tracking calls and sends fire-and-forget HEAD and GET
 * requests through it. Every request passes an interceptor that swaps in the SDK's user agent.
 * Results come back on OkHttp's worker threads through the caller's Callback.
 */
package com.ad.adcaffe.network;

import androidx.annotation.NonNull;

import com.ad.adcaffe.adview.utils.AdUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TrackHttpClient {

    /**
     * The holder class loads on the first getInstance call, and class initialization builds the
     * client once without explicit locking.
     */
    private static class InstanceHolder {
        private final static TrackHttpClient instance = new TrackHttpClient();
    }
    public static TrackHttpClient getInstance() {
        return InstanceHolder.instance;
    }

    private OkHttpClient httpClient;

    private TrackHttpClient(){
        httpClient = new OkHttpClient.Builder()
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @NonNull
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // 修改 User_Agent 的 Header中参数
                        Request.Builder newBuilder = request.newBuilder();
                        // Removing first leaves a single User-Agent header, since addHeader
                        // appends next to any existing one.
                        newBuilder.removeHeader("User-Agent");
                        // If the conversion throws, the header is still sent, with an empty value.
                        String final_user_agent = "";
                        try {
                            final_user_agent = AdUtils.convertAllChineseCharToUTF8(AdCaffeManager.mUserAgent);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }

                        newBuilder.addHeader("User-Agent", final_user_agent);
                        Request newRequest = newBuilder.build();
                        return chain.proceed(newRequest);
                    }
                }).build();
    }

    /**
     * enqueue returns at once; the callback owns the Response and must close it, as TrackReporter
     * does.
     */
    public void sendHead(@NonNull String url, @NonNull Callback cb) {
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();
    	httpClient.newCall(request).enqueue(cb);
    }

    public void sendGet(@NonNull String url, @NonNull Callback cb) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(cb);
    }
}
