package com.landaRen.support.constants;

/**
 * Network error messages shown by the SDK pages. The defaults stand until the loaded string table
 * replaces them.
 */
public class S {

    public static String unknowHost = "网络连接失败，请检查网络";

    public static String httpTimeOut = "网络请求超时，请稍后重试";
}
