package com.oblario.coin.cn.common.http.core.call;

/**
 * The answer to one ApiCall, on the main thread: the filled bean, or the server's error message
 * (the message of a transport failure).
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(String errorMessage);
}
