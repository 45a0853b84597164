package com.oblario.coin.cn.common.http.core.call;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.oblario.coin.cn.common.http.api.bean.ErrorData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A call of ApiService, made by CallAdapterFactory. A 2xx answer reaches onSuccess with its bean;
 * another answer reaches onFailure with the error_message of its ErrorData body (else its
 * error_type, else the HTTP message). The callback runs on the main thread, as Retrofit's own
 * calls answer on Android.
 */
public final class ApiCall<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Call<T> call;

    ApiCall(Call<T> call) {
        this.call = call;
    }

    /**
     * @param callback may be null: the call is made and its answer dropped
     */
    public void enqueue(final ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                MAIN.post(() -> answer(response));
            }

            private void answer(Response<T> response) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onFailure(errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null) {
                    MAIN.post(() -> callback.onFailure(t.getMessage()));
                }
            }
        });
    }

    private static String errorMessage(Response<?> response) {
        try {
            ErrorData data = new Gson().fromJson(response.errorBody().string(), ErrorData.class);
            if (data != null && data.error != null) {
                if (data.error.message != null && data.error.message.error_message != null) {
                    return data.error.message.error_message;
                }
                if (data.error.error_type != null) {
                    return data.error.error_type;
                }
            }
        } catch (Exception ignored) {
            // not an ErrorData body
        }
        return response.code() + " " + response.message();
    }
}
