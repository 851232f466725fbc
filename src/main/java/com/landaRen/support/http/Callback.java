package com.landaRen.support.http;

/**
 * The result of one OkhttpHelper request, on the thread that received it.
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg);
}
