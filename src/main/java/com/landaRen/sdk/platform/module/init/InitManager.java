/*
 * Initializes the SDK: it starts the analysis SDK, installs a header interceptor on both HTTP
 * clients, applies any init config cached in preferences, then requests a fresh config from the
 * server, caches it and reports through the InitCallback. That callback is kept for the later
 * bind, real-name, user-center and open-bind notifications. It also holds the localized string
 * table behind getString and a tag-keyed map of live subscriptions so the init request can be
 * unsubscribed when it completes. In debuggable builds a loopback socket listener accepts a
 * username and password for LoginManager's automatic login.
 */
package com.landaRen.sdk.platform.module.init;

import android.app.Activity;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Subscription;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.http.NoContextSubscriber;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.ApplicationUtils;
import com.landaRen.support.utils.DeviceUtils;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk初始化配置类
 */

public class InitManager {
    /**
     * Set once init has issued the config request; initSocket checks it so only the first init can
     * start a listener.
     */
    private boolean isInit;

    private static class Inner {
        private static final InitManager INSTANCE = new InitManager();
    }

    /**
     * Replaced wholesale by parseS and updateS rather than merged.
     */
    private Map<String, String> localStrings = new ConcurrentHashMap<>();

    /**
     * Tag to pending request; entries are removed by unSub.
     */
    private Map<String, Subscription> subManager = new ConcurrentHashMap<>();

    private InitCallback mInitCallback;

    private InitManager() {
        // Registering in the constructor makes the listener active from the first getInstance
        // call.
        ActivityManager.getInstance().setActivityEmptyListener(listener);
    }

    public static InitManager getInstance() {
        return InitManager.Inner.INSTANCE;
    }

    private ActivityManager.OnActivityListener listener = new ActivityManager.OnActivityListener() {
        @Override
        public void onActivityEmpty() {
            // When the last activity goes away while a login is running, the login is failed with
            // code -1 and the flag cleared.
            if (LoginManager.getInstance().logining) {
                LoginManager.getInstance().loginFailed(-1, "登录取消");
                LoginManager.getInstance().logining = false;
            }
        }
    };

    /**
     * initAnalysisSDK reads SdkConfig's activity without a null check, so it must be set before
     * init. The cached config is applied before the request so SdkConfig has one even if the
     * request fails.
     */
    public void init(final InitCallback initCallback) {
        this.mInitCallback = initCallback;
        initAnalysisSDK();
        initSocket();
        addHeader();

        if (SdkConfig.getInstance().getActivity() != null) {
            String config = PreferenceTools.getString(SdkConfig.getInstance().getActivity(), "mdk_init_config");
            if (!TextUtils.isEmpty(config)) {
                InitConfig initConfig = GsonUtils.toBean(config, InitConfig.class);
                SdkConfig.getInstance().setInitConfig(initConfig);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("game_key", SdkConfig.getInstance().getGameConfig().getGameKey());
        params.put("client", "Android");
        Subscription sub = HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).loadConfig(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(params)))).subscribe(new NoContextSubscriber<InitConfig>() {
            @Override
            public void call(InitConfig initConfig) {

                // A null body leaves the cached config in place and never calls back.
                if (initConfig == null) return;
                LogUtils.d("init config:" + initConfig.toString());
                String configStr = GsonUtils.toString(initConfig);
                if (SdkConfig.getInstance().getActivity() != null) {
                    PreferenceTools.saveString(SdkConfig.getInstance().getActivity(), "mdk_init_config", configStr);
                }
                SdkConfig.getInstance().setInitConfig(initConfig);
                MDKTools.analysisReport("config_success");
                initCallback.onSuccess();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                MDKTools.analysisReport("config_fail");
                // Failure also calls onSuccess, so the caller proceeds with the cached config
                // applied above, if there was one.
                initCallback.onSuccess();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Drops the init entry once the request finishes.
                unSub("init");
            }
        });

        // Set as soon as the request is issued, not when the config arrives.
        isInit = true;

        subManager.put("init", sub);

    }

    /**
     * A null or empty map loads the zh-cn table through Tools.parseS from the file under
     * SdkConfig's data path and the bundled sdk/s path; with no activity the table is left
     * unchanged. The HTTP error notices are then taken from three keys of the new table.
     */
    public void parseS(Map<String, String> s) {
        if (s == null || s.isEmpty()) {
            Activity activity = SdkConfig.getInstance().getActivity();
            if (activity == null) {
                return;
            }
            localStrings = Tools.parseS(activity, SdkConfig.getInstance().getDataPath() + "s" + File.separator + "zh-cn.json", "sdk/s/zh-cn.json");
        } else {
            localStrings = s;
        }
        // Guards against a null table coming back from Tools.parseS.
        if (localStrings != null) {
            HttpUtils.setNoticeWords(localStrings.get("http_unknow_host"), localStrings.get("http_time_out"), localStrings.get("phone_message_request"));
        }
    }

    /**
     * An empty map is ignored so the current table survives; the argument must not be null.
     */
    public void updateS(Map<String, String> localStrings) {
        if (!localStrings.isEmpty()) {
            this.localStrings = localStrings;
        }
    }

    /**
     * Unknown keys come back as themselves, e.g. getString("login_first") gives "login_first" when
     * the table lacks it.
     */
    public String getString(String key) {
        if (localStrings.containsKey(key)) {
            return localStrings.get(key);
        }
        return key;
    }

    public Map<String, String> getS() {
        return localStrings;
    }

    /**
     * Like the other call methods, does nothing until init has stored a callback.
     */
    public void callBindCallback(String aid) {
        if (mInitCallback != null) {
            mInitCallback.onBindPhoneNotify(aid);
        }
    }

    /**
     * 回调实名认证通知
     */
    public void callRealNameCallback(String aid) {
        if (mInitCallback != null) {
            mInitCallback.onRealNameNotify(aid);
        }
    }

    /**
     * 回调打开绑定绑定中心
     */
    public void callUserCenterCallback(String uid, String token, String aid) {
        if (mInitCallback != null) {
            mInitCallback.onBindUserCenterNotify(uid, token, aid);
        }
    }

    public void callOpenBindCallback() {
        if (mInitCallback != null) {
            mInitCallback.onOpenBind();
        }
    }


    /**
     * Only requests carrying a non-empty mdk marker header are rewritten: the marker is removed
     * and device, client and version headers are added, with system version, device id, model and
     * name URL-encoded. Other requests pass through unchanged.
     */
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            if (!TextUtils.isEmpty(chain.request().header("mdk"))) {
                return chain.proceed(chain.request().newBuilder()
                        .removeHeader("mdk")
                        .addHeader("x-rpc-sys_version", URLEncoder.encode(DeviceUtils.getSystemVersion()))
                        .addHeader("x-rpc-device_id", URLEncoder.encode(SdkConfig.getInstance().getGameConfig().getDeviceId()))
                        .addHeader("x-rpc-device_model", URLEncoder.encode(DeviceUtils.getDeviceModel()))
                        .addHeader("x-rpc-device_name", URLEncoder.encode(DeviceUtils.getUserName(SdkConfig.getInstance().getActivity())))
                        .addHeader("x-rpc-client_type", "2")
                        .addHeader("x-rpc-mdk_version", SdkConfig.getInstance().getVersion())
                        .addHeader("x-rpc-game_biz", SdkConfig.getInstance().getGameConfig().getGameKey())
                        .build());
            }
            return chain.proceed(chain.request());
        }
    };

    private void addHeader() {
        LogUtils.d("addHeader");
        // The same interceptor goes to both clients so requests from either get the headers.
        HttpUtils.addInterceptor(mInterceptor);
        OkhttpHelper.addInterceptor(mInterceptor);
    }

    /**
     * Listens only when SdkConfig has an activity, the app is debuggable and init has not yet
     * issued its request.
     */
    private void initSocket() {

        if (SdkConfig.getInstance().getActivity() != null) {
            boolean isDebug = ApplicationUtils.isDebug(SdkConfig.getInstance().getActivity());
            if (isDebug && !isInit) {
                LogUtils.d("init socket");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ServerSocket ss = null;
                        try {
                            // Backlog 0 makes ServerSocket use its default queue length; binding
                            // to the loopback address keeps it reachable from the device only.
                            ss = new ServerSocket(30000, 0, InetAddress.getLoopbackAddress());//创建一个绑定到本地30000端口的ServerSocket
                            while (true) {
                                // Each connection carries one length-prefixed JSON message with
                                // username and password.
                                Socket s = ss.accept();
                                try {
                                    DataInputStream in = new DataInputStream(s.getInputStream());
                                    String title = getTextMsg(in);
                                    LogUtils.d("get message before, length:" + title.length());
                                    if (TextUtils.isEmpty(title)) {
                                        // continue still runs the finally block, so the connection
                                        // is closed.
                                        continue;
                                    }
                                    LogUtils.d("get message, length:" + title.length());
                                    JSONObject object = new JSONObject(title);
                                    String username = object.getString("username");
                                    String password = object.getString("password");
                                    // Stored on LoginManager, then a short reply is written before
                                    // the socket is closed.
                                    LoginManager.getInstance().autoUsername = username;
                                    LoginManager.getInstance().autoPassword = password;
                                    OutputStream os = s.getOutputStream();
                                    os.write("成功".getBytes("utf-8"));
                                    os.close();
                                    s.close();
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        s.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // An error on the server socket ends the loop; ss is closed and
                            // initSocket is called again, which starts a new listener only while
                            // isInit is still false.
                            e.printStackTrace();
                            if (ss != null) {
                                try {
                                    ss.close();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            initSocket();
                        }

                    }
                }).start();
            }
        }
    }

    private void initAnalysisSDK() {
        // Passes the application context and false to the analysis SDK.
        AnalysisSDK.Companion.getInstance().init(SdkConfig.getInstance().getActivity().getApplicationContext(), false);
    }

    /**
     * Reads an 8-byte big-endian length, then exactly that many bytes in chunks of up to 4096; a
     * length of 5000 is read as 4096 then 904, or in more passes if reads return fewer. A length
     * below 0 or above Integer.MAX_VALUE throws IOException, a stream ending early throws
     * EOFException, and the bytes are decoded with the platform default charset.
     */
    private String getTextMsg(DataInputStream input) throws IOException {
        long len = input.readLong();
        System.out.println("len = " + len);
        if (len < 0 || len > Integer.MAX_VALUE) {
            throw new IOException("invalid message length: " + len);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        long remaining = len;
        while (remaining > 0) {
            int read = input.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (read == -1) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, read);
            remaining -= read;
        }
        String msg = new String(buffer.toByteArray());
        // the message carries login credentials, so only its size is printed
        System.out.println("msd length = " + msg.length());
        return msg;
    }

    /**
     * Unsubscribes and forgets the subscription under tag; unknown tags are ignored.
     */
    private void unSub(String tag) {
        Subscription sub = subManager.get(tag);
        if (sub != null) {
            sub.unsubscribe();
            subManager.remove(tag);
        }
    }

    /**
     * True once init has issued its config request, whether or not that request has succeeded.
     */
    public boolean isInit() {
        return isInit;
    }
}
