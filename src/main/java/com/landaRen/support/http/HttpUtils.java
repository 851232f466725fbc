package com.landaRen.support.http;

import com.landaRen.support.constants.S;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Retrofit services for the SDK API, on one OkHttp client whose interceptors callers add.
 */
public class HttpUtils {
    private static final List<Interceptor> interceptors = new ArrayList<>();
    private static OkHttpClient client;

    /** Texts for answers with HTTP status 429, another 4xx and 5xx. */
    static String notice429;
    static String notice4xx;
    static String notice5xx;
    /** The default text a ProgressSubscriber shows while it waits. */
    static String loadingText = "";

    public static synchronized void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        client = null;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
            client = builder.build();
        }
        return client;
    }

    public static <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Runs the request on an I/O thread, answers on the main thread, and unwraps the envelope: the
     * data on success, an APIException with the server's retcode and message otherwise.
     */
    public static <T> Observable<T> compose(Observable<BaseResponse<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> response.isSuccess()
                        ? Observable.just(response.getData())
                        : Observable.<T>error(new APIException(response.getRetCode(), response.getToast())));
    }

    public static void setNoticeWords(String unknownHost, String timeOut, String loading) {
        S.unknowHost = unknownHost;
        S.httpTimeOut = timeOut;
        loadingText = loading;
    }

    public static void setTimeOutNotice(String s429, String s4xx, String s5xx) {
        notice429 = s429;
        notice4xx = s4xx;
        notice5xx = s5xx;
    }

    /** The text for a failed HTTP status, or null when none is set for it. */
    static String statusNotice(int status) {
        return status == 429 ? notice429 : status >= 500 ? notice5xx : status >= 400 ? notice4xx : null;
    }
}
