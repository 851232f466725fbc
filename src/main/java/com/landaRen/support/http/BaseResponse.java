package com.landaRen.support.http;

/**
 * The envelope of every SDK API answer: {"retcode": 0, "message": "OK", "data": ...}.
 */
public class BaseResponse<T> {
    private int retcode;
    private String message;
    private T data;

    public boolean isSuccess() {
        return retcode == 0;
    }

    public int getRetCode() {
        return retcode;
    }

    /** The server's message, shown to the user on failure. */
    public String getToast() {
        return message;
    }

    public T getData() {
        return data;
    }
}
