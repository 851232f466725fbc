/*
 * Sends GET and POST requests through a shared OkHttp client and parses each answer into the
 * callback's own type argument, which is found by reflection on the callback's class. The client
 * is rebuilt after each addInterceptor. Asynchronous calls report every outcome through the
 * Callback. They report -1 for a transport failure or a URL that cannot be parsed, the HTTP status
 * for a non-2xx answer, the envelope's retcode when it is not 0, and -2 when the body cannot be
 * parsed. postSync blocks and reports any failure only as an empty string.
 */
package com.landaRen.support.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaRen.support.constants.S;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain GET and POST requests. Parameters go in the query (GET) or as a JSON body (POST). An answer
 * is parsed into the callback's type: by default it is the envelope {"retcode", "message", "data"}
 * and the data is parsed; a raw answer (isRaw) is parsed whole.
 */
public class OkhttpHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    private static final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Null until first use, and set back to null by addInterceptor so the next request builds a
     * client with the new interceptor; clients already handed out keep their old interceptors.
     */
    private static OkHttpClient client;

    public static synchronized void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = resetSpecialOkHttpClientTimeout(15);
        }
        return client;
    }

    /** A client with the added interceptors that gives up after the given seconds. */
    public static synchronized OkHttpClient resetSpecialOkHttpClientTimeout(int seconds) {
        // Builds a new client on every call; only the 15-second default is cached, by client().
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS);
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    /**
     * These overloads default to the shared client, no headers and enveloped parsing.
     */
    public static <T> void get(String url, Map<String, ?> params, Callback<T> callback) {
        get(client(), url, params, null, callback, false);
    }

    public static <T> void get(String url, Map<String, ?> params, Callback<T> callback, boolean isRaw) {
        get(client(), url, params, null, callback, isRaw);
    }

    public static <T> void get(String url, Map<String, ?> params, Map<String, String> headers, Callback<T> callback) {
        get(client(), url, params, headers, callback, false);
    }

    public static <T> void get(OkHttpClient client, String url, Map<String, ?> params, Map<String, String> headers, Callback<T> callback) {
        get(client, url, params, headers, callback, false);
    }

    public static <T> void get(OkHttpClient client, String url, Map<String, ?> params, Map<String, String> headers, Callback<T> callback, boolean isRaw) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for a malformed URL, and that failure is reported on the
        // calling thread before any request is made.
        if (httpUrl == null) {
            callback.onFailure(-1, "bad url " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are sent empty. For example, {"page": 2, "q": null} adds ?page=2&q=.
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        enqueue(client, request(builder.build().toString(), headers).get().build(), callback, isRaw);
    }

    public static <T> void post(String url, Map<String, ?> params, Callback<T> callback) {
        post(url, params, null, callback, false);
    }

    public static <T> void post(String url, Map<String, ?> params, Map<String, String> headers, Callback<T> callback) {
        post(url, params, headers, callback, false);
    }

    public static <T> void post(String url, Map<String, ?> params, Map<String, String> headers, Callback<T> callback, boolean isRaw) {
        // The whole map becomes one JSON object body, and a null map serialises to "null". POST
        // always uses the shared default client.
        enqueue(client(), request(url, headers).post(RequestBody.create(JSON, GSON.toJson(params))).build(), callback, isRaw);
    }

    /** Posts on the calling thread; the answer's text, or "" when the request failed. */
    public static String postSync(String url, String body, Map<String, String> headers) {
        // Blocks the calling thread until the answer arrives or the timeout ends. The status is
        // not checked, so the body of a 4xx or 5xx answer is returned as well.
        try (Response response = client().newCall(request(url, headers).post(RequestBody.create(JSON, body)).build()).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            // Timeouts and every other I/O failure all give "".
            return "";
        }
    }

    public static String postSync(String url, Map<String, ?> body, Map<String, String> headers) {
        return postSync(url, GSON.toJson(body), headers);
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces an earlier value with the same name, and a null value is sent
                // as "".
                builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
        }
        return builder;
    }

    private static <T> void enqueue(OkHttpClient client, Request request, Callback<T> callback, boolean isRaw) {
        // Both methods run on an OkHttp background thread, so the Callback is not called on the
        // main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both texts are read when the failure happens, so changes made by
                // HttpUtils.setNoticeWords take effect at once.
                callback.onFailure(-1, e instanceof SocketTimeoutException ? S.httpTimeOut : S.unknowHost);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read first, even on failure, so the response is consumed in
                // every branch.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // For example, 429 uses notice429, 503 uses notice5xx and 404 uses notice4xx;
                    // when that text is unset, the HTTP reason phrase is used.
                    String notice = HttpUtils.statusNotice(response.code());
                    callback.onFailure(response.code(), notice != null ? notice : response.message());
                    return;
                }
                T result;
                try {
                    JsonElement json = JsonParser.parseString(body);
                    if (!isRaw) {
                        JsonObject envelope = json.getAsJsonObject();
                        // A missing retcode counts as -1 and so as a failure. For example,
                        // {"retcode": 3, "message": "x"} gives onFailure(3, "x").
                        int retcode = envelope.has("retcode") ? envelope.get("retcode").getAsInt() : -1;
                        if (retcode != 0) {
                            callback.onFailure(retcode, envelope.has("message") ? envelope.get("message").getAsString() : "");
                            return;
                        }
                        // A missing "data" gives a null element, which Gson turns into a null
                        // result for onSuccess.
                        json = envelope.get("data");
                    }
                    result = GSON.fromJson(json, typeOf(callback));
                } catch (RuntimeException e) {
                    // A body that is not JSON, an envelope that is not an object, or data that
                    // does not fit the type all end here, with the exception's message.
                    callback.onFailure(-2, "bad answer: " + e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by onSuccess is not reported as
                // -2.
                callback.onSuccess(result);
            }
        });
    }

    /** The type argument the callback's class gives Callback or SimpleCallback. */
    private static Type typeOf(Callback<?> callback) {
        // Walks from the callback's class up through its superclasses. At each level a
        // SimpleCallback<X> superclass is checked before the Callback<X> interfaces that level
        // implements; an anonymous new Callback<User>() {} gives User at the first level.
        for (Class<?> type = callback.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getGenericSuperclass() instanceof ParameterizedType) {
                ParameterizedType parameterized = (ParameterizedType) type.getGenericSuperclass();
                if (parameterized.getRawType() == SimpleCallback.class) {
                    return parameterized.getActualTypeArguments()[0];
                }
            }
            for (Type face : type.getGenericInterfaces()) {
                if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == Callback.class) {
                    return ((ParameterizedType) face).getActualTypeArguments()[0];
                }
            }
        }
        // A callback whose class names no type argument, such as a lambda, falls back to Object.
        return Object.class;
    }
}
